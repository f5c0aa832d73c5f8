package gameServer.ClientSide;

import game.utils.IniFileParser;
import game.utils.LogHandler;

import gameServer.ScoreBoard.ScoreBoardRecord;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;

import network.ClientConnection;
import network.ReadWriteHelper;

public class GameCoordinatorConnection {

    private Socket clientSocket;
    /**
     * Static, so the address and port are shared by all instances. Every connect call reloads the
     * address from the ini file.
     */
    private static String gameCoordinatorAddress;
    private static int gameCoordinatorPort = 1357;
    private ClientConnection clientConnection;
    private ArrayList<ScoreBoardRecord> scoreBoardRecordList;

    /**
     * Method to establish a new socket connection to the game coordinator address
     * from the ini file and to the game coordinator port
     *
     * @return
     */
    public boolean connect() {
        this.gameCoordinatorAddress = IniFileParser.getInstance().getGameCoordinatorAddress();

        try {
            this.clientSocket = new Socket(gameCoordinatorAddress, gameCoordinatorPort);
            // Reads that wait longer than 600000 ms, which is 10 minutes, fail with a timeout.
            clientSocket.setSoTimeout(600000);
        } catch (IOException e) {
            return false;
        }

        return true;
    }

    /**
     * Variant with a bounded connect time in milliseconds. Later reads time out after 10 seconds.
     * Returns false on any IOException, including a connect timeout.
     */
    public boolean connect(int connectTimeout) {
        this.gameCoordinatorAddress = IniFileParser.getInstance().getGameCoordinatorAddress();

        try {
            this.clientSocket = new Socket();
            clientSocket.connect(new InetSocketAddress(gameCoordinatorAddress, gameCoordinatorPort), connectTimeout);
            clientSocket.setSoTimeout(10000);
        } catch (IOException e) {
            return false;
        }

        return true;
    }

    /**
     * returns the clientSocket
     *
     * @return
     */
    public Socket getClientSocket() {
        return clientSocket;
    }

    /**
     * Method to send a disconnect command to the gameCoordinator and disconnect from the
     * gameCoordinator
     */
    public void disconnect(boolean gracefulDisconnect) {
        try {
            // isConnected only reports that the socket was connected once, so a lost peer surfaces
            // as the SocketException ignored below.
            if (clientSocket.isConnected() && gracefulDisconnect) {
                ReadWriteHelper.writeSocketMessage(clientSocket, "disconnect;");
            }
            clientSocket.close();
        } catch (SocketException e) {
            // nothing to do here, maybe we lost connection. No need to reconnect as we are disconnecting here.
        } catch (IOException e) {
            LogHandler.notifyException(e);
        }
    }

    /**
     * setter method for the client connection
     *
     * @param clientConnection
     */
    public void setClientConnection(ClientConnection clientConnection) {
        this.clientConnection = clientConnection;
    }

    /**
     * returns the client connection
     *
     * @return
     */
    public ClientConnection getClientConnection() {
        return clientConnection;
    }

    public ArrayList<ScoreBoardRecord> getScoreBoardRecordList() {
        return scoreBoardRecordList;
    }

    public void setScoreBoardRecordList(ArrayList<ScoreBoardRecord> scoreBoardRecordList) {
        this.scoreBoardRecordList = scoreBoardRecordList;
    }
}
