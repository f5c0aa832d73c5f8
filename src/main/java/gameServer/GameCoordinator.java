/*
 * Runs the server side of the lobby system: a blocking accept loop wraps each socket in a Client
 * with the next player number, starts a listener thread for it and sends it the lobby list.
 * Listener threads call back into the synchronized methods, which share lobbyMap and clientList
 * under the instance lock. Each change to the set of lobbies is broadcast, with the scoreboard, to
 * clients in the ENTRANCE state.
 */
package gameServer;

import game.GameLogicException;
import game.utils.LogHandler;

import gameServer.ClientSide.LobbyListEntry;
import gameServer.ClientSide.LobbyUpdateRecord;
import gameServer.ScoreBoard.ScorePointStorage;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

import menu.GameMode;

import network.ReadWriteHelper;
import network.SerializableNetworkObject;

public class GameCoordinator {

    private ArrayList<Client> clientList;
    private int playerNumberCounter;
    private HashMap<Integer, GameCoordinatorListener> gameCoordinatorListenerMap;
    private boolean isRunning;

    private static GameCoordinator singleton;

    private int lobbyCounter;
    private HashMap<Integer, Lobby> lobbyMap;

    private ServerSocket serverSocket;

    public static GameCoordinator getInstance(){
        if(singleton == null){
            singleton = new GameCoordinator();
        }
        return singleton;
    }

    public GameCoordinator(){
        clientList = new ArrayList<>();
        playerNumberCounter = 0;
        gameCoordinatorListenerMap = new HashMap<>();
        isRunning = true;

        lobbyCounter = 0;
        lobbyMap = new HashMap<>();

        serverSocket = null;
    }

    public void startServer() throws IOException {
        // isRunning starts true, so even the first call resets listeners, clients and lobbies
        // before listening again.
        if(isRunning) stopServer();
        serverSocket = new ServerSocket(1357);
        isRunning = true;
        // Blocks the calling thread until stopServer clears isRunning; closing the server socket
        // there makes accept throw, which is caught so the loop re-checks the flag and exits.
        while (isRunning) {
            try {
                Socket socket = serverSocket.accept();
                // Numbers come from a counter only this loop advances, so each is unique until
                // stopServer resets it to 0.
                Client client = new Client(socket, playerNumberCounter++);
                // Guarded because listener threads iterate clientList inside the synchronized
                // broadcast.
                synchronized (this) {
                    clientList.add(client);
                }
                GameCoordinatorListener gameCoordinatorListener = new GameCoordinatorListener(client, this);
                gameCoordinatorListenerMap.put(client.getPlayerNumber(), gameCoordinatorListener);
                gameCoordinatorListener.start();
                // A failed send lands in the catch below and does not stop the loop, though the
                // listener is already running.
                refreshLobbyListForClient(client);
            } catch (IOException e) {
                // keep accepting further connections
            }
        }
    }

    public void stopServer(){
        isRunning = false;
        // Listeners are disconnected before the lobby map is replaced, since a host's leaveLobby
        // looks up its lobby with getLobbyByPlayer, which throws when it is gone.
        for(GameCoordinatorListener gameCoordinatorListener: gameCoordinatorListenerMap.values()){
            gameCoordinatorListener.disconnectClient();
        }
        gameCoordinatorListenerMap = new HashMap<>();
        playerNumberCounter = 0;

        lobbyCounter = 0;
        clientList = new ArrayList<>();
        lobbyMap = new HashMap<>();

        if(serverSocket != null){
            try {
                serverSocket.close();
            } catch (IOException e) {
                LogHandler.notifyException(e);
            }
        }
    }

    public synchronized void createLobby(Client client, GameMode gameMode, boolean easyMode, boolean treasureMode) throws IOException {
        int lobbyId = lobbyCounter++;
        lobbyMap.put(lobbyId, new Lobby(client, lobbyId, gameMode, easyMode, treasureMode));
        client.setClientState(ClientState.LOBBY_HOST);
        // The host's state is already LOBBY_HOST, so it is left out of this broadcast.
        refreshLobbyList();
    }

    public synchronized Lobby joinLobby(Client client, int lobbyIdentifier){
        if(!lobbyMap.containsKey(lobbyIdentifier)) return null;
        Lobby lobby = lobbyMap.get(lobbyIdentifier);
        // Refuses a join once the lobby has more than 10 non-host players: with 10 the join
        // succeeds, making 11 plus the host, and the next request gets null.
        if(lobby.getOtherPlayersThanHost().size() > 10) return null;
        lobby.addPlayer(client);
        client.setClientState(ClientState.LOBBY_CLIENT);
        return lobby;
    }

    public synchronized Lobby getLobbyByPlayer(Client client){
        for(Lobby lobby: lobbyMap.values()){
            if(lobby.hasPlayer(client)) return lobby;
        }
        throw new GameLogicException("Lobby for player not found. Client player number: " + client.getPlayerNumber());
    }

    public synchronized Lobby getLobbyByPlayerOrNull(Client client){
        for(Lobby lobby: lobbyMap.values()){
            if(lobby.hasPlayer(client)) return lobby;
        }
        return null;
    }

    public synchronized void closeLobby(Client client) throws IOException {
        Lobby lobby = getLobbyByPlayer(client);
        // Only the map entry is removed; the states of the lobby's players are not changed here.
        lobbyMap.remove(lobby.getLobbyId());
        refreshLobbyList();
    }

    public synchronized void refreshLobbyList() throws IOException {
        ArrayList<LobbyListEntry> lobbyListEntries = new ArrayList<>();
        for(Lobby lobby: lobbyMap.values()){
            lobbyListEntries.add(new LobbyListEntry(
                lobby.getLobbyId(),
                lobby.getHost().getPlayerName() + "'s Game"
            ));
        }
        for(Client client: clientList){
            // Players in lobbies or games are skipped, and so are disconnected clients, which stay
            // in clientList.
            if(client.getClientState() != ClientState.ENTRANCE) continue;
            try {
                ReadWriteHelper.writeSocketObject(client.getSocket(), createLobbyUpdateNetworkObject(lobbyListEntries));
            } catch (IOException e) {
                // a client whose connection died is dropped by its own listener
            }
        }
    }

    /**
     * Unlike the broadcast, this sends regardless of state and lets a write failure propagate.
     */
    public synchronized void refreshLobbyListForClient(Client client) throws IOException {
        ArrayList<LobbyListEntry> lobbyListEntries = new ArrayList<>();
        for(Lobby lobby: lobbyMap.values()){
            lobbyListEntries.add(new LobbyListEntry(
                    lobby.getLobbyId(),
                    lobby.getHost().getPlayerName() + "'s Game"
            ));
        }
        ReadWriteHelper.writeSocketObject(client.getSocket(), createLobbyUpdateNetworkObject(lobbyListEntries));
    }

    private SerializableNetworkObject createLobbyUpdateNetworkObject(ArrayList<LobbyListEntry> lobbyListEntries){
        // A new storage is created for each update and its scoreboard records are sent with the
        // lobby entries.
        ScorePointStorage scorePointStorage = new ScorePointStorage();
        return new SerializableNetworkObject(new LobbyUpdateRecord(
                lobbyListEntries,
                scorePointStorage.getScoreBoardRecordList()
        ));
    }

}
