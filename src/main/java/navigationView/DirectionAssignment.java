/*
 * Records which way is bound to each direction. For every added way, it also adds to a running
 * total the gap that AngleDistanceCalculator reports between the way's current angle and that
 * direction's angle, so assignments can be compared by total distance.
 */
package navigationView;

import java.util.HashMap;

import caldeLix.AngleDistanceCalculator;
import caldeLix.Way;

public class DirectionAssignment {
	private double distance = 0;
	HashMap<Direction, DirectionWay> assignments = new HashMap<Direction, DirectionWay>();

	public DirectionAssignment addWay(Direction direction, DirectionWay way) {
		assignments.put(direction, way);
		distance += AngleDistanceCalculator.getDistanceBetweenRadAngles(way.getCurrentRadAngle(),
				direction.getRadAngle());
		return this;
	}

	public double getDistance() {
		return distance;
	}

	public HashMap<Direction, DirectionWay> getAssignments() {
		return assignments;
	}

	/**
	 * Gives null for a non-cardinal degree or a direction with no way bound.
	 */
	public Way getDirectionByDegrees(int pushedAngle) {
		Direction direction = Direction.getByDegree(pushedAngle);
		if (direction == null) {
			return null;
		}
		if (!assignments.containsKey(direction)) {
			return null;
		}
		return assignments.get(direction).getWay();
	}
}
