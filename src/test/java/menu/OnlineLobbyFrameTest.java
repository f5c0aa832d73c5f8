/*
 * Runs a whole online game against a local coordinator. The host creates a lobby, and the guest
 * finds it in a list, joins, leaves with Escape and joins again. Both then start, and each client
 * finally shows the labyrinth the coordinator sent. The coordinator is started before each test
 * and stopped after it, once both controllers have left.
 */
package menu;

import static org.junit.jupiter.api.Assertions.assertEquals;

import gameServer.GameCoordinator;

import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import rendering.ColoredLabyrinthComponent;
import testsupport.Ui;

class OnlineLobbyFrameTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own coordinator.
     */
    private GameCoordinator gameCoordinator = new GameCoordinator();
    private GameController host;
    private GameController guest;

    @BeforeEach
    void startCoordinator() throws IOException {
        // Only the running server is needed, so the connection returned when starting it is closed
        // at once.
        Ui.startCoordinator(gameCoordinator).close();
    }

    @AfterEach
    void stopCoordinator() {
        Ui.leave(host);
        Ui.leave(guest);
        gameCoordinator.stopServer();
        Ui.closeAll();
    }

    @Test
    void createdLobbyIsJoinedAndTheCoordinatorRunsTheGame() {
        host = Ui.startClient();
        guest = Ui.startClient();
        Ui.onEdt(() -> guest.selectPlayerMode(PlayerMode.ONLINE));
        Ui.onEdt(() -> host.selectPlayerMode(PlayerMode.ONLINE));

        // The host's name goes into the first text field. After 1, the first two fields take 400
        // and 300.
        Ui.onEdt(() -> Ui.find(host, JTextField.class).setText("Anna"));
        Ui.press(host, KeyEvent.VK_1);
        Ui.onEdt(() -> {
            List<JTextField> fields = Ui.findAll(Ui.frame(host).getContentPane(), JTextField.class);
            fields.get(0).setText("400");
            fields.get(1).setText("300");
        });
        Ui.press(host, KeyEvent.VK_2);

        // The guest joins, leaves with Escape and joins again, keeping the coordinator session.
        for (int join = 1; join <= 2; join++) {
            // Looked up again on each pass, since the first pass left the lobby with Escape.
            JList<?> lobbyList = Ui.find(guest, JList.class);
            Ui.await("the lobby in the guest's list", () -> lobbyList.getModel().getSize() == 1);
            // The entry is the host's name with 's Game appended, so Anna gives Anna's Game.
            assertEquals("Anna's Game", lobbyList.getModel().getElementAt(0).toString());
            Ui.onEdt(() -> {
                lobbyList.setSelectedIndex(0);
                Ui.find(guest, JTextField.class).setText("Ben");
            });
            Ui.press(guest, KeyEvent.VK_2);
            for (GameController player : new GameController[]{host, guest}) {
                Ui.await("both names in the lobby", () -> Ui.shows(player, "Anna") && Ui.shows(player, "Ben"));
            }
            if (join == 1) {
                Ui.press(guest, KeyEvent.VK_ESCAPE);
                // Ben must vanish from the host's screen before the second pass, so that pass
                // checks a fresh join.
                Ui.await("the guest gone from the host's lobby", () -> !Ui.shows(host, "Ben"));
            }
        }

        Ui.press(host, KeyEvent.VK_ENTER);
        for (GameController player : new GameController[]{host, guest}) {
            Ui.await("the game view", () -> Ui.shows(player, "Press Enter to start the game"));
            // The guest's view is built on the listener thread, which finishes just after the label shows.
            Ui.sleep(200);
            Ui.press(player, KeyEvent.VK_ENTER);
        }
        // The coordinator generates the labyrinth, sends it and starts the round on both clients.
        for (GameController player : new GameController[]{host, guest}) {
            Ui.await("the coordinator's labyrinth", () -> Ui.find(player, ColoredLabyrinthComponent.class) != null);
        }
    }
}
