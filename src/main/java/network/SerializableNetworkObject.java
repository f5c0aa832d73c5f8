/*
 * A serializable envelope that carries exactly one kind of payload per message between server and
 * clients: labyrinth updates, victory data, a text command, a way vector, a key event, lobby data
 * or a treasure pickup. Each constructor or the static factory fills a single field and leaves the
 * rest null. A receiver calls getSubObjectName to find out which payload is present, then reads it
 * with the matching getter.
 */
package network;

import gameServer.ClientSide.LobbyUpdateRecord;

import java.io.Serializable;
import java.util.ArrayList;

import navigationView.PickupTreasureEvent;

public class SerializableNetworkObject implements Serializable {

	private static final long serialVersionUID = -5283963756642466057L;
	private ArrayList<UpdateRecord> updateRecordList;
	private ArrayList<VictoryMetaData> victoryMetaDataList;
	private String command;
	private KeyEventWrapper keyWrapper;
	private WayVector wayVector;
	private CaldeLixMetaData caldeLixMetaData;
	private LobbyUpdateRecord lobbyUpdateRecord;
	private PickupTreasureEvent pickupTreasureEvent;

	public SerializableNetworkObject() {

	}

	public SerializableNetworkObject(PickupTreasureEvent pickupTreasureEvent) {
		this.pickupTreasureEvent = pickupTreasureEvent;
	}

	/**
	 * Takes the labyrinth update list; the victory list cannot have its own constructor because
	 * both ArrayList parameters erase to the same signature, hence the factory below.
	 */
	public SerializableNetworkObject(ArrayList<UpdateRecord> updateRecordList) {
		this.updateRecordList = updateRecordList;
	}

	/**
	 * Builds an otherwise empty instance through the no-argument constructor and then sets only
	 * the victory list, so the result still carries a single payload.
	 */
	public static SerializableNetworkObject fromVictoryMetaDataList(ArrayList<VictoryMetaData> victoryMetaDataList) {
		SerializableNetworkObject serializableNetworkObject = new SerializableNetworkObject();
		serializableNetworkObject.victoryMetaDataList = victoryMetaDataList;
		return serializableNetworkObject;
	}

	public SerializableNetworkObject(String command) {
		this.command = command;
	}

	public SerializableNetworkObject(KeyEventWrapper keyWrapper) {
		this.keyWrapper = keyWrapper;
	}

	public SerializableNetworkObject(CaldeLixMetaData caldeLixMetaData) {
		this.caldeLixMetaData = caldeLixMetaData;
	}

	public SerializableNetworkObject(WayVector wayVector) {
		this.wayVector = wayVector;
	}

	public SerializableNetworkObject(LobbyUpdateRecord lobbyUpdateRecord) {
		this.lobbyUpdateRecord = lobbyUpdateRecord;
	}

	public ArrayList<UpdateRecord> getUpdateRecordList() {
		return updateRecordList;
	}

	public ArrayList<VictoryMetaData> getVictoryMetaDataList() {
		return victoryMetaDataList;
	}

	public String getCommand() {
		return command;
	}

	public KeyEventWrapper getKeyWrapper() {
		return keyWrapper;
	}

	public CaldeLixMetaData getCaldeLixMetaData() {
		return caldeLixMetaData;
	}

	public WayVector getWayVector() {
		return wayVector;
	}

	public LobbyUpdateRecord getLobbyUpdateRecord() {
		return lobbyUpdateRecord;
	}

	public PickupTreasureEvent getPickupTreasureEvent() {
		return pickupTreasureEvent;
	}

	/**
	 * Returns the name of the first set payload field, or "empty".
	 */
	public String getSubObjectName() {
		// Checks fields in a fixed order, which differs from the declaration order because
		// wayVector comes before keyWrapper. Since the shown constructors set at most one field,
		// the first non-null match is the only one. A constructor given null yields "empty".
		if (updateRecordList != null)
			return "updateRecordList";
		if (victoryMetaDataList != null)
			return "victoryMetaDataList";
		if (command != null)
			return "command";
		if (wayVector != null)
			return "wayVector";
		if (keyWrapper != null)
			return "keyWrapper";
		if (caldeLixMetaData != null)
			return "caldeLixMetaData";
		if (lobbyUpdateRecord != null)
			return "lobbyUpdateRecord";
		if (pickupTreasureEvent != null)
			return "pickupTreasureEvent";
		return "empty";
	}
}
