package menu;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;

import javax.swing.JSplitPane;
import javax.swing.JTextField;

import navigationView.GameState;
import navigationView.LabyrinthNavigationView;
import navigationView.ViewModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import testsupport.Ui;

class JoinFrameTest {
    /**
     * Both are set by join and left again by stopGame, the client first.
     */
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
        join(false);
        Ui.press(host, KeyEvent.VK_ENTER);
        Ui.await("the client's game view", () -> Ui.shows(client, "Press Enter to start the game"));
        assertTrue(Ui.shows(host, "Start with Enter!"));
    }

    @Test
    void splitScreenClientStartsTheRoundWithEnter() {
        join(true);
        Ui.press(host, KeyEvent.VK_ENTER);
        // The client shows a JSplitPane once the host's Enter has reached it.
        Ui.await("the client's split view", () -> Ui.find(client, JSplitPane.class) != null);
        Ui.sleep(200);
        // The host's round starts once both players pressed Enter.
        Ui.press(host, KeyEvent.VK_ENTER);
        Ui.press(client, KeyEvent.VK_ENTER);
        ViewModel hostViewModel = Ui.find(host, LabyrinthNavigationView.class).getViewModel();
        Ui.await("the round", () -> hostViewModel.getGameState() == GameState.PLAYING);
    }

    private void join(boolean splitScreen) {
        host = Ui.startClient();
        client = Ui.startClient();
        // Both sides get the same split-screen preference before the network mode is chosen.
        host.getGameSettings().setPreferNetworkSplitscreen(splitScreen);
        client.getGameSettings().setPreferNetworkSplitscreen(splitScreen);
        Ui.onEdt(() -> {
            host.selectPlayerMode(PlayerMode.NETWORK);
            host.selectHostGame("Anna");
            host.selectGameMode(new GameMode(400, 300, null));
        });
        Ui.onEdt(() -> {
            client.selectPlayerMode(PlayerMode.NETWORK);
            client.selectJoinGame("Ben");
            // The first text field on the join screen takes the host address, and Enter then
            // connects.
            Ui.find(client, JTextField.class).setText("127.0.0.1");
        });
        Ui.press(client, KeyEvent.VK_ENTER);

        // Waits on each controller in turn, so a test goes on only once the host's and the
        // client's lobby both list both names.
        for (GameController player : new GameController[]{host, client}) {
            Ui.await("both names in the lobby", () -> Ui.shows(player, "Anna") && Ui.shows(player, "Ben"));
        }
    }
}
