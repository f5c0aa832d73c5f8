package network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import testsupport.Ui;

class ServerConnectionTest {

    @Test
    void refusesAThirteenthPlayer() throws Exception {
        int port;
        try (ServerSocket freePort = new ServerSocket(0)) {
            port = freePort.getLocalPort();
        }
        LobbyListener lobbyListener = new LobbyListener() {
            public void playerNameUpdate(String[] playerNames) {
            }

            public void start(boolean preferSplitscreen) {
            }

            public void disconnect() {
            }

            public void showMessageDialog(String message) {
            }
        };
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
            thirteenth.setSoTimeout(10000);
            assertEquals("disconnect;", ReadWriteHelper.readSocketMessage(thirteenth));
            assertEquals(12, serverConnection.getPlayerList().size());
        } finally {
            serverConnection.disconnect();
            for (Socket socket : sockets) socket.close();
        }
    }
}
