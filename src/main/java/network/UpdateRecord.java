package network;

import java.io.Serializable;

/**
 * Contains movement update data of a wall in the labyrinth and the wall
 * position.
 */
public class UpdateRecord implements Serializable {
	private static final long serialVersionUID = 7879313421749480357L;
	/**
	 * Together with the labyrinth number, the datagram counter lets receivers drop UDP packets
	 * that arrive twice.
	 */
	private int labyrinthNumber;
	/**
	 * A counter is required in order to destroy double UDP packages.
	 */
	private int datagramCounter;
	private WayVector wayVector;

	public UpdateRecord(int labyrinthNumber, int datagramCounter, WayVector wayVector, boolean disconnected) {
		this.labyrinthNumber = labyrinthNumber;
		this.datagramCounter = datagramCounter;
		this.wayVector = wayVector;
		// A disconnected flag always discards the given vector, so receivers see a null way
		// vector.
		if (disconnected) {
			this.wayVector = null;
		}
	}

	public int getLabyrinthNumber() {
		return labyrinthNumber;
	}

	public int getDatagramCounter() {
		return datagramCounter;
	}

	public WayVector getWayVector() {
		return wayVector;
	}
}
