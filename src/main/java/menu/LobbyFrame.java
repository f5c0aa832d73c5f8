/*
 * Shows the pre-game lobby screen and keeps its list of connected player names current, for either
 * the hosting player or one who joined. The joining constructor takes a ready Connection. The
 * hosting constructor either sends a createLobby request to the game coordinator (online mode) or
 * opens a local server lobby, and in both cases hands this frame to the connection as its
 * listener. render builds the panel and seeds the name list. start and goBack are reached from the
 * buttons, the Enter and Escape keys and the disconnect callback. The connection reports name
 * changes through playerNameUpdate, which redraws the labels.
 */
package menu;

import game.NetworkClientGame;
import game.utils.LogHandler;

import gameServer.ClientSide.GameCoordinatorConnection;
import gameServer.ClientState;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import navigationView.JElementFactory;

import network.Connection;
import network.LobbyListener;
import network.ReadWriteHelper;

import rendering.ImageRenderer;

public class LobbyFrame implements RenderableFrame, KeyListener, LobbyListener {
    private BaseJFrameWrapper baseJFrameWrapper;
    private GameController gameController;
    private Connection connection;
    /**
     * True only when built by the hosting constructor. It decides whether the start button is
     * shown, whether render seeds the name list, and which screen goBack returns to in offline
     * mode.
     */
    private boolean isHost;
    private JPanel playerNamePanel;
    /**
     * Holds just the name labels, so playerNameUpdate can remove exactly these and keep the
     * "Connected Players:" header in the panel.
     */
    private ArrayList<JLabel> playerLabelList = new ArrayList<JLabel>();
    /**
     * Read once from the player mode at construction. A later change to the settings does not move
     * an existing lobby between the online and local paths.
     */
    private boolean isOnlineMode;

    /**
     * Lobby for a player who joined using the given connection.
     */
    public LobbyFrame(GameController gameController, Connection connectInfo){
        this.baseJFrameWrapper = gameController.getBaseJFrameWrapper();
        this.gameController = gameController;
        this.connection = connectInfo;
        isHost = false;
        isOnlineMode = (gameController.getGameSettings().getPlayerMode() == PlayerMode.ONLINE);
    }

    /**
     * Lobby hosted by this player, either via the game coordinator (online) or as a local server lobby.
     * */
    public LobbyFrame(GameController gameController) throws IOException {
        this.baseJFrameWrapper = gameController.getBaseJFrameWrapper();
        this.gameController = gameController;
        this.isHost = true;

        GameSettings gameSettings = gameController.getGameSettings();
        isOnlineMode = gameSettings.getPlayerMode() == PlayerMode.ONLINE;
        if(isOnlineMode) {
            GameCoordinatorConnection gameCoordinatorConnection = gameController.getGameCoordinatorApplicationState().
                    getGameCoordinatorConnection();
            // Online host connection built from the coordinator state rather than a direct socket.
            this.connection = new Connection(gameController.getGameCoordinatorApplicationState(), isHost
                    , gameSettings.getPlayerName());
            // Registered before the request goes out, so any reply the connection reports can
            // reach this frame.
            connection.addLobbyListenerToClientConnection(this);
            // Fields are joined by ';': command, player name, serialized game mode, then easy and
            // treasure flags as "1" or "0". For example, easy on and treasure off ends the message
            // with ";1;0". An IOException here leaves the constructor, so no lobby frame is
            // produced.
            ReadWriteHelper.writeSocketMessage(gameCoordinatorConnection.getClientSocket(), "createLobby;" + gameSettings.getPlayerName() + ";" +
                    gameSettings.getGameMode().getCustomSerializedString() + ";" + (gameSettings.isEasyMode() ? "1" : "0") + ";" + (gameSettings.isTreasureMode() ? "1" : "0"));
        }
        else {
            connection = new Connection();
            connection.startServerLobbyConnection(this, gameSettings.getPlayerName());
        }

    }

    /**
     * Render the lobby.
     * */
    @Override
    public void render() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        double width = screenSize.getWidth();
        double height = screenSize.getHeight();

        JPanel panel = new JPanel();

        playerNamePanel = JElementFactory.createPanel();
        playerNamePanel.setLayout(new BoxLayout(playerNamePanel, BoxLayout.Y_AXIS));
        JLabel infoLabel = JElementFactory.createLabel("Connected Players:");
        infoLabel.setFont(infoLabel.getFont().deriveFont(30.0f));
        playerNamePanel.add(infoLabel);
        // A third of the screen width and a sixth of its height, e.g. 640x180 on a 1920x1080
        // screen.
        playerNamePanel.setPreferredSize(new Dimension((int) width/3, (int)height/6));

        panel.setLayout(new GridBagLayout());

        JButton startButton = JElementFactory.createButton("[Enter] Start");
        
        JButton backButton = JElementFactory.createButton("[ESC] Back");

        startButton.setPreferredSize(new Dimension((int) width / 3, (int) height / 8));

        backButton.setPreferredSize(new Dimension((int) width / 6, (int) height / 16));

        startButton.addActionListener(evt -> start(gameController.getGameSettings().isPreferNetworkSplitscreen()));
        backButton.addActionListener(evt -> goBack());

        GridBagConstraints gbc = new GridBagConstraints();
        // Small spacing of width/200 and height/200, e.g. 9 and 5 pixels at 1920x1080.
        gbc.insets = new Insets((int) height / 200, (int) width / 200, (int) height / 200, (int) width / 200);
        gbc.gridx = 0;
        gbc.gridy = 0;
        // The game mode can be null, so it is checked before isBestOfTenMode. Without that mode,
        // row 0 stays empty.
        if(gameController.getGameSettings().getGameMode() != null && gameController.getGameSettings().getGameMode().isBestOfTenMode()){
            JLabel highScoreLabel = JElementFactory.createLabel("Finish all 10 rounds to get a new high score");
            panel.add(highScoreLabel, gbc);
        }

        gbc.gridy = 1;
        JLabel controlHint = JElementFactory.createLabel("Use arrows, W/A/S/D or numblock to navigate.");
        panel.add(controlHint, gbc);
        gbc.gridy = 2;
        JLabel goalHintLabel = JElementFactory.createLabel("Find the goal as fast as possible (circle in your own color).");
        // With treasure mode on, the hint is replaced by the longer text that mentions treasure
        // points.
        if (gameController.getGameSettings().isTreasureMode()) goalHintLabel.setText("Find the goal as fast as possible (circle in your own color). Treasures count as 10 extra points.");
        panel.add(goalHintLabel, gbc);


        // Larger vertical spacing around the name list, height/40 (27 pixels at 1080).
        gbc.insets = new Insets((int) height / 40, (int) width / 200, (int) height / 40, (int) width / 200);
        gbc.gridy = 3;
        panel.add(playerNamePanel, gbc);

        gbc.gridy = 4;
        // Only the host gets the start button. The Enter key still calls start for any player.
        if (isHost)  panel.add(startButton, gbc);

        gbc.insets = new Insets((int) height / 20, (int) width / 200, (int) height / 20, (int) width / 200);
        gbc.gridy = 5;
        panel.add(backButton, gbc);

        baseJFrameWrapper.updateJFrameForMenu(panel, this);
        baseJFrameWrapper.requestFocus();


        // Runs after playerNamePanel exists. If there is a client connection (the online host),
        // the host's own name goes to it at index 0. Otherwise (local server lobby) the labels are
        // set directly.
        if(isHost){
            if(connection.getClientConnection() != null){
                connection.getClientConnection().updatePlayers(new String[]{gameController.
                        getGameSettings().getPlayerName()}, 0);
            }
            else{
                playerNameUpdate(new String[]{gameController.getGameSettings().getPlayerName()});
            }
        }

    }

    /**
     * Start a game using settings selected in the lobby.
     * */
    @Override
    public void start(boolean isPreferedSplitScreen){
        // Checks the connection's own host flag, not the field.
        if(connection.isHost()){
            // Online host inside a coordinator lobby: ask the coordinator to start, then launch
            // the network client game on the client connection.
            if(isOnlineMode && isInLobby()){
                try {
                    ReadWriteHelper.writeSocketMessage(gameController.getGameCoordinatorApplicationState()
                            .getGameCoordinatorConnection().getClientSocket(), "startGame;");
                } catch (IOException e){
                    // If the start request cannot be written, the error is logged, shown, and the
                    // player returns to the online lobby without a game.
                    LogHandler.notifyException(e);
                    baseJFrameWrapper.showDialog("starting game failed");
                    gameController.goBackToOnlineLobby();
                    return;
                }
                NetworkClientGame game = new NetworkClientGame();
                game.startGame(gameController, connection.getClientConnection(), isPreferedSplitScreen, true);
                return;
            }
            int playerNumber = connection.getServerLobbyConnection().getPlayerList().size();
            // Bounds are inclusive: 2 to 12 players start the game, while 1 or 13 only show the
            // dialog.
            if(playerNumber < 2 || playerNumber > 12){
                baseJFrameWrapper.showDialog("Online Game can only be started with 2 - 12 players.");
                return;
            }
            connection.getServerLobbyConnection().startGame(isPreferedSplitScreen);
        }
        // Reached by the local host after the server lobby has started, and directly by a
        // non-host.
        gameController.selectStartMultiPlayer(connection, isPreferedSplitScreen);
    }

    /**
     * Go back to previous frame, closing connection if necessary.
     * */
    public void goBack(){
        if(isOnlineMode){
            try {
                // leaveLobby is only sent while the coordinator state reports being in a lobby. A
                // write failure is only logged, so the local cleanup below still runs.
                if(isInLobby()){
                    ReadWriteHelper.writeSocketMessage(gameController.getGameCoordinatorApplicationState()
                            .getGameCoordinatorConnection().getClientSocket(), "leaveLobby;");
                }
            } catch (IOException e){
                LogHandler.notifyException(e);
            }
            // Releases this lobby's datagram socket; the coordinator socket stays open.
            connection.getClientConnection().disconnectPlayer(false);
            // Client state goes back to ENTRANCE before returning to the online lobby screen.
            gameController.getGameCoordinatorApplicationState().setClientState(ClientState.ENTRANCE);
            gameController.goBackToOnlineLobby();
        }
        else {
            // Offline: the host returns to player-mode selection, and a joiner returns to the join
            // screen with the same name.
            connection.stop();
            if(isHost) {
                gameController.goBackToPlayerModeSelect();
            }
            else {
                gameController.selectJoinGame(gameController.getGameSettings().getPlayerName());
            }
        }
    }

    /**
     * Asks the coordinator application state, so it only has meaning in online mode.
     */
    private boolean isInLobby(){
        return gameController.getGameCoordinatorApplicationState().isInLobby();
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER){
            // Same as the start button, with the split-screen preference read at the moment of the
            // key press.
            start(gameController.getGameSettings().isPreferNetworkSplitscreen());
        }
        else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            goBack();
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    /**
     * Go back if disconnected.
     * */
    @Override
    public void disconnect() {
        // Goes through goBack, so in online mode a leaveLobby message is still sent if the state
        // says the player is in a lobby.
        goBack();
    }

    @Override
    public void showMessageDialog(String message){
        baseJFrameWrapper.showDialog(message);
    }

    /**
     * Updates player names, displaying them in different colors in the panel.
     * */
    @Override
    public void playerNameUpdate(String[] playerNameList) {
        // Must run after render has created playerNamePanel.
        for(JLabel playerLabel: playerLabelList){
            playerNamePanel.remove(playerLabel);
        }
        playerLabelList = new ArrayList<JLabel>();
        int i = 0;
        for(String playerName: playerNameList){
            JLabel playerLabel = new JLabel(playerName);
            // Colour follows list position: the first name gets player colour 0, which matches the
            // host seeding itself at index 0. An empty array leaves only the header.
            playerLabel.setForeground(ImageRenderer.getColorByPlayerNumber(i++));
            playerNamePanel.add(playerLabel);
            playerLabelList.add(playerLabel);
        }
        // Revalidation makes the layout pick up the added and removed labels.
        baseJFrameWrapper.revalidate();
    }

}
