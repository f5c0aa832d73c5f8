/*
 * An immutable pair made of a way id and a direction flag.
 */
package network;

import java.io.Serializable;

public class WayVector implements Serializable {
	private int wayId;
	private boolean invertDirection;

	public WayVector(int wayId, boolean invertDirection) {
		this.wayId = wayId;
		this.invertDirection = invertDirection;
	}

	public int getWayId() {
		return wayId;
	}

	public boolean isInvertDirection() {
		return invertDirection;
	}

	/**
	 * Matches when both fields are equal. A null argument throws NullPointerException.
	 */
	public boolean equals(WayVector otherWayVector) {
		return otherWayVector.wayId == wayId && otherWayVector.invertDirection == invertDirection;
	}

}
