/*
 * Runs on a client, reading lobby messages from the host over the player's socket and turning each
 * into a call on the ClientConnection. A message holds semicolon-separated fields with the action
 * first, and unknown actions are ignored. The loop ends once stopThread clears the flag, which
 * happens on a startGame message or a read error, and errors are reported through the
 * LobbyListener.
 */
package network.thread;

import game.utils.LogHandler;

import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;

import network.ClientConnection;
import network.LobbyListener;
import network.ReadWriteHelper;

public class ClientLobbyListenerThread extends Thread{

    private ClientConnection clientLobbyConnection;
    /**
     * Volatile, so a stopThread call from another thread is seen by this loop.
     */
    private volatile boolean running = true;
    private LobbyListener lobbyListener;


    public ClientLobbyListenerThread(ClientConnection clientLobbyConnection, LobbyListener lobbyListener) {
        this.clientLobbyConnection = clientLobbyConnection;
        this.lobbyListener = lobbyListener;
    }


    public void stopThread() {
        running = false;
    }

    @Override
    public void run() {
        while (running) {
            try {
                Socket client = this.clientLobbyConnection.getPlayer().getClient();

                String message = ReadWriteHelper.readSocketMessage(client);

                // Nothing was read, so the loop just reads again.
                if (message == null) {
                    continue;
                }

                String[] split = message.split(";");

                // A message made only of semicolons splits into no fields and is skipped.
                if (split.length > 0) {
                    String action = split[0];

                    switch (action) {
                        case "disconnect":
                            this.clientLobbyConnection.disconnectPlayer(true);
                            break;
                        case "playerUpdate": {
                            // All fields between the action and the last one are player names
                            String[] namesArray = Arrays.copyOfRange(split, 1, split.length - 1);
                            // The last field is the number passed with the names:
                            // "playerUpdate;Ann;Bob;2" gives names [Ann, Bob] and 2. With no field
                            // after the action, or a non-numeric last field, this throws into the
                            // generic handler below.
                            this.clientLobbyConnection.updatePlayers(namesArray, Integer.parseInt(split[split.length - 1]));

                            break;
                        }
                        case "startGame": {
                            boolean preferSplitScreen = false;

                            // Only an exact "preferSplitscreen" second field turns split screen
                            // on; a missing or different field leaves it off.
                            if (split.length > 1 && split[1].equals("preferSplitscreen")) {
                                preferSplitScreen = true;
                            }

                            // The flag is cleared first so the loop exits once startGame returns
                            // instead of reading again.
                            stopThread();
                            this.clientLobbyConnection.startGame(preferSplitScreen);
                            break;
                        }
                    }
                }
            }
            catch (SocketException e) {
                // Could not read client
                stopThread();
                lobbyListener.showMessageDialog("Connection error. Please connect again");
                return;
            }
            catch (Exception e) {
                LogHandler.notifyException(e);
                stopThread();
                lobbyListener.showMessageDialog("An unknown network error occurred.");
                lobbyListener.disconnect();

            }
        }
    }
}
