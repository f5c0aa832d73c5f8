/*
 * Static helpers that collect the view models of a list of navigation views, in list order, and
 * pick the one closest to its goal.
 */
package navigationView;

import java.util.ArrayList;

public class ViewModelEvaluator {
    public static ViewModel getViewModelWithShortestDistanceToGoal(ArrayList<ViewModel> viewModelList) {
        // An empty list throws here. The first model is also the result when no distance is below
        // 9999999. On ties the earliest model wins, because only a strictly smaller distance
        // replaces it.
        ViewModel closestViewModel = viewModelList.get(0);
        int shortestDistance = 9999999;
        for (ViewModel viewModel : viewModelList) {
            int currentDistance = viewModel.getDistanceToGoal();
            if (currentDistance < shortestDistance) {
                shortestDistance = currentDistance;
                closestViewModel = viewModel;
            }
        }
        return closestViewModel;
    }

    public static ArrayList<ViewModel> extractViewModels(ArrayList<LabyrinthNavigationView> viewList) {
        ArrayList<ViewModel> viewModelList = new ArrayList<>();
        for (LabyrinthNavigationView view : viewList) {
            viewModelList.add(view.getViewModel());
        }
        return viewModelList;
    }
}
