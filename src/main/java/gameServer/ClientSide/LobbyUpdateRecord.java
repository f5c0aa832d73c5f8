package gameServer.ClientSide;

import gameServer.ScoreBoard.ScoreBoardRecord;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable pair of lobby list and highscore list sent together in one update. Both lists are
 * kept exactly as passed to the constructor.
 */
public class LobbyUpdateRecord implements Serializable {

    private ArrayList<LobbyListEntry> lobbyListEntryList;
    private ArrayList<ScoreBoardRecord> scoreBoardRecordList;

    public LobbyUpdateRecord(ArrayList<LobbyListEntry> lobbyListEntryList, ArrayList<ScoreBoardRecord> scoreBoardRecordList) {
        this.lobbyListEntryList = lobbyListEntryList;
        this.scoreBoardRecordList = scoreBoardRecordList;
    }

    /**
     * getter method to retrieve the lobby list which is attached to the LobbyUpdateRecord object
     *
     * @return the lobby list
     */
    public ArrayList<LobbyListEntry> getLobbyListEntryList() {
        return lobbyListEntryList;
    }

    /**
     * getter method to retrieve the highscore list which is attached to the LobbyUpdateRecord object
     *
     * @return the highscore list
     */
    public ArrayList<ScoreBoardRecord> getScoreBoardRecordList() {
        return this.scoreBoardRecordList;
    }
}
