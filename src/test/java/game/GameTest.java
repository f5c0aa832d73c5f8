/*
 * Drives one single-player round through the real client window. Selecting the mode shows the
 * start screen, Enter starts play, holding a direction key moves the player, and Escape returns to
 * the player-mode menu.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import caldeLix.Point;
import menu.GameController;
import menu.GameMode;
import menu.PlayerMode;
import navigationView.GameState;
import navigationView.LabyrinthNavigationView;
import navigationView.ViewModel;
import testsupport.Ui;

class GameTest {

    @AfterEach
    void closeWindows() {
        Ui.closeAll();
    }

    @Test
    void singlePlayerStartsMovesAndClosesToMenu() {
        GameController gameController = Ui.startClient();
        // Free navigation: the player moves only while a direction key is held.
        Ui.press(gameController, KeyEvent.VK_G);
        // Mode selection touches Swing components, so it runs on the event dispatch thread.
        Ui.onEdt(() -> {
            gameController.selectPlayerMode(PlayerMode.SINGLE);
            gameController.selectGameMode(new GameMode(400, 300, null));
        });
        ViewModel viewModel = Ui.find(gameController, LabyrinthNavigationView.class).getViewModel();
        assertEquals(GameState.START_SCREEN, viewModel.getGameState());

        Ui.press(gameController, KeyEvent.VK_ENTER);
        assertEquals(GameState.PLAYING, viewModel.getGameState());
        Point start = viewModel.getCurrentPosition();
        // No key is held for 200 ms, so an unchanged position shows the player does not move on
        // its own.
        Ui.sleep(200);
        assertEquals(start, viewModel.getCurrentPosition());
        Ui.keyDown(gameController, KeyEvent.VK_UP);
        // Polls until the position changes, so the test does not depend on how fast the game loop
        // ticks.
        Ui.await("the player moves", () -> !start.equals(viewModel.getCurrentPosition()));
        Ui.keyUp(gameController, KeyEvent.VK_UP);
        assertNotEquals(start, viewModel.getCurrentPosition());

        Ui.press(gameController, KeyEvent.VK_ESCAPE);
        assertTrue(Ui.shows(gameController, "[1] single player"));
    }
}
