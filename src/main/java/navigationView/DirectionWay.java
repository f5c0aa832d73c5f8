/*
 * Immutable pairing of a Way with the radian angle it currently points at, which
 * DirectionAssignment compares against a Direction's angle.
 */
package navigationView;

import caldeLix.Way;

public class DirectionWay {
	private final Way way;
	private final double currentRadAngle;

	public DirectionWay(Way way, double currentRadAngle) {
		this.way = way;
		this.currentRadAngle = currentRadAngle;
	}

	public double getCurrentRadAngle() {
		return currentRadAngle;
	}

	public Way getWay() {
		return way;
	}

}
