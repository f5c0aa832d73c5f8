/*
 * Mutable holder for one session's choices: the two player names, display and gameplay flags, and
 * the selected GameMode and PlayerMode. Fullscreen and guided navigation start on, the other flags
 * start off, and both mode fields stay null until their setters are called.
 */
package menu;

/**
 * The settings of a session. "unknown" marks a name that was not entered.
 */
public class GameSettings {
    /**
     * The name screens compare against "unknown" to focus and select the name field so it can be
     * typed over.
     */
    private String playerName = "unknown";
    private String playerTwoName = "unknown";
    private boolean useFullScreen = true;
    private boolean easyMode;
    private boolean treasureMode;
    private boolean guidedMode = true;
    private boolean preferNetworkSplitscreen;
    private GameMode gameMode;
    /**
     * GameModeSelectFrame reads this at construction; when it is null, no name fields are shown
     * and going back leads to player mode selection.
     */
    private PlayerMode playerMode;

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getPlayerTwoName() {
        return playerTwoName;
    }

    public void setPlayerTwoName(String playerTwoName) {
        this.playerTwoName = playerTwoName;
    }

    public boolean isUseFullScreen() {
        return useFullScreen;
    }

    public void setUseFullScreen(boolean useFullScreen) {
        this.useFullScreen = useFullScreen;
    }

    public boolean isEasyMode() {
        return easyMode;
    }

    public void setEasyMode(boolean easyMode) {
        this.easyMode = easyMode;
    }

    public boolean isTreasureMode() {
        return treasureMode;
    }

    public void setTreasureMode(boolean treasureMode) {
        this.treasureMode = treasureMode;
    }

    public boolean isGuidedMode() {
        return guidedMode;
    }

    public void setGuidedMode(boolean guidedMode) {
        this.guidedMode = guidedMode;
    }

    public boolean isPreferNetworkSplitscreen() {
        return preferNetworkSplitscreen;
    }

    public void setPreferNetworkSplitscreen(boolean preferNetworkSplitscreen) {
        this.preferNetworkSplitscreen = preferNetworkSplitscreen;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public PlayerMode getPlayerMode() {
        return playerMode;
    }

    public void setPlayerMode(PlayerMode playerMode) {
        this.playerMode = playerMode;
    }
}
