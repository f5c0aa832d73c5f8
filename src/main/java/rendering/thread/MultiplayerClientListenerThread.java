/*
 * Reads serialized objects from the TCP connection to the server and turns each one into calls on
 * the multiplayer view. Before reading, it polls every 20 ms while the coordinator's client
 * listener is still running. Victory lists, new CaldeLix data (answered with "ACK;") and
 * "startRound;" are handled alone and skip the rest of the object. Other commands fall through, so
 * update records and treasure pickup events in the same object are still applied. The loop ends on
 * socket or I/O errors, or after a "disconnect;" command.
 */
package rendering.thread;

import game.utils.LogHandler;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;

import menu.GameCoordinatorApplicationState;

import navigationView.MultiplayerClientView;
import navigationView.MultiplayerClientViewColored;

import network.ReadWriteHelper;
import network.SerializableNetworkObject;
import network.UpdateRecord;

/**
 * This thread deals with incoming network traffic. Does processing for
 * multiPlayerClient.
 *
 */
public class MultiplayerClientListenerThread extends Thread {

	private MultiplayerClientView multiPlayerClientView;
	private Socket client;
	private boolean isActive = true;
	private GameCoordinatorApplicationState gameCoordinatorApplicationState;

	/**
	 * Constructor
	 */
	public MultiplayerClientListenerThread(
			MultiplayerClientView multiPlayerClientView, Socket client,
			GameCoordinatorApplicationState gameCoordinatorApplicationState) {
		this.multiPlayerClientView = multiPlayerClientView;
		this.client = client;
		this.gameCoordinatorApplicationState = gameCoordinatorApplicationState;
	}

	@Override
	public void run() {
		// With no application state, the wait is skipped and reading starts at once.
		while (this.gameCoordinatorApplicationState != null
				&& this.gameCoordinatorApplicationState
						.getGameCoordinatorClientListener().isRunning()) {	// connection is still establishing
			// Sleep to reduce CPU usage
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		while (this.isActive) {
			try {
				SerializableNetworkObject object = ReadWriteHelper
						.readSocketObject(this.client);
				
				if (object.getVictoryMetaDataList() != null) {
					// victory display
					this.multiPlayerClientView.showVictory(object.getVictoryMetaDataList());
					// continue skips any update records or pickup event carried in the same
					// object.
					continue;
				} else if (object.getCaldeLixMetaData() != null) {
					// Replace caldeLix with the one received from server
					this.multiPlayerClientView
							.setCaldeLixMetaData(object
									.getCaldeLixMetaData());
					// send acknowledgement message
					ReadWriteHelper.writeSocketMessage(this.client, "ACK;");
					continue;
				} else if (object.getCommand() != null) {
					// close connection request received from server
					if (object.getCommand().equals("disconnect;")) {
						// isActive is cleared here, but the rest of this object is still processed
						// before the loop ends.
						this.multiPlayerClientView.close(false);
						this.multiPlayerClientView
								.showMessageDialog("Connection closed.");
						this.isActive = false;
					}
					// start round command received from server
					if (object.getCommand().startsWith("startRound;")) {
						this.multiPlayerClientView.startTheGame();
						continue;
					}
					// round timeout is set
					if (object.getCommand().startsWith("timeOutUpdate;")) {
						long timeout;
						// "timeOutUpdate;0" clears the countdown. Any other number sets a deadline
						// 60 seconds from now, whatever the number. For example,
						// "timeOutUpdate;30" still gives now + 60000 ms. A missing or non-numeric
						// part throws, which reaches the generic catch and closes the view.
						if (Integer.parseInt(
								object.getCommand().split(";")[1]) == 0) {
							timeout = 0;
						} else {
							// set timeout to 60 seconds
							timeout = new Date().getTime() + 60 * 1000;
						}
						this.multiPlayerClientView.setTimeout(timeout);
					}
					// makeHost: update currentHost
					if (object.getCommand()
							.equals("makeHost;") && this.multiPlayerClientView instanceof MultiplayerClientViewColored) {
						((MultiplayerClientViewColored) this.multiPlayerClientView).makeHost();
					}
				}
				if (object.getUpdateRecordList() != null) {
					ArrayList<UpdateRecord> updateRecordList = object
							.getUpdateRecordList();
					for (UpdateRecord updateRecord : updateRecordList) {
						this.multiPlayerClientView.updateView(updateRecord);
					}
				}

				// treasure pickup
				if (object.getPickupTreasureEvent() != null) {
					this.multiPlayerClientView
							.applyPickupTreasureEvent(object
									.getPickupTreasureEvent());
				}

			} catch (SocketException e) {
				// SocketException, such as from a closed connection, ends the loop without
				// logging.
				this.isActive = false;
			} catch (ClassNotFoundException | IOException e) {
				LogHandler.notifyException(e);
				this.isActive = false;
			} catch (Exception e) {
				LogHandler.notifyException(e);
				this.isActive = false;
				this.multiPlayerClientView
						.showMessageDialog("An unknown error occurred. Please restart the application");
				this.multiPlayerClientView.close(true);
				return;
			}
		}
	}
}
