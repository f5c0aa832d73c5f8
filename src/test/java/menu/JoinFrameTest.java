package menu;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;

import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import testsupport.Ui;

class JoinFrameTest {
    private GameController host;
    private GameController client;

    @AfterEach
    void stopGame() {
        // Leaving frees the host's port 1357 and the client's datagram port.
        Ui.leave(client);
        Ui.leave(host);
        Ui.closeAll();
    }

    @Test
    void clientJoinsLanHostAndGetsTheGameStart() {
        host = Ui.startClient();
        Ui.onEdt(() -> {
            host.selectPlayerMode(PlayerMode.NETWORK);
            host.selectHostGame("Anna");
            host.selectGameMode(new GameMode(400, 300, null));
        });
        client = Ui.startClient();
        Ui.onEdt(() -> {
            client.selectPlayerMode(PlayerMode.NETWORK);
            client.selectJoinGame("Ben");
            Ui.find(client, JTextField.class).setText("127.0.0.1");
        });
        Ui.press(client, KeyEvent.VK_ENTER);

        for (GameController player : new GameController[]{host, client}) {
            Ui.await("both names in the lobby", () -> Ui.shows(player, "Anna") && Ui.shows(player, "Ben"));
        }
        Ui.press(host, KeyEvent.VK_ENTER);
        Ui.await("the client's game view", () -> Ui.shows(client, "Press Enter to start the game"));
        assertTrue(Ui.shows(host, "Start with Enter!"));
    }
}
