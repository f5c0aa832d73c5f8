/*
 * Checks the high-score store through its file. Each player keeps only the best score, records
 * come back sorted from high to low, and at most 25 lines are written. A line whose score is not a
 * number is skipped on load and dropped on the next write.
 */
package gameServer.ScoreBoard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ScorePointStorageTest {

    @BeforeEach
    void noHighScoreFile() {
        // Each test starts without a score file, so every loaded record comes from the test
        // itself.
        new File("highscore.txt").delete();
    }

    @Test
    void keepsEachPlayersBestScoreSorted() {
        ScorePointStorage scorePointStorage = new ScorePointStorage();
        scorePointStorage.notifyScore(100, "Ann");
        // 50 is below Ann's 100 and is ignored, and the 200 sent later replaces the 100.
        scorePointStorage.notifyScore(50, "Ann");
        scorePointStorage.notifyScore(300, "Bob");
        scorePointStorage.notifyScore(200, "Ann");
        scorePointStorage.persist();

        assertEquals("[Bob: 300, Ann: 200]", new ScorePointStorage().getScoreBoardRecordList().toString());
    }

    @Test
    void persistsOnlyTheTopTwentyFive() throws Exception {
        ScorePointStorage scorePointStorage = new ScorePointStorage();
        for (int score = 1; score <= 30; score++) {
            scorePointStorage.notifyScore(score, "Player" + score);
        }
        scorePointStorage.persist();

        assertEquals(25, Files.readAllLines(new File("highscore.txt").toPath()).size());
        ArrayList<ScoreBoardRecord> records = new ScorePointStorage().getScoreBoardRecordList();
        assertEquals("Player30: 30", records.get(0).toString());
        // Scores 30 down to 6 are kept, 25 in all. Index 24 holds 30 - 24 = 6, and scores 1 to 5
        // are dropped.
        assertEquals("Player6: 6", records.get(24).toString());
    }

    @Test
    void skipsALineWhoseScoreIsNoNumberAndKeepsTheFileUsable() throws Exception {
        Files.write(new File("highscore.txt").toPath(), List.of("Bob: many", "Ann: 5"));
        assertEquals("[Ann: 5]", new ScorePointStorage().getScoreBoardRecordList().toString());

        ScorePointStorage scorePointStorage = new ScorePointStorage();
        scorePointStorage.notifyScore(7, "Cid");
        scorePointStorage.persist();
        assertEquals(List.of("Cid: 7", "Ann: 5"), Files.readAllLines(new File("highscore.txt").toPath()));
    }
}
