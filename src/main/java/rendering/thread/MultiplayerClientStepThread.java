package rendering.thread;

import java.util.HashMap;

import navigationView.ViewModel;

/**
 * Thread that performs ViewModel.step() for each viewModel of multiPlayerClientView.
 *
 */
public class MultiplayerClientStepThread extends Thread {
    /**
     * Each run advances every view model in the map by one step.
     */
    private HashMap<Integer, ViewModel> viewModelMap;

    /**
     * Constructor
     */
    public MultiplayerClientStepThread(HashMap<Integer, ViewModel> viewModelMap) {
        this.viewModelMap = viewModelMap;
    }

    @Override
    public void run() {
        // make a step for every viewModel
        for (ViewModel viewModel : this.viewModelMap.values()) {
        	// check if player is loaded and still playing
            if (viewModel.isWayPointMatrixLoaded() && !viewModel.isGoalReached()) {
                viewModel.step();
            }
        }
    }
}
