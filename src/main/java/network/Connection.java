/*
 * Front for one side of a lobby: either a host holding a ServerConnection or a client holding a
 * ClientConnection. The constructor chooses the side. The host and IP constructors only record the
 * role, and startServerLobbyConnection or startClientConnection must be called to open the socket.
 * The coordinator and game-server constructors open their connection at once. stop closes
 * whichever side this object holds, skipping one that was never created.
 */
package network;

import game.ShutdownGameCoordinator;
import game.utils.LogHandler;

import gameServer.Client;
import gameServer.ClientState;

import java.io.IOException;
import java.net.BindException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import menu.GameCoordinatorApplicationState;

public class Connection {
    /**
     * Fixed TCP port, used both for hosting and for joining.
     */
    private int port = 1357;
    private boolean isHost;
    private String ip;
    private ServerConnection serverLobbyConnection;
    private ClientConnection clientConnection;

    public Connection() {
        this.isHost = true;
    }

    public Connection(String ip) {
        this.ip = ip;
        this.isHost = false;
    }

    public Connection(GameCoordinatorApplicationState gameCoordinatorApplicationState, boolean isHost,
                      String playerName) throws IOException {
        this.isHost = isHost;

        // Reuses the coordinator's socket and records the lobby role in the application state. It
        // then registers the new ClientConnection with the coordinator connection.
        clientConnection = new ClientConnection(gameCoordinatorApplicationState.getGameCoordinatorConnection(), playerName, isHost);

        if (isHost) {
            gameCoordinatorApplicationState.setClientState(ClientState.LOBBY_HOST);
        } else {
            gameCoordinatorApplicationState.setClientState(ClientState.LOBBY_CLIENT);
        }

        gameCoordinatorApplicationState.getGameCoordinatorConnection().setClientConnection(clientConnection);
    }

    public Connection(ArrayList<Client> gameServerClients, Client host, ShutdownGameCoordinator shutdownGameCoordinator)
            throws SocketException {
        serverLobbyConnection = new ServerConnection(gameServerClients, host, shutdownGameCoordinator);
    }

    public void addLobbyListenerToClientConnection(LobbyListener lobbyListener) {
        // A client connection must already exist; otherwise this throws a NullPointerException.
        clientConnection.setLobbyListener(lobbyListener);
    }

    public boolean isHost() {
        return isHost;
    }

    public ServerConnection getServerLobbyConnection() {
        return serverLobbyConnection;
    }

    public ClientConnection getClientConnection() {
        return clientConnection;
    }

    public boolean startClientConnection(LobbyListener joinListener, String playerName) {
        // Returns true only after a successful connect, and a host always gets false.
        // UnknownHostException and SocketException are subclasses of IOException, so they are
        // caught first and show a dialog. Other I/O errors are only logged.
        if (!isHost) {
            try {
                clientConnection = new ClientConnection(ip, port, joinListener, playerName);
                return true;
            } catch (UnknownHostException e) {
                joinListener.showMessageDialog("connection failed.");
            } catch (SocketException e) {
                joinListener.showMessageDialog("connection failed.");
            } catch (IOException e) {
                LogHandler.notifyException(e);
            }
        }
        return false;
    }

    public void startServerLobbyConnection(LobbyListener joinListener, String playerName) {
        if (isHost) {
            try {
                serverLobbyConnection = new ServerConnection(port, joinListener, playerName);
            } catch (BindException e) {
                // A busy port becomes the unchecked CreateServerException for the caller. Any
                // other I/O error is shown, logged, and ends the lobby through the listener.
                throw new CreateServerException();
            }
            catch (IOException e) {
                joinListener.showMessageDialog("Starting server failed.");
                LogHandler.notifyException(e);
                joinListener.disconnect();
            }
        }
    }

    public void stop() {
        if (isHost) {
            if (serverLobbyConnection != null){
                serverLobbyConnection.disconnect();
            }
        } else if (clientConnection != null) {
            clientConnection.disconnect();
        }
    }
}
