/*
 * Holds the state of one networked player: its TCP socket, an optional UDP socket, name, number,
 * port, host flag, and whether it has disconnected or UDP has been checked. Both constructors
 * start with the name unknown, number -1 and UDP unchecked. They differ only in whether a socket
 * is stored.
 */
package network;

import game.utils.LogHandler;

import java.net.DatagramSocket;
import java.net.Socket;

public class Player {
    private Socket client;
    private DatagramSocket datagramClient;
    private String name;
    private boolean isDisconnected;
    /**
     * Three states keep "not checked yet" apart from "not working". setUdpWorking moves the value
     * to 1 or -1, and nothing sets it back to 0.
     */
    private int isUdpWorking; // -1: not working, 0: not checked, 1: working
    private int playerPort;
    /**
     * Stays -1 until setPlayerNumber is called, as ClientConnection.updatePlayers does with the
     * lobby index.
     */
    private int playerNumber;
    private boolean isHost;

    public Player() {
        name = "unknown";
        isDisconnected = false;
        isUdpWorking = 0;
        playerNumber = -1;
    }

    public Player(Socket client) {
        this.client = client;
        name = "unknown";
        isDisconnected = false;
        isUdpWorking = 0;
        playerNumber = -1;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDatagramClient(DatagramSocket datagramClient) {
        this.datagramClient = datagramClient;
    }

    public Socket getClient() {
        return client;
    }

    public String getName() {
        return name;
    }

    public void setDisconnected(boolean isDisconnected) {
        // Logs only on the change from connected to disconnected, so repeated calls produce one
        // log line.
        if (!this.isDisconnected && isDisconnected) {
            LogHandler.notifyDebugMessage("Player " + getName() + " disconnected.");
        }
        this.isDisconnected = isDisconnected;
    }

    public boolean isDisconnected() {
        return isDisconnected;
    }

    public DatagramSocket getDatagramClient() {
        return datagramClient;
    }

    public int getPlayerPort() {
        return playerPort;
    }

    public void setPlayerPort(int playerPort) {
        this.playerPort = playerPort;
    }

    public int getPlayerNumber() {
        return playerNumber;
    }

    public void setPlayerNumber(int playerNumber) {
        this.playerNumber = playerNumber;
    }

    public void setUdpWorking(boolean udpWorking) {
        this.isUdpWorking = udpWorking ? 1 : -1;
    }

    /**
     * Only meaningful if {@link #hasSetUdpWorking()} returns true.
     *
     * @return True if UDP was marked as working
     */
    public boolean isUdpWorking() {
        return isUdpWorking == 1;
    }

    /**
     * Returns if UDP connection has been checked
     *
     * @return True if {@link #setUdpWorking(boolean)} was called
     */
    public boolean hasSetUdpWorking() {
        return isUdpWorking != 0;
    }

    public boolean isHost() {
        return isHost;
    }

    public void setHost(boolean host) {
        isHost = host;
    }
}
