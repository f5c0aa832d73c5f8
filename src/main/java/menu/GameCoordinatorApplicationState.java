/*
 * Holds the client side of one game coordinator session: its connection, its listener thread, the
 * client's current ClientState and the last received lobby list. setClientState keeps the
 * listener's copy of the state in step with this one. disconnect shuts down the connection and the
 * listener together.
 */
package menu;

import gameServer.ClientSide.GameCoordinatorClientListener;
import gameServer.ClientSide.GameCoordinatorConnection;
import gameServer.ClientSide.LobbyListEntry;
import gameServer.ClientState;

import java.util.ArrayList;

public class GameCoordinatorApplicationState {
    private GameCoordinatorConnection gameCoordinatorConnection;
    private GameCoordinatorClientListener gameCoordinatorClientListener;
    private ClientState clientState;
    /**
     * Starts as an empty list, so readers get an empty list rather than null until setLobbyList is
     * called.
     */
    private ArrayList<LobbyListEntry> lobbyListEntries = new ArrayList<>();

    public GameCoordinatorApplicationState(GameCoordinatorConnection gameCoordinatorConnection, GameCoordinatorClientListener gameCoordinatorClientListener) {
        this.gameCoordinatorConnection = gameCoordinatorConnection;
        this.gameCoordinatorClientListener = gameCoordinatorClientListener;
        // A new session always begins in the ENTRANCE state.
        this.clientState = ClientState.ENTRANCE;
    }

    public GameCoordinatorConnection getGameCoordinatorConnection() {
        return gameCoordinatorConnection;
    }

    public GameCoordinatorClientListener getGameCoordinatorClientListener() {
        return gameCoordinatorClientListener;
    }

    public ClientState getClientState() {
        return clientState;
    }

    public void setClientState(ClientState clientState) {
        this.clientState = clientState;
        // Mirrors the state into the listener, so both always report the same state.
        this.gameCoordinatorClientListener.setClientState(clientState);
    }

    public void disconnect() {
        // The connection is closed before the listener thread is told to stop.
        gameCoordinatorConnection.disconnect(false);
        gameCoordinatorClientListener.stopThread();
    }

    public void setLobbyList(ArrayList<LobbyListEntry> lobbyListEntries) {
        // Keeps the given list itself, so later changes by the caller show up here.
        this.lobbyListEntries = lobbyListEntries;
    }

    public ArrayList<LobbyListEntry> getLobbyListEntries() {
        return lobbyListEntries;
    }

    public boolean isInLobby() {
        // True only in the two lobby states, client or host; ENTRANCE and any other state return
        // false.
        return clientState == ClientState.LOBBY_CLIENT || clientState == ClientState.LOBBY_HOST;
    }
}
