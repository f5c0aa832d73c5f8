/*
 * Holds one accepted connection with its server-assigned player number, optional name and
 * lifecycle state, which starts at ENTRANCE. Equality and hashing use only the player number, so
 * lobby lookups match any Client carrying that number.
 */
package gameServer;

import java.io.IOException;
import java.net.Socket;
import java.util.Objects;

public class Client {

    private Socket socket;
    private int playerNumber;
    private String playerName;
    private ClientState clientState;

    public Client(Socket socket, int playerNumber){
        this.socket = socket;
        this.playerNumber = playerNumber;
        clientState = ClientState.ENTRANCE;
    }

    public ClientState getClientState() {
        return clientState;
    }

    public void setClientState(ClientState clientState) {
        this.clientState = clientState;
    }

    public Socket getSocket() {
        return socket;
    }

    public int getPlayerNumber() {
        return playerNumber;
    }

    public boolean isConnected(){
        // Socket.isConnected stays true once a connection was made, even after close.
        return socket.isConnected();
    }

    public void disconnect() throws IOException {
        if(isConnected()){
            // If close throws, the state below is not set to DISCONNECTED.
            socket.close();
        }
        clientState = ClientState.DISCONNECTED;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Client)) return false;
        Client client = (Client) o;
        return playerNumber == client.playerNumber;
    }

    @Override
    public int hashCode() {
        return Objects.hash(playerNumber);
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getPlayerName() {
        return playerName;
    }
}
