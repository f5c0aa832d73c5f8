/*
 * Contract for a networked client's view. It takes labyrinth metadata and update records, renders
 * them, shows victory results, messages and treasure pickups, and closes with or without shutting
 * down the server.
 */
package navigationView;

import java.util.ArrayList;

import network.CaldeLixMetaData;
import network.UpdateRecord;
import network.VictoryMetaData;

public interface MultiplayerClientView {
	void setCaldeLixMetaData(CaldeLixMetaData caldeLixMetaData);

	void updateView(UpdateRecord record);

	void renderView();

	void renderInitially();

	void showVictory(ArrayList<VictoryMetaData> victoryMetaDataList);

	void close(boolean shutdownServer);

	void setTimeout(long delay);

	int getPlayerNumber();

	void startTheGame();

	void showMessageDialog(String message);

	void applyPickupTreasureEvent(PickupTreasureEvent pickupTreasureEvent);
}
