/*
 * Client side of a lobby connection. It holds this player's TCP socket and, where possible, a UDP
 * socket. The direct-IP constructor connects, binds UDP, starts a ClientLobbyListenerThread and
 * sends the player name. The coordinator constructor reuses an existing socket and starts no
 * thread. updatePlayers and startGame report to the LobbyListener. disconnect and disconnectPlayer
 * end the session, and isActive limits disconnect to a single run.
 */
package network;

import game.utils.LogHandler;

import gameServer.ClientSide.GameCoordinatorConnection;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramSocket;
import java.net.Socket;
import java.net.SocketException;
import java.security.AccessControlException;

import network.thread.ClientLobbyListenerThread;

public class ClientConnection {
    private LobbyListener joinListener;
    private Player player;
    private ClientLobbyListenerThread clientLobbyListenerThread;
    private int numberOfPlayers;
    private boolean isActive = true;
    private boolean isHost = false;

    public ClientConnection(String ip, int port, LobbyListener joinListener, String playerName) throws IOException {
        Socket client = new Socket(ip, port);
        // Reads on this socket time out after 600000 ms, which is ten minutes.
        client.setSoTimeout(600000);
        player = new Player(client);
        player.setName(playerName);

        // loopback connections get their datagram socket in updatePlayers
        if (!ip.equals("127.0.0.1")) {
            if (player.getDatagramClient() == null) {
                try {
                    // UDP binds to the same number as the server's TCP port. A denied or busy port
                    // is tolerated. Any other socket error closes the TCP connection and is
                    // rethrown.
                    DatagramSocket datagramSocket = new DatagramSocket(port);
                    player.setDatagramClient(datagramSocket);
                } catch (AccessControlException | BindException e) {
                    // no datagram socket: UDP messages can not be used on this client
                } catch (SocketException e) {
                    client.close();
                    throw e;
                }
            }
        }

        this.joinListener = joinListener;
        this.clientLobbyListenerThread = new ClientLobbyListenerThread(this, joinListener);
        clientLobbyListenerThread.start();
        try {
            // The listener thread is already running here. If sending fails, disconnectPlayer
            // stops it and closes the socket before the error is rethrown.
            ReadWriteHelper.writeSocketMessage(client, "shareName;" + playerName);
        } catch (IOException e) {
            disconnectPlayer(false);
            throw e;
        }
    }

    public ClientConnection(GameCoordinatorConnection gameCoordinatorConnection, String playerName, boolean isHost) throws IOException {
        Socket client = gameCoordinatorConnection.getClientSocket();
        player = new Player(client);
        player.setName(playerName);

        this.isHost = isHost;

        // loopback connections get their datagram socket in updatePlayers
        if (!gameCoordinatorConnection.getClientSocket().getInetAddress().getHostAddress().equals("127.0.0.1")) {
            if (player.getDatagramClient() == null) {
                try {
                    // This path uses the fixed UDP port 1357. A SocketException other than a bind
                    // error propagates out of the constructor.
                    DatagramSocket datagramSocket = new DatagramSocket(1357);
                    player.setDatagramClient(datagramSocket);
                } catch (AccessControlException | BindException e) {
                    // no datagram socket: UDP messages can not be used on this client
                }
            }
        }
    }

    public Player getPlayer() {
        return player;
    }

    public void disconnect() {
        if (!isActive) {
            return;
        }
        try {
            // Tells the server about the disconnect. If the socket is already gone, the player is
            // only marked disconnected, and local resources are released afterwards in every case.
            ReadWriteHelper.writeSocketMessage(player.getClient(), "disconnect;");
        } catch (SocketException e) {
            if (!player.getClient().isConnected()) {
                player.setDisconnected(true);
            }
        } catch (IOException e) {
            LogHandler.notifyException(e);
        }
        disconnectPlayer(false);
    }

    public void disconnectPlayer(boolean notifyListener) {
        // Cleared first, so any later disconnect call returns at once. The TCP socket is closed
        // only when a listener thread exists. With notifyListener true, the listener also gets a
        // message and a disconnect call.
        isActive = false;
        try {
            if (clientLobbyListenerThread != null) {
                clientLobbyListenerThread.stopThread();
                player.getClient().close();
            }
            if (notifyListener) {
                joinListener.showMessageDialog("You disconnected from the server.");
                joinListener.disconnect();
            }
            if (player.getDatagramClient() != null) {
                player.getDatagramClient().close();
            }
        } catch (IOException e) {
            LogHandler.notifyException(e);
        }
    }

    public void updatePlayers(String[] playerNames, int selfIndex) {
        joinListener.playerNameUpdate(playerNames);
        numberOfPlayers = playerNames.length;
        player.setPlayerNumber(selfIndex);

        if (player.getDatagramClient() == null) {
            if (player.getClient().getInetAddress().getHostAddress().equals("127.0.0.1")) {
                // on the loopback address every player needs its own datagram port, derived from the
                // server port and the number of players
                int datagramSocketPort = player.getClient().getPort() + numberOfPlayers - 1;
                if (isHost) {
                    datagramSocketPort -= 1;
                }
                try {
                    DatagramSocket datagramSocket = new DatagramSocket(datagramSocketPort);
                    player.setDatagramClient(datagramSocket);
                } catch (SocketException e) {
                    this.disconnect();
                }
            }
        }
    }

    public int getNumberOfPlayers() {
        return numberOfPlayers;
    }

    public void startGame(boolean preferSplitscreen) {
        // Only the direct-IP path has a listener thread. That thread is stopped and the server is
        // told to start. If the message fails, the game is not started. Without a thread, the
        // listener is started directly.
        if (clientLobbyListenerThread != null) {
            clientLobbyListenerThread.stopThread();
            try {
                ReadWriteHelper.writeSocketMessage(player.getClient(), "startGame;");
            } catch (IOException e) {
                joinListener.showMessageDialog("Connection lost.");
                this.disconnect();
                LogHandler.notifyException(e);
                return;
            }
        }
        joinListener.start(preferSplitscreen);
    }

    public void setLobbyListener(LobbyListener lobbyListener) {
        this.joinListener = lobbyListener;
    }
}
