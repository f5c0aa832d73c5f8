/*
 * Callbacks through which a lobby connection reports names, start, disconnects and messages.
 */
package network;

public interface LobbyListener {
    void playerNameUpdate(String[] playerNames);

    void start(boolean preferSplitscreen);

    void disconnect();

    void showMessageDialog(String message);
}
