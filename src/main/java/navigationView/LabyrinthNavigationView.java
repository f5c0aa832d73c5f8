/*
 * Swing panel for one player's labyrinth that holds one child at a time (a text and image label, a
 * simple labyrinth component or a colored one) and swaps between them as the game state changes.
 * While PLAYING, key codes are matched through KeyConfig and turned into ViewModel direction
 * updates. The start key runs pressedEnterForGameStart, which leads to startGame and the
 * countdown. The lockMoving timestamp is shared by the countdown and the key handlers, and
 * showCountDown or checkCountDown must be polled for the game to actually start. In network mode,
 * Enter presses are collected per player, and a start can be held back until
 * setReadyToStart(true).
 */
package navigationView;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import caldeLix.Point;
import caldeLix.Treasure;
import caldeLix.Way;

import network.CaldeLixMetaData;
import network.VictoryMetaData;

import rendering.ColoredLabyrinthComponent;
import rendering.ImageRenderer;
import rendering.SimpleLabyrinthComponent;

public class LabyrinthNavigationView extends JPanel {
	private static final long serialVersionUID = -2143685347023784912L;
	private JLabel imageLabel;
	private ColoredLabyrinthComponent coloredLabyrinthComponent;
	private SimpleLabyrinthComponent simpleLabyrinthComponent;
	private BufferedImage bufferedImage;
	private ViewModel viewModel;
	private KeyConfig keyConfig;
	private Closable closable;
	/**
	 * Multiplier for fonts and victory rendering; 1.5 turns the 15pt label font into 22.5pt.
	 */
	private double scaleFactor;
	/**
	 * 0 when idle, -1 when a countdown is requested but not yet stamped, otherwise the countdown
	 * start in ms; any nonzero value blocks key presses and Enter registrations.
	 */
	private long lockMoving = 0;
	/**
	 * When false, a network start is held back in allPlayersReady until setReadyToStart(true)
	 * runs.
	 */
	private boolean readyToStartMultiplayer = true;
	private boolean allPlayersReady = false;
	/**
	 * Player numbers that pressed Enter; because it is a set, repeated presses by one player count
	 * once.
	 */
	private HashSet<Integer> playerReadySet = new HashSet<>();
	/**
	 * Time of the first Enter since the last clear, in ms, with 0 meaning none; checkStartPushed
	 * forces the start 10 s after it.
	 */
	private long startPushed = 0;
	/**
	 * The child currently added to the panel; the show methods compare against it by reference.
	 */
	private JComponent currentShownComponent;

	public LabyrinthNavigationView(ViewModel viewModel, boolean show) {
		this.viewModel = viewModel;
		keyConfig = new KeyConfig();
		keyConfig.enableWasdCommands();
		this.scaleFactor = viewModel.getScaleFactor();
		// Without show, initComponent never runs, so imageLabel stays null.
		if (show) {
			initComponent();
		}
	}

	public LabyrinthNavigationView(ViewModel viewModel, KeyConfig keyConfig, double scaleFactor) {
		this.viewModel = viewModel;
		this.keyConfig = keyConfig;
		this.scaleFactor = scaleFactor;
		// WASD is enabled unless the game is split screen without network.
		if (!viewModel.getViewModelProperties().isSplitScreen() || viewModel.getViewModelProperties().isNetwork()) {
			keyConfig.enableWasdCommands();
		}
		initComponent();
	}

	private void initComponent() {
		imageLabel = new JLabel();
		add(imageLabel);
		setLayout(new GridLayout(1, 0));
		imageLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		imageLabel.setVerticalTextPosition(SwingConstants.CENTER);
		imageLabel.setFont(imageLabel.getFont().deriveFont(15f * (float) scaleFactor));
		imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		imageLabel.setVerticalAlignment(SwingConstants.CENTER);
		imageLabel.setForeground(Color.white);
		imageLabel.setBackground(Color.DARK_GRAY);
		if (viewModel.isBestOfTenMode()) {
			imageLabel.setText("Play 10 labyrinths to win the game. Start with Enter!");
		} else {
			imageLabel.setText("Start with Enter!");
		}
		setBackground(Color.DARK_GRAY);
		// Starting child for the swap logic in the show methods.
		currentShownComponent = imageLabel;
	}

	public void showLabyrinth(int[] image) {
		if (viewModel.getGameState() == GameState.PLAYING) {
			// Copies one int per pixel into the buffer made by shareSize. The array must hold at
			// least width × height values, and shareSize must have run with the same size, or
			// bufferedImage is null.
			bufferedImage.getRaster().setDataElements(0, 0, viewModel.getWindowWidth(), viewModel.getWindowHeight(),
					image);
			imageLabel.setText(null);
			imageLabel.setIcon(new ImageIcon(bufferedImage));
		}
	}

	public void showLabyrinth() {
		// Created on the first call and reused afterwards.
		if (simpleLabyrinthComponent == null) {
			simpleLabyrinthComponent = new SimpleLabyrinthComponent();
			simpleLabyrinthComponent.setVisible(true);
		}
		if (viewModel.getGameState() == GameState.PLAYING) {
			showSimpleLabyrinthComponent();
			Point currentPosition = viewModel.getCurrentPosition();
			// Uses the panel's own size, not the ViewModel window size.
			simpleLabyrinthComponent.setRenderData(viewModel.buildLabyrinthMetaData(), getWidth(), getHeight(),
					currentPosition.getxPosition(), currentPosition.getyPosition(), viewModel.getTimeout());
		}
	}

	public boolean showCountDown() {
		if (viewModel.getGameState() == GameState.WAITING) {
			// The first poll after startGame stamps the clock and shows the first number.
			if (lockMoving == -1) {
				lockMoving = new Date().getTime();
				showText("Game starts in 3");
				return true;
			}
			if (lockMoving != 0) {
				long diff = new Date().getTime() - lockMoving;
				// Timeline from the stamp: 0–899 ms keeps "3", 900–1899 ms shows "3, 2" and
				// 1900–2899 ms shows "3, 2, 1"; from 2900 ms on, control falls through, resets
				// lockMoving and starts the game.
				if (diff < 900) {
					return true;
				} else if (diff < 1900) {
					showText("Game starts in 3, 2");
					return true;
				} else if (diff < 2900) {
					showText("Game starts in 3, 2, 1");
					return true;
				}
			}
			// Also reached when lockMoving is already 0, so WAITING with no countdown starts at
			// once if readyToStartMultiplayer allows it.
			lockMoving = 0;
			if (readyToStartMultiplayer) {
				viewModel.startGame();
			}
		}
		return false;
	}

	/**
	 * Starts the next round on the victory screen once 10 seconds have passed
	 * since the first player pressed start.
	 */
	public void checkStartPushed() {
		if (viewModel.getGameState() == GameState.VICTORY_SCREEN) {
			// For example, a first press at time t triggers the start at the first poll after t +
			// 10000 ms.
			if (startPushed != 0 && new Date().getTime() > startPushed + 10000) {
				pressedEnterForGameStart();
			}
		}
	}

	/**
	 * Runs the start countdown without showing any text.
	 */
	public void checkCountDown() {
		if (viewModel.getGameState() == GameState.WAITING) {
			if (lockMoving == -1) {
				lockMoving = new Date().getTime();
				return;
			}
			if (lockMoving != 0) {
				long diff = new Date().getTime() - lockMoving;
				// Same 2900 ms window as showCountDown, so either poller starts the game at the
				// same moment.
				if (diff < 2900) {
					return;
				}
			}
			lockMoving = 0;
			if (readyToStartMultiplayer) {
				viewModel.startGame();
			}
		}
	}

	public void showColoredLabyrinth(CaldeLixMetaData caldeLixMetaData, int width, int height,
			HashMap<Integer, Point> pointMap, int currentPlayerNumber, long timeout,
			ArrayList<Treasure> treasureList, ArrayList<Way> wayToGoal,
			ArrayList<PlayerEffect> activePlayerEffectList) {
		if (coloredLabyrinthComponent == null) {
			coloredLabyrinthComponent = new ColoredLabyrinthComponent();
			coloredLabyrinthComponent.setVisible(true);
		}
		if (viewModel.getGameState() == GameState.PLAYING) {
			showColoredLabyrinthComponent();
		}
		// Render data goes to whichever labyrinth component is shown, never while the text label
		// is up.
		if (currentShownComponent != imageLabel) {
			coloredLabyrinthComponent.setRenderData(caldeLixMetaData, pointMap, currentPlayerNumber, timeout,
					treasureList, wayToGoal, activePlayerEffectList);
		}
	}

	public void close() {
		// setClosable must have run first.
		closable.close();
	}

	public void setClosable(Closable closable) {
		this.closable = closable;
	}

	public ViewModel getViewModel() {
		return viewModel;
	}

	public void keyPressed(KeyEvent e) {
		keyPressedKeyCode(e.getKeyCode());
	}

	public void keyPressedKeyCode(int keyCode) {
		// During a countdown every key, including close, is ignored.
		if (lockMoving != 0) {
			return;
		}
		// Close is checked before the game state, so it works on any screen.
		if (keyCode == keyConfig.getClose()) {
			closable.close();
		} else if (viewModel.getGameState() == GameState.PLAYING) {
			if (keyCode == keyConfig.getRight()) {
				viewModel.updateDirectionInput(Direction.RIGHT, true);
			} else if (keyCode == keyConfig.getLeft()) {
				viewModel.updateDirectionInput(Direction.LEFT, true);
			} else if (keyCode == keyConfig.getDown()) {
				viewModel.updateDirectionInput(Direction.DOWN, true);
			} else if (keyCode == keyConfig.getUp()) {
				viewModel.updateDirectionInput(Direction.UP, true);
			} else {
				checkAlternateKeys(keyCode, true);
			}
		} else if (keyCode == keyConfig.getStart()) {
			// On the end screen this closes, and control still continues into the start handling
			// below.
			if (viewModel.getGameState() == GameState.END_SCREEN && viewModel.areListenersReady()) {
				if (closable != null) {
					closable.close();
				}
			}
			if (viewModel.getViewModelProperties().isNetwork()) {
				// The local press counts as player 0, and the size of the name list is the number
				// of players to wait for.
				playerPressedEnter(0, viewModel.getPlayerNameList().size());
				showText("Waiting for other players...");
			} else {
				pressedEnterForGameStart();
			}
		}
	}

	private void pressedEnterForGameStart() {
		if (viewModel.getGameState() == GameState.END_SCREEN && viewModel.areListenersReady()) {
			if (closable != null) {
				closable.close();
			}
			return;
		}
		if (viewModel.isResetable()) {
			// When the field is reset after victory, showVictory has already reset it, so the
			// reset here is skipped unless no field exists yet.
			if (viewModel.getField() == null || !viewModel.getViewModelProperties().shouldResetFieldAfterVictory()) {
				viewModel.reset();
			}
			// Local and split-screen games start directly, with no countdown.
			if (!viewModel.getViewModelProperties().isNetwork() || viewModel.getViewModelProperties().isSplitScreen()) {
				viewModel.startGame();
				// the next victory screen waits for the players' start again
				playerReadySet = new HashSet<>();
				startPushed = 0;
			} else if (!readyToStartMultiplayer) {
				allPlayersReady = true;
			} else {
				startGame();
			}
		}
	}

	private void startGame() {
		allPlayersReady = false;
		// -1 arms the countdown; the next showCountDown or checkCountDown poll replaces it with
		// the current time.
		lockMoving = -1;
		viewModel.startGameCountdown();
		playerReadySet = new HashSet<>();
		startPushed = 0;
	}

	/**
	 * Fallback for keys other than the main four. Configured alternates and diagonals are checked
	 * first, and each diagonal presses or releases two directions; after those come fixed letter
	 * keys, if WASD is enabled. pushAction true presses and false releases.
	 */
	private void checkAlternateKeys(int keyCode, boolean pushAction) {
		if (keyCode == keyConfig.getAlternateRight()) {
			viewModel.updateDirectionInput(Direction.RIGHT, pushAction);
		} else if (keyCode == keyConfig.getAlternateLeft()) {
			viewModel.updateDirectionInput(Direction.LEFT, pushAction);
		} else if (keyCode == keyConfig.getAlternateDown()) {
			viewModel.updateDirectionInput(Direction.DOWN, pushAction);
		} else if (keyCode == keyConfig.getAlternateUp()) {
			viewModel.updateDirectionInput(Direction.UP, pushAction);
		} else if (keyCode == keyConfig.getUpLeft()) {
			viewModel.updateDirectionInput(Direction.LEFT, pushAction);
			viewModel.updateDirectionInput(Direction.UP, pushAction);
		} else if (keyCode == keyConfig.getUpRight()) {
			viewModel.updateDirectionInput(Direction.RIGHT, pushAction);
			viewModel.updateDirectionInput(Direction.UP, pushAction);
		} else if (keyCode == keyConfig.getDownLeft() || (keyConfig.getDownLeft() == KeyEvent.VK_Y && keyCode == KeyEvent.VK_Z)) {
			viewModel.updateDirectionInput(Direction.LEFT, pushAction);
			viewModel.updateDirectionInput(Direction.DOWN, pushAction);
		} else if (keyCode == keyConfig.getDownRight()) {
			viewModel.updateDirectionInput(Direction.RIGHT, pushAction);
			viewModel.updateDirectionInput(Direction.DOWN, pushAction);
		} else if (keyConfig.isWasdEnabled()) {
			if (keyCode == KeyEvent.VK_D) {
				viewModel.updateDirectionInput(Direction.RIGHT, pushAction);
			} else if (keyCode == KeyEvent.VK_A) {
				viewModel.updateDirectionInput(Direction.LEFT, pushAction);
			} else if (keyCode == KeyEvent.VK_S || keyCode == KeyEvent.VK_X) {
				viewModel.updateDirectionInput(Direction.DOWN, pushAction);
			} else if (keyCode == KeyEvent.VK_W) {
				viewModel.updateDirectionInput(Direction.UP, pushAction);
			} else if (keyCode == KeyEvent.VK_Q) {
				viewModel.updateDirectionInput(Direction.LEFT, pushAction);
				viewModel.updateDirectionInput(Direction.UP, pushAction);
			} else if (keyCode == KeyEvent.VK_E) {
				viewModel.updateDirectionInput(Direction.RIGHT, pushAction);
				viewModel.updateDirectionInput(Direction.UP, pushAction);
			} else if (keyCode == KeyEvent.VK_Y || keyCode == KeyEvent.VK_Z) {
				viewModel.updateDirectionInput(Direction.LEFT, pushAction);
				viewModel.updateDirectionInput(Direction.DOWN, pushAction);
			} else if (keyCode == KeyEvent.VK_C) {
				viewModel.updateDirectionInput(Direction.RIGHT, pushAction);
				viewModel.updateDirectionInput(Direction.DOWN, pushAction);
			}
		}
	}

	public void keyReleased(KeyEvent e) {
		keyReleasedKeyCode(e.getKeyCode());
	}

	public void keyReleasedKeyCode(int keyCode) {
		// Releases are handled only while PLAYING and, unlike presses, regardless of lockMoving.
		if (viewModel.getGameState() == GameState.PLAYING) {
			if (keyCode == keyConfig.getRight()) {
				viewModel.updateDirectionInput(Direction.RIGHT, false);
			} else if (keyCode == keyConfig.getLeft()) {
				viewModel.updateDirectionInput(Direction.LEFT, false);
			} else if (keyCode == keyConfig.getDown()) {
				viewModel.updateDirectionInput(Direction.DOWN, false);
			} else if (keyCode == keyConfig.getUp()) {
				viewModel.updateDirectionInput(Direction.UP, false);
			} else {
				checkAlternateKeys(keyCode, false);
			}
		}
	}

	public void shareSize(int width, int height) {
		viewModel.setWindowHeight(height);
		viewModel.setWindowWidth(width);
		// The raster has a fixed size, so a new buffer is needed on every size change;
		// showLabyrinth(int[]) depends on it.
		bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}

	public VictoryMetaData showVictory() {
		// Sets the next game state before rendering.
		VictoryMetaData victoryMetaData = createVictoryMetaData();
		showImageLabel();
		ImageRenderer.renderVictory(imageLabel, victoryMetaData, scaleFactor);
		// Resets here only when the field should be reset after victory; pressedEnterForGameStart
		// handles the other case.
		if (viewModel.isResetable() && viewModel.getViewModelProperties().shouldResetFieldAfterVictory()) {
			viewModel.reset();
		}
		return victoryMetaData;
	}

	public VictoryMetaData createVictoryMetaData() {
		VictoryMetaData victoryMetaData = viewModel.buildVictoryMetaData();
		if (!viewModel.isBestOfTenMode()) {
			viewModel.setGameState(GameState.END_SCREEN);
		} else if (victoryMetaData.getScoreTableMetaData().length > ViewModel.numberOfRounds - 1) {
			viewModel.setGameState(GameState.END_SCREEN);
		} else if (victoryMetaData.getScoreTableMetaData().length == 1) {
			viewModel.setGameState(GameState.VICTORY_SCREEN);
		} else {
			viewModel.setGameState(GameState.VICTORY_SCREEN);
		}
		return victoryMetaData;
	}

	public void renderVictoryWithColor(HashMap<Integer, VictoryMetaData> victoryMetaDataMap,
			ArrayList<String> playerNameList) {
		showImageLabel();
		ImageRenderer.renderVictoryColored(imageLabel, victoryMetaDataMap, playerNameList, 0, scaleFactor, true);
		// Unlike showVictory, resets whenever the model allows it.
		if (viewModel.isResetable()) {
			viewModel.reset();
		}
	}

	public void markAsDisconnected() {
		viewModel.markAsDisconnected();
	}

	/**
	 * Is used to tell the client to move on.
	 */
	public void setReadyToStart(boolean readyToStartMultiplayer) {
		this.readyToStartMultiplayer = readyToStartMultiplayer;
		if (readyToStartMultiplayer && allPlayersReady) {
			startGame();
		}
	}

	public void resetField() {
		if (viewModel.isResetable()) {
			viewModel.reset();
		}
	}

	public void playerPressedEnter(int playerNumber, int numberOfConnectedPlayers) {
		// Presses during a countdown are dropped.
		if (lockMoving != 0) {
			return;
		}
		playerReadySet.add(playerNumber);
		if (startPushed == 0) {
			startPushed = new Date().getTime();
		}
		// For example, with 3 connected players, presses from players 0 and 2 only wait, and the
		// third distinct press starts the game; checkStartPushed covers players who never press.
		if (playerReadySet.size() >= numberOfConnectedPlayers) {
			pressedEnterForGameStart();
		}
	}

	private void showText(String text) {
		showImageLabel();
		imageLabel.setText(text);
		imageLabel.setIcon(null);
	}

	private void showImageLabel() {
		// revalidate after each swap makes the layout pick up the new child.
		if (currentShownComponent == coloredLabyrinthComponent) {
			remove(coloredLabyrinthComponent);
			add(imageLabel);
			currentShownComponent = imageLabel;
			revalidate();
		}
		if (currentShownComponent == simpleLabyrinthComponent) {
			remove(simpleLabyrinthComponent);
			add(imageLabel);
			currentShownComponent = imageLabel;
			revalidate();
		}
	}

	private void showColoredLabyrinthComponent() {
		// Swaps only away from the text label; if the other labyrinth component is shown, it
		// stays.
		if (currentShownComponent == imageLabel) {
			remove(imageLabel);
			add(coloredLabyrinthComponent);
			currentShownComponent = coloredLabyrinthComponent;
			revalidate();
		}
	}

	private void showSimpleLabyrinthComponent() {
		if (currentShownComponent == imageLabel) {
			remove(imageLabel);
			add(simpleLabyrinthComponent);
			currentShownComponent = simpleLabyrinthComponent;
			revalidate();
		}
	}
}
