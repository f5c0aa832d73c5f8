/*
 * Four movement directions, each with a radian and degree angle, measured clockwise from RIGHT, so
 * DOWN is 90°.
 */
package navigationView;

public enum Direction {
	LEFT(Math.PI,180), RIGHT(0,0), UP(3*Math.PI/2,270), DOWN(Math.PI/2,90);
	private final double radAngle;
	private final int degrees;

	private Direction(double radAngle, int degrees) {
		this.radAngle = radAngle;
		this.degrees = degrees;
	}

	public double getRadAngle() {
		return radAngle;
	}

	public int getDegrees() {
		return degrees;
	}

	/**
	 * Maps only the exact values 0, 90, 180 and 270; any other value, such as 45 or 360, gives
	 * null.
	 */
	public static Direction getByDegree(int degrees) {
		switch (degrees) {
		case 0:
			return RIGHT;
		case 90:
			return DOWN;
		case 180:
			return LEFT;
		case 270:
			return UP;
		}
		return null;
	}
}
