/*
 * Holds the results of one round as seven integers set once in the constructor and read through
 * getters, with no setters or derived values.
 */
package navigationView;

public class ScoreRecord {
	private int roundNumber;
	private int area;
	private int shortestDistance;
	private int distanceNeeded;
	private int timeNeeded;
	private int score;
	private int treasureCount;

	/**
	 * Values are stored exactly as given, with no range checks, so zero or negative numbers pass
	 * through unchanged.
	 */
	public ScoreRecord(int roundNumber, int area, int shortestDistance, int distanceNeeded, int timeNeeded, int score, int treasureCount) {
		this.roundNumber = roundNumber;
		this.area = area;
		this.shortestDistance = shortestDistance;
		this.distanceNeeded = distanceNeeded;
		this.timeNeeded = timeNeeded;
		this.score = score;
		this.treasureCount = treasureCount;
	}

	public int getRoundNumber() {
		return roundNumber;
	}
	
	public int getArea() {
		return area;
	}
	
	public int getShortestDistance() {
		return shortestDistance;
	}

	public int getDistanceNeeded() {
		return distanceNeeded;
	}
	
	public int getTimeNeeded() {
		return timeNeeded;
	}
	
	public int getScore() {
		return score;
	}
	
	public int getTreasureCount() {
		return treasureCount;
	}
}
