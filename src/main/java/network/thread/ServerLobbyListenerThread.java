/*
 * Runs on the host for a single Player, reading that player's lobby messages from its socket and
 * forwarding them to the ServerConnection. A message holds semicolon-separated fields with the
 * action first: shareName passes on a name, disconnect removes the player, and startGame ends the
 * loop. Read errors remove the player unless the thread was already stopped. Unexpected exceptions
 * stop the thread and report through the LobbyListener. isRunning exposes the flag to other code.
 */
package network.thread;

import game.utils.LogHandler;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

import network.LobbyListener;
import network.Player;
import network.ReadWriteHelper;
import network.ServerConnection;

public class ServerLobbyListenerThread extends Thread {

    private Player player;
    private ServerConnection serverLobbyConnection;
    private volatile boolean running = true;
    private LobbyListener lobbyListener;

    public ServerLobbyListenerThread(Player player, ServerConnection serverLobbyConnection, LobbyListener lobbyListener) {
        this.player = player;
        this.serverLobbyConnection = serverLobbyConnection;
        this.lobbyListener = lobbyListener;
    }

    public void stopThread() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        while (running) {
            try {
                Socket client = this.player.getClient();

                String message;

                try {
                    message = ReadWriteHelper.readSocketMessage(client);
                }
                catch (ClassCastException e) {
                    // Ignore data that could not be read as a message
                    continue;
                }

                if (message == null) {
                    continue;
                }

                String[] split = message.split(";");

                if (split.length > 0) {
                    String action = split[0];

                    switch (action) {
                        case "shareName":
                            // A name is only shared when a second field exists: "shareName;Ann"
                            // passes Ann, a bare "shareName" is ignored, and any fields after the
                            // second are dropped.
                            if (split.length > 1) {
                                this.serverLobbyConnection.shareName(client, split[1]);
                            }
                            break;
                        case "disconnect":
                            this.serverLobbyConnection.disconnectPlayer(player);
                            break;
                        case "startGame":
                            // Ends the loop after this message, so this thread reads nothing
                            // further from the player's socket.
                            stopThread();
                            break;
                    }
                }
            }
            catch (SocketException e) {
                // Could not read client: unless the lobby stopped this thread itself, the player
                // is gone and leaves the lobby
                if (running) {
                    stopThread();
                    this.serverLobbyConnection.disconnectPlayer(player);
                }
            }
            catch (IOException e) {
                LogHandler.notifyException(e);

                // The same running check as above keeps a stop that was already requested from
                // also disconnecting the player.
                if (running) {
                    stopThread();
                    this.serverLobbyConnection.disconnectPlayer(player);
                }
            }
            catch (Exception e) {
                // An unknown problem occurred, report the exception and notify the user.
                LogHandler.notifyException(e);
                // Clearing the flag ends the loop after this pass.
                stopThread();
                lobbyListener.showMessageDialog("An unknown error occurred.");
                lobbyListener.disconnect();
            }
        }
    }
}
