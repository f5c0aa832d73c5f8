/*
 * Holds one player's result: the score, a score table stored as rows of strings, the game mode
 * flag and the player number. getOverallScore sums column 1 of every row, so each of those cells
 * must parse as an int. resetDistanceAndTimeCount writes "-" into columns 3 and 4 of the last row,
 * so the table needs at least one row with five or more columns.
 */
package network;

import java.io.Serializable;

public class VictoryMetaData implements Serializable {
	private static final long serialVersionUID = 3909104800130404948L;
	private int score;
	private String[][] scoreTableMetaData;
	private boolean isBestOfTenMode;
	private int playerNumber;

	public VictoryMetaData(int score, String[][] scoreTableMetaData, boolean isBestOfTenMode, int playerNumber) {
		this.score = score;
		this.scoreTableMetaData = scoreTableMetaData;
		this.isBestOfTenMode = isBestOfTenMode;
		this.playerNumber = playerNumber;
	}

	public int getScore() {
		return score;
	}

	public String[][] getScoreTableMetaData() {
		return scoreTableMetaData;
	}

	public int getOverallScore() {
		int overallScore = 0;
		for (String[] scoreTableDatum: scoreTableMetaData) {
			overallScore += Integer.parseInt(scoreTableDatum[1]);
		}
		return overallScore;
	}

	public boolean isBestOfTenMode() {
		return isBestOfTenMode;
	}

	public int getPlayerNumber() {
		return playerNumber;
	}

	public void resetDistanceAndTimeCount() {
		this.scoreTableMetaData[this.scoreTableMetaData.length - 1][3] = "-";
		this.scoreTableMetaData[this.scoreTableMetaData.length - 1][4] = "-";
	}
}
