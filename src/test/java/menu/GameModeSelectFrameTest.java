/*
 * Tests the single-player game-mode screen with its custom labyrinth fields. Valid input becomes
 * the selected game mode, and the player name is kept for a new controller. A text makes the
 * started field as wide as the text's rendering. A width that is not a number opens a dialog and
 * selects nothing.
 */
package menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import caldeLix.Field;
import navigationView.LabyrinthNavigationView;
import rendering.TextMatrixCreator;
import testsupport.Ui;

class GameModeSelectFrameTest {

    @AfterEach
    void closeWindows() {
        Ui.closeAll();
    }

    /** Shows the single-player game-mode screen and fills width, height and text. */
    private GameController customLabyrinth(String width, String height, String text) {
        GameController gameController = Ui.startClient();
        Ui.press(gameController, KeyEvent.VK_1);
        Ui.await("the game-mode screen", () -> Ui.shows(gameController, "[2] custom labyrinth"));
        Ui.onEdt(() -> {
            // The four text fields are taken in the order found in the content pane: player name,
            // width, height, text.
            List<JTextField> fields = Ui.findAll(Ui.frame(gameController).getContentPane(), JTextField.class);
            fields.get(0).setText("Alice");
            fields.get(1).setText(width);
            fields.get(2).setText(height);
            fields.get(3).setText(text);
        });
        return gameController;
    }

    @Test
    void customModeWithTextStartsGameWithThatText() {
        GameController gameController = customLabyrinth("400", "300", "Go");
        Ui.press(gameController, KeyEvent.VK_2);
        assertEquals(new GameMode(400, 300, "Go"), gameController.getGameSettings().getGameMode());
        // A fresh controller reads the name back, so it is stored beyond this controller.
        assertEquals("Alice", new GameController().getGameSettings().getPlayerName());

        Ui.press(gameController, KeyEvent.VK_ENTER);
        Field field = Ui.find(gameController, LabyrinthNavigationView.class).getViewModel().getField();
        // The text sets the field's width.
        assertEquals(new TextMatrixCreator("Go", field.getHeight(), field.getScaleFactor()).getWidth(), field.getWidth());
    }

    @Test
    void nonNumericWidthShowsDialogAndStartsNothing() {
        GameController gameController = customLabyrinth("wide", "300", "");
        // Queued with invokeLater so the test thread goes on while the press opens the modal
        // dialog, which is found and disposed below.
        SwingUtilities.invokeLater(() -> Ui.press(gameController, KeyEvent.VK_2));
        Ui.await("a dialog", () -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog && w.isShowing()));
        JDialog dialog = (JDialog) Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing()).findFirst().get();
        String message = (String) Ui.findAll(dialog.getContentPane(), JOptionPane.class).get(0).getMessage();
        assertTrue(message.contains("whole numbers"), message);
        Ui.onEdt(dialog::dispose);

        // No game mode was stored and the screen still offers the custom labyrinth, so the
        // rejected input started nothing.
        assertNull(gameController.getGameSettings().getGameMode());
        assertTrue(Ui.shows(gameController, "[2] custom labyrinth"));
    }
}
