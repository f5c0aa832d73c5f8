package gameServer.ScoreBoard;

import java.io.Serializable;

/**
 * Serializable score entry. toString gives name: score, the same line form that ScorePointStorage
 * writes and splits back on ': '.
 */
public class ScoreBoardRecord implements Comparable, Serializable {

    private String playerName;
    private int score;

    public ScoreBoardRecord(String playerName, int score) {
        this.playerName = playerName;
        this.score = score;
    }

    /**
     * getter method for the playerName
     *
     * @return
     */
    public String getPlayerName() {
        return this.playerName;
    }

    /**
     * getter method for the score
     *
     * @return
     */
    public int getScore() {
        return this.score;
    }

    /**
     * method to compare two score board entries and to see which one has more score points
     *
     * @param object
     * @return
     */
    public int compareTo(Object object) {

        // Any object that is not a ScoreBoardRecord compares as equal.
        if (!(object instanceof ScoreBoardRecord)) {
            return 0;
        }

        ScoreBoardRecord scoreBoardRecord = (ScoreBoardRecord) object;

        // Reversed order, so sorting puts the highest score first.
        if (score > scoreBoardRecord.score) {
            return -1;
        } else if (scoreBoardRecord.score > score) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * prints out the score record
     *
     * @return
     */
    public String toString() {
        return this.playerName + ": " + this.score;
    }

    /**
     * setter method for the score
     *
     * @param score
     */
    public void setScore(int score) {
        this.score = score;
    }
}
