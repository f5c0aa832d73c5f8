/*
 * Tests the lobby's networking over loopback sockets: the host's player limit, a player leaving
 * when its socket closes, a client losing its host, and the object reader refusing foreign
 * classes. Host tests start a ServerConnection on a free port, poll getPlayerList with Ui.await
 * until joins and leaves show, and disconnect in finally. The listener records dialog texts and
 * whether start was called, so tests can assert on what the user would see.
 */
package network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import game.utils.IniFileParser;

import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import testsupport.Ui;

class ServerConnectionTest {
    /**
     * A CopyOnWriteArrayList, so the test can read it while another thread appends dialog texts.
     */
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private boolean started;

    private final LobbyListener lobbyListener = new LobbyListener() {
        public void playerNameUpdate(String[] playerNames) {
        }

        public void start(boolean preferSplitscreen) {
            started = true;
        }

        public void disconnect() {
        }

        public void showMessageDialog(String message) {
            messages.add(message);
        }
    };

    @BeforeEach
    void clientConfiguration() {
        IniFileParser.initializeIniFile(true);
    }

    /**
     * Binding port 0 lets the system choose an unused port; the socket is closed again so the
     * server under test can bind that number.
     */
    private static int freePort() throws Exception {
        try (ServerSocket freePort = new ServerSocket(0)) {
            return freePort.getLocalPort();
        }
    }

    @Test
    void refusesAThirteenthPlayer() throws Exception {
        int port = freePort();
        ServerConnection serverConnection = new ServerConnection(port, lobbyListener, "Host");
        ArrayList<Socket> sockets = new ArrayList<>();
        try {
            // The host and eleven players fill the lobby.
            for (int i = 0; i < 11; i++) {
                sockets.add(new Socket("127.0.0.1", port));
                int players = i + 2;
                Ui.await("the join is handled", () -> serverConnection.getPlayerList().size() == players);
            }
            Socket thirteenth = new Socket("127.0.0.1", port);
            sockets.add(thirteenth);
            // A ten second read timeout makes the test fail instead of hanging if no reply comes.
            thirteenth.setSoTimeout(10000);
            // The refused client is told to disconnect, and the list stays at twelve.
            assertEquals("disconnect;", ReadWriteHelper.readSocketMessage(thirteenth));
            assertEquals(12, serverConnection.getPlayerList().size());
        } finally {
            serverConnection.disconnect();
            for (Socket socket : sockets) socket.close();
        }
    }

    @Test
    void aPlayerWhoseConnectionEndsLeavesTheLobby() throws Exception {
        int port = freePort();
        ServerConnection serverConnection = new ServerConnection(port, lobbyListener, "Host");
        try (Socket player = new Socket("127.0.0.1", port)) {
            Ui.await("the join is handled", () -> serverConnection.getPlayerList().size() == 2);
            player.close();
            Ui.await("the player leaves", () -> serverConnection.getPlayerList().size() == 1);
        } finally {
            serverConnection.disconnect();
        }
    }

    @Test
    void aLostConnectionStartsNoGame() throws Exception {
        try (ServerSocket lanHost = new ServerSocket(0)) {
            ClientConnection clientConnection = new ClientConnection("127.0.0.1", lanHost.getLocalPort(), lobbyListener, "Ben");
            Socket accepted = lanHost.accept();
            // The host's connection drops.
            accepted.setSoLinger(true, 0);
            accepted.close();
            Ui.await("the lost connection is seen", () -> messages.contains("Connection error. Please connect again"));

            // Starting after the loss reports it to the user and never calls the listener's start.
            clientConnection.startGame(false);
            assertEquals("Connection lost.", messages.get(messages.size() - 1));
            assertFalse(started);
        }
    }

    @Test
    void readsOnlyTheGamesOwnMessages() throws Exception {
        try (ServerSocket serverSocket = new ServerSocket(0);
             Socket peer = new Socket("127.0.0.1", serverSocket.getLocalPort());
             Socket socket = serverSocket.accept()) {
            // A Date sent by standard Java serialization is a class outside the game's messages,
            // so the reader must refuse it.
            ObjectOutputStream outputStream = new ObjectOutputStream(peer.getOutputStream());
            outputStream.writeObject(new Date());
            outputStream.flush();
            assertThrows(InvalidClassException.class, () -> ReadWriteHelper.readSocketObject(socket));
        }
    }
}
