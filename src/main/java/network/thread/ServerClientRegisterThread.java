/*
 * Accepts incoming connections on the host's server socket in a loop and hands each accepted
 * socket to the ServerConnection. stopThread only clears the flag, and a blocked accept call
 * returns only when a client connects or the socket is closed, so the flag is checked after that.
 */
package network.thread;

import game.utils.LogHandler;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import network.LobbyListener;
import network.ServerConnection;

public class ServerClientRegisterThread extends Thread  {
    private ServerSocket serverSocket;
    private ServerConnection serverLobbyConnection;
    private volatile boolean running = true;
    private LobbyListener lobbyListener;

    public ServerClientRegisterThread(ServerSocket serverSocket, ServerConnection serverLobbyConnection, LobbyListener lobbyListener) {
        this.serverSocket = serverSocket;
        this.serverLobbyConnection = serverLobbyConnection;
        this.lobbyListener = lobbyListener;
    }

    public void stopThread() {
        running = false;
    }

    @Override
    public void run(){
        while (running) {
            try {
                // Blocks until a client connects; closing the server socket makes this throw
                // SocketException.
                Socket client = this.serverSocket.accept();
                serverLobbyConnection.addClient(client);

            } catch (SocketException e) {
                // Socket was most likely closed externally
            } catch (IOException e) {
                // An IOException from accept or addClient is logged and the loop keeps accepting.
                LogHandler.notifyException(e);
            }
            catch (Exception e) {
                LogHandler.notifyException(e);
                // Any other exception ends the loop after this pass.
                stopThread();
                lobbyListener.showMessageDialog("An unknown error occurred.");
                lobbyListener.disconnect();
            }
        }
    }
}
