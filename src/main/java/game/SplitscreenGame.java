/*
 * Starts a two-player game on one screen. Two view models share one setup, and each gets its own
 * player name, key config and navigation view inside a single split-screen view. Two game threads,
 * each given its own view first and the other's second, run at the step interval, while one render
 * task redraws every 5 ms.
 */
package game;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import menu.GameController;
import menu.GameSettings;

import navigationView.KeyConfig;
import navigationView.LabyrinthNavigationView;
import navigationView.SplitScreenView;
import navigationView.ViewModel;

import rendering.thread.GameThread;
import rendering.thread.PeriodicExecutionService;
import rendering.thread.SplitScreenRenderThread;

public class SplitscreenGame {
    public void startGame(GameController gameController) {
        // Get the screen size
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        double width = screenSize.getWidth();
        // Scale by 1 for every 750 pixels on the screen's horizontal axis + 1
        int scaleFactorLabyrinth = (int) width / 750 + 1;
        double scaleFactorVictoryScreen = width / 1200;

        GameSettings gameSettings = gameController.getGameSettings();

        // True, since we always use two viewmodels
        ViewModel viewModel =
                new ViewModel(gameSettings, scaleFactorLabyrinth, true, null,false);
        // The second model is built from the first rather than from gameSettings, and it gets no
        // player.
        ViewModel viewModel2 = new ViewModel(viewModel, true, null);

        viewModel.applyPlayerName(gameSettings.getPlayerName());
        viewModel2.applyPlayerName(gameSettings.getPlayerTwoName());

        KeyConfig player1KeyConfig = new KeyConfig();
        KeyConfig player2KeyConfig = new KeyConfig();

        // Player 1 moves with W, A, S, D, with X as an alternate down key and Q, E, Y, C for
        // diagonals; player 2 keeps KeyConfig's default movement keys.
        player1KeyConfig.setUp(KeyEvent.VK_W);
        player1KeyConfig.setDown(KeyEvent.VK_S);
        player1KeyConfig.setLeft(KeyEvent.VK_A);
        player1KeyConfig.setRight(KeyEvent.VK_D);

        player1KeyConfig.setAlternateDown(KeyEvent.VK_X);
        player1KeyConfig.setAlternateUp(KeyEvent.VK_W);
        player1KeyConfig.setAlternateLeft(KeyEvent.VK_A);
        player1KeyConfig.setAlternateRight(KeyEvent.VK_D);

        // Diagonal movement keys
        player1KeyConfig.setUpLeft(KeyEvent.VK_Q);
        player1KeyConfig.setUpRight(KeyEvent.VK_E);
        player1KeyConfig.setDownLeft(KeyEvent.VK_Y);
        player1KeyConfig.setDownRight(KeyEvent.VK_C);

        // Player 2 keeps the default key config apart from the start key
        player2KeyConfig.setStart(KeyEvent.VK_F);

        LabyrinthNavigationView navigationView1 =
                new LabyrinthNavigationView(viewModel, player1KeyConfig, scaleFactorVictoryScreen);
        LabyrinthNavigationView navigationView2 =
                new LabyrinthNavigationView(viewModel2, player2KeyConfig, scaleFactorVictoryScreen);
        SplitScreenView splitScreenView = new SplitScreenView(navigationView1, navigationView2, gameController);
        splitScreenView.render();

        // There is one game thread per player, and each takes its own view first and the
        // opponent's second, so the two mirror each other.
        GameThread gameThread = new GameThread(navigationView1, navigationView2, splitScreenView);
        GameThread gameThread2 = new GameThread(navigationView2, navigationView1, splitScreenView);
        PeriodicExecutionService periodicExecutionService = new PeriodicExecutionService(gameThread);
        // Both game services use the same step interval, so each player's view is stepped at the
        // same rate.
        periodicExecutionService.start(ViewModel.getMillisecondsForStep(), 0);
        periodicExecutionService = new PeriodicExecutionService(gameThread2);
        periodicExecutionService.start(ViewModel.getMillisecondsForStep(), 0);

        SplitScreenRenderThread displayThread = new SplitScreenRenderThread(splitScreenView);
        periodicExecutionService = new PeriodicExecutionService(displayThread);
        periodicExecutionService.start(5, 0);
    }
}
