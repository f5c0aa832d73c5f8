/*
 * Groups a host and the players who joined it, together with the game settings chosen at creation.
 * Positions run host first, then the others in join order; that order gives each player's index
 * and the semicolon-joined names sent in protocol messages.
 */
package gameServer;

import java.util.ArrayList;
import java.util.Arrays;

import menu.GameMode;

public class Lobby {

    private int lobbyId;
    private Client host;
    private GameMode gameMode;
    private ArrayList<Client> otherPlayers;
    private boolean easyMode;
    private boolean treasureMode;

    public Lobby(Client host, int lobbyId, GameMode gameMode, boolean easyMode, boolean treasureMode){
        otherPlayers = new ArrayList<>();
        this.host = host;
        this.lobbyId = lobbyId;
        this.gameMode = gameMode;
        this.treasureMode = treasureMode;
        this.easyMode = easyMode;
    }

    public void addPlayer(Client player){
        otherPlayers.add(player);
    }

    public void removePlayer(Client player){
        // Matches by player number and also resets the player's state to ENTRANCE.
        otherPlayers.remove(player);
        player.setClientState(ClientState.ENTRANCE);
    }

    public int getLobbyId() {
        return lobbyId;
    }

    public Client getHost() {
        return host;
    }

    public ArrayList<Client> getOtherPlayersThanHost() {
        // Returns the lobby's own list, so changes made through it change the lobby.
        return otherPlayers;
    }

    public boolean hasPlayer(Client client){
        if(host.equals(client)) return true;
        for(Client iterateClient: otherPlayers){
            if(iterateClient.equals(client)) return true;
        }
        return false;
    }

    public ArrayList<Client> getOtherPlayers(Client client){
        ArrayList<Client> otherPlayers = new ArrayList<>();
        // Builds a new list without the given player; for a client not in the lobby, it holds
        // everyone.
        if(!host.equals(client)) otherPlayers.add(host);
        for(Client iterateClient: this.otherPlayers){
            if(iterateClient.equals(client)) continue;
            otherPlayers.add(iterateClient);
        }
        return otherPlayers;
    }

    public String getPlayerNamesAsString() {
        return String.join(";", getPlayerNamesFromPlayerList());
    }

    private String[] getPlayerNamesFromPlayerList() {
        // Sized for every player, then trimmed to those written: with host A, connected B and
        // unconnected C, [A, B, null] becomes [A, B]. The host's name is always included.
        String[] playerNameArray = new String[otherPlayers.size() + 1];

        int i = 0;
        playerNameArray[i++] = host.getPlayerName();
        for(Client iterateClient: otherPlayers){
            if(!iterateClient.isConnected()) continue;
            playerNameArray[i++] = iterateClient.getPlayerName();
        }
        return Arrays.copyOf(playerNameArray, i);
    }

    public ArrayList<Client> getAllPlayers() {
        ArrayList<Client> allPlayers = new ArrayList<>();
        allPlayers.add(host);
        allPlayers.addAll(otherPlayers);
        return allPlayers;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public String getPlayerNumberInLobby(Client player) {
        ArrayList<Client> allPlayers = getAllPlayers();
        int i = 0;
        for(Client client: allPlayers){
            // Returned as text for message building: the host is "0", the first joiner "1", and a
            // player not in the lobby gets "-1".
            if(client.equals(player)) return "" + i;
            i++;
        }
        return "-1";
    }

    public boolean isEasyMode() {
        return easyMode;
    }

    public boolean isTreasureMode() {
        return treasureMode;
    }
}
