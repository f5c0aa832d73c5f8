/*
 * Checks a lobby's player bookkeeping. Names are joined with semicolons in joining order, and
 * player numbers are list positions that shift when someone leaves. A removed player goes back to
 * the ENTRANCE state, and a player without a connection is left out of the names.
 */
package gameServer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

import menu.GameMode;

class LobbyTest {

    @Test
    void numbersAndNamesFollowWhenAPlayerLeaves() throws Exception {
        Socket[] sockets = new Socket[3];
        try (ServerSocket serverSocket = new ServerSocket(0)) {
            Client[] clients = new Client[3];
            String[] names = {"Anna", "Ben", "Cleo"};
            for (int i = 0; i < clients.length; i++) {
                // Names are listed for connected players only.
                sockets[i] = new Socket("127.0.0.1", serverSocket.getLocalPort());
                clients[i] = new Client(serverSocket.accept(), i);
                clients[i].setPlayerName(names[i]);
            }
            Lobby lobby = new Lobby(clients[0], 7, new GameMode(), false, false);
            lobby.addPlayer(clients[1]);
            lobby.addPlayer(clients[2]);
            assertEquals("Anna;Ben;Cleo", lobby.getPlayerNamesAsString());
            assertEquals("2", lobby.getPlayerNumberInLobby(clients[2]));

            // Starting from LOBBY_CLIENT lets the ENTRANCE check below show that removePlayer
            // changed the state.
            clients[1].setClientState(ClientState.LOBBY_CLIENT);
            lobby.removePlayer(clients[1]);
            assertEquals("Anna;Cleo", lobby.getPlayerNamesAsString());
            // Cleo was number 2 and becomes 1 once Ben, who joined before her, is gone. A client
            // no longer in the lobby gets -1.
            assertEquals("1", lobby.getPlayerNumberInLobby(clients[2]));
            assertEquals("-1", lobby.getPlayerNumberInLobby(clients[1]));
            assertEquals(ClientState.ENTRANCE, clients[1].getClientState());
            // The host is not counted among its own other players, which leaves only Cleo.
            assertEquals(1, lobby.getOtherPlayers(clients[0]).size());

            // A player without a connection is left out of the names.
            Client unconnected = new Client(new Socket(), 3);
            unconnected.setPlayerName("Dan");
            lobby.addPlayer(unconnected);
            assertEquals("Anna;Cleo", lobby.getPlayerNamesAsString());
        } finally {
            for (Socket socket : sockets) {
                if (socket != null) socket.close();
            }
        }
    }
}
