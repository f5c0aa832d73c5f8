package navigationView;

import caldeLix.TreasureType;

/**
 * Player specific effects.
 *
 */
public class PlayerEffect {

	private TreasureType treasureType;
	private long elapsesOn;
	/**
	 * Can differ from elapsesOn, so the icon may be shown longer or shorter than the effect lasts.
	 */
	private long showUntilTime;
	/**
	 * May differ from effectedPlayerNumber when a pickup in one map affects another player.
	 */
	private int pickUpPlayerNumber;
	private int effectedPlayerNumber;
	private int treasureId;

	/**
	 * Constructor for an active effect on given player.
	 * @param treasureType the treasure type to render icon for
	 * @param elapsesOn time when effect elapses
	 * @param pickUpPlayerNumber player number picking up treasure (this might be in another players map)
	 * @param effectedPlayerNumber player number that is effected
	 * @param treasureId the treasures id
	 * @param showUntilTime time until icon will be shown
	 */
	public PlayerEffect(TreasureType treasureType, long elapsesOn, int pickUpPlayerNumber, int effectedPlayerNumber, int treasureId, long showUntilTime) {
		this.treasureType = treasureType;
		this.elapsesOn = elapsesOn;
		this.pickUpPlayerNumber = pickUpPlayerNumber;
		this.effectedPlayerNumber = effectedPlayerNumber;
		this.treasureId = treasureId;
		this.showUntilTime = showUntilTime;
	}

	/**
	 * Gets treasure type this effect is based on.
	 * @return treasure type
	 */
	public TreasureType getTreasureType() {
		return treasureType;
	}

	/**
	 * Gets unix timestamp of when effect will elapse.
	 * @return timestamp of effect end
	 */
	public long getElapsesOn() {
		return elapsesOn;
	}

	/**
	 * Gets number of player who picked up the treasure for this effect.
	 * @return number of player
	 */
	public int getPickUpPlayerNumber() {
		return pickUpPlayerNumber;
	}
	
	/**
	 * Gets unix timestamp until which the icon will be shown.
	 * @return timestamp for icon
	 */
	public long getShowUntilTime() {
		return showUntilTime;
	}

	/**
	 * Gets the affected player number.
	 * @return affected player number
	 */
	public int getEffectedPlayerNumber() {
		return effectedPlayerNumber;
	}

	/**
	 * Gets the related treasure id.
	 * @return the treasure id effect is based on
	 */
	public int getTreasureId() {
		return treasureId;
	}
	
	
}
