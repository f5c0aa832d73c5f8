/*
 * Reads objects from a datagram socket in a loop and applies their update records to the
 * multiplayer view. Records for the local player's own labyrinth are skipped, as are records no
 * newer than the last counter seen for their labyrinth. After the first object carrying records,
 * the thread confirms over the TCP socket that UDP delivery works. Any failure closes the datagram
 * socket and ends the loop. Exceptions other than I/O ones also show an error dialog and close the
 * view.
 */
package rendering.thread;

import game.utils.LogHandler;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;

import navigationView.MultiplayerClientView;

import network.ReadWriteHelper;
import network.SerializableNetworkObject;
import network.UpdateRecord;

import test.LabeledTestTimer;

/**
 * Handles incoming network updates from server
 *
 */
public class MultiplayerClientDatagramListenerThread extends Thread {

	private MultiplayerClientView multiPlayerClientView;
	private DatagramSocket client;
	private boolean isActive = true;
	/**
	 * Stores last received datagram counter per labyrinth
	 */
	private HashMap<Integer, Integer> datagramCountMap = new HashMap<>();
	private boolean firstMessageReceived = false;
	private Socket tcpSocket;

	/**
	 * Constructor
	 */
	public MultiplayerClientDatagramListenerThread(MultiplayerClientView multiPlayerClientView,
			DatagramSocket client, Socket tcpSocket) {
		this.multiPlayerClientView = multiPlayerClientView;
		this.client = client;
		this.tcpSocket = tcpSocket;
	}

	@SuppressWarnings("resource")
	@Override
	public void run() {
		while (this.isActive) {
			LabeledTestTimer.start("data interval");
			try {
				SerializableNetworkObject object = ReadWriteHelper.readDatagramSocketObject(this.client);

				if (object.getUpdateRecordList() != null) {
					ArrayList<UpdateRecord> updateRecordList = object.getUpdateRecordList();
					for (UpdateRecord updateRecord : updateRecordList) {
						// check if updateRecord is outdated
						int labyrinthNumber = updateRecord.getLabyrinthNumber();
						// A record is applied only if its counter is strictly greater than the
						// stored one for that labyrinth. For example, with 5 stored, counters 4
						// and 5 are dropped and 6 is applied and stored. Packets can arrive out of
						// order or repeated, which is why the check is needed.
						if ((!this.datagramCountMap.containsKey(labyrinthNumber) || updateRecord.getDatagramCounter() > this.datagramCountMap.get(labyrinthNumber))
								&& labyrinthNumber != this.multiPlayerClientView.getPlayerNumber()) {
							// update view
							this.multiPlayerClientView.updateView(updateRecord);
							// update datagramCounter map
							this.datagramCountMap.put(labyrinthNumber, updateRecord.getDatagramCounter());
						}
					}

					// Sent once per thread and only after an object that carried an update list,
					// not after the first packet of any kind.
					if (!this.firstMessageReceived) {
						// confirm that everything works as expected via TCP
						ReadWriteHelper.writeSocketMessage(this.tcpSocket, "UDP works;");
						this.firstMessageReceived = true;
					}
				}
			} catch (SocketException e) {
				// SocketException, such as from a closed socket, ends the loop without logging.
				this.client.close();
				this.isActive = false;
			} catch (IOException e) {
				LogHandler.notifyException(e);
				this.client.close();
				this.isActive = false;
			} catch (Exception e) {
				LogHandler.notifyException(e);
				this.client.close();
				this.isActive = false;
				this.multiPlayerClientView.showMessageDialog("An unknown error occurred. Please restart the application");
				this.multiPlayerClientView.close(true);
				return;
			}
			LabeledTestTimer.stop("data interval");
		}
	}

}
