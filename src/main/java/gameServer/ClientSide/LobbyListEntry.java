package gameServer.ClientSide;

import java.io.Serializable;
import java.util.Objects;

/**
 * Serializable entry of the lobby list. Its text shown in the list is the lobby name.
 */
public class LobbyListEntry implements Serializable {

    private int lobbyId;
    private String lobbyName;

    public LobbyListEntry(int lobbyId, String lobbyName) {
        this.lobbyId = lobbyId;
        this.lobbyName = lobbyName;
    }

    /**
     * getter method for the lobby id
     *
     * @return
     */
    public int getLobbyId() {
        return this.lobbyId;
    }

    /**
     * getter method for the lobby name
     *
     * @return
     */
    public String getLobbyName() {
        return this.lobbyName;
    }

    /**
     * representation of the displayable item
     *
     * @return
     */
    public String toString() {
        return this.lobbyName;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use only lobbyId, so two entries with the same id but different names
        // count as equal.
        if (this == o) return true;
        if (!(o instanceof LobbyListEntry)) return false;
        LobbyListEntry that = (LobbyListEntry) o;
        return lobbyId == that.lobbyId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(lobbyId);
    }
}
