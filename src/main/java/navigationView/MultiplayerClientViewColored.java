/*
 * Runs the client side of a multiplayer round on a colored labyrinth. It turns network input
 * (metadata, other players' way vectors, treasure pickups, victory data) and local key presses
 * into one ViewModel per player, and shows either a text label or the ColoredLabyrinthComponent in
 * a single panel. Enter sends "Enter;" to the host, startTheGame arms a countdown, and each
 * renderView call runs checkCountDown, which waits for setCaldeLixMetaData, builds the round and
 * then marks every player PLAYING. After that renderView draws the board and sends the local way
 * vector whenever it changes, until showVictory stops the step service and re-arms the wait for
 * metadata. gameStateMap survives across rounds, while renderViewModelMap is rebuilt for each
 * round.
 */
package navigationView;

import game.utils.LogHandler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import caldeLix.Point;
import caldeLix.Treasure;
import caldeLix.TreasureType;

import menu.BaseJFrameWrapper;
import menu.GameController;
import menu.RenderableFrame;

import network.ClientConnection;
import network.CaldeLixMetaData;
import network.Player;
import network.ReadWriteHelper;
import network.SerializableNetworkObject;
import network.UpdateRecord;
import network.VictoryMetaData;

import rendering.ColoredLabyrinthComponent;
import rendering.ImageRenderer;
import rendering.thread.MultiplayerClientStepThread;
import rendering.thread.PeriodicExecutionService;

public class MultiplayerClientViewColored implements RenderableFrame, KeyListener, MultiplayerClientView {


    /**
     * standard label for the whole view
     */
    private JLabel imageLabel;

    /**
     * standard JPanel for this view
     */
    private JPanel panel;

    /**
     * component to display the colored Labyrinth.
     */
    private ColoredLabyrinthComponent coloredLabyrinthComponent;

    /**
     * reference to the {@link GameController}
     */
    private GameController gameController;

    /**
     * reference to the {@link BaseJFrameWrapper}
     */
    private BaseJFrameWrapper baseJFrameWrapper;

    /**
     * stores the connection for client to host communication
     */
    private ClientConnection connection;

    /**
     * stores metadata regarding the labyrinth being used
     */
    private CaldeLixMetaData caldeLixMetaData;

    /**
     * timeout of the current round, passed on to the colored labyrinth component
     */
    private long timeout = 0;

    /**
     * stores the gameState by playerNumber
     */
    private HashMap<Integer, GameState> gameStateMap = new HashMap<>();

    /**
     * stores the playerNumber of this player
     */
    private int playerNumber;

    /**
     * maps the view models by player number
     */
    private HashMap<Integer, ViewModel> renderViewModelMap;

    /**
     * view model of the player currently playing
     */
    private ViewModel playerViewModel;

    /**
     * key configuration, using the default
     */
    private KeyConfig keyConfig;

    /**
     * service responsible for running the rendering thread
     */
    private PeriodicExecutionService localRenderExecutorService;

    /**
     * True until setCaldeLixMetaData arrives. While set, the countdown in checkCountDown does
     * not begin, and showVictory sets it again so the next round waits for fresh metadata.
     */
    private boolean needCaldeLixUpdate = true;

    /**
     * Passed to ImageRenderer.renderVictoryColored; makeHost can switch it on after construction.
     */
    private boolean isHost;

    /**
     * Countdown state: 0 means no countdown, -1 means one was requested by startTheGame, and any
     * other value is the epoch millisecond at which the countdown text first appeared.
     */
    private long lockMoving = 0;

    /**
     * Holds whichever of imageLabel or coloredLabyrinthComponent is currently in the panel; the
     * two show methods compare against it by reference to decide whether to swap.
     */
    private JComponent currentShownComponent;

    /**
     * playerNumber is read once from the connection's player and is the key for the local entries
     * in gameStateMap and renderViewModelMap.
     */
    public MultiplayerClientViewColored(GameController gameController, ClientConnection connection, boolean isHost) {
        this.gameController = gameController;
        this.baseJFrameWrapper = gameController.getBaseJFrameWrapper();
        this.connection = connection;
        this.isHost = isHost;

        playerNumber = connection.getPlayer().getPlayerNumber();

        keyConfig = new KeyConfig();
    }

    @Override
    public void render() {
        panel = new JPanel();
        // One row with as many columns as children, so the single child shown at any time fills
        // the whole panel.
        panel.setLayout(new GridLayout(1, 0));
        imageLabel = new JLabel();

        panel.add(imageLabel);

        imageLabel.setHorizontalTextPosition(JLabel.CENTER);
        imageLabel.setHorizontalAlignment(JLabel.CENTER);
        imageLabel.setVerticalAlignment(JLabel.CENTER);

        imageLabel.setText("Press Enter to start the game");
        imageLabel.setForeground(Color.white);
        imageLabel.setBackground(Color.DARK_GRAY);

        // Hands the panel and this view to the frame wrapper before any round exists, so only the
        // prompt text is visible at first.
        baseJFrameWrapper.updateJFrameForGame(panel, this);

        // The label starts as the shown child; showColoredLabyrinthComponent later swaps it out.
        currentShownComponent = imageLabel;
    }

    @Override
    public void setCaldeLixMetaData(CaldeLixMetaData caldeLixMetaData) {
        // Clearing this flag lets a pending countdown in checkCountDown start on its next call.
        this.needCaldeLixUpdate = false;
        this.caldeLixMetaData = caldeLixMetaData;
    }

    /**
     * Called once per countdown, after metadata has arrived; it replaces every view model, so
     * positions, treasures and effects from the previous round are dropped.
     */
    private void initializeRound() {
        renderViewModelMap = new HashMap<>();

        // The index in the metadata's name list is used as the player number, so the list order
        // must match the numbers the host uses in update records and events.
        for (int i = 0; i < caldeLixMetaData.getPlayerNameList().size(); i++) {
            Player player = new Player();
            player.setName(caldeLixMetaData.getPlayerNameList().get(i));
            player.setPlayerNumber(i);

            // i != playerNumber is passed so that exactly the local player's model gets false for
            // that argument and every other model gets true.
            renderViewModelMap.put(i, new ViewModel(caldeLixMetaData.getCaldeLix(), caldeLixMetaData.getNavigationMode(),
                    caldeLixMetaData.getWindowWidth(), caldeLixMetaData.getWindowHeight(), false, i != playerNumber,
                    caldeLixMetaData.isBestOfTenMode(), player));

            // DISCONNECTED is kept across rounds: such players are flagged on their new Player
            // object and keep that state, while everyone else is reset to WAITING.
            if(gameStateMap.get(i) == GameState.DISCONNECTED) {
                player.setDisconnected(true);
            } else {
                gameStateMap.put(i, GameState.WAITING);
            }

            renderViewModelMap.get(i).setGameState(gameStateMap.get(i));
        }

        playerViewModel = renderViewModelMap.get(playerNumber);

        // The previous round's step service is stopped before being replaced, so that only one
        // service runs, stepping only the current map.
        if (localRenderExecutorService != null) {
            localRenderExecutorService.stop();
        }

        localRenderExecutorService = new PeriodicExecutionService(
                new MultiplayerClientStepThread(renderViewModelMap));
        localRenderExecutorService.start(ViewModel.
                        getMillisecondsForStep(),
                100);
    }

    @Override
    public void startTheGame() {
        // A sentinel value only. The countdown itself starts in checkCountDown, which renderView
        // calls each frame.
        lockMoving = -1;
    }

    /**
     * Trace: startTheGame sets -1; calls keep returning until metadata arrives; the first call
     * after that shows "3", stores the time and builds the round. For a gap of 500 ms nothing
     * changes, 1200 ms shows "3, 2", 2500 ms shows "3, 2, 1", and at 3000 ms the countdown clears
     * to 0 and every player is set to PLAYING.
     */
    public void checkCountDown() {
        if (lockMoving != 0) {
            // Returning before the -1 check keeps the sentinel in place, so the countdown starts
            // on the first call after setCaldeLixMetaData rather than being lost.
            if (needCaldeLixUpdate) {
                return;
            }

            if (lockMoving == -1) {
                showText("Game starts in 3");
                lockMoving = new Date().getTime();
                // initializeRound runs after the time is stored, so the time spent building the
                // models counts toward the countdown.
                initializeRound();
            }

            long diff = new Date().getTime() - lockMoving;

            if (diff < 900) {
                return;
            } else if (diff < 1900) {
                showText("Game starts in 3, 2");
                return;
            } else if (diff < 2900) {
                showText("Game starts in 3, 2, 1");
                return;
            } else {
                lockMoving = 0;

                // Loops over the connection's player count, not the metadata name list; players
                // already DISCONNECTED are skipped inside setGameStateForPlayerNumber.
                for (int i = 0; i < connection.getNumberOfPlayers(); i++) {
                    setGameStateForPlayerNumber(i, GameState.PLAYING);
                }

                setTimeout(playerViewModel.getTimeout());

                // Forces viewNeedsUpdate to report true, so the next renderView draws the board
                // even if nothing has moved yet.
                playerViewModel.triggerRenderUpdate();
            }
        }
    }

    @Override
    public void showMessageDialog(String message) {
        baseJFrameWrapper.showDialog(message);
    }

    @Override
    public void applyPickupTreasureEvent(PickupTreasureEvent pickupTreasureEvent) {
        // The treasure is looked up in the local model only; an id it does not know is logged and
        // the whole event is ignored.
        Treasure treasure = playerViewModel.getTreasureById(pickupTreasureEvent.getTreasureId());

        if (treasure == null) {
            LogHandler.notifyDebugMessage("treasure not found");
            return;
        }

        // Every model removes the treasure, so it disappears from all boards kept by this client.
        for (ViewModel viewModel : renderViewModelMap.values()) {
            viewModel.pickUpTreasure(pickupTreasureEvent.getTreasureId());
        }

        // Default durations: the effect ends 30 s after pickup (15 s for SLOW_OTHERS) and its
        // notice is shown for 10 s. Example: SLOW_OTHERS picked at time t gives effect end t+15000
        // and show-until t+10000.
        long effectElapseTime = new Date().getTime() + 30000;

        if (treasure.getTreasureType() == TreasureType.SLOW_OTHERS) {
            effectElapseTime = new Date().getTime() + 15000;
        }

        long showUntilTime = new Date().getTime() + 10000;

        int pickupPlayerNumber = pickupTreasureEvent.getPlayerNumber();

        // SPEED_SELF, SLOW_SELF and SLOW_OTHERS target the picker, SLOW_FIRST targets the event's
        // second player, and these four are added to every model; the remaining types touch only
        // the local model.
        switch (treasure.getTreasureType()) {
            case SPEED_SELF:
            case SLOW_SELF:
            case SLOW_OTHERS:
                for (ViewModel viewModel : renderViewModelMap.values()) {
                    viewModel.addPlayerEffect(
                            new PlayerEffect(treasure.getTreasureType(), effectElapseTime,
                                    pickupPlayerNumber, pickupPlayerNumber, treasure.getId(), showUntilTime));
                }
                break;
            case SLOW_FIRST:
                for (ViewModel viewModel : renderViewModelMap.values()) {
                    viewModel.addPlayerEffect(
                            new PlayerEffect(treasure.getTreasureType(), effectElapseTime,
                                    pickupPlayerNumber, pickupTreasureEvent.getSecondPlayerNumber(), treasure.getId(), showUntilTime));
                }
                break;
            case SHOW_WAY_TO_GOAL:
                // The route hint lasts 5 s and its notice also 5 s, and it is only added when the
                // local player is the one who picked it up.
                effectElapseTime = new Date().getTime() + 5000;
                showUntilTime = new Date().getTime() + 5000;

                if(playerNumber != pickupTreasureEvent.getPlayerNumber()) {
                    break;
                }

                playerViewModel.addPlayerEffect(
                        new PlayerEffect(TreasureType.SHOW_WAY_TO_GOAL, effectElapseTime,
                                pickupPlayerNumber, playerNumber, treasure.getId(), showUntilTime));
                break;
            case INVERT:
                // INVERT lasts 10 s and keeps the default 10 s notice; other clients' pickups of
                // it are ignored here.
                effectElapseTime = new Date().getTime() + 10000;

                if(playerNumber != pickupTreasureEvent.getPlayerNumber()) {
                    break;
                }

                playerViewModel.addPlayerEffect(
                        new PlayerEffect(TreasureType.INVERT, effectElapseTime,
                                pickupPlayerNumber, playerNumber, treasure.getId(), showUntilTime));
                break;
            case CHANGE:

                ViewModel viewModel1 = renderViewModelMap.get(pickupTreasureEvent.getPlayerNumber());

                // A second player number of -1 means there is no partner to swap with, so the
                // switch and its notice are both skipped.
                if (pickupTreasureEvent.getSecondPlayerNumber() == -1) {
                    break;
                }

                ViewModel viewModel2 = renderViewModelMap.get(pickupTreasureEvent.getSecondPlayerNumber());

                viewModel1.switchPositions(viewModel2);

                // The CHANGE notice goes on the local model whichever two players swapped, and it
                // ends when its 10 s display ends.
                playerViewModel.addPlayerEffect(
                        new PlayerEffect(TreasureType.CHANGE, showUntilTime,
                                pickupPlayerNumber, playerNumber, treasure.getId(), showUntilTime));
                break;
            default:
                break;
        }
    }

    /**
     * DISCONNECTED is final: any later state for that player is ignored. The view model is updated
     * too once a round exists; before the first round only gameStateMap changes.
     */
    public void setGameStateForPlayerNumber(int playerNumber, GameState gameState) {
        if(gameStateMap.get(playerNumber) == GameState.DISCONNECTED) {
            return;
        }

        gameStateMap.put(playerNumber, gameState);

        if (renderViewModelMap != null && renderViewModelMap.containsKey(playerNumber)) {
            renderViewModelMap.get(playerNumber).setGameState(gameState);
        }
    }

    @Override
    public void updateView(UpdateRecord updateRecord) {
        // The local player's own records are skipped because that model is driven by key input
        // here.
        if (updateRecord.getLabyrinthNumber() == playerNumber) {
            return;
        }

        ViewModel viewModel = renderViewModelMap.get(updateRecord.getLabyrinthNumber());

        if(viewModel == null) {
            return;
        }

        // A null way vector means the player dropped out: the model is marked and the state
        // becomes DISCONNECTED, which also removes the player from drawing.
        if(updateRecord.getWayVector() == null) {
            viewModel.markAsDisconnected();
            setGameStateForPlayerNumber(updateRecord.getLabyrinthNumber(), GameState.DISCONNECTED);
            return;
        }

        viewModel.followWayVector(updateRecord.getWayVector());
    }

    @Override
    public void renderView() {
        checkCountDown();

        // Nothing is drawn before the first round or when no model asked for a redraw.
        if (playerViewModel == null || caldeLixMetaData == null || !viewNeedsUpdate()) {
            return;
        }

        // Drawing waits until every player is PLAYING or DISCONNECTED. Example: with 3 players,
        // one still WAITING gives 0 + 2 < 3, so the frame is skipped.
        if(getNumberOfDisconnectedPlayers() + getNumberOfPlayingPlayers() < connection.getNumberOfPlayers()) {
            return;
        }

        renderColoredLabyrinth();

        if(getNumberOfDisconnectedPlayers() + getNumberOfPlayingPlayers() < connection.getNumberOfPlayers()) {
            return;
        }

        if (renderViewModelMap != null) {
            // The local way vector is sent only when it has changed; a write failure shows a
            // dialog and closes without telling the host.
            if (playerViewModel.hasCurrentVectorChanged()) {
                try {
                    ReadWriteHelper.writeSocketObject(connection.getPlayer().getClient(),
                            new SerializableNetworkObject(playerViewModel.getCurrentWayVector()));
                } catch (IOException e) {
                    LogHandler.notifyException(e);
                    baseJFrameWrapper.showDialog("Connection lost.");
                    close(false);
                }
            }
        }
    }

    @Override
    public void renderInitially() {
        render();
    }

    /**
     * check whether the view needs an update
     * @return true if needs update, else false
     */
    private boolean viewNeedsUpdate() {
        // One model asking for a redraw is enough; an empty map yields false.
        for (ViewModel viewModel : renderViewModelMap.values()) {
            if (viewModel.needsRenderUpdate()) {
                return true;
            }
        }

        return false;
    }

    public void renderColoredLabyrinth() {
        int width = playerViewModel.getWindowWidth();
        int height = playerViewModel.getWindowHeight();

        HashMap<Integer, Point> pointMap = new HashMap<>();

        // Only players who are not DISCONNECTED get a position, so dropped players vanish from the
        // board.
        for (Map.Entry<Integer, ViewModel> viewModel : renderViewModelMap.entrySet()) {
            int currentPlayerNumber = viewModel.getKey();
            ViewModel currentViewModel = viewModel.getValue();

            if(currentViewModel.getGameState() == GameState.DISCONNECTED) {
                continue;
            }

            pointMap.put(currentPlayerNumber, currentViewModel.getCurrentPosition());
        }


        // The component is created once and reused in later rounds.
        if (coloredLabyrinthComponent == null) {
            coloredLabyrinthComponent = new ColoredLabyrinthComponent();
            coloredLabyrinthComponent.setVisible(true);
        }

        // The component is put into the panel before its data is set and it is repainted.
        showColoredLabyrinthComponent();

        coloredLabyrinthComponent.setRenderData(caldeLixMetaData, width, height, pointMap, playerNumber, timeout,
                playerViewModel.getLeftTreasuresList(), playerViewModel.getWayToGoalIfTreasureIsActive(),
                playerViewModel.getPlayerEffectList());

        coloredLabyrinthComponent.repaint();
    }

    @Override
    public void showVictory(ArrayList<VictoryMetaData> victoryMetaDataList) {
        // Stopping the step service freezes every model while the results are shown.
        if (localRenderExecutorService != null) {
            localRenderExecutorService.stop();
        }

        HashMap<Integer, VictoryMetaData> victoryMetaDataMap = new HashMap<>();

        // The list index is taken as the player number; null entries are left out of the map
        // handed to the renderer but still get a state.
        for (int i = 0; i < victoryMetaDataList.size(); i++) {
            if(victoryMetaDataList.get(i) != null) {
                victoryMetaDataMap.put(i, victoryMetaDataList.get(i));
            }

            // With best-of-ten on, a non-null entry whose score table has at most numberOfRounds -
            // 1 rows gets VICTORY_SCREEN. Example: if numberOfRounds were 10, 4 rows gives
            // VICTORY_SCREEN and 10 rows gives END_SCREEN, which makes Enter close the view.
            if (victoryMetaDataList.get(i) != null &&
                    victoryMetaDataList.get(i).getScoreTableMetaData().length <= ViewModel.numberOfRounds - 1 &&
                    playerViewModel.isBestOfTenMode()) {
                setGameStateForPlayerNumber(i, GameState.VICTORY_SCREEN);
            } else {
                setGameStateForPlayerNumber(i, GameState.END_SCREEN);
            }
        }

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        double width = screenSize.getWidth();
        // Scales with screen width: 1920 px gives 1920/3000 + 1 = 1.64, and 3000 px gives 2.0.
        double scaleFactor = (width / 3000) + 1;

        showImageLabel();
        ImageRenderer.renderVictoryColored(imageLabel, victoryMetaDataMap,
                caldeLixMetaData.getPlayerNameList(), playerNumber, scaleFactor, isHost);

        // The next startTheGame will wait for fresh metadata before counting down again.
        needCaldeLixUpdate = true;
    }

    /**
     * @return returns the number of players with gameState disconnected
     */
    private int getNumberOfDisconnectedPlayers() {
        int numberOfDisconnectedPlayers = 0;

        // States read here are the per-model copies, which setGameStateForPlayerNumber keeps in
        // step with gameStateMap.
        for(Map.Entry<Integer, ViewModel> integerViewModelEntry : renderViewModelMap.entrySet()) {
            if(integerViewModelEntry.getValue().getGameState() == GameState.DISCONNECTED) {
                numberOfDisconnectedPlayers++;
            }
        }

        return numberOfDisconnectedPlayers;
    }


    /**
     * @return returns the number of players with gameState playing
     */
    private int getNumberOfPlayingPlayers() {
        int numberOfPlayingPlayers = 0;

        for(Map.Entry<Integer, ViewModel> integerViewModelEntry : renderViewModelMap.entrySet()) {
            if(integerViewModelEntry.getValue().getGameState() == GameState.PLAYING) {
                numberOfPlayingPlayers++;
            }
        }

        return numberOfPlayingPlayers;
    }

    @Override
    public void close(boolean communicateClose) {
        // true uses connection.disconnect(), false uses disconnectPlayer(false); either way
        // control returns to the player mode selection.
        if(communicateClose) {
            connection.disconnect();
        } else {
            connection.disconnectPlayer(false);
        }

        gameController.goBackToPlayerModeSelect();
    }

    @Override
    public void keyPressed(KeyEvent keyEvent) {
        // Escape always closes, and Enter closes on the end screen. The host is told about the
        // close unless the local state is END_SCREEN.
        if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE ||
                (keyEvent.getKeyCode() == KeyEvent.VK_ENTER && gameStateMap.get(playerNumber) == GameState.END_SCREEN)) {
            close(gameStateMap.get(playerNumber) != GameState.END_SCREEN);
        } else if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER &&
                gameStateMap.get(playerNumber) != GameState.PLAYING) {
            try {
                ReadWriteHelper.writeSocketMessage(connection.getPlayer().getClient(),
                        "Enter;");

                // The text switches only while the label still contains " Enter", as in the
                // initial "Press Enter to start the game" prompt.
                if (imageLabel != null && imageLabel.getText() != null && imageLabel.getText().contains(" Enter")) {
                    showText("Waiting for other players...");
                }
            } catch (IOException e) {
                close(false);
                LogHandler.notifyException(e);
            }


        } else if (isEssentialNavigationKey(keyEvent.getKeyCode()) && gameStateMap.containsKey(playerNumber) &&
                gameStateMap.get(playerNumber) == GameState.PLAYING && !connection.getPlayer().isDisconnected()) {
            if (renderViewModelMap != null) {
                updateLocalLabyrinthByPressedKeyCode(keyEvent.getKeyCode(), true);
            }
        }
    }

    /**
     * Processes the passed keyCode for the view model of the local player
     *
     * @param keyCode    The keyCode of the passed key-event from java.awt.event.KeyEvent
     * @param pushAction Whether the key was pressed or unpressed
     */
    private void updateLocalLabyrinthByPressedKeyCode(int keyCode, boolean pushAction) {
        // Configured primary keys are checked first; anything else falls through to the alternate
        // and fixed keys.
        if (keyCode == keyConfig.getRight()) {
            playerViewModel.updateDirectionInput(Direction.RIGHT, pushAction);
        } else if (keyCode == keyConfig.getLeft()) {
            playerViewModel.updateDirectionInput(Direction.LEFT, pushAction);
        } else if (keyCode == keyConfig.getDown()) {
            playerViewModel.updateDirectionInput(Direction.DOWN, pushAction);
        } else if (keyCode == keyConfig.getUp()) {
            playerViewModel.updateDirectionInput(Direction.UP, pushAction);
        } else {
            checkAlternateKeys(keyCode, pushAction);
        }
    }

    /**
     * Processes the alternate and diagonal keys for the view model of the local player
     *
     * @param keyCode    The keyCode of the passed key-event from java.awt.event.KeyEvent
     * @param pushAction Whether the key was pressed or unpressed
     */
    private void checkAlternateKeys(int keyCode, boolean pushAction) {
        // Diagonal keys send two direction inputs with the same push flag, so releasing a diagonal
        // key clears both directions.
        if (keyCode == keyConfig.getAlternateRight()) {
            playerViewModel.updateDirectionInput(Direction.RIGHT, pushAction);
        } else if (keyCode == keyConfig.getAlternateLeft()) {
            playerViewModel.updateDirectionInput(Direction.LEFT, pushAction);
        } else if (keyCode == keyConfig.getAlternateDown()) {
            playerViewModel.updateDirectionInput(Direction.DOWN, pushAction);
        } else if (keyCode == keyConfig.getAlternateUp()) {
            playerViewModel.updateDirectionInput(Direction.UP, pushAction);
        } else if (keyCode == keyConfig.getUpLeft()) {
            playerViewModel.updateDirectionInput(Direction.LEFT, pushAction);
            playerViewModel.updateDirectionInput(Direction.UP, pushAction);
        } else if (keyCode == keyConfig.getUpRight()) {
            playerViewModel.updateDirectionInput(Direction.RIGHT, pushAction);
            playerViewModel.updateDirectionInput(Direction.UP, pushAction);
        } else if (keyCode == keyConfig.getDownLeft() ||
                (keyConfig.getDownLeft() == KeyEvent.VK_Y && keyCode == KeyEvent.VK_Z)) {
            playerViewModel.updateDirectionInput(Direction.LEFT, pushAction);
            playerViewModel.updateDirectionInput(Direction.DOWN, pushAction);
        } else if (keyCode == keyConfig.getDownRight()) {
            playerViewModel.updateDirectionInput(Direction.RIGHT, pushAction);
            playerViewModel.updateDirectionInput(Direction.DOWN, pushAction);
        } else if (keyCode == KeyEvent.VK_D) {
            playerViewModel.updateDirectionInput(Direction.RIGHT, pushAction);
        } else if (keyCode == KeyEvent.VK_A) {
            playerViewModel.updateDirectionInput(Direction.LEFT, pushAction);
        } else if (keyCode == KeyEvent.VK_S || keyCode == KeyEvent.VK_X) {
            playerViewModel.updateDirectionInput(Direction.DOWN, pushAction);
        } else if (keyCode == KeyEvent.VK_W) {
            playerViewModel.updateDirectionInput(Direction.UP, pushAction);
        } else if (keyCode == KeyEvent.VK_Q) {
            playerViewModel.updateDirectionInput(Direction.LEFT, pushAction);
            playerViewModel.updateDirectionInput(Direction.UP, pushAction);
        } else if (keyCode == KeyEvent.VK_E) {
            playerViewModel.updateDirectionInput(Direction.RIGHT, pushAction);
            playerViewModel.updateDirectionInput(Direction.UP, pushAction);
        } else if (keyCode == KeyEvent.VK_Y || keyCode == KeyEvent.VK_Z) {
            playerViewModel.updateDirectionInput(Direction.LEFT, pushAction);
            playerViewModel.updateDirectionInput(Direction.DOWN, pushAction);
        } else if (keyCode == KeyEvent.VK_C) {
            playerViewModel.updateDirectionInput(Direction.RIGHT, pushAction);
            playerViewModel.updateDirectionInput(Direction.DOWN, pushAction);
        }
    }

    @Override
    public void keyReleased(KeyEvent keyEvent) {
        if (isEssentialNavigationKey(keyEvent.getKeyCode())) {
            // Mirrors the keyPressed movement path with pushAction false, under the same PLAYING
            // and not-disconnected guards.
            if (isEssentialNavigationKey(keyEvent.getKeyCode()) && gameStateMap.containsKey(playerNumber) &&
                    gameStateMap.get(playerNumber) == GameState.PLAYING && !connection.getPlayer().isDisconnected()) {
                if (renderViewModelMap != null) {
                    updateLocalLabyrinthByPressedKeyCode(keyEvent.getKeyCode(), false);
                }
            }
        }
    }

    @Override
    public void keyTyped(KeyEvent keyEvent) {

    }

    @Override
    public void setTimeout(long timeout) {
        // Stored and passed to the labyrinth component on every draw.
        this.timeout = timeout;
    }

    @Override
    public int getPlayerNumber() {
        return playerNumber;
    }

    /**
     * Checks whether the passed key is one of the essential navigation keys
     *
     * @param keyCode The keyCode of the passed key-event from java.awt.event.KeyEvent
     * @return Returns whether the passed key is one of the essential navigation keys
     */
    private boolean isEssentialNavigationKey(int keyCode) {
        // NUMPAD5 and NUMPAD0 are not in the set, so they never produce movement.
        return keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_RIGHT ||
                keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_NUMPAD1 || keyCode == KeyEvent.VK_NUMPAD2 ||
                keyCode == KeyEvent.VK_NUMPAD3 || keyCode == KeyEvent.VK_NUMPAD4 || keyCode == KeyEvent.VK_NUMPAD6 ||
                keyCode == KeyEvent.VK_NUMPAD7 || keyCode == KeyEvent.VK_NUMPAD8 || keyCode == KeyEvent.VK_NUMPAD9 ||
                keyCode == KeyEvent.VK_Q || keyCode == KeyEvent.VK_W || keyCode == KeyEvent.VK_E ||
                keyCode == KeyEvent.VK_A || keyCode == KeyEvent.VK_S || keyCode == KeyEvent.VK_D ||
                keyCode == KeyEvent.VK_Y || keyCode == KeyEvent.VK_X || keyCode == KeyEvent.VK_C || keyCode == KeyEvent.VK_Z;
    }

    public void makeHost() {
        // Only takes effect the next time showVictory renders results.
        isHost = true;
    }

    /**
     * display text on the big display
     * @param text display string
     */
    private void showText(String text) {
        // Swaps the label in first, then clears any icon so only the text shows.
        showImageLabel();

        imageLabel.setText(text);

        imageLabel.setIcon(null);
    }

    /**
     * show the regular imagelabel
     */
    private void showImageLabel() {
        // Does nothing when the label is already shown; revalidate makes the panel lay out the new
        // child.
        if (currentShownComponent == coloredLabyrinthComponent) {
            panel.remove(coloredLabyrinthComponent);
            panel.add(imageLabel);

            currentShownComponent = imageLabel;

            panel.revalidate();
        }
    }

    /**
     * show the colored labyrinth on the main view
     */
    private void showColoredLabyrinthComponent() {
        // Does nothing when the labyrinth is already shown; revalidate makes the panel lay out the
        // swapped child.
        if (currentShownComponent == imageLabel) {
            panel.remove(imageLabel);
            panel.add(coloredLabyrinthComponent);

            currentShownComponent = coloredLabyrinthComponent;

            panel.revalidate();
        }
    }
}
