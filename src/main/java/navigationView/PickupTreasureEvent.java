package navigationView;

import java.io.Serializable;

/**
 * Object to be sent to all clients and host to signal a treasure pick up. Single pickup and double pickup (robbery),
 * are distinguished using secondPlayerNumber.
 *
 */
public class PickupTreasureEvent implements Serializable {

	private int treasureId;
	private int playerNumber;
	/**
	 * -1 marks a single pickup; any other value names the player the treasure was taken from.
	 */
	private int secondPlayerNumber;

	/**
	 * Constructor for single pickup events.
	 * @param treasureId id of treasure that was picked up
	 * @param playerNumber which player picked up treasure
	 */
	public PickupTreasureEvent(int treasureId, int playerNumber) {
		this.treasureId = treasureId;
		this.playerNumber = playerNumber;
		this.secondPlayerNumber = -1;
	}
	
	/**
	 * For treasures like the thief, who take a treasure from a different player.
	 * @param treasureId id of treasure that was picked up
	 * @param playerNumber number of the player who picked up the robbery treasure
	 * @param secondPlayerNumber number of the player who initially picked up the treasure
	 */
	public PickupTreasureEvent(int treasureId, int playerNumber, int secondPlayerNumber) {
		this.treasureId = treasureId;
		this.playerNumber = playerNumber;
		this.secondPlayerNumber = secondPlayerNumber;
	}
	
	/**
	 * Gets id of picked up treasure.
	 * @return id of treasure
	 */
	public int getTreasureId() {
		return treasureId;
	}

	/**
	 * Gets number of player who picked up the treasure.
	 * @return player number
	 */
	public int getPlayerNumber() {
		return playerNumber;
	}

	/**
	 * Gets number of player who initially picked up the treasure (tracking).
	 * @return player number
	 */
	public int getSecondPlayerNumber() {
		return secondPlayerNumber;
	}

}
