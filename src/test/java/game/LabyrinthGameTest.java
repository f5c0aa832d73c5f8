/*
 * Checks the client's start menu. Its entries show on start, the E and T keys flip settings that a
 * new controller reads back, and F switches full screen without changing the menu's layout. Each
 * test presses its keys a second time to put the settings back as they were.
 */
package game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.FlowLayout;
import java.awt.event.KeyEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import menu.GameController;
import testsupport.Ui;

class LabyrinthGameTest {

    @AfterEach
    void closeWindows() {
        Ui.closeAll();
    }

    @Test
    void startShowsPlayerModeMenuAndKeepsChangedSettings() {
        GameController gameController = Ui.startClient();
        assertTrue(Ui.shows(gameController, "[1] single player"));
        assertTrue(Ui.shows(gameController, "[4] online"));

        boolean easyMode = gameController.getGameSettings().isEasyMode();
        boolean treasureMode = gameController.getGameSettings().isTreasureMode();
        Ui.press(gameController, KeyEvent.VK_E);
        Ui.press(gameController, KeyEvent.VK_T);

        // A fresh controller sees the flipped values, so the toggles are stored beyond the first
        // controller.
        GameController restarted = new GameController();
        assertEquals(!easyMode, restarted.getGameSettings().isEasyMode());
        assertEquals(!treasureMode, restarted.getGameSettings().isTreasureMode());

        Ui.press(gameController, KeyEvent.VK_E);
        Ui.press(gameController, KeyEvent.VK_T);
    }

    @Test
    void fullScreenToggleKeepsTheMenuLayout() {
        GameController gameController = Ui.startClient();
        Ui.press(gameController, KeyEvent.VK_F);
        try {
            assertTrue(gameController.getGameSettings().isUseFullScreen());
            assertTrue(Ui.shows(gameController, "[1] single player"));
            assertTrue(Ui.frame(gameController).getContentPane().getLayout() instanceof FlowLayout);
        } finally {
            Ui.press(gameController, KeyEvent.VK_F);
        }
    }
}
