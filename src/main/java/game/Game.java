/*
 * Starts a single-player game. It derives a labyrinth scale from the screen width and builds one
 * view model with the player's name, then one navigation view inside a single-player view, and
 * renders that view. It then schedules two periodic tasks: a game thread at the step interval
 * ViewModel reports, and a render thread every 5 ms.
 */
package game;

import java.awt.Dimension;
import java.awt.Toolkit;

import menu.GameController;
import menu.GameSettings;

import navigationView.LabyrinthNavigationView;
import navigationView.SinglePlayerView;
import navigationView.ViewModel;

import rendering.thread.GameThread;
import rendering.thread.PeriodicExecutionService;
import rendering.thread.SingleScreenRenderThread;

public class Game {
    public void startGame(GameController gameController) {
        // Get the screen size
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        double width = screenSize.getWidth();
        // Scale by 1 for every 750 pixels on the screen's horizontal axis + 1
        int scaleFactor = (int) width / 750 + 1;

        GameSettings gameSettings = gameController.getGameSettings();
        ViewModel viewModel = new ViewModel(gameSettings, scaleFactor, false, null, false);

        String playerName = gameSettings.getPlayerName();
        viewModel.applyPlayerName(playerName);
        LabyrinthNavigationView navigationView1 = new LabyrinthNavigationView(viewModel, true);
        SinglePlayerView singlePlayerView = new SinglePlayerView(navigationView1, gameController);
        singlePlayerView.render();

        // The second view slot is null because there is only one navigation view here, while
        // SplitscreenGame passes the other player's view in that slot.
        GameThread gameThread = new GameThread(navigationView1, null, singlePlayerView);
        PeriodicExecutionService periodicExecutionService = new PeriodicExecutionService(gameThread);
        periodicExecutionService.start(ViewModel.getMillisecondsForStep(), 0);

        SingleScreenRenderThread displayThread = new SingleScreenRenderThread(singlePlayerView);
        periodicExecutionService = new PeriodicExecutionService(displayThread);
        periodicExecutionService.start(5, 0);
    }
}
