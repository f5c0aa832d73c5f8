/*
 * Writes one prebuilt labyrinth metadata object to a single player's socket on its own thread, so
 * the host can send to several players at once while it waits for acknowledgements.
 */
package navigationView;

import game.utils.LogHandler;

import java.io.IOException;
import java.net.SocketException;

import network.CaldeLixMetaData;
import network.Player;
import network.ReadWriteHelper;
import network.SerializableNetworkObject;

public class SendLabyrinthMetaDataThread extends Thread {
	private Player player;
	private CaldeLixMetaData caldeLixMetaData;

	public SendLabyrinthMetaDataThread(Player player, CaldeLixMetaData caldeLixMetaData) {
		this.player = player;
		this.caldeLixMetaData = caldeLixMetaData;
	}

	@Override
	public void run() {
		try {
			ReadWriteHelper.writeSocketObject(player.getClient(), new SerializableNetworkObject(
					caldeLixMetaData));
		} catch (SocketException e) {
			// Marks the player disconnected, so the wait loops in the caller end for that player.
			player.setDisconnected(true);
		} catch (IOException e) {
			// Other I/O errors are only logged; the player stays connected, so the caller's
			// acknowledgement timeout decides what happens.
			LogHandler.notifyException(e);
		}
	}
}
