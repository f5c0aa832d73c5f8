/*
 * Checks that in split screen the two players' inputs stay apart. With free navigation, holding W
 * moves only the first player's position and holding the up arrow moves the second's.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;
import java.util.List;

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

class SplitscreenGameTest {

    @AfterEach
    void closeWindows() {
        Ui.closeAll();
    }

    @Test
    void playerOneMovesWithWasdAndPlayerTwoWithArrows() {
        GameController gameController = Ui.startClient();
        // Free navigation: a player moves only while a direction key is held.
        Ui.press(gameController, KeyEvent.VK_G);
        Ui.onEdt(() -> {
            gameController.selectPlayerMode(PlayerMode.SPLITSCREEN);
            gameController.selectGameMode(new GameMode(400, 300, null));
        });
        // Takes the first view found in the content pane as player one and the second as player
        // two.
        List<LabyrinthNavigationView> views = Ui.findAll(Ui.frame(gameController).getContentPane(), LabyrinthNavigationView.class);
        ViewModel playerOne = views.get(0).getViewModel();
        ViewModel playerTwo = views.get(1).getViewModel();

        Ui.press(gameController, KeyEvent.VK_ENTER);
        Ui.press(gameController, KeyEvent.VK_F);
        assertEquals(GameState.PLAYING, playerOne.getGameState());
        assertEquals(GameState.PLAYING, playerTwo.getGameState());

        // Both starts are read before any key is held, so each await compares against a position
        // from before any movement.
        Point startOne = playerOne.getCurrentPosition();
        Point startTwo = playerTwo.getCurrentPosition();
        Ui.keyDown(gameController, KeyEvent.VK_W);
        Ui.await("player 1 moves", () -> !startOne.equals(playerOne.getCurrentPosition()));
        Ui.keyUp(gameController, KeyEvent.VK_W);
        // Player two still stands at its start after W was held long enough to move player one, so
        // W reaches only player one.
        assertEquals(startTwo, playerTwo.getCurrentPosition());

        Ui.keyDown(gameController, KeyEvent.VK_UP);
        Ui.await("player 2 moves", () -> !startTwo.equals(playerTwo.getCurrentPosition()));
        Ui.keyUp(gameController, KeyEvent.VK_UP);
    }
}
