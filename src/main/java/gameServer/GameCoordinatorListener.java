/*
 * Serves one client on its own thread: it reads semicolon-separated text commands from the socket,
 * checks the client's state and calls into GameCoordinator and Lobby to create, join and leave
 * lobbies, start a game or exchange scores. Replies and updates to other players go out as text
 * messages on their sockets. The loop ends when running is cleared, which happens on disconnect,
 * on any failure while handling a command, or on startGame.
 */
package gameServer;

import game.NetworkGameCoordinatorHostGame;
import game.ShutdownGameCoordinator;
import game.utils.IniFileParser;
import game.utils.LogHandler;

import gameServer.ClientSide.LobbyUpdateRecord;
import gameServer.ScoreBoard.ScorePointStorage;

import java.io.EOFException;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.net.SocketException;
import java.util.ArrayList;

import menu.GameMode;
import menu.GameSettings;

import network.Connection;
import network.ReadWriteHelper;
import network.SerializableNetworkObject;

public class GameCoordinatorListener extends Thread{

    private Client client;
    private GameCoordinator gameCoordinator;
    private boolean running;

    public GameCoordinatorListener(Client client, GameCoordinator gameCoordinator){
        running = true;
        this.client = client;
        this.gameCoordinator = gameCoordinator;
    }

    public void disconnectClient(){
        // Clearing running first stops the loop after the current message, even when this is
        // called from another thread such as stopServer.
        running = false;
        try {
            // Must run before client.disconnect, which sets DISCONNECTED and would leave
            // leaveLobby with no lobby role to clean up.
            leaveLobby();
        } catch (IOException e) {
            // a player who could not be told is dropped by its own listener
        }
        try {
            client.disconnect();
        } catch (IOException e) {

        }
    }

    @Override
    public void run() {
        listenLoop:
        while(running){
            try {
                String message;
                try{
                    message = ReadWriteHelper.readSocketMessage(client.getSocket());
                }catch (ClassCastException e){
                    // A read that raises ClassCastException is skipped and the next message is
                    // read.
                    continue;
                }
                if(message == null) continue;

                String[] split = message.split(";");
                if(split.length <= 0) continue;

                switch (split[0]){
                    case "createLobby":
                        if(client.getClientState() != ClientState.ENTRANCE) break;
                        // The exception is caught below, logged and ends in a disconnect, as does
                        // any number-parsing error.
                        if(split.length < 2) throw new IndexOutOfBoundsException("second index for lobby not found in message");
                        client.setPlayerName(split[1]);
                        GameMode gameMode = new GameMode();
                        // A custom game mode is used only when the third field is "0" and at least
                        // five fields arrive; otherwise the default GameMode stays. For example,
                        // "createLobby;Ann;0;20;15;x;1;0" builds GameMode(20, 15, "x") with easy
                        // mode on and treasure mode off.
                        if(split.length > 4 && split[2].equals("0")){
                            gameMode = new GameMode(
                                    Integer.parseInt(split[3]),
                                    Integer.parseInt(split[4]),
                                    split.length > 5 ? split[5] : null
                            );
                        }
                        boolean isEasyMode = false;
                        boolean isTreasureMode = false;
                        // Both flags need all eight fields, and only "1" switches a flag on.
                        if(split.length > 7){
                            isEasyMode = split[6].equals("1");
                            isTreasureMode = split[7].equals("1");
                        }
                        gameCoordinator.createLobby(client, gameMode, isEasyMode, isTreasureMode);
                        break;
                    case "joinLobby":
                        if(client.getClientState() != ClientState.ENTRANCE) break;
                        // Expected form is "joinLobby;id;name"; the name is stored even if the
                        // join fails.
                        if(split.length < 3) throw new IndexOutOfBoundsException("second index for lobby not found in message");
                        int lobbyIdentifier = Integer.parseInt(split[1]);
                        client.setPlayerName(split[2]);
                        Lobby lobby = gameCoordinator.joinLobby(client, lobbyIdentifier);
                        boolean success = lobby != null;
                        if(success){
                            String playerNamesAsString = lobby.getPlayerNamesAsString();
                            // The joiner gets the full name list and its own index; each other
                            // player gets the same list with its own index.
                            ReadWriteHelper.writeSocketMessage(
                                    client.getSocket(),
                                    "joinLobbySuccess;1;" + lobbyIdentifier + ";" +
                                            playerNamesAsString + ";" + lobby.getPlayerNumberInLobby(client)
                            );
                            ArrayList<Client> otherPlayers = lobby.getOtherPlayers(client);
                            for(Client otherPlayer: otherPlayers){
                                ReadWriteHelper.writeSocketMessage(
                                        otherPlayer.getSocket(),
                                        "playerUpdate;" + playerNamesAsString + ";" +
                                                lobby.getPlayerNumberInLobby(otherPlayer)
                                );
                            }
                        }else{
                            ReadWriteHelper.writeSocketMessage(
                                    client.getSocket(),
                                    "joinLobbySuccess;0;" + lobbyIdentifier + ";"
                            );
                        }
                        break;
                    case "leaveLobby":
                        if(client.getClientState() != ClientState.LOBBY_CLIENT
                                && client.getClientState() != ClientState.LOBBY_HOST) break;
                        // Read before leaveLobby because removing a lobby client resets its state
                        // to ENTRANCE.
                        boolean isLobbyClient = client.getClientState() == ClientState.LOBBY_CLIENT;
                        leaveLobby();
                        client.setClientState(ClientState.ENTRANCE);
                        if(isLobbyClient){
                            gameCoordinator.refreshLobbyListForClient(client);
                        }
                        break;
                    case "disconnect":
                        disconnectClient();
                        break;
                    case "startGame":
                        // Every startGame ends this listener's loop, whether it comes from the
                        // host or another player.
                        running = false;
                        if(client.getClientState() != ClientState.LOBBY_HOST) {
                            // A non-host's IN_GAME state is the readiness signal that the host's
                            // thread polls for below.
                            client.setClientState(ClientState.IN_GAME);
                            break;
                        }
                        client.setClientState(ClientState.IN_GAME);
                        Lobby currentLobby = gameCoordinator.getLobbyByPlayer(client);
                        for(Client currentClient: currentLobby.getAllPlayers()){
                            ReadWriteHelper.writeSocketMessage(currentClient.getSocket(), "startGame;");
                        }
                        int counter = 0;
                        // Polls every 20 ms; the check fails on the 502nd pass, after about 10
                        // seconds.
                        while(!playerAreReadyToStart(currentLobby.getAllPlayers())){
                            Thread.sleep(20);
                            if(counter++ > 500){
                                // players did not get ready in time, the game is not started: the lobby
                                // is closed, its other players are disconnected and the host below
                                gameCoordinator.closeLobby(client);
                                for(Client currentClient: currentLobby.getOtherPlayersThanHost()){
                                    currentClient.disconnect();
                                }
                                // By now the host is IN_GAME, so the leaveLobby inside
                                // disconnectClient does nothing and only its socket is closed.
                                disconnectClient();
                                // running is already false, so this leaves the loop.
                                continue listenLoop;
                            }
                        }
                        GameSettings gameSettings = new GameSettings();
                        gameSettings.setGameMode(currentLobby.getGameMode());
                        gameSettings.setEasyMode(currentLobby.isEasyMode());
                        gameSettings.setTreasureMode(currentLobby.isTreasureMode());
                        ShutdownGameCoordinator shutdownGameCoordinator = new ShutdownGameCoordinator();
                        // All lobby players, with this client as the host, form the game
                        // connection.
                        Connection serverGameConnection = new Connection(currentLobby.getAllPlayers(), client, shutdownGameCoordinator);
                        NetworkGameCoordinatorHostGame networkGameCoordinatorHostGame = new NetworkGameCoordinatorHostGame(shutdownGameCoordinator);
                        networkGameCoordinatorHostGame.startGame(gameSettings, serverGameConnection.getServerLobbyConnection());
                        // The lobby is removed only after startGame returns.
                        gameCoordinator.closeLobby(client);
                        break;
                    case "sendScore":
                        IniFileParser iniFileParser = IniFileParser.getInstance();
                        // The message is ignored unless it has exactly four fields, uploads are
                        // enabled in the configuration and the second field equals the configured
                        // secret; no reply is sent either way.
                        if(split.length == 4 && iniFileParser.isUploadOfflineScorePossible() && split[1].equals(iniFileParser.getOfflineScoreSecret())){
                            ScorePointStorage scorePointStorage = new ScorePointStorage();
                            scorePointStorage.notifyScore(Integer.parseInt(split[3]), split[2]);
                            scorePointStorage.persist();
                        }
                        break;
                    case "getScoreBoard":
                        ScorePointStorage scorePointStorage = new ScorePointStorage();
                        // Answered in any state, with an empty lobby list.
                        ReadWriteHelper.writeSocketObject(client.getSocket(), new SerializableNetworkObject(new LobbyUpdateRecord(
                                new ArrayList<>(),
                                scorePointStorage.getScoreBoardRecordList()
                        )));
                        break;
                }
            } catch (SocketException | StreamCorruptedException | EOFException e){
                disconnectClient();
            } catch (Exception e) {
                LogHandler.notifyException(e);
                disconnectClient();
            }
        }
    }

    /**
     * The host is always in the list and already IN_GAME when this is called, so it never waits on
     * itself.
     */
    private boolean playerAreReadyToStart(ArrayList<Client> allPlayers){
        for(Client client: allPlayers){
            if(client.getClientState() != ClientState.IN_GAME) return false;
        }
        return true;
    }

    private void leaveLobby() throws IOException {
        // A host closes the whole lobby after telling each other player with "closeLobby;".
        if(client.getClientState() == ClientState.LOBBY_HOST){
            ArrayList<Client> otherPlayers = gameCoordinator.getLobbyByPlayer(client).getOtherPlayersThanHost();
            for(Client otherPlayer: otherPlayers){
                ReadWriteHelper.writeSocketMessage(otherPlayer.getSocket(), "closeLobby;");
            }
            gameCoordinator.closeLobby(client);
        }else if(client.getClientState() == ClientState.LOBBY_CLIENT){
            // The lobby may already be gone, for instance closed by its host, so a missing one is
            // ignored.
            Lobby lobby = gameCoordinator.getLobbyByPlayerOrNull(client);
            if(lobby == null) return;
            lobby.removePlayer(client);
            ArrayList<Client> otherPlayers = lobby.getOtherPlayers(client);
            for(Client otherPlayer: otherPlayers){
                // Indexes are recomputed after removal: with host A and players B and C, C moves
                // from 2 to 1 when B leaves.
                ReadWriteHelper.writeSocketMessage(otherPlayer.getSocket(), "playerUpdate;" + lobby.getPlayerNamesAsString() + ";" +
                    lobby.getPlayerNumberInLobby(otherPlayer));
            }
        }
    }

}
