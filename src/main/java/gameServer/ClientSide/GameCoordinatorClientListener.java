/*
 * Runs a background thread that reads one object per pass from the game coordinator socket and
 * passes its contents on to the lobby frame or the client connection. An object may carry a lobby
 * update record, which goes to the frame, and a semicolon-separated command whose first field
 * picks the action. The loop runs until stopThread clears the running flag or a socket error
 * returns. The client state given to setClientState decides whether a startGame command is passed
 * on to the client connection.
 */
package gameServer.ClientSide;

import game.utils.LogHandler;

import gameServer.ClientState;

import java.io.EOFException;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;

import menu.OnlineLobbyFrame;

import network.ReadWriteHelper;
import network.SerializableNetworkObject;

public class GameCoordinatorClientListener extends Thread {

    private GameCoordinatorConnection gameCoordinatorConnection;
    private OnlineLobbyFrame onlineLobbyFrame;
    /**
     * Checked only at the top of each pass, so clearing it takes effect after the current read
     * returns.
     */
    private boolean running = true;
    private ClientState clientState;

    public GameCoordinatorClientListener(GameCoordinatorConnection gameCoordinatorConnection, OnlineLobbyFrame onlineLobbyFrame) {
        this.gameCoordinatorConnection = gameCoordinatorConnection;
        this.onlineLobbyFrame = onlineLobbyFrame;
    }

    /**
     * method to stop the running lobby listener thread
     */
    public void stopThread() {
        running = false;
    }

    @Override
    public void run() {

        while (running) {
            try {
                Socket clientSocket = gameCoordinatorConnection.getClientSocket();
                // A null result carries nothing to act on, so the pass ends and the next read
                // starts.
                SerializableNetworkObject serializableNetworkObject = ReadWriteHelper.readSocketObject(clientSocket);

                if (serializableNetworkObject == null) {
                    continue;
                }

                if (serializableNetworkObject.getLobbyUpdateRecord() != null) {
                    onlineLobbyFrame.updateLobby(serializableNetworkObject.getLobbyUpdateRecord());
                }

                if (serializableNetworkObject.getCommand() == null) {
                    continue;
                }

                String[] split = serializableNetworkObject.getCommand().split(";");

                if (split.length <= 0) {
                    continue;
                }

                String action = split[0];

                switch (action) {
                    case "closeLobby":
                        gameCoordinatorConnection.getClientConnection().disconnectPlayer(true);
                        break;
                    case "joinLobbySuccess":

                        // Field 1 must be "1"; fields 3 up to the last one are names and the last
                        // is an integer, so "joinLobbySuccess;1;x;Ann;Bob;2" gives names [Ann,
                        // Bob] and 2, with field 2 skipped. Any other reply disconnects the
                        // player.
                        if (split.length > 3 && split[1].equals("1")) {
                            String[] namesArray = Arrays.copyOfRange(split, 3, split.length - 1);

                            onlineLobbyFrame.enterSelectedLobby(namesArray, Integer.parseInt(split[split.length - 1]));
                        } else {
                            gameCoordinatorConnection.getClientConnection().disconnectPlayer(true);
                        }

                        break;
                    case "startGame":

                        // The flag is cleared before either return, so isRunning reports false
                        // once a game starts.
                        stopThread();
                        if (clientState == ClientState.LOBBY_HOST) {
                            return;
                        }

                        // Only a client that is not the lobby host gets here: it starts the game,
                        // then writes "startGame;" to the player's client socket.
                        gameCoordinatorConnection.getClientConnection().startGame(false);
                        ReadWriteHelper.writeSocketMessage(gameCoordinatorConnection.getClientConnection().getPlayer().getClient(), "startGame;");

                        return;

                    case "playerUpdate":

                        // Fields 1 up to the last one are names and the last is an integer, so
                        // "playerUpdate;Ann;Bob;1" gives [Ann, Bob] and 1.
                        String[] namesArray = Arrays.copyOfRange(split, 1, split.length - 1);
                        gameCoordinatorConnection.getClientConnection().updatePlayers(namesArray, Integer.parseInt(split[split.length - 1]));
                        break;

                    default:
                        break;

                }

            } catch (SocketException | EOFException e) {
                // Closed or ended streams always end the thread; the dialog appears only while the
                // frame is shown and the thread was not already stopped, so a deliberate stop
                // stays silent.
                if (onlineLobbyFrame.isShown() && running) {
                    LogHandler.notifyException(e);
                    onlineLobbyFrame.showDialog("Connection error. Please connect again");
                    onlineLobbyFrame.goBack();
                    stopThread();
                }
                return;

            } catch (Exception e) {
                // Any other failure is always logged, and stopThread ends the loop at the next
                // check.
                LogHandler.notifyException(e);

                if (onlineLobbyFrame.isShown() && running) {
                    onlineLobbyFrame.showDialog("Connection error. Please connect again");
                    onlineLobbyFrame.goBack();
                }
                stopThread();
            }
        }
    }

    /**
     * Method which also updates the client state so the thread knows it's actual mode of operation - running at the lobby or already ingame
     *
     * @param clientState
     */
    public void setClientState(ClientState clientState) {
        this.clientState = clientState;
    }

    /**
     * setter method to update the current lobby visual frame where the lobby thread is acting on
     *
     * @param onlineLobbyFrame
     */
    public void updateLobbyFrame(OnlineLobbyFrame onlineLobbyFrame) {
        this.onlineLobbyFrame = onlineLobbyFrame;
    }

    /**
     * method to check if the thread is running
     *
     * @return
     */
    public boolean isRunning() {
        return this.running;
    }
}
