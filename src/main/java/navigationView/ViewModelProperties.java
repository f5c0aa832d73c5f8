/*
 * Holds four fixed flags that describe how a view model is used. The no-argument constructor sets
 * all four to false.
 */
package navigationView;

public class ViewModelProperties {
    private boolean isNetwork;
    private boolean isSplitScreen;
    private boolean isHost;
    private boolean isListeningViewModel;

    public ViewModelProperties() {
        this.isNetwork = false;
        this.isSplitScreen = false;
        this.isHost = false;
        this.isListeningViewModel = false;
    }

    public ViewModelProperties(boolean isNetwork, boolean isSplitScreen, boolean isHost, boolean isListeningViewModel) {
        this.isNetwork = isNetwork;
        this.isSplitScreen = isSplitScreen;
        this.isHost = isHost;
        this.isListeningViewModel = isListeningViewModel;
    }

    public boolean isNetwork() {
        return isNetwork;
    }

    public boolean isSplitScreen() {
        return isSplitScreen;
    }

    public boolean isHost() {
        return isHost;
    }

    public boolean isListeningViewModel() {
        return isListeningViewModel;
    }

    /**
     * If one player should restart, the whole game may not reset in split screen mode.
     */
    public boolean shouldResetFieldAfterVictory() {
        // Returns true unless the model is a plain local split-screen one. For example, split
        // screen without network or listening gives !true || false || false = false, so only that
        // player restarts. A model with split screen false always gives true.
        return !isSplitScreen() || isNetwork() || isListeningViewModel();
    }
}
