/*
 * Drives the application's screen flow and owns its shared state: the game settings, the single
 * frame wrapper, the online coordinator session and a score board model. The constructor loads
 * settings from Java Preferences, and storeSettings writes them back. startTheGameAlready must run
 * first, since it creates the frame wrapper that dialogs and screens use. The player mode chosen
 * in selectPlayerMode decides which screen follows and which game class selectGameMode starts.
 * selectGameMode requires that a player mode has been set, because it switches on that mode.
 */
package menu;

import game.Game;
import game.NetworkClientGame;
import game.NetworkHostGame;
import game.SplitscreenGame;
import game.utils.LogHandler;

import gameServer.ClientSide.GameCoordinatorClientListener;
import gameServer.ClientSide.GameCoordinatorConnection;

import java.io.IOException;
import java.util.prefs.Preferences;

import javax.swing.DefaultListModel;

import network.Connection;
import network.CreateServerException;

import rendering.thread.PeriodicExecutionService;

public class GameController {
    /**
     * Created at construction so preference values can be applied to it immediately.
     */
    private GameSettings gameSettings = new GameSettings();
    private BaseJFrameWrapper baseJFrameWrapper;
    private GameCoordinatorApplicationState gameCoordinatorApplicationState;
    /**
     * Stays null until setScoreBoardModel is called; this class only stores and hands it out.
     */
    private DefaultListModel<String> scoreBoardModel;

    private static final String FULLSCREEN = "fullscreen";
    private static final String PLAYER_NAME = "player_name";
    private static final String PLAYER_TWO_NAME = "player_two_name";
    private static final String EASY_MODE = "easy_mode";
    private static final String TREASURE_MODE = "treasure_mode";
    /**
     * Preferences node named after this class, shared by every instance.
     */
    private Preferences prefs;


    public GameController() {
        prefs = Preferences.userRoot().node(this.getClass().getName());
        // Fullscreen defaults to true when no preference has been stored.
        boolean fullScreen = prefs.getBoolean(FULLSCREEN, true);
        String playerName = prefs.get(PLAYER_NAME, "unknown");
        String playerTwoName = prefs.get(PLAYER_TWO_NAME, "unknown");
        gameSettings.setUseFullScreen(fullScreen);
        // "unknown" is both the missing-preference default and a sentinel, so a stored name of
        // "unknown" is never applied.
        if (!playerName.equals("unknown")) {
            gameSettings.setPlayerName(playerName);
        }
        if (!playerTwoName.equals("unknown")) {
            gameSettings.setPlayerTwoName(playerTwoName);
        }
        gameSettings.setEasyMode(prefs.getBoolean(EASY_MODE, false));
        gameSettings.setTreasureMode(prefs.getBoolean(TREASURE_MODE, false));
    }

    public GameSettings getGameSettings() {
        return gameSettings;
    }

    public void startTheGameAlready() {
        // Until this runs, getBaseJFrameWrapper returns null and any method that shows a dialog
        // would fail.
        baseJFrameWrapper = new BaseJFrameWrapper(gameSettings.isUseFullScreen());
        PlayerModeSelectFrame modeSelectFrame = new PlayerModeSelectFrame(this);
        modeSelectFrame.render();
    }

    public void selectPlayerMode(PlayerMode playerMode) {
        GameCoordinatorConnection gameCoordinatorConnection = null;
        if (playerMode == PlayerMode.ONLINE) {
            gameCoordinatorConnection = new GameCoordinatorConnection();
            // The connection is tested before the player mode is stored, so a failed online
            // attempt shows a dialog and leaves the previous mode in place.
            if (!gameCoordinatorConnection.connect()) {
                baseJFrameWrapper.showDialog("Connection to game coordinator could not be established.");
                return;
            }
        }

        gameSettings.setPlayerMode(playerMode);
        if (playerMode == PlayerMode.NETWORK) {
            NetworkOptionSelectFrame netWorkOptionSelectFrame = new NetworkOptionSelectFrame(this);
            netWorkOptionSelectFrame.render();
        }
        else if (playerMode == PlayerMode.ONLINE) {
            OnlineLobbyFrame onlineLobbyFrame = new OnlineLobbyFrame(this, gameCoordinatorConnection);
            onlineLobbyFrame.render();

            // The listener is handed the lobby frame it updates, and its thread starts only after
            // that frame is rendered.
            GameCoordinatorClientListener gameCoordinatorClientListener = new GameCoordinatorClientListener(gameCoordinatorConnection, onlineLobbyFrame);
            gameCoordinatorClientListener.start();
            // Kept so goBackToOnlineLobby and the ONLINE branch of selectGameMode can reuse this
            // session later.
            gameCoordinatorApplicationState = new GameCoordinatorApplicationState(gameCoordinatorConnection, gameCoordinatorClientListener);
        }
        else {
            GameModeSelectFrame gameModeSelectView = new GameModeSelectFrame(this);
            gameModeSelectView.render();
        }
    }

    public void goBackToOnlineLobby() {
        // Reuses the existing coordinator session when its socket is still open, otherwise
        // opens a new one through selectPlayerMode.
        if (gameCoordinatorApplicationState != null &&
            gameCoordinatorApplicationState.getGameCoordinatorConnection().getClientSocket().isConnected() &&
            !gameCoordinatorApplicationState.getGameCoordinatorConnection().getClientSocket().isClosed()) {
            OnlineLobbyFrame onlineLobbyFrame = new OnlineLobbyFrame(this, gameCoordinatorApplicationState.getGameCoordinatorConnection());
            // Points the running listener at the new lobby frame so incoming updates reach the
            // screen now shown.
            gameCoordinatorApplicationState.getGameCoordinatorClientListener().updateLobbyFrame(onlineLobbyFrame);
            onlineLobbyFrame.render();
            // Fills the fresh frame from the lobby list cached in the session state.
            onlineLobbyFrame.updateLobbyListIfNotSet(gameCoordinatorApplicationState.getLobbyListEntries());
        }
        else {
            selectPlayerMode(PlayerMode.ONLINE);
        }
    }

    public void goBackToPlayerModeSelect() {
        // Stops every scheduled periodic task before the mode select screen is shown again.
        PeriodicExecutionService.cancelAll();
        PlayerModeSelectFrame modeSelectFrame = new PlayerModeSelectFrame(this);
        modeSelectFrame.render();
    }

    public void selectGameMode(GameMode gameMode) {
        gameSettings.setGameMode(gameMode);

        // Uses the player mode stored by selectPlayerMode; for NETWORK and ONLINE a LobbyFrame is
        // built instead of a game being started.
        switch (gameSettings.getPlayerMode()) {
            case SINGLE:
                Game game = new Game();
                game.startGame(this);
                break;
            case SPLITSCREEN:
                SplitscreenGame splitScreenGame = new SplitscreenGame();
                splitScreenGame.startGame(this);
                break;
            case NETWORK:
                try {
                    LobbyFrame lobbyFrame = new LobbyFrame(this);
                    lobbyFrame.render();
                }
                catch (CreateServerException e) {
                    NetworkOptionSelectFrame netWorkOptionSelectFrame = new NetworkOptionSelectFrame(this);
                    netWorkOptionSelectFrame.render();
                }
                catch (IOException e) {
                    baseJFrameWrapper.showDialog("Connection error");
                    LogHandler.notifyException(e);
                    NetworkOptionSelectFrame netWorkOptionSelectFrame = new NetworkOptionSelectFrame(this);
                    netWorkOptionSelectFrame.render();
                }
                break;
            case ONLINE:
                try {
                    LobbyFrame lobbyFrame = new LobbyFrame(this);
                    lobbyFrame.render();
                }
                catch (IOException e) {
                    baseJFrameWrapper.showDialog("Connection error");
                    LogHandler.notifyException(e);
                    // Online I/O failures end the coordinator session entirely and fall back to
                    // the player mode screen.
                    getGameCoordinatorApplicationState().disconnect();
                    goBackToPlayerModeSelect();
                }
                break;
        }
    }

    public void selectHostGame(String playerName) {
        // The host's name is stored before game mode selection, so the started game sees it in the
        // settings.
        gameSettings.setPlayerName(playerName);
        GameModeSelectFrame gameModeSelectView = new GameModeSelectFrame(this);
        gameModeSelectView.render();
    }

    public void selectJoinGame(String playerName) {
        gameSettings.setPlayerName(playerName);
        JoinFrame joinFrame = new JoinFrame(this);
        joinFrame.render();
    }

    public void selectJoinLobby(LobbyFrame lobbyFrame) {
        lobbyFrame.render();
    }

    public void selectStartMultiPlayer(Connection connection, boolean isPreferedSplitScreen) {
        // The connection decides the role: hosts start a NetworkHostGame on the server lobby
        // connection, and clients start a NetworkClientGame.
        if (connection.isHost()) {
            NetworkHostGame hostGame = new NetworkHostGame();
            hostGame.startGame(this, connection.getServerLobbyConnection());
        }
        else {
            NetworkClientGame clientGame = new NetworkClientGame();
            clientGame.startGame(this, connection.getClientConnection(), isPreferedSplitScreen, false);
        }
    }

    public BaseJFrameWrapper getBaseJFrameWrapper() {
        return baseJFrameWrapper;
    }

    public GameCoordinatorApplicationState getGameCoordinatorApplicationState() {
        return gameCoordinatorApplicationState;
    }

    public void storeSettings() {
        prefs.putBoolean(FULLSCREEN, gameSettings.isUseFullScreen());
        // Names still equal to "unknown" are not written, so a name stored earlier stays in the
        // preferences.
        if (!gameSettings.getPlayerName().equals("unknown")) {
            prefs.put(PLAYER_NAME, gameSettings.getPlayerName());
        }
        if (!gameSettings.getPlayerTwoName().equals("unknown")) {
            prefs.put(PLAYER_TWO_NAME, gameSettings.getPlayerTwoName());
        }
        // Mode flags are always written, overwriting earlier values.
        prefs.putBoolean(EASY_MODE, gameSettings.isEasyMode());
        prefs.putBoolean(TREASURE_MODE, gameSettings.isTreasureMode());
    }

    public DefaultListModel<String> getScoreBoardModel() {
        return scoreBoardModel;
    }

    public void setScoreBoardModel(DefaultListModel<String> scoreBoardModel) {
        this.scoreBoardModel = scoreBoardModel;
    }
}
