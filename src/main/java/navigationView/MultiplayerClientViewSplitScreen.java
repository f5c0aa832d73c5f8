/*
 * Shows a split-screen game client with one label pane per player, placed two side by side or in a
 * two-by-two grid, each filled with a rendered image of that player's labyrinth around its current
 * position. Each player number keys a label, a GameState and a ViewModel. initializeRound waits
 * until setCaldeLixMetaData has supplied the round data, then builds the view models and starts a
 * periodic step service over them. Remote moves arrive through updateView and local key presses
 * steer the own view model. renderView redraws the PLAYING panes and sends the local way vector
 * when it changed, and showVictory switches panes to a result display and stops the step service
 * once every player has won or disconnected.
 */
package navigationView;

import game.utils.LogHandler;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;

import caldeLix.Point;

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

import rendering.ImageRenderer;
import rendering.thread.MultiplayerClientStepThread;
import rendering.thread.PeriodicExecutionService;

public class MultiplayerClientViewSplitScreen implements RenderableFrame, KeyListener, MultiplayerClientView {

	/**
	 * Per-player image buffers indexed by player number, created on the first getRawImage call
	 * with the pane size at that moment.
	 */
	private ArrayList<BufferedImage> bufferedImageList;
	/**
	 * One label per player, where the index equals the player number; render fills it, so render
	 * must run before renderView or showVictory index into it.
	 */
	private ArrayList<JLabel> viewList = new ArrayList<JLabel>();

	private GameController gameController;
	private BaseJFrameWrapper baseJFrameWrapper;
	private ClientConnection connection;
	/**
	 * Written by setCaldeLixMetaData and polled by the wait loop in initializeRound, hence
	 * volatile; showVictory sets it back to null after the round, which makes renderView return
	 * early.
	 */
	private volatile CaldeLixMetaData caldeLixMetaData;

	private long timeout = 0;
	/**
	 * May already hold DISCONNECTED for a player before initializeRound runs, which keeps that
	 * state instead of resetting it to WAITING.
	 */
	private HashMap<Integer, GameState> gameStateMap = new HashMap<Integer, GameState>();

	/**
	 * Null until the first initializeRound, so updateView and setGameStateForPlayerNumber check
	 * for null before using it.
	 */
	private HashMap<Integer, ViewModel> renderViewModelMap;
	/**
	 * The local player's model, picked from the map by getPlayerNumber; only this model receives
	 * key input.
	 */
	private ViewModel playerViewModel;

	private KeyConfig keyConfig;

	/**
	 * Stopped and replaced on every initializeRound and stopped when all players are finished.
	 */
	private PeriodicExecutionService localRenderExecutorService;

	public MultiplayerClientViewSplitScreen(GameController gameController, ClientConnection connection) {
		this.gameController = gameController;
		this.baseJFrameWrapper = this.gameController.getBaseJFrameWrapper();
		this.connection = connection;
		keyConfig = new KeyConfig();
	}

	@Override
	public void render() {
		JSplitPane splitPane = JElementFactory.createJSplitPane(JSplitPane.HORIZONTAL_SPLIT);

		// The else branch reads index 2, so any player count other than two must be at least
		// three; with exactly three players the lower right cell stays empty.
		int numberOfPlayers = this.connection.getNumberOfPlayers();
		for (int i = 0; i < numberOfPlayers; i++) {
			JLabel view = new JLabel();
			view.setHorizontalAlignment(SwingConstants.CENTER);
			view.setVerticalAlignment(SwingConstants.CENTER);
			viewList.add(view);
		}
		if (numberOfPlayers == 2) {
			JLabel leftView = viewList.get(0);
			JLabel rightView = viewList.get(1);

			// set layout (side by side)
			splitPane.setLeftComponent(leftView);
			splitPane.setRightComponent(rightView);
		} else {
			// The left column holds players 0 and 2 and the right column players 1 and 3, so
			// numbering runs across the rows.
			JSplitPane splitPaneLeft = JElementFactory.createJSplitPane(JSplitPane.VERTICAL_SPLIT);
			JSplitPane splitPaneRight = JElementFactory.createJSplitPane(JSplitPane.VERTICAL_SPLIT);
			splitPane.setLeftComponent(splitPaneLeft);
			splitPane.setRightComponent(splitPaneRight);

			JLabel firstView = viewList.get(0);
			JLabel secondView = viewList.get(1);
			JLabel thirdView = viewList.get(2);

			// set layout (side by side and above)
			splitPaneLeft.setTopComponent(firstView);
			splitPaneLeft.setBottomComponent(thirdView);

			splitPaneRight.setTopComponent(secondView);

			if (numberOfPlayers == 4) {
				JLabel fourthView = viewList.get(3);
				splitPaneRight.setBottomComponent(fourthView);
			}

		}

		this.baseJFrameWrapper.updateJFrameForGame(splitPane, this);
	}

	@Override
	public void setCaldeLixMetaData(CaldeLixMetaData caldeLixMetaData) {
		this.caldeLixMetaData = caldeLixMetaData;
	}

	/**
	 * Blocks the calling thread, polling every 20 ms, until round metadata has arrived; an
	 * interrupt is only logged and the loop keeps waiting.
	 */
	private void initializeRound() {
		while (this.caldeLixMetaData == null) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				LogHandler.notifyException(e);
			}
		}

		renderViewModelMap = new HashMap<Integer, ViewModel>();
		for (int i = 0; i < this.caldeLixMetaData.getPlayerNameList().size(); i++) {
			Player player = new Player();
			player.setName(this.caldeLixMetaData.getPlayerNameList().get(i));
			player.setPlayerNumber(i);
			// Every model gets the same labyrinth, navigation mode and window size; only the flag
			// i != getPlayerNumber() differs, being false for the local player alone.
			renderViewModelMap.put(i,
					new ViewModel(this.caldeLixMetaData.getCaldeLix(),
							this.caldeLixMetaData.getNavigationMode(),
							this.caldeLixMetaData.getWindowWidth(),
							this.caldeLixMetaData.getWindowHeight(),
							false, i != getPlayerNumber(),
							this.caldeLixMetaData.isBestOfTenMode(),
							player
					));

			//virtueller Spieler wird als disconnected dargestellt
			if (this.gameStateMap.get(i) == GameState.DISCONNECTED) {
				player.setDisconnected(true);
			} else { // am Anfang wartet man halt
				this.gameStateMap.put(i, GameState.WAITING);
			}
			renderViewModelMap.get(i).setGameState(this.gameStateMap.get(i));
		}

		playerViewModel = renderViewModelMap.get(this.getPlayerNumber());
		// Stopping the previous round's service first leaves only the new service stepping the
		// freshly built models.
		if (localRenderExecutorService != null)
			localRenderExecutorService.stop();
		localRenderExecutorService = new PeriodicExecutionService(new MultiplayerClientStepThread(renderViewModelMap));
		localRenderExecutorService.start(ViewModel.getMillisecondsForStep(), 100);
	}

	@Override
	public void startTheGame() {
		this.initializeRound();

		// Switches every player but a disconnected one to PLAYING once the round is set up.
		for (int i = 0; i < this.connection.getNumberOfPlayers(); i++)
			if (this.gameStateMap.get(i) != GameState.DISCONNECTED)
				setGameStateForPlayerNumber(i, GameState.PLAYING);

		// Requests a render update on the local model so the first frame of the round gets drawn.
		playerViewModel.triggerRenderUpdate();
	}

	/**
	 * Always records the state in gameStateMap but copies it into the view model only once
	 * initializeRound has built the map; states set earlier are applied when the round is
	 * initialized.
	 */
	public void setGameStateForPlayerNumber(int playerNumber, GameState gameState) {
		this.gameStateMap.put(playerNumber, gameState);
		if (renderViewModelMap != null && renderViewModelMap.containsKey(playerNumber)) {
			renderViewModelMap.get(playerNumber).setGameState(gameState);
		}
	}

	/**
	 * The record's labyrinth number selects the model; records for the local player, before the
	 * first round or for an unknown number are dropped, and a null way vector marks that player as
	 * disconnected.
	 */
	@Override
	public void updateView(UpdateRecord updateRecord) {
		// player cannot process his own updates
		if (updateRecord.getLabyrinthNumber() == this.getPlayerNumber())
			return;

		if (renderViewModelMap == null)
			return;
		ViewModel viewModel = renderViewModelMap.get(updateRecord.getLabyrinthNumber());
		if (viewModel == null)
			return;

		// disconnected Player
		if (updateRecord.getWayVector() == null) {
			viewModel.markAsDisconnected();
			setGameStateForPlayerNumber(updateRecord.getLabyrinthNumber(), GameState.DISCONNECTED);
			return;
		}

		viewModel.followWayVector(updateRecord.getWayVector());
	}

	@Override
	public void renderView() {
		// Nothing happens before a round has started or after it was cleared by showVictory.
		if (playerViewModel == null || caldeLixMetaData == null)
			return;

		// A single model with a pending update causes every PLAYING pane to be redrawn, not just
		// that one.
		if (!viewNeedsUpdate())
			return;

		for (Map.Entry<Integer, ViewModel> integerViewModelEntry : this.renderViewModelMap.entrySet()) {

			int currentPlayerNumber = integerViewModelEntry.getKey();
			ViewModel currentViewModel = integerViewModelEntry.getValue();
			// Panes in WAITING, DISCONNECTED or VICTORY_SCREEN keep their current content.
			if (this.gameStateMap.get(currentPlayerNumber) != GameState.PLAYING) {
				continue;
			}

			JLabel view = viewList.get(currentPlayerNumber);
			view.setText(null);
			Point currentPoint = currentViewModel.getCurrentPosition();
			// Renders the area around the model's current point as a boolean matrix, then converts
			// it into int pixels for the buffer's raster.
			int[] image = ImageRenderer.matrixToImage(getRawImage(currentPoint.getxPosition(), currentPoint.getyPosition(), currentPlayerNumber));
			// this checks if the current map got dismissed while evaluating the image
			if (this.gameStateMap.get(currentPlayerNumber) != GameState.PLAYING) {
				continue;
			}
			BufferedImage bufferedImage = bufferedImageList.get(currentPlayerNumber);
			// The pixel array must cover the buffer's full width times height, so the matrix comes
			// from getRawImage, which uses the same pane size that sized the buffers.
			bufferedImage.getRaster().setDataElements(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight(), image);
			view.setIcon(new ImageIcon(bufferedImage));
			view.setText(null);
		}

		// local player vector input transfer
		if (playerViewModel != null) {
			if (playerViewModel.hasCurrentVectorChanged()) {
				try {
					ReadWriteHelper.writeSocketObject(connection.getPlayer().getClient(), new SerializableNetworkObject(playerViewModel.getCurrentWayVector()));
				} catch (IOException e) {
					LogHandler.notifyException(e);
					baseJFrameWrapper.showDialog("Connection lost.");
					this.close(false);
				}
			}
		}
	}

	/**
	 * Returns true as soon as any model needs a render update, and false for an empty map.
	 */
	private boolean viewNeedsUpdate() {
		for (ViewModel viewModel : renderViewModelMap.values()) {
			if (viewModel.needsRenderUpdate())
				return true;
		}
		return false;
	}

	/**
	 * Each pane gets half the frame width and, with more than two players, half its height; a
	 * windowed 1300x800 frame gives (1300-22)/2 = 639 by 800-40 = 760 for two players, or 639 by
	 * 380 for three or four.
	 */
	public boolean[][] getRawImage(int posX, int posY, int labyrinthNumber) {
		int width = getBufferedImageWidth() / 2;
		int height = getBufferedImageHeight();
		// if there are more than two players
		if (this.connection.getNumberOfPlayers() > 2) {
			// split screen also in two pieces vertically
			height /= 2;
		}

		// initialize all images
		if (this.bufferedImageList == null) {
			// One buffer per label is created once; later calls keep these buffers.
			this.bufferedImageList = new ArrayList<>();
			for (int i = 0; i < this.viewList.size(); i++) {
				this.bufferedImageList.add(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
			}
		}
		return ImageRenderer.getRawImage(this.caldeLixMetaData, width,
				height, posX, posY, labyrinthNumber, this.timeout);
	}

	/**
	 * Entries are indexed by player number and null entries leave that pane unchanged; each other
	 * entry moves the player to VICTORY_SCREEN, so renderView stops drawing over the result shown
	 * in its label.
	 */
	@Override
	public void showVictory(ArrayList<VictoryMetaData> victoryMetaDataList) {

		for (int i = 0; i < victoryMetaDataList.size(); i++) {
			if (victoryMetaDataList.get(i) == null)
				continue;

			setGameStateForPlayerNumber(i, GameState.VICTORY_SCREEN);

			// get reference to current JLabel
			JLabel view = viewList.get(i);

			// get screen width for scaling fonts and graphics
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			double width = screenSize.getWidth();
			// The factor grows by 1 per 3000 pixels of screen width; a 1920-pixel screen gives
			// 1920/3000 + 1 = 1.64.
			double scaleFactor = ((width / 3000) + 1);

			view.setHorizontalTextPosition(SwingConstants.CENTER);
			view.setHorizontalAlignment(SwingConstants.CENTER);
			view.setVerticalAlignment(SwingConstants.CENTER);
			ImageRenderer.renderVictory(view, victoryMetaDataList.get(i), scaleFactor);
		}

		// Clearing the metadata makes renderView return early and makes the next initializeRound
		// wait for fresh round data.
		if (allPlayersHaveWon()) {
			if (localRenderExecutorService != null)
				localRenderExecutorService.stop();
			this.caldeLixMetaData = null;
		}
	}

	/**
	 * Counts a disconnected player as finished too, and compares the count with the connection's
	 * player count using >=.
	 */
	private boolean allPlayersHaveWon() {
		int numberOfWonPlayers = 0;
		for (ViewModel viewModel : this.renderViewModelMap.values()) {
			if (viewModel.getGameState() == GameState.VICTORY_SCREEN || viewModel.getGameState() == GameState.DISCONNECTED)
				numberOfWonPlayers++;
		}

		return numberOfWonPlayers >= this.connection.getNumberOfPlayers();
	}

	/**
	 * True disconnects the whole connection, false only calls disconnectPlayer(false); both then
	 * return to the player mode selection.
	 */
	@Override
	public void close(boolean communicateClose) {
		if (communicateClose) {
			this.connection.disconnect();
		} else {
			this.connection.disconnectPlayer(false);
		}
		gameController.goBackToPlayerModeSelect();
	}

	@Override
	public void keyPressed(KeyEvent keyEvent) {
		// Escape closes with notification in any game state.
		if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
			close(true);
			return;
		}

		// Enter tells the host that this player is ready to start, as in the colored view.
		if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER && this.gameStateMap.get(getPlayerNumber()) != GameState.PLAYING) {
			try {
				ReadWriteHelper.writeSocketMessage(connection.getPlayer().getClient(), "Enter;");
			} catch (IOException e) {
				close(false);
				LogHandler.notifyException(e);
			}
			return;
		}

		// Keys outside the fixed list are ignored here even if KeyConfig binds a direction to
		// them.
		if (!isEssentialNavigationKey(keyEvent.getKeyCode()))
			return;

		if (connection.getPlayer().isDisconnected())
			return;

		if (playerViewModel != null) {
			updateLocalLabyrinthByPressedKeyCode(keyEvent.getKeyCode(), true);
		}
	}

	/**
	 * Mirrors keyPressed with pushAction false, so a held direction is released; Escape and Enter
	 * have no release handling.
	 */
	@Override
	public void keyReleased(KeyEvent keyEvent) {
		if (!isEssentialNavigationKey(keyEvent.getKeyCode()))
			return;

		if (connection.getPlayer().isDisconnected())
			return;

		if (playerViewModel != null) {
			updateLocalLabyrinthByPressedKeyCode(keyEvent.getKeyCode(), false);
		}
	}

	@Override
	public void keyTyped(KeyEvent keyEvent) {
	}

	@Override
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	@Override
	public int getPlayerNumber() {
		return connection.getPlayer().getPlayerNumber();
	}

	/**
	 * Accepts the arrow keys, numpad 1 to 4 and 6 to 9, and the letters Q, W, E, A, S, D, Y, X, C
	 * and Z; numpad 5 is absent.
	 */
	private boolean isEssentialNavigationKey(int key) {
		return key == KeyEvent.VK_UP || key == KeyEvent.VK_DOWN || key == KeyEvent.VK_RIGHT || key == KeyEvent.VK_LEFT
				|| key == KeyEvent.VK_NUMPAD1 || key == KeyEvent.VK_NUMPAD2 || key == KeyEvent.VK_NUMPAD3
				|| key == KeyEvent.VK_NUMPAD4
				|| key == KeyEvent.VK_NUMPAD6 || key == KeyEvent.VK_NUMPAD7 || key == KeyEvent.VK_NUMPAD8
				|| key == KeyEvent.VK_NUMPAD9
				|| key == KeyEvent.VK_Q || key == KeyEvent.VK_W || key == KeyEvent.VK_E || key == KeyEvent.VK_A
				|| key == KeyEvent.VK_S || key == KeyEvent.VK_D
				|| key == KeyEvent.VK_Y || key == KeyEvent.VK_X || key == KeyEvent.VK_C || key == KeyEvent.VK_Z;
	}

	/**
	 * Configured primary keys are checked first and everything else falls through to
	 * checkAlternateKeys; pushAction is true on press and false on release.
	 */
	private void updateLocalLabyrinthByPressedKeyCode(int keyCode, boolean pushAction) {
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
	 * Diagonals call updateDirectionInput twice, once per axis. When no configured key matches, a
	 * fixed letter layout applies: W, A, S, D for straight moves, X also for down, Q and E for the
	 * upward diagonals, and Y or Z and C for the downward ones.
	 */
	private void checkAlternateKeys(int keyCode, boolean pushAction) {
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
		} else if (keyCode == keyConfig.getDownLeft() || (keyConfig.getDownLeft() == KeyEvent.VK_Y && keyCode == KeyEvent.VK_Z)) {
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

	/**
	 * Windowed mode takes 22 pixels off the frame width; full screen uses the width unchanged.
	 */
	private int getBufferedImageWidth() {
		Dimension dimension = baseJFrameWrapper.getSize();
		if (gameController.getGameSettings().isUseFullScreen()) {
			return (int) dimension.getWidth();
		} else {
			return (int) dimension.getWidth() - 22;
		}
	}

	/**
	 * Windowed mode takes 40 pixels off the frame height; full screen uses the height unchanged.
	 */
	private int getBufferedImageHeight() {
		Dimension dimension = baseJFrameWrapper.getSize();
		if (gameController.getGameSettings().isUseFullScreen()) {
			return (int) dimension.getHeight();
		} else {
			return (int) dimension.getHeight() - 40;
		}
	}

	@Override
	public void renderInitially() {
		render();
	}

	@Override
	public void showMessageDialog(String message) {
		this.baseJFrameWrapper.showDialog(message);
	}

	/**
	 * Treasure pickup events are accepted and ignored in the split-screen view.
	 */
	@Override
	public void applyPickupTreasureEvent(PickupTreasureEvent pickupTreasureEvent) {
	}
}
