/*
 * Reads serialized objects from one player's socket in a loop and passes their parts to that
 * player's view. Key presses and releases go to the key handlers, and way vectors go to the view
 * model. Text commands set the acknowledge flag, disconnect the player (optionally echoing the
 * command back), mark UDP as working, or forward Enter to the host view. The loop checks isActive
 * only between reads, so stopThread takes effect after the current read returns or fails.
 * disconnectPlayer hands the host role to the first connected player in the connection's list when
 * the leaving player was host.
 */
package rendering.thread;

import game.ShutdownGameCoordinator;
import game.utils.LogHandler;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;
import java.util.Iterator;

import javax.swing.JOptionPane;

import navigationView.LabyrinthNavigationView;

import network.KeyEventWrapper;
import network.Player;
import network.ReadWriteHelper;
import network.SerializableNetworkObject;
import network.ServerConnection;
import network.WayVector;

/**
 * Thread that listens for messages from a connected player.
 * 
 *
 */
public class MultiplayerHostListenerThread extends Thread implements LoopThread{
	private Player player;
	private LabyrinthNavigationView view;
	/**
	 * Volatile so that a stopThread call from another thread is seen by the reading loop.
	 */
	private volatile boolean isActive = true;
	private ServerConnection connection;
	/**
	 * Written by the reading thread on "ACK;" and read by other threads through isAcknowledged;
	 * enableWaitForAcknowledge clears it.
	 */
	private volatile boolean isAcknowledged = false;
	/**
	 * Set only through setNavigationView; while null, Enter commands are ignored and an unexpected
	 * error shows a dialog before closing.
	 */
	private LabyrinthNavigationView hostView;
	/**
	 * When set, an incoming "disconnect;" is sent back to the player before the player is
	 * disconnected.
	 */
	private boolean resendDisconnect = false;
	
	public MultiplayerHostListenerThread(Player player, LabyrinthNavigationView view, ServerConnection connection){
		this.player = player;
		this.view = view;
		this.connection = connection;
	}
	
	@Override
	public void stopThread() {
		this.isActive = false;
	}
	
	@Override
	public void run() {
		while (isActive) {
			
			try {
				// Blocks until the next object arrives from this player's client socket.
				SerializableNetworkObject object = ReadWriteHelper.readSocketObject(player.getClient());
				// Each part of the object is checked separately, so one object may carry a key
				// event, a way vector and a command at once.
				if (object.getKeyWrapper() != null){
					KeyEventWrapper keyEventWrapper = object.getKeyWrapper();
					if (keyEventWrapper.isPushed()){
						view.keyPressedKeyCode(keyEventWrapper.getKeyCode());
					}
					else {
						view.keyReleasedKeyCode(keyEventWrapper.getKeyCode());
					}
				}
				if (object.getWayVector() != null){
					WayVector wayVector = object.getWayVector();
					view.getViewModel().followWayVector(wayVector);
				}
				if (object.getCommand() != null){
					// Commands are matched as exact strings, including the trailing semicolon.
					if (object.getCommand().equals("ACK;")){
						isAcknowledged = true;
					}
					if (object.getCommand().equals("disconnect;")){
						if (resendDisconnect){
							ReadWriteHelper.writeSocketMessage(player.getClient(), "disconnect;");
						}
						
						disconnectPlayer();
					}
					if (object.getCommand().equals("UDP works;")){
						connection.markUdpAsWorking(player.getPlayerNumber());
					}
					if (object.getCommand().equals("Enter;") && hostView != null){
						// The Enter event carries the count of players connected at the moment it
						// arrives.
						hostView.playerPressedEnter(player.getPlayerNumber(), connection.getNumberOfConnectedPlayers());
					}
				}
			}
			catch (SocketException | EOFException e) {
				//Socket connection to player lost
				stopThread();
			}
			catch (IOException | ClassNotFoundException e) {
				// Other read failures are logged and end the loop, but the view stays open.
				LogHandler.notifyException(e);
				stopThread();
			}
			catch (Exception e){
				LogHandler.notifyException(e);
				stopThread();
				if (hostView == null){
					JOptionPane.showMessageDialog(view, "An unknown error occurred. Please restart the application");
				}
				
				view.close();
				
				// Leaves at once instead of returning to the loop condition, since the view has
				// been closed.
				return;
			}
		}
	}

	/**
	 * Marks the view disconnected and stops the loop, then removes the player through the
	 * connection; if it was the host, the first listed player not marked disconnected receives
	 * "makeHost;" and its host flag; if there is none, no one is promoted.
	 */
	public void disconnectPlayer() throws IOException {
		view.markAsDisconnected();
		this.stopThread();
		connection.disconnectPlayer(player);
		if (player.isHost()){
			for (Player newHost : connection.getPlayerList()){
				if (newHost.isDisconnected()){
					continue;
				}
				ReadWriteHelper.writeSocketMessage(newHost.getClient(), "makeHost;");
				newHost.setHost(true);
				break;
			}
		}
	}
	
	public boolean isActive() {
		return isActive;
	}

	public Player getPlayer() {
		return player;
	}

	public boolean isAcknowledged() {
		return isAcknowledged;
	}

	/**
	 * Clears the flag so a caller can then wait for the next "ACK;".
	 */
	public void enableWaitForAcknowledge() {
		isAcknowledged = false;
	}

	public void setNavigationView(LabyrinthNavigationView hostView) {
		this.hostView = hostView;
	}

	public void registerShutdownGameCoordinator(ShutdownGameCoordinator shutdownGameCoordinator) {
		// Lets the coordinator stop this loop together with the other game threads.
		shutdownGameCoordinator.addLoopThread(this);
	}

	public void resendDisconnect() {
		this.resendDisconnect = true;
	}

}
