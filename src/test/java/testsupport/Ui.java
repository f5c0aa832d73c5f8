package testsupport;

import static org.junit.jupiter.api.Assertions.fail;

import game.utils.IniFileParser;

import gameServer.GameCoordinator;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import menu.GameController;

import rendering.thread.PeriodicExecutionService;

/**
 * Drives the client's windows as a user does: keys go to the main window, which hands them to
 * the screen on show.
 */
public class Ui {

    /** The client as game.LabyrinthGame starts it, in a window instead of full screen. */
    public static GameController startClient() {
        IniFileParser.initializeIniFile(true);
        GameController gameController = new GameController();
        gameController.getGameSettings().setUseFullScreen(false);
        // Swing components are built on the event dispatch thread.
        onEdt(gameController::startTheGameAlready);
        return gameController;
    }

    /** Starts the coordinator on its port 1357 and returns the first connection to it. */
    public static Socket startCoordinator(GameCoordinator gameCoordinator) {
        // The server runs on its own thread, so this thread can go on and connect. A failure there
        // ends only that thread.
        new Thread(() -> {
            try {
                gameCoordinator.startServer();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }).start();
        // A lambda can only capture effectively final locals, so a one-element array carries the
        // socket out.
        Socket[] socket = new Socket[1];
        // Retries every 50 ms until the server accepts, failing after 30 s.
        await("the coordinator listens", () -> {
            try {
                socket[0] = new Socket("127.0.0.1", 1357);
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        return socket[0];
    }

    public static JFrame frame(GameController gameController) {
        return (JFrame) gameController.getBaseJFrameWrapper().getMainComponent();
    }

    public static void onEdt(Runnable runnable) {
        // invokeAndWait throws when called on the dispatch thread itself, so the runnable runs
        // directly there.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (Exception e) {
            // Turns interruption or an exception inside the runnable into a test failure.
            throw new AssertionError(e);
        }
    }

    public static void keyDown(GameController gameController, int keyCode) {
        JFrame frame = frame(gameController);
        // Calls the frame's listener directly instead of posting to the event queue. The key is
        // handled before this returns, whatever has focus.
        onEdt(() -> ((KeyListener) frame).keyPressed(new KeyEvent(frame, KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED)));
    }

    public static void keyUp(GameController gameController, int keyCode) {
        JFrame frame = frame(gameController);
        onEdt(() -> ((KeyListener) frame).keyReleased(new KeyEvent(frame, KeyEvent.KEY_RELEASED,
                System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED)));
    }

    public static void press(GameController gameController, int keyCode) {
        keyDown(gameController, keyCode);
        keyUp(gameController, keyCode);
    }

    public static <T extends Component> List<T> findAll(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component component : root.getComponents()) {
            if (type.isInstance(component)) found.add(type.cast(component));
            // Depth first: a match comes before its own children, so find returns the first
            // component in tree order, or null.
            if (component instanceof Container) found.addAll(findAll((Container) component, type));
        }
        return found;
    }

    public static <T extends Component> T find(GameController gameController, Class<T> type) {
        List<T> found = findAll(frame(gameController).getContentPane(), type);
        return found.isEmpty() ? null : found.get(0);
    }

    /** True when the window shows a button or label with this text. */
    public static boolean shows(Container root, String text) {
        for (AbstractButton button : findAll(root, AbstractButton.class)) {
            if (text.equals(button.getText())) return true;
        }
        for (JLabel label : findAll(root, JLabel.class)) {
            if (text.equals(label.getText())) return true;
        }
        return false;
    }

    public static boolean shows(GameController gameController, String text) {
        return shows(frame(gameController).getContentPane(), text);
    }

    public static void await(String what, BooleanSupplier condition) {
        // The condition is checked at least once. The wait is bounded at 30 s, and fail throws to
        // end the loop.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting until " + what);
            sleep(50);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupted sleep fails the test instead of being lost.
            throw new AssertionError(e);
        }
    }

    /**
     * Leaves the game or lobby on screen with the close key, which also closes its connection and
     * sockets. On the player-mode menu the same key would quit, so it is not sent there.
     */
    public static void leave(GameController gameController) {
        // A null controller is allowed, so cleanup can call this even when the client never
        // started.
        if (gameController != null && !shows(gameController, "[ESC] Quit")) press(gameController, KeyEvent.VK_ESCAPE);
    }

    /** Stops the games' periodic tasks and closes every window without exiting the JVM. */
    public static void closeAll() {
        PeriodicExecutionService.cancelAll();
        onEdt(() -> {
            for (Window window : Window.getWindows()) window.dispose();
        });
    }
}
