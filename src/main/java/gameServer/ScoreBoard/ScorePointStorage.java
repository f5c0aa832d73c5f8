package gameServer.ScoreBoard;

import game.utils.LogHandler;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Semaphore;

/**
 * Keeps the highscore list in memory and loads it from and saves it to ./highscore.txt, relative
 * to the working directory, with one name: score line per record.
 */
public class ScorePointStorage {

    private final String scoreFileName = "./highscore.txt";
    private ArrayList<ScoreBoardRecord> scoreBoardRecordList = new ArrayList<>();
    /**
     * Static, so all instances in the process take turns at the file. The in-memory list itself is
     * not guarded by it.
     */
    private static Semaphore fileLock = new Semaphore(1);
    private int highScoreLength = 25;

    /**
     * constructor of the highscore storage
     * tries to read in the old highscore file
     */
    public ScorePointStorage() {

        try {
            fileLock.acquire();
        } catch (InterruptedException e) {

            // If interrupted while waiting, nothing is read and the list stays empty.
            LogHandler.notifyException(e);
            return;
        }

        FileInputStream fis;
        try {
            fis = new FileInputStream(scoreFileName);
        } catch (FileNotFoundException e) {
            fileLock.release();
            return;
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

        try {
            String line = reader.readLine();
            while (line != null) {

                // For example, "Ann: 120" gives Ann with 120. Lines without ": " are skipped, and
                // any parts after the second are ignored.
                String[] split = line.split(": ");
                if (split.length > 1) {
                    try {
                        scoreBoardRecordList.add(new ScoreBoardRecord(split[0], Integer.parseInt(split[1])));
                    } catch (NumberFormatException e) {
                        // a line whose score is no number is skipped like a line without a score
                    }
                }

                line = reader.readLine();
            }

        } catch (IOException e) {
            LogHandler.notifyException(e);
        }

        try {
            reader.close();
        } catch (IOException e) {
            LogHandler.notifyException(e);
        }

        // If reading failed partway, the lines read so far are still kept and sorted, highest
        // first.
        Collections.sort(scoreBoardRecordList);
        fileLock.release();
    }

    /**
     * method where every game can notify its score points to the storage
     * updates the score points in memory
     *
     * @param score
     * @param playerName
     */
    public void notifyScore(int score, String playerName) {

        // Keeps one record per player name and only ever raises it. For example, with 50 stored,
        // notifying 30 keeps 50 and notifying 80 stores 80. New names are appended unsorted.
        for (ScoreBoardRecord scoreBoardRecord : scoreBoardRecordList) {

            if (scoreBoardRecord.getPlayerName().equals(playerName)) {
                if (score > scoreBoardRecord.getScore()) {
                    scoreBoardRecord.setScore(score);
                }
                return;
            }
        }

        scoreBoardRecordList.add(new ScoreBoardRecord(playerName, score));
    }

    /**
     * method where the highscore list is persisted to disk - only the top entries up to the highscore length
     * are saved since they have the most relevant score points
     */
    public void persist() {

        try {
            fileLock.acquire();
        } catch (InterruptedException e) {
            LogHandler.notifyException(e);
            return;

        }

        FileOutputStream fileOutputStream = null;
        try {
            // Opening the stream empties the existing file before anything is written.
            fileOutputStream = new FileOutputStream(this.scoreFileName);
        } catch (FileNotFoundException e) {
            LogHandler.notifyException(e);
            fileLock.release();
            return;
        }

        PrintWriter printWriter = new PrintWriter(fileOutputStream);
        // Sorted highest first before cutting to highScoreLength, so only the top 25 reach the
        // file. Lower records stay in memory.
        Collections.sort(scoreBoardRecordList);
        for (int i = 0; i < this.highScoreLength && i < scoreBoardRecordList.size(); i++) {
            printWriter.println(scoreBoardRecordList.get(i).toString());
        }

        // Closing also flushes the writer. PrintWriter does not throw on write errors.
        printWriter.close();
        fileLock.release();
    }

    /**
     * getter method for the retrieval of the scoreboard record list
     *
     * @return
     */
    public ArrayList<ScoreBoardRecord> getScoreBoardRecordList() {
        // Returns the live list rather than a copy.
        return this.scoreBoardRecordList;
    }
}
