/*
 * Holds one player's round in a labyrinth: the field, the position on a way or on the way-point
 * matrix, key input, timing, treasures with their effects, and the score records. A driving thread
 * calls step(), which spreads movement over at most 120 steps per second. Each step, under
 * modifyPositionLock, moves freely over the matrix, moves along ways and picks branches at
 * crossings, or follows a WayVector received from a host. A host instance pushes each newly
 * generated Field and each WAITING/PLAYING change to its listening view models. Renderers read the
 * position, and getScore() computes and records the score once per round.
 */
package navigationView;

import game.utils.LabUtils;
import game.utils.LogHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Semaphore;

import caldeLix.AngleDistanceCalculator;
import caldeLix.Field;
import caldeLix.Point;
import caldeLix.Treasure;
import caldeLix.TreasureType;
import caldeLix.Way;

import menu.GameMode;
import menu.GameSettings;
import menu.PlayerMode;

import network.CaldeLixMetaData;
import network.Player;
import network.VictoryMetaData;
import network.WayVector;

import rendering.ImageRenderer;

/**
 * Engine of the game (Model of MVVM)
 *
 */
public class ViewModel {

	/**
	 * Defaults used until setWindowWidth/setWindowHeight or the window-size constructor replace
	 * them.
	 */
	public static final int DEFAULT_HEIGHT = 1080;
	public static final int DEFAULT_WIDTH = 1920;

	/**
	 * Current Field. It stays null until reset builds one or a constructor or updateField supplies
	 * one, and most position and score methods dereference it.
	 */
	private Field caldeLix;
	private Point currentPosition;
	private Way currentWay;
	/**
	 * Counts points from the end the player started the way at; when goingBackwards is true the
	 * real point is pointCollection.size() - 1 - currentWayPointIndex.
	 */
	private int currentWayPointIndex;
	private boolean goingBackwards;
	/**
	 * Derived from the way's angle at the current index after every way move;
	 * stepWithWayNavigation compares it with the keys to detect an opposite-key reverse.
	 */
	private DirectionInput currentMovingDirection;
	private DirectionInput directionInput;
	private NavigationMode navigationMode = NavigationMode.GUIDED;
	/**
	 * Reset in resetWithoutField and again when PLAYING begins; getScore measures the round time
	 * from here.
	 */
	private long startTime;
	/**
	 * Zero means the round has not been scored yet: getScore computes and records only then, and
	 * reset() grows the next field only when it is non-zero.
	 */
	private int currentScore;
	private int windowHeight = DEFAULT_HEIGHT;
	private int windowWidth = DEFAULT_WIDTH;
	/**
	 * One ScoreRecord is appended per scored round; isResetable compares its size with
	 * numberOfRounds.
	 */
	private ArrayList<ScoreRecord> scoreRecordList = new ArrayList<ScoreRecord>();
	/**
	 * Grows by scaleFactor per free move and by the step count per way move; the score record
	 * divides it by scaleFactor, and zero makes isResetable true.
	 */
	private int distanceCounter;

	private GameState gameState = GameState.START_SCREEN;

	private int scaleFactor = 1;
	/**
	 * Instances that get this one's new fields and WAITING/PLAYING changes, and whose states gate
	 * areListenersReady.
	 */
	private ArrayList<ViewModel> listeningViewModels = new ArrayList<ViewModel>();
	private boolean needsRenderUpdate = true;
	private boolean isBestOfTenMode = false;
	private boolean isEasyMode = false;
	private boolean isTreasureMode = false;
	/**
	 * Starts true so the first hasChangedField() call reports the initial field.
	 */
	private boolean hasChangedField = true;

	/**
	 * Absolute end time in milliseconds since the epoch; 0 means no countdown, and isGoalReached
	 * then ignores it.
	 */
	private long timeout = 0;
	private ArrayList<String> playerNameList;
	private String labyrinthText;

	private int labyrinthWidth = 800;
	private int labyrinthHeight = 600;
	/**
	 * Base speed per scale unit; getPointsPerSecond multiplies it by scaleFactor and stores the
	 * effect-adjusted value in pointsPerSecondCached for 250 ms.
	 */
	private int pointsPerSecond = 90;
	private int pointsPerSecondCached = 90;
	private long pointsPerSecondLastRefresh = 0;
	/**
	 * Both flags are rebuilt from the active player effects on each speed refresh.
	 */
	private boolean invertControls = false;
	private boolean showWayToGoal = false;

	/**
	 * Start of the current one-second pacing window and the steps already taken in it; both go
	 * back to 0 on reset.
	 */
	private long lastMeasuredSecond = 0;
	final static int stepsPerSecond = 120;
	private int currentStepPerSecond = 0;
	/**
	 * currentWayVector is what this instance publishes as a host; followWayVector, when set, makes
	 * stepping follow a remote player instead of the keys.
	 */
	private WayVector currentWayVector;
	private WayVector followWayVector;
	private boolean hasChangedFollowWayVector = false;
	private boolean hasChangedCurrentWayVector = false;
	private boolean needsToCommunicateGameStart = false;

	private ViewModelProperties viewModelProperties = new ViewModelProperties();
	private Player player;

	/**
	 * Static, so the round limit is shared by every instance.
	 */
	public static int numberOfRounds = 10;

	/**
	 * Seconds left at the last redraw; needsRenderUpdate asks for a redraw each time the countdown
	 * drops below it.
	 */
	private int lastShownSeconds = 0;

	/**
	 * Set again whenever any key changes state and cleared after a reverse or a turn, so one held
	 * key causes only one of them.
	 */
	private boolean switchDirectionEnabled = true;

	private ArrayList<PlayerEffect> playerEffectList = new ArrayList<PlayerEffect>();
	private ArrayList<Treasure> leftTreasuresList = new ArrayList<Treasure>();

	/**
	 * Binary semaphore that keeps a step and switchPositions from changing the same position
	 * fields at the same time.
	 */
	private Semaphore modifyPositionLock = new Semaphore(1);

	/**
	 * Last search results keyed by the way the player was on when they were made; deepSearchWay
	 * reuses a list while the player stays on that way.
	 */
	private Way deepWaySearchLastCurrentWayBackwards = null;
	private ArrayList<Way> lastDeepWaySearchBackwards = new ArrayList<Way>();
	private Way deepWaySearchLastCurrentWayForwards = null;
	private ArrayList<Way> lastDeepWaySearchForwards = new ArrayList<Way>();

	/**
	 * A new key press sets this to 20 ms ahead; getDirectionInput waits until then when near
	 * either end of a way.
	 */
	private long delayedPush = 0;

	/**
	 * Treasures picked up by this player in the current round; each adds 10 points in getScore.
	 */
	private int treasureCount = 0;

	public ViewModel() {
		// With no field yet, reset() builds a labyrinthWidth x labyrinthHeight field, 800 x 600 by
		// default.
		reset();
	}

	/**
	 * For single player mode
	 *
	 * @param gameSettings
	 * @param scaleFactor
	 * @param isSplitScreen
	 * @param networkPlayer
	 * @param isNetwork
	 */
	public ViewModel(GameSettings gameSettings, int scaleFactor, boolean isSplitScreen, Player networkPlayer, boolean isNetwork) {
		viewModelProperties = new ViewModelProperties(isNetwork, isSplitScreen, isNetwork, false);
		this.player = networkPlayer;

		GameMode gameMode = gameSettings.getGameMode();
		this.scaleFactor = scaleFactor;
		isBestOfTenMode = gameMode.isBestOfTenMode();
		labyrinthText = gameMode.getText();

		// Text labyrinths in single-player mode lose one scale step when scaleFactor is above 2,
		// for example 3 becomes 2.
		if (labyrinthText != null && labyrinthText.length() > 1 && scaleFactor > 2 && gameSettings.getPlayerMode() == PlayerMode.SINGLE) {
			this.scaleFactor--;
		}

		this.navigationMode = gameSettings.isGuidedMode() ? NavigationMode.GUIDED : NavigationMode.FREE;
		this.isEasyMode = gameSettings.isEasyMode();
		this.isTreasureMode = gameSettings.isTreasureMode();
		this.labyrinthWidth = gameMode.getWidth();
		this.labyrinthHeight = gameMode.getHeight();

		// When shouldResetFieldAfterVictory() is true no field is built here, and caldeLix stays
		// null until a later reset or updateField.
		if (!viewModelProperties.shouldResetFieldAfterVictory()) {
			reset();
		}
	}

	/**
	 * Clones field for split screen multiplayer
	 *
	 * @param viewModel
	 * @param isSplitScreen
	 * @param networkPlayer
	 */
	public ViewModel(ViewModel viewModel, boolean isSplitScreen, Player networkPlayer) {
		// Listening copy for split screen: registering with the source means each later reset of
		// the source pushes its new field here.
		viewModelProperties = new ViewModelProperties(networkPlayer != null, isSplitScreen, networkPlayer != null, true);
		this.player = networkPlayer;
		viewModel.addListeningViewModel(this);
		Field field = viewModel.getField();
		this.scaleFactor = viewModel.getScaleFactor();
		this.caldeLix = field;
		if (field != null) {
			// ArrayList.clone is shallow: this instance can remove treasures from its own list
			// while the Treasure objects stay shared with the field.
			this.leftTreasuresList = (ArrayList<Treasure>) field.getTreasureList().clone();
		}
		isBestOfTenMode = viewModel.isBestOfTenMode;
		navigationMode = viewModel.navigationMode;
		isEasyMode = viewModel.isEasyMode;
		needsRenderUpdate = true;
		// Puts the player on the field's start point and first way; with a null field, position
		// and way are left as they were.
		resetWithoutField();
	}

	/**
	 * @param field
	 * @param navigationMode
	 * @param windowWidth
	 * @param windowHeight
	 * @param isSplitScreen
	 * @param isListeningViewModel
	 * @param isBestOfTenMode
	 * @param player
	 */
	public ViewModel(Field field, NavigationMode navigationMode, int windowWidth, int windowHeight, boolean isSplitScreen, boolean isListeningViewModel, boolean isBestOfTenMode, Player player) {
		// The field must be non-null, since its scale factor and treasure list are read at once.
		viewModelProperties = new ViewModelProperties(true, isSplitScreen, false, isListeningViewModel);
		this.player = player;
		this.windowWidth = windowWidth;
		this.windowHeight = windowHeight;
		this.scaleFactor = field.getScaleFactor();
		this.caldeLix = field;
		this.leftTreasuresList = (ArrayList<Treasure>) field.getTreasureList().clone();
		this.isBestOfTenMode = isBestOfTenMode;
		this.navigationMode = navigationMode;
		needsRenderUpdate = true;
		resetWithoutField();
	}


	/**
	 * Called by a host's reset(): takes the shared field, copies its treasure list and restarts
	 * position and round state.
	 */
	public void updateField(Field field) {
		caldeLix = field;
		leftTreasuresList = (ArrayList<Treasure>) field.getTreasureList().clone();
		resetWithoutField();
	}

	public void addListeningViewModel(ViewModel viewModel) {
		listeningViewModels.add(viewModel);
	}

	public boolean isBestOfTenMode() {
		return isBestOfTenMode;
	}

	/**
	 * Step when thread should.
	 */
	public void step() {
		// Paces steps against the one-second window: a step runs when elapsed * 120 / 1000 is at
		// least the steps taken. For example, 500 ms in with 40 steps taken, 60 are due, so it
		// steps and recurses until it has caught up.
		long currentTime = new Date().getTime();
		// The first call after a reset opens the window at the current time.
		if (lastMeasuredSecond == 0) {
			lastMeasuredSecond = currentTime;
		}
		long timeDiff = currentTime - lastMeasuredSecond;
		if (((timeDiff * stepsPerSecond / 1000)) >= currentStepPerSecond) {
			stepDependingOnMode();
			currentTime = new Date().getTime();
			timeDiff = currentTime - lastMeasuredSecond;
			// Catch-up recursion runs only while still behind, at most 120 steps, and after the
			// first two steps of the window.
			if (((timeDiff * stepsPerSecond / 1000)) >= currentStepPerSecond && currentStepPerSecond <= stepsPerSecond && currentStepPerSecond > 1) {
				step();
			}

		}
	}

	private void stepDependingOnMode() {
		try {
			// The whole move runs while holding modifyPositionLock, so switchPositions cannot swap
			// positions in the middle of a step.
			modifyPositionLock.acquire();
		} catch (InterruptedException e) {
			LogHandler.notifyException(e);
		}
		try {
			if (navigationMode == NavigationMode.FREE) {
				stepWithFreeNavigation();
			} else {
				if (followWayVector != null) {
					// follow navigation view
					stepWithFollowVector();
				} else {
					// handle as host
					stepWithWayNavigation();
					// After moving, a host publishes its way and direction so the network side can
					// read them through getCurrentWayVector.
					updateCurrentWayVector();
				}
			}
		} finally {
			modifyPositionLock.release();
		}
		// Counted after the lock is released; getNextSteps uses this count to size the next move.
		currentStepPerSecond++;
	}


	/**
	 * Interal controller method for directions.
	 *
	 * @param direction
	 * @param pressed   Direction button set to pressed.
	 */
	public void updateDirectionInput(Direction direction, boolean pressed) {
		// Only a press outside the current 20 ms window opens a new one; presses inside it do not
		// extend it.
		long currentTime = new Date().getTime();
		if (pressed && currentTime > delayedPush) {
			delayedPush = currentTime + 20;
		}
		// Any change in a key's pressed state enables one more reverse or turn in guided mode.
		switch (direction) {
			case LEFT:
				if (directionInput.isLeftPushed() != pressed) {
					// left input changed
					switchDirectionEnabled = true;
				}
				directionInput.setLeftPushed(pressed);
				break;
			case RIGHT:
				if (directionInput.isRightPushed() != pressed) {
					// right input changed
					switchDirectionEnabled = true;
				}
				directionInput.setRightPushed(pressed);
				break;
			case UP:
				if (directionInput.isUpPushed() != pressed) {
					// up input changed
					switchDirectionEnabled = true;
				}
				directionInput.setUpPushed(pressed);
				break;
			case DOWN:
				if (directionInput.isDownPushed() != pressed) {
					// down input changed
					switchDirectionEnabled = true;
				}
				directionInput.setDownPushed(pressed);
				break;
		}
	}


	/**
	 * Sets screen height.
	 *
	 * @param windowHeight Screen height.
	 */
	public void setWindowHeight(int windowHeight) {
		this.windowHeight = windowHeight;
	}

	/**
	 * Sets screen width.
	 *
	 * @param windowWidth Screen width.
	 */
	public void setWindowWidth(int windowWidth) {
		this.windowWidth = windowWidth;
	}

	/**
	 * Returns image for way on ultrasonic sensor.
	 *
	 * @return Matrix black (true) / white (false).
	 * true: black
	 * false: white
	 */
	public boolean[][] getRawImage(int labyrinthNumber) {
		// Clears the redraw flag and renders around the current position, which must be non-null.
		needsRenderUpdate = false;
		int width = windowWidth;
		int height = windowHeight;
		return ImageRenderer.getRawImage(buildLabyrinthMetaData(), width, height, currentPosition.getxPosition(), currentPosition.getyPosition(), labyrinthNumber, timeout);
	}

	public void renderLabyrinth(int labyrinthNumber, HashMap<Integer, Point> playerPositionMap, LabyrinthNavigationView labyrinthNavigationView) {
		needsRenderUpdate = false;
		// The way to the goal is passed only while a SHOW_WAY_TO_GOAL effect is active; otherwise
		// the view gets null.
		labyrinthNavigationView.showColoredLabyrinth(buildLabyrinthMetaData(), windowWidth, windowHeight, playerPositionMap, labyrinthNumber, timeout, leftTreasuresList, getWayToGoalIfTreasureIsActive(), playerEffectList);
		labyrinthNavigationView.repaint();
	}

	/**
	 * Returns image for way on normal sensor.
	 *
	 * @return Array (width * height) black (0) / white, alpha (-1).
	 * top to bottom, left to right.
	 * {0,1,2}
	 * {3,4,5}
	 * {6,7,8}  etc.
	 */
	public int[] getImage() {
		needsRenderUpdate = false;
		int width = windowWidth;
		int height = windowHeight;
		// Same rendering as getRawImage with labyrinth number 0, flattened by
		// ImageRenderer.matrixToImage.
		return ImageRenderer.matrixToImage(ImageRenderer.getRawImage(buildLabyrinthMetaData(), width, height, currentPosition.getxPosition(), currentPosition.getyPosition(), 0, timeout));
	}

	public void renderColoredImageSplitScreen(int playerNumber, Point otherPosition, LabyrinthNavigationView view) {
		needsRenderUpdate = false;
		HashMap<Integer, Point> hashMap = new HashMap<Integer, Point>();
		// Two-player map: this player under playerNumber and the other under (playerNumber + 1) %
		// 2, so 1 maps the other to 0.
		hashMap.put(playerNumber, currentPosition);
		hashMap.put((playerNumber + 1) % 2, otherPosition);
		view.showColoredLabyrinth(buildLabyrinthMetaData(), windowWidth, windowHeight, hashMap, playerNumber, timeout, leftTreasuresList, getWayToGoalIfTreasureIsActive(), playerEffectList);
	}

	/**
	 * @return True, if goal reached or time is up.
	 * True: field reached. Tone should start playing.
	 * false: Nothing happens.
	 */
	public boolean isGoalReached() {
		// The cast applies to the millisecond difference before dividing, so the result is whole
		// seconds left, and negative once time is up.
		int currentLastShownSeconds = (int) (timeout - new Date().getTime()) / 1000;
		if (currentLastShownSeconds <= 0 && timeout != 0) {
			return true;
		}
		double distance = currentPosition.getDistance(caldeLix.getGoal());
		// The goal counts as reached within 5 * scaleFactor units, for example 10 at scale 2; the
		// position then snaps onto the goal point.
		boolean isGoalReached = distance < 5 * scaleFactor;
		if (isGoalReached) {
			this.currentPosition = this.caldeLix.getGoal();
			needsRenderUpdate = true;
		}
		return isGoalReached;
	}

	/**
	 * Returns current game state.
	 *
	 * @return Current game state.
	 */
	public GameState getGameState() {
		// A disconnected player reports DISCONNECTED whatever state is stored.
		if (player != null && player.isDisconnected()) {
			return GameState.DISCONNECTED;
		}
		return gameState;
	}

	/**
	 * Sets the current game state.
	 *
	 * @param gameState Current game state.
	 */
	public void setGameState(GameState gameState) {
		// DISCONNECTED is final: later calls cannot leave it.
		if (this.gameState == GameState.DISCONNECTED) {
			return;
		}
		if (gameState == GameState.PLAYING && this.gameState != GameState.PLAYING) {
			// Only the change into PLAYING starts the clock. For an 800 x 600 field the tripled
			// diagonal is 3000, getMaxTime gives about 243,650 ms, and with 15,000 more the
			// timeout is about 258 s away.
			startTime = new Date().getTime();
			// timeout is based on 3x ground length
			double diameter = Math.sqrt((caldeLix.getHeightWithoutScaleFactor() * caldeLix.getHeightWithoutScaleFactor()) + (caldeLix.getWidthWithoutScaleFactor() * caldeLix.getWidthWithoutScaleFactor())) * 3;
			double maxTime = getMaxTime(diameter) + 15000;

			long endTime = new Date().getTime() + (long) maxTime;
			setTimeout(endTime);
			lastShownSeconds = (int) maxTime / 1000;
		}
		this.gameState = gameState;

		// handle game start for network
		if (getViewModelProperties().isNetwork() && getViewModelProperties().isHost() && !getViewModelProperties().isListeningViewModel() && (gameState == GameState.WAITING || (gameState == GameState.PLAYING && getViewModelProperties().isSplitScreen()))) {
			needsToCommunicateGameStart = true;
		}
	}

	/**
	 * Returns current scale factor.
	 *
	 * @return Scale factor of current labyrinth.
	 */
	public int getScaleFactor() {
		return scaleFactor;
	}

	/**
	 * Sets the labyrinth to next round.
	 * Sets labyrinth, directions and current position.
	 */
	public void reset() {
		// After a scored round each side grows by getGrowingValue, for example 800 x 600 becomes
		// 825 x 625; with no score the size stays, and with no field the default size is used.
		if (caldeLix != null) {
			int growingValue = getGrowingValue(caldeLix.getWidthWithoutScaleFactor(), caldeLix.getHeightWithoutScaleFactor());
			reset(currentScore != 0 ? caldeLix.getWidthWithoutScaleFactor() + growingValue : caldeLix.getWidthWithoutScaleFactor(), currentScore != 0 ? caldeLix.getHeightWithoutScaleFactor() + growingValue : caldeLix.getHeightWithoutScaleFactor());
		} else {
			reset(labyrinthWidth, labyrinthHeight);
		}
	}

	public boolean isResetable() {
		// Resetable when nothing has moved yet, or when a round is scored and rounds remain, and
		// only for a primary instance whose listeners are no longer PLAYING.
		return (distanceCounter == 0 || (currentScore != 0 && scoreRecordList.size() < numberOfRounds)) && !viewModelProperties.isListeningViewModel() && areListenersReady();
	}

	/**
	 * Tells if visualisation needs to be updated.
	 * Should be called after step() was called.
	 *
	 * @return Informs if the visualisation should be updated.
	 */
	public boolean needsRenderUpdate() {
		// Reports a redraw only while PLAYING, when a move set the flag or the shown seconds
		// dropped; reading it clears the flag and stores the new seconds.
		int currentLastShownSeconds = (int) (timeout - new Date().getTime()) / 1000;
		boolean needsUpdate = (this.needsRenderUpdate || currentLastShownSeconds < lastShownSeconds) && gameState == GameState.PLAYING;
		if (gameState == GameState.PLAYING) {
			this.needsRenderUpdate = false;
		}
		if (needsUpdate) {
			lastShownSeconds = currentLastShownSeconds;
		}
		return needsUpdate;

	}

	/**
	 * True when no listening view model is still PLAYING; true with no listeners.
	 */
	public boolean areListenersReady() {
		for (ViewModel viewModel : listeningViewModels) {
			if (viewModel.getGameState() == GameState.PLAYING) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Sets WAITING here first, then on each listener, so each runs its own setGameState logic.
	 */
	public void startGameCountdown() {
		setGameState(GameState.WAITING);
		for (ViewModel viewModel : listeningViewModels) {
			viewModel.setGameState(GameState.WAITING);
		}
	}


	/**
	 * Each listener calculates its own timeout on entering PLAYING.
	 */
	public void startGame() {
		setGameState(GameState.PLAYING);
		for (ViewModel viewModel : listeningViewModels) {
			viewModel.setGameState(GameState.PLAYING);
		}
	}


	/**
	 * Resets the view model to the given height and width.
	 * Sets labyrinth, directions and current position.
	 *
	 * @param width  The width for the new Labyrinth to reset to.
	 * @param height The height for the new Labyrinth to reset to.
	 */
	public void reset(int width, int height) {
		// todo error handling
		Field field = null;
		// Field construction can throw IndexOutOfBoundsException; up to five tries are made, and
		// if all fail the old field stays and only the round state is reset.
		int tries = 0;

		while (field == null && tries < 5) {
			try {
				double numberOfTreasures = 0;
				// Treasures exist only in treasure mode with split screen or more than one named
				// player.
				if (isTreasureMode && ((playerNameList != null && playerNameList.size() > 1) || viewModelProperties.isSplitScreen())) {
					// One treasure per 40,000 area units, cut to 67 % when the labyrinth shows
					// text.
					numberOfTreasures = (width * height) / 40000d;
					if (labyrinthText != null) {
						// reduce number of treasures because of labyrinth text
						numberOfTreasures = numberOfTreasures * 0.67d;
					}
					int numberOfPlayers = viewModelProperties.isSplitScreen() ? 2 : playerNameList.size();
					// Scaled by 0.5 + players / 5, plus 2. For 800 x 600 split screen: 12 * 0.9 +
					// 2 = 12.8, which the int cast at construction truncates to 12.
					numberOfTreasures = numberOfTreasures * (0.5d + (numberOfPlayers / 5d));
					numberOfTreasures += 2d;
				}
				field = new Field(width, height, scaleFactor, labyrinthText, isEasyMode, (int)numberOfTreasures);
				this.leftTreasuresList = (ArrayList<Treasure>) field.getTreasureList().clone();

			} catch (IndexOutOfBoundsException e) {
				// missed and crossing directions
				tries++;
			}
		}

		// Listeners receive the same Field instance before this instance switches to it.
		if (field != null) {
			for (ViewModel viewModel : listeningViewModels) {
				viewModel.updateField(field);
			}
			this.caldeLix = field;
			hasChangedField = true;
		}
		// Runs even when generation failed, so the player is back at the start of whichever field
		// is current.
		resetWithoutField();
	}

	/**
	 * Clears per-round state only: the field, treasure list, score records and listeners stay.
	 * currentScore 0 lets getScore compute the next round's score.
	 */
	public void resetWithoutField() {
		directionInput = new DirectionInput();
		this.currentWayPointIndex = 0;
		currentMovingDirection = null;
		currentStepPerSecond = 0;
		lastMeasuredSecond = 0;
		goingBackwards = false;
		currentScore = 0;
		distanceCounter = 0;
		timeout = 0;
		treasureCount = 0;
		startTime = new Date().getTime();
		hasChangedFollowWayVector = false;
		hasChangedCurrentWayVector = false;
		this.currentWayVector = null;
		this.followWayVector = null;
		this.playerEffectList = new ArrayList<PlayerEffect>();

		if (caldeLix != null) {
			currentPosition = caldeLix.getStartPoint();
			currentWay = caldeLix.getFirstWay();
		}
	}

	/**
	 * Returns current score.
	 * Calculates score only once per round.
	 *
	 * @return Current score.
	 */
	public int getScore() {
		// Scores between minScore, for finishing at getMaxTime + 15 s, and maxScore, for finishing
		// within getMinTime, linearly in time. For the 3000 tripled diagonal of 800 x 600, minTime
		// is about 13,390 ms and the extended maxTime about 258,650 ms, so finishing near 136,000
		// ms gives about half the range.
		if (currentScore == 0) {
			long timeDiff = (new Date().getTime() - startTime);
			// Elapsed milliseconds stored in the record; the int cast holds rounds up to about 24
			// days.
			int timeInMilliseconds = (int) timeDiff;
			int fieldSize = caldeLix.getHeightWithoutScaleFactor() * caldeLix.getWidthWithoutScaleFactor();
			// The field's goal distance is divided by scaleFactor so that scores and records use
			// unscaled units.
			double distanceToGoal = (double) caldeLix.getDistanceToGoal() / scaleFactor;

			double diameter = Math.sqrt((caldeLix.getHeightWithoutScaleFactor() * caldeLix.getHeightWithoutScaleFactor()) + (caldeLix.getWidthWithoutScaleFactor() * caldeLix.getWidthWithoutScaleFactor())) * 3;

			// Base value grows with the field area and the goal distance, offset by 200, relative
			// to the tripled diagonal.
			double baseValue = (fieldSize * (distanceToGoal + 200) * 3) / diameter;

			double minTime = getMinTime(diameter);
			double maxTime = getMaxTime(diameter);

			int maxScore = (int) (Math.pow(Math.pow(baseValue, 1.05) / minTime * 6.7, 0.95) * 0.55);
			int minScore = (int) (Math.pow(Math.pow(baseValue, 1.05) / maxTime * 10, 0.95) * 0.55);
			// Extended by the same 15 s as the timeout, so the score reaches minScore exactly when
			// time runs out.
			maxTime += 15000;

			if (isEasyMode) {
				// up to 20% less points for easy mode
				maxScore *= 0.8;
				// Compound assignment on int truncates the product, so a score of 99 becomes 79.
				minScore *= 0.8;
			}

			if (scaleFactor > 2) {
				// give 10% more points per scale factor above 2
				minScore *= 1 + ((scaleFactor - 2) * 0.1);
				// For example, scale 4 multiplies both bounds by 1.2.
				maxScore *= 1 + ((scaleFactor - 2) * 0.1);
			}

			int scoreDiff = maxScore - minScore;
			double timeDiff2 = maxTime - minTime;

			// limit scale time between 0 and 1
			double relativeTime = 1 - Math.min(Math.max(((timeDiff - minTime) / timeDiff2), 0), 1);
			// relativeTime is clamped to 0..1 before interpolation, and each picked-up treasure
			// adds 10 points on top.
			currentScore = minScore + (int) (scoreDiff * relativeTime) + treasureCount * 10;

			if (player != null && player.isDisconnected()) {
				// A disconnected player keeps 75 % of the round score.
				this.currentScore = (int) (this.currentScore * 0.75d);
			}

			// Round numbers count from 1, and the stored distances are in unscaled units.
			scoreRecordList.add(new ScoreRecord(scoreRecordList.size() + 1, fieldSize, (int) distanceToGoal, distanceCounter / scaleFactor, timeInMilliseconds, currentScore, treasureCount));
		}
		return currentScore;
	}

	/**
	 * The minimum time grows with diameter^1.175, the maximum with diameter^1.825, so the gap
	 * widens on larger fields.
	 */
	private double getMinTime(double diameter) {
		return Math.pow(diameter, 1.175) * 1.1;
	}

	private double getMaxTime(double diameter) {
		return Math.pow(diameter, 1.825) * 0.11;
	}

	/**
	 * Records the score when time runs out; it does nothing if the round is already scored.
	 */
	public void createScoreByTimeout() {
		getScore();
	}

	/**
	 * Returns score table data.
	 *
	 * @return Score table data.
	 */
	public String[][] getScoreTableData() {
		// Columns: round, score, shortest distance, distance needed, seconds, area, treasures; the
		// seconds keep their fraction, for example 12345 ms becomes 12.345.
		String[][] scoreTableData = new String[scoreRecordList.size()][7];
		int counter = 0;
		for (ScoreRecord scoreRecord : scoreRecordList) {
			scoreTableData[counter][0] = "" + scoreRecord.getRoundNumber();
			scoreTableData[counter][1] = "" + scoreRecord.getScore();
			scoreTableData[counter][2] = "" + scoreRecord.getShortestDistance();
			scoreTableData[counter][3] = "" + scoreRecord.getDistanceNeeded();
			scoreTableData[counter][4] = "" + (scoreRecord.getTimeNeeded() / 1000d);
			scoreTableData[counter][5] = "" + scoreRecord.getArea();
			scoreTableData[counter][6] = "" + scoreRecord.getTreasureCount();
			counter++;
		}
		return scoreTableData;
	}

	public Field getField() {
		return caldeLix;
	}

	/**
	 * Fetches information for free navigation mode from directionInput and sets current position, if given way exists.
	 */
	private void stepWithFreeNavigation() {
		// Tries down, then up, then right, then left; within each, the straight cell first, then
		// the two diagonals. The first walkable target, indexed [x][y], wins; with none, the
		// player stays.
		int nextSteps = getNextSteps();

		boolean[][] wayPointMatrix = caldeLix.getFlatWayPointMatrix();
		int currentX = currentPosition.getxPosition();
		int currentY = currentPosition.getyPosition();

		// Bounds checks keep every index nextSteps ahead inside the matrix; the diagonal tries
		// repeat the check for the other axis.
		if (getDirectionInput().isDownPushed() && currentY < caldeLix.getHeight() - nextSteps) {
			// full change in direction (left, right)
			if (wayPointMatrix[currentX][currentY + nextSteps]) {
				setCurrentPositionForManualStep(new Point(currentPosition.getxPosition(), currentPosition.getyPosition() + nextSteps));
				return;
			}
			// one direction change in direction (left) (diagonal)
			if (!getDirectionInput().isLeftPushed() && currentX < caldeLix.getWidth() - nextSteps && wayPointMatrix[currentX + nextSteps][currentY + nextSteps]) {
				// Straight down is blocked, so the player slides diagonally; +x is tried unless
				// left is held, then -x unless right is held.
				setCurrentPositionForManualStep(new Point(currentPosition.getxPosition() + nextSteps, currentPosition.getyPosition() + nextSteps));
				return;
			}
			// one direction change in direction (right) (diagonal)
			if (!getDirectionInput().isRightPushed() && currentX > nextSteps - 1 && wayPointMatrix[currentX - nextSteps][currentY + nextSteps]) {
				setCurrentPositionForManualStep(new Point(currentPosition.getxPosition() - nextSteps, currentPosition.getyPosition() + nextSteps));
				return;
			}
		}

		// Moving up needs currentY >= nextSteps, so the target row is never negative.
		if (getDirectionInput().isUpPushed() && currentY > nextSteps - 1) {
			// full change in direction (left, right)
			if (wayPointMatrix[currentX][currentY - nextSteps]) {
				setCurrentPositionForManualStep(new Point(currentPosition.getxPosition(), currentPosition.getyPosition() - nextSteps));
				return;
			}
			// one direction change in direction (left) (diagonal)
			if (!getDirectionInput().isLeftPushed() && currentX < caldeLix.getWidth() - nextSteps && wayPointMatrix[currentX + nextSteps][currentY - nextSteps]) {
				setCurrentPositionForManualStep(new Point(currentPosition.getxPosition() + nextSteps, currentPosition.getyPosition() - nextSteps));
				return;
			}
			// one direction change in direction (right) (diagonal)
			if (!getDirectionInput().isRightPushed() && currentX > nextSteps - 1 && wayPointMatrix[currentX - nextSteps][currentY - nextSteps]) {
				setCurrentPositionForManualStep(new Point(currentPosition.getxPosition() - nextSteps, currentPosition.getyPosition() - nextSteps));
				return;
			}
		}

		// Moving right slides down-right unless up is held, then up-right unless down is held.
		if (getDirectionInput().isRightPushed() && currentX < caldeLix.getWidth() - nextSteps) {
			// full change in direction (left, right)
			if (wayPointMatrix[currentX + nextSteps][currentY]) {
				setCurrentPositionForManualStep(new Point(currentPosition.getxPosition() + nextSteps, currentPosition.getyPosition()));
				return;
			}

			// one direction change in direction (left) (diagonal)
			if (!getDirectionInput().isUpPushed() && currentY < caldeLix.getHeight() - nextSteps && wayPointMatrix[currentX + nextSteps][currentY + nextSteps]) {
				setCurrentPositionForManualStep(new Point(currentPosition.getxPosition() + nextSteps, currentPosition.getyPosition() + nextSteps));
				return;
			}
			// one direction change in direction (right) (diagonal)
			if (!getDirectionInput().isDownPushed() && currentY > nextSteps - 1 && wayPointMatrix[currentX + nextSteps][currentY - nextSteps]) {
				setCurrentPositionForManualStep(new Point(currentPosition.getxPosition() + nextSteps, currentPosition.getyPosition() - nextSteps));
				return;
			}
		}

		// As the last direction, this uses an else-if chain in place of returns, with the same
		// effect.
		if (getDirectionInput().isLeftPushed() && currentX > nextSteps - 1) {
			// full change in direction (left, right)
			if (wayPointMatrix[currentX - nextSteps][currentY]) {
				setCurrentPositionForManualStep(new Point(currentPosition.getxPosition() - nextSteps, currentPosition.getyPosition()));
			}
			// one direction change in direction (left) (diagonal)
			else if (!getDirectionInput().isUpPushed() && currentY < caldeLix.getHeight() - nextSteps && wayPointMatrix[currentX - nextSteps][currentY + nextSteps]) {
				setCurrentPositionForManualStep(new Point(currentPosition.getxPosition() - nextSteps, currentPosition.getyPosition() + nextSteps));
			}
			// one direction change in direction (right) (diagonal)
			else if (!getDirectionInput().isDownPushed() && currentY > nextSteps - 1 && wayPointMatrix[currentX - nextSteps][currentY - nextSteps]) {
				setCurrentPositionForManualStep(new Point(currentPosition.getxPosition() - nextSteps, currentPosition.getyPosition() - nextSteps));
			}
		}
	}

	/**
	 * Step sizes are differences of rounded cumulative totals, so they add up exactly. At 90 per
	 * second: 0.75 rounds to 1, 1.5 to 2, 2.25 to 2, 3.0 to 3, giving steps 1, 1, 0, 1 and 90
	 * points per 120 steps.
	 */
	private int getNextSteps() {
		// generate a maximum of 120 steps per second
		int nextSteps = Math.round(getPointsPerSecond() * (currentStepPerSecond + 1) / (float) stepsPerSecond) - Math.round(getPointsPerSecond() * (currentStepPerSecond) / (float) stepsPerSecond);

		long currentTime = new Date().getTime();
		// Once the window is more than a second old it moves forward by one second and the step
		// count restarts.
		if (currentTime > lastMeasuredSecond + 1000) {
			lastMeasuredSecond += 1000;
			currentStepPerSecond = 0;
		}
		return nextSteps;
	}

	/**
	 * Recomputed at most every 250 ms. Integer compound assignment truncates: at scale 2, 180
	 * becomes 225 with SPEED_SELF and 144 with a slow effect.
	 */
	private int getPointsPerSecond() {
		long currentTime = new Date().getTime();
		if (currentTime > pointsPerSecondLastRefresh + 250) {
			pointsPerSecondLastRefresh = currentTime;
			int pointsPerSecond = this.pointsPerSecond * scaleFactor;

			boolean localInvertControls = false;
			boolean localShowWayToGoal = false;

			for (PlayerEffect playerEffect : playerEffectList) {
				if (playerEffect.getElapsesOn() < new Date().getTime()) {
					// An expired effect is removed and the scan stops, because the list being
					// iterated must not be changed and then iterated further.
					playerEffectList.remove(playerEffect);
					break;
				}

				if (playerEffect.getTreasureType() == TreasureType.SPEED_SELF && playerEffect.getEffectedPlayerNumber() == getPlayerNumber()) {
					pointsPerSecond *= 1.25;
				} else if ((playerEffect.getTreasureType() == TreasureType.SLOW_SELF || playerEffect.getTreasureType() == TreasureType.SLOW_FIRST) && playerEffect.getEffectedPlayerNumber() == getPlayerNumber()) {
					pointsPerSecond /= 1.25;
				} else if (playerEffect.getTreasureType() == TreasureType.SLOW_OTHERS && playerEffect.getEffectedPlayerNumber() != getPlayerNumber()) {
					pointsPerSecond /= 1.25;
				} else if (playerEffect.getTreasureType() == TreasureType.INVERT && playerEffect.getEffectedPlayerNumber() == getPlayerNumber()) {
					localInvertControls = true;
				} else if (playerEffect.getTreasureType() == TreasureType.SHOW_WAY_TO_GOAL && playerEffect.getEffectedPlayerNumber() == getPlayerNumber()) {
					localShowWayToGoal = true;
				}
			}

			// Both flags are replaced, not merged, so an expired INVERT or SHOW_WAY_TO_GOAL turns
			// off at the next refresh.
			invertControls = localInvertControls;
			showWayToGoal = localShowWayToGoal;
			pointsPerSecondCached = pointsPerSecond;
			return pointsPerSecond;
		} else {
			return pointsPerSecondCached;
		}
	}

	private void setCurrentPositionForManualStep(
			Point newCurrentPosition) {
		// Every free move adds one scaleFactor to the distance, whatever nextSteps was.
		this.currentPosition = newCurrentPosition;
		this.distanceCounter += scaleFactor;
		this.needsRenderUpdate = true;
	}

	/**
	 * Fetches information for way navigation mode from directionInput and sets current position, if given way exists.
	 * If direction buttons are pushed, way changes if way according to direction exists.
	 * If way needs to switch to next way no value for directions can be used.
	 * Current position is a point from way point collection.
	 */
	private void stepWithWayNavigation() {

		// The crossing ahead belongs to rootWayForCurrentCrossing: the current way when going
		// forwards, and the previous way when going backwards. Its next ways are the branches,
		// cloned because the way back may be added to the list.
		int nextSteps = getNextSteps();

		ArrayList<Point> pointCollection = this.currentWay.getPointCollection();
		Way rootWayForCurrentCrossing = this.currentWay;
		if (this.goingBackwards && this.currentWay.getPreviousWay() != null) {
			rootWayForCurrentCrossing = this.currentWay.getPreviousWay();
		}
		ArrayList<Way> nextWayList = (ArrayList<Way>) rootWayForCurrentCrossing.getNextWayList().clone();
		// if first way and going backwards
		boolean isStartWay = goingBackwards && this.currentWay.getPreviousWay() == null;
		if (isStartWay) {
			nextWayList = new ArrayList<Way>();
		}

		/**
		 * Reverse direction.
		 */
		// condition: if last way not first way (check with backwards)
		if (currentMovingDirection != null && switchDirectionEnabled && currentMovingDirection.isOppositeKeyPushed(getDirectionInput()) && currentWayPointIndex < pointCollection.size() - 1
				// prevents turn arounds in near distance of crossings
				&& (pointCollection.size() - currentWayPointIndex > 6 * scaleFactor || (nextWayList.size() < 2) || (goingBackwards && rootWayForCurrentCrossing.getNextWayList().size() < 2))) {
			// Reverses when the opposite key is newly pushed and the end is not reached, and not
			// within 6 * scaleFactor points of a crossing with several branches (12 points at
			// scale 2).
			goingBackwards = !goingBackwards;
			// Mirrors the index so the same point is kept: with 50 points, index 10 forwards
			// becomes 39 backwards, and 49 - 39 is again 10.
			currentWayPointIndex = pointCollection.size() - 1 - currentWayPointIndex;
			currentMovingDirection = new DirectionInput(currentWay.getRadAngle(scaleFactor, currentWayPointIndex, goingBackwards));
			// disable auto reverse after reverse
			switchDirectionEnabled = false;
		}

		/**
		 * Move along current way
		 */
		if (pointCollection.size() > currentWayPointIndex) {
			// The point at the old index is shown before advancing; the index may run past the
			// end, and the next step then handles the crossing.
			currentPosition = pointCollection.get(goingBackwards ? pointCollection.size() - 1 - currentWayPointIndex : currentWayPointIndex);
			this.needsRenderUpdate = true;
			currentWayPointIndex += nextSteps;
			distanceCounter += nextSteps;
			currentMovingDirection = new DirectionInput(currentWay.getRadAngle(scaleFactor, currentWayPointIndex, goingBackwards));
			/**
			 * If path is no crossing
			 */
		} else if (nextWayList.size() == 1
				// condition: if crossing and reverse not used (or at least not in a direct manner)
				&& (currentMovingDirection == null || !currentMovingDirection.isOppositeKeyPushed(getDirectionInput()) || !switchDirectionEnabled)) {
			// if end of way and opposite direction was pushed show old way once and then switch to turn
			if (goingBackwards) {
				// A single continuing branch is taken without input: backwards onto the previous
				// way, forwards onto the only next way.
				currentWay = rootWayForCurrentCrossing;
			} else {
				currentWay = nextWayList.get(0);
			}

			currentWayPointIndex = 0;
			currentMovingDirection = new DirectionInput(currentWay.getRadAngle(scaleFactor, 0, goingBackwards));
			// disable auto reverse after turn
			switchDirectionEnabled = false;
			/**
			 * If direction buttons are pushed
			 */
		} else {
			// At a real crossing the way back joins the candidates. Key angles have y pointing
			// down: 0 right, 90 down, 180 left, 270 up, so up + left gives 225.
			double pushedRadAngle;
			// todo should the opposite way be allowed here?
			nextWayList.add(rootWayForCurrentCrossing);

			int pushedAngle;
			if (getDirectionInput().isUpPushed()) {
				if (getDirectionInput().isLeftPushed()) {
					pushedAngle = 45 + 180;
				} else if (getDirectionInput().isRightPushed()) {
					pushedAngle = 45 + 180 + 90;
				} else {
					pushedAngle = 180 + 90;
				}
			} else if (getDirectionInput().isDownPushed()) {
				if (getDirectionInput().isLeftPushed()) {
					pushedAngle = 45 + 90;
				} else if (getDirectionInput().isRightPushed()) {
					pushedAngle = 45;
				} else {
					pushedAngle = 90;
				}
			} else if (getDirectionInput().isLeftPushed()) {
				pushedAngle = 180;
			} else if (getDirectionInput().isRightPushed()) {
				pushedAngle = 0;
			} else {
				// No key pushed: the player waits at the crossing.
				return;
			}
			pushedRadAngle = (pushedAngle / 180d) * Math.PI;

			// Picks the candidate closest to the pushed angle, only if it lies less than 90
			// degrees away.
			Way selectedWay = getShortestWayToAngle(rootWayForCurrentCrossing, nextWayList, isStartWay, pushedRadAngle);

			// For a single axis key, if several branches share the same nearest axis, a one-to-one
			// pairing of ways and the four directions decides which way the key means.
			if (pushedAngle % 90 == 0) {
				// limited angle
				ArrayList<DirectionWay> allNextWays = new ArrayList<DirectionWay>();
				for (Way nextWay : nextWayList) {
					// The way back is measured in reverse, since leaving along it means walking it
					// backwards, except on the start way.
					allNextWays.add(new DirectionWay(nextWay, nextWay.getRadAngle(scaleFactor, 0, nextWay == rootWayForCurrentCrossing && !isStartWay)));
				}
				HashSet<Way> selectableWays = new HashSet<Way>();
				Way topWay = getShortestWayToAngle(rootWayForCurrentCrossing, nextWayList, isStartWay, Direction.UP.getRadAngle());
				Way botWay = getShortestWayToAngle(rootWayForCurrentCrossing, nextWayList, isStartWay, Direction.DOWN.getRadAngle());
				Way leftWay = getShortestWayToAngle(rootWayForCurrentCrossing, nextWayList, isStartWay, Direction.LEFT.getRadAngle());
				Way rightWay = getShortestWayToAngle(rootWayForCurrentCrossing, nextWayList, isStartWay, Direction.RIGHT.getRadAngle());
				if (topWay != null) {
					selectableWays.add(topWay);
				}
				if (botWay != null) {
					selectableWays.add(botWay);
				}
				if (leftWay != null) {
					selectableWays.add(leftWay);
				}
				if (rightWay != null) {
					selectableWays.add(rightWay);
				}

				// More candidates than distinct nearest-axis picks means at least two ways
				// collided on one axis.
				if (allNextWays.size() > selectableWays.size()) {
					ArrayList<Direction> leftDirections = new ArrayList<Direction>();
					leftDirections.add(Direction.UP);
					leftDirections.add(Direction.DOWN);
					leftDirections.add(Direction.LEFT);
					leftDirections.add(Direction.RIGHT);

					DirectionAssignment bestDirectionAssignment = getBestDirectionAssignment(allNextWays, leftDirections);
					if (bestDirectionAssignment != null) {
						Way newChosenDirection = bestDirectionAssignment.getDirectionByDegrees(pushedAngle);
						if (newChosenDirection != null) {
							selectedWay = newChosenDirection;
						}
					}
				}

			}

			if (selectedWay == null) {
				// no way found
				return;
			}
			// Picking the crossing's own way means turning back along it, except at the start way.
			goingBackwards = selectedWay == rootWayForCurrentCrossing && !isStartWay;
			currentWay = selectedWay;
			currentWayPointIndex = 0;
			currentMovingDirection = new DirectionInput(currentWay.getRadAngle(scaleFactor, 0, goingBackwards));

			// disable auto reverse after turn
			switchDirectionEnabled = false;
		}
	}

	/**
	 * Backtracking over pairings of each way with a different direction no more than 90 degrees
	 * away; it keeps the pairing with the smallest getDistance(), or returns null when no full
	 * pairing exists.
	 */
	private DirectionAssignment getBestDirectionAssignment(ArrayList<DirectionWay> leftWays, ArrayList<Direction> leftDirections) {
		DirectionAssignment bestDirectionAssignment = null;

		// Loops run over copies because the originals lose and regain items during recursion.
		ArrayList<DirectionWay> leftWaysCopy = new ArrayList<DirectionWay>(leftWays);
		ArrayList<Direction> leftDirectionsCopy = new ArrayList<Direction>(leftDirections);
		for (DirectionWay leftWay : leftWaysCopy) {
			for (Direction leftDirection : leftDirectionsCopy) {
				if (AngleDistanceCalculator.getDistanceBetweenRadAngles(leftWay.getCurrentRadAngle(), leftDirection.getRadAngle()) > Math.PI / 2) {
					continue;
				}
				DirectionAssignment nextDirectionAssignment;
				// The last remaining way starts a fresh assignment, which the callers fill on the
				// way back up.
				if (leftWays.size() == 1) {
					nextDirectionAssignment = new DirectionAssignment();
				} else {
					// The chosen pair is removed for the recursive call and put back afterwards,
					// so the caller's lists are unchanged when it returns.
					leftWays.remove(leftWay);
					leftDirections.remove(leftDirection);
					nextDirectionAssignment = getBestDirectionAssignment(leftWays, leftDirections);
					leftWays.add(leftWay);
					leftDirections.add(leftDirection);
				}
				// dead end
				if (nextDirectionAssignment == null) {
					continue;
				}
				nextDirectionAssignment.addWay(leftDirection, leftWay);

				if (bestDirectionAssignment == null || nextDirectionAssignment.getDistance() < bestDirectionAssignment.getDistance()) {
					bestDirectionAssignment = nextDirectionAssignment;
				}
			}
		}
		return bestDirectionAssignment;
	}

	/**
	 * Keeps the first way with the smallest angle distance strictly under 90 degrees; returns null
	 * if none is that close.
	 */
	private Way getShortestWayToAngle(Way rootWayForCurrentCrossing, ArrayList<Way> nextWayList, boolean isStartWay, double pushedRadAngle) {
		Way selectedWay = null;
		double distance = Math.PI / 2;
		// take way with lowest distance to direction
		for (Way possibleWay : nextWayList) {
			boolean directionSwitched = possibleWay == rootWayForCurrentCrossing && !isStartWay;
			double wayAngle = possibleWay.getRadAngle(scaleFactor, 0, directionSwitched);
			double currentDistance = AngleDistanceCalculator.getDistanceBetweenRadAngles(wayAngle, pushedRadAngle);
			if (currentDistance < distance) {
				selectedWay = possibleWay;
				distance = currentDistance;
			}
		}
		return selectedWay;
	}


	/**
	 * Near either end of the current way, inside the 20 ms press window, the stepping thread
	 * sleeps until the window closes before reading the keys, so keys pressed within that window
	 * are read together.
	 */
	private DirectionInput getDirectionInput() {
		long currentTime = new Date().getTime();
		// Near means index 0 or 1, or within the last two indices, for example 38 or 39 on a
		// 40-point way.
		if (currentTime < delayedPush && (currentWayPointIndex < 2 || currentWayPointIndex > currentWay.getPointCollection().size() - 3)) {
			try {
				Thread.sleep(delayedPush - currentTime);
			} catch (InterruptedException e) {
				// should never reach this
				e.printStackTrace();
			}
		}

		if (invertControls) {
			// An active INVERT effect swaps each pushed key for its opposite.
			return directionInput.getOpposite();
		} else {
			return directionInput;
		}
	}

	/**
	 * Moves along the way the remote vector names, choosing the direction from the vector on the
	 * same way, or from whether the target way lies behind. At a way's end it picks the neighbor
	 * that is the target or leads to it.
	 */
	private void stepWithFollowVector() {

		int nextSteps = getNextSteps();

		ArrayList<Point> pointCollection = this.currentWay.getPointCollection();
		Way followVectorWay = getWayById(followWayVector.getWayId());
		boolean goingBackwardsBefore = goingBackwards;
		if (currentWay.getId() == followWayVector.getWayId()) {
			// On the target way the remote direction flag is used as it is.
			goingBackwards = followWayVector.isInvertDirection();
		} else if (followVectorWay != null) {
			goingBackwards = isWayBeforeOrEquals(followVectorWay, currentWay);
		}

		boolean hasChangedDirection = goingBackwards != goingBackwardsBefore;

		if (pointCollection.size() > currentWayPointIndex) {
			// A direction change between the ends mirrors the index so the player keeps the same
			// point.
			if (hasChangedDirection && currentWayPointIndex < pointCollection.size() - 1 && currentWayPointIndex > 0) {
				currentWayPointIndex = pointCollection.size() - 1 - currentWayPointIndex;
			}
			Point nextCurrentPosition = pointCollection.get(goingBackwards ? pointCollection.size() - 1 - currentWayPointIndex : currentWayPointIndex);
			// If the next point lies more than half the way's point count away, for example 20 on
			// a 40-point way, the index is mirrored before the point is taken.
			if (currentPosition.getDistance(nextCurrentPosition) > pointCollection.size() / 2.0) {
				currentWayPointIndex = pointCollection.size() - 1 - currentWayPointIndex;
				nextCurrentPosition = pointCollection.get(goingBackwards ? pointCollection.size() - 1 - currentWayPointIndex : currentWayPointIndex);
			}
			currentPosition = nextCurrentPosition;
			this.needsRenderUpdate = true;
			currentWayPointIndex += nextSteps;
			distanceCounter += nextSteps;
		} else if (currentWay.getId() != followWayVector.getWayId() || followWayVector.isInvertDirection() != goingBackwards || hasChangedDirection) {
			Way rootWayForCurrentCrossing = this.currentWay;
			if (this.goingBackwards && this.currentWay.getPreviousWay() != null) {
				rootWayForCurrentCrossing = this.currentWay.getPreviousWay();
			}
			ArrayList<Way> nextWayList = (ArrayList<Way>) rootWayForCurrentCrossing.getNextWayList().clone();
			// if first way and going backwards
			boolean isStartWay = goingBackwards && this.currentWay.getPreviousWay() == null;
			if (isStartWay) {
				nextWayList = new ArrayList<Way>();
			}
			// The way back is a candidate too, so the follower can turn back after the remote
			// player.
			nextWayList.add(rootWayForCurrentCrossing);

			Way selectedWay = null;
			for (Way possibleWay : nextWayList) {
				if (possibleWay.getId() == followWayVector.getWayId()) {
					// match
					selectedWay = possibleWay;
					// Stepping onto the crossing's own way means walking it backwards.
					goingBackwards = selectedWay == rootWayForCurrentCrossing && !isStartWay;
					break;
				}
			}
			// Without a direct match, the follower steps toward the target: back onto the root if
			// the target lies behind, or onto a next way from which it can be reached.
			if (selectedWay == null) {
				if (followVectorWay == null) {
					return;
				}
				// try to find way to follow vector way
				for (Way possibleWay : nextWayList) {
					if (possibleWay.getId() == rootWayForCurrentCrossing.getId()) {
						if (isWayBeforeOrEquals(followVectorWay, possibleWay)) {
							selectedWay = possibleWay;
							goingBackwards = true;
							break;
						}
					} else if (isWayAfter(followVectorWay, possibleWay)) {
						selectedWay = possibleWay;
						goingBackwards = false;
						break;
					}
				}
			}
			// With no usable neighbor the follower waits at the end until the vector changes.
			if (selectedWay == null) {
				return;
			}

			currentWay = selectedWay;
			currentWayPointIndex = 0;
		}
	}

	/**
	 * Searches from the way's next ways while blocking the way itself, so it finds only targets
	 * reachable without passing back through it; a way with no next ways finds nothing.
	 */
	private boolean isWayAfter(Way wayToFind, Way currentWay) {
		HashSet<Way> notFollowList = new HashSet<Way>();
		notFollowList.add(currentWay);
		if (currentWay.getNextWayList().size() == 0) {
			return false;
		}
		return canFindWayAfter(wayToFind, currentWay.getNextWayList(), notFollowList);
	}

	/**
	 * Searches from the previous way while blocking the given way; the first way, with no previous
	 * way, matches only itself.
	 */
	private boolean isWayBeforeOrEquals(Way wayToFind, Way currentWay) {
		if (wayToFind.getId() == currentWay.getId()) {
			return true;
		}
		HashSet<Way> notFollowList = new HashSet<Way>();
		notFollowList.add(currentWay);
		if (currentWay.getPreviousWay() == null) {
			return false;
		}
		ArrayList<Way> currentWayList = new ArrayList<>();
		currentWayList.add(currentWay.getPreviousWay());
		return canFindWayAfter(wayToFind, currentWayList, notFollowList);
	}

	/**
	 * Breadth-first search over getAllWaysCrossing, using notFollowList as its visited set; the
	 * caller's set is filled in as the search goes.
	 */
	private boolean canFindWayAfter(Way wayToFind, ArrayList<Way> currentWayList, HashSet<Way> notFollowList) {
		for (Way currentWay : currentWayList) {
			if (wayToFind.getId() == currentWay.getId()) {
				return true;
			}
		}

		ArrayList<Way> nextWayList;
		while (currentWayList.size() > 0) {
			nextWayList = new ArrayList<Way>();
			for (Way wayFromList : currentWayList) {
				for (Way wayToFollow : wayFromList.getAllWaysCrossing()) {
					if (notFollowList.contains(wayToFollow)) {
						continue;
					}
					if (wayToFollow.getId() == wayToFind.getId()) {
						return true;
					}
					notFollowList.add(wayToFollow);
					nextWayList.add(wayToFollow);
				}
			}
			currentWayList = nextWayList;
		}
		return false;
	}

	/**
	 * Returns x such that (width + x)(height + x) = width * height + 35625 exactly, before
	 * truncation, because x^2 + (width + height)x = 35625. For 800 x 600: sqrt(700^2 + 35625) -
	 * 700 = 725 - 700 = 25.
	 */
	private int getGrowingValue(int width, int height) {
		// area the labyrinth grows by each round
		int growingArea = 35625;

		// calculate ground length
		double abHalf = (width + height) / 2.0;
		// pythagoras
		double x = Math.sqrt(abHalf * abHalf + growingArea) - abHalf;
		return (int) x;
	}

	public VictoryMetaData buildVictoryMetaData() {
		// Calls getScore, so building the metadata also scores and records an unscored round.
		return new VictoryMetaData(getScore(), getScoreTableData(), isBestOfTenMode, player == null ? 0 : player.getPlayerNumber());
	}

	/**
	 * Returns the position of the player.
	 *
	 * @return Current position of the player.
	 */
	public Point getCurrentPosition() {
		return currentPosition;
	}

	public CaldeLixMetaData buildLabyrinthMetaData() {
		return new CaldeLixMetaData(caldeLix, navigationMode, playerNameList, windowWidth, windowHeight, isBestOfTenMode);
	}


	/**
	 * Read-and-clear: each new field is reported once.
	 */
	public boolean hasChangedField() {
		if (hasChangedField) {
			hasChangedField = false;
			return true;
		}
		return false;
	}

	/**
	 * Only an instance with a Player can be marked; its state then stays DISCONNECTED.
	 */
	public void markAsDisconnected() {
		if (player != null) {
			this.player.setDisconnected(true);
			setGameState(GameState.DISCONNECTED);
		}
	}

	public void setPlayerNameList(ArrayList<String> playerNameList) {
		this.playerNameList = playerNameList;
	}

	public ArrayList<String> getPlayerNameList() {
		return playerNameList;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}


	public long getTimeout() {
		return timeout;
	}

	public int getWindowHeight() {
		return windowHeight;
	}

	public int getWindowWidth() {
		return windowWidth;
	}

	public boolean hasLabyrinthData() {
		return (caldeLix != null);
	}

	/**
	 * Linear scan by id; null when the field has no such way.
	 */
	private Way getWayById(int currentWayId) {
		for (Way current : caldeLix.getWayCollection()) {
			if (currentWayId == current.getId()) {
				return current;
			}
		}
		return null;
	}

	public static long getMillisecondsForStep() {
		// Integer division: 1000 / 120 gives 8 ms.
		return 1000 / stepsPerSecond;
	}

	public boolean hasFollowWayVectorChanged() {
		return hasChangedFollowWayVector;
	}

	public boolean hasCurrentVectorChanged() {
		return hasChangedCurrentWayVector;
	}

	/**
	 * Reading a vector clears its change flag, so each change is reported once.
	 */
	public WayVector getWayFollowVector() {
		hasChangedFollowWayVector = false;
		return followWayVector;
	}

	public WayVector getCurrentWayVector() {
		hasChangedCurrentWayVector = false;
		return currentWayVector;
	}

	/**
	 * Setting a vector switches guided stepping to following, until resetWithoutField clears it.
	 */
	public void followWayVector(WayVector wayVector) {
		followWayVector = wayVector;
		hasChangedFollowWayVector = true;
	}

	private void updateCurrentWayVector() {
		// A new vector replaces the old one and flags a change only when it differs by equals.
		WayVector currentWayVector = new WayVector(currentWay.getId(), this.goingBackwards);
		if (this.currentWayVector == null || !currentWayVector.equals(this.currentWayVector)) {
			this.currentWayVector = currentWayVector;
			this.hasChangedCurrentWayVector = true;
		}
	}

	/**
	 * One-shot: true once per flagged game start.
	 */
	public boolean needsToCommunicateGameStart() {
		if (needsToCommunicateGameStart) {
			needsToCommunicateGameStart = false;
			return true;
		}
		return false;
	}

	public void triggerRenderUpdate() {
		this.needsRenderUpdate = true;
	}

	public boolean isWayPointMatrixLoaded() {
		// Needs a loaded field; with a null field it throws NullPointerException.
		return caldeLix.getWayPointMatrix() != null;
	}

	public ViewModelProperties getViewModelProperties() {
		return viewModelProperties;
	}

	public Player getPlayer() {
		return player;
	}

	public void setCurrentScore() {
		// Marks the round as scored: getScore then returns 1 without computing, and reset() grows
		// the next field.
		this.currentScore = 1;
	}

	public void pickUpTreasure(int treasureId) {
		// Removes the first treasure with this id from this instance's list only; it does nothing
		// if none matches.
		for (Treasure treasureFromLoop : leftTreasuresList) {
			if (treasureId == treasureFromLoop.getId()) {
				leftTreasuresList.remove(treasureFromLoop);
				break;
			}
		}
	}

	/**
	 * Every effect is stored for speed and display, but only effects this player picked up raise
	 * treasureCount.
	 */
	public void addPlayerEffect(PlayerEffect playerEffect) {
		// +1 for treasure count in labyrinth
		if (playerEffect.getPickUpPlayerNumber() == getPlayerNumber()) {
			treasureCount++;
		}
		playerEffectList.add(playerEffect);
	}

	/**
	 * Swaps positions between two view models. If only one follows a vector, it now follows the
	 * other's current way; if both follow, they swap vectors. Ways are looked up by id so each
	 * instance keeps its own field's Way objects.
	 */
	public void switchPositions(ViewModel otherViewModel) {
		WayVector followWayVector = null;
		if (this.followWayVector != null) {
			if (otherViewModel.followWayVector == null) {
				this.followWayVector = new WayVector(otherViewModel.currentWay.getId(), otherViewModel.goingBackwards);
				hasChangedFollowWayVector = true;
			} else {
				followWayVector = this.followWayVector;
			}
		}

		if (otherViewModel.followWayVector != null) {
			if (this.followWayVector == null) {
				otherViewModel.followWayVector = new WayVector(this.currentWay.getId(), this.goingBackwards);
			} else {
				this.followWayVector = otherViewModel.followWayVector;
				hasChangedFollowWayVector = true;
				otherViewModel.followWayVector = followWayVector;
			}
			otherViewModel.hasChangedFollowWayVector = true;
		}
		Point currentPosition = otherViewModel.currentPosition;
		boolean goingBackwards = otherViewModel.goingBackwards;
		int currentWayPointIndex = otherViewModel.currentWayPointIndex;
		Way currentWay = null;
		// The other's way is found by id in this field; it stays null if absent.
		for (Way way : this.getField().getWayCollection()) {
			if (way.getId() == otherViewModel.currentWay.getId()) {
				currentWay = way;
				break;
			}
		}

		// Each lock is held only while its own fields are written, and never both at once.
		try {
			otherViewModel.modifyPositionLock.acquire();
		} catch (InterruptedException e) {
			LogHandler.notifyException(e);
		}
		otherViewModel.currentPosition = this.currentPosition;
		otherViewModel.goingBackwards = this.goingBackwards;
		otherViewModel.currentWayPointIndex = this.currentWayPointIndex;
		for (Way way : otherViewModel.getField().getWayCollection()) {
			if (way.getId() == this.currentWay.getId()) {
				otherViewModel.currentWay = way;
				break;
			}
		}
		otherViewModel.modifyPositionLock.release();

		try {
			modifyPositionLock.acquire();
		} catch (InterruptedException e) {
			LogHandler.notifyException(e);
		}
		this.currentPosition = currentPosition;
		this.goingBackwards = goingBackwards;
		this.currentWayPointIndex = currentWayPointIndex;
		this.currentWay = currentWay;
		modifyPositionLock.release();


	}

	public ArrayList<Treasure> getLeftTreasuresList() {
		return leftTreasuresList;
	}

	/**
	 * Returns null once the treasure has been picked up here.
	 */
	public Treasure getTreasureById(int id) {
		for (Treasure treasure : leftTreasuresList) {
			if (treasure.getId() == id) {
				return treasure;
			}
		}
		return null;
	}

	public int getPlayerNumber() {
		if (player != null) {
			return player.getPlayerNumber();
		} else {
			// Without a Player, a listening split-screen copy is player 1 and the primary instance
			// player 0.
			return viewModelProperties.isListeningViewModel() ? 1 : 0;
		}
	}

	/**
	 * Get shortest (next) way to goal.
	 *
	 * @return Ways leading from the current position to the goal.
	 */
	public ArrayList<Way> getShortestWayToGoal() {
		// At the goal the result is empty. The search that starts backwards is tried first, and
		// only if it finds nothing is the forward search run; each result is cached with the way
		// it started from.
		if (isGoalReached()) {
			return new ArrayList<>();
		}
		ArrayList<Way> searchBackwards = deepSearchWay(caldeLix.getGoalWay(), currentWay, new ArrayList<Way>(), new ArrayList<Way>(), true);

		if (searchBackwards != null) {
			this.lastDeepWaySearchBackwards = searchBackwards;
			this.deepWaySearchLastCurrentWayBackwards = currentWay;
			return searchBackwards;
		} else {

			ArrayList<Way> searchForward = deepSearchWay(caldeLix.getGoalWay(), currentWay, new ArrayList<Way>(), new ArrayList<Way>(), false);
			lastDeepWaySearchForwards = searchForward;
			deepWaySearchLastCurrentWayForwards = currentWay;
			return searchForward;
		}
	}

	public int getDistanceToGoal() {
		ArrayList<Way> wayToGoal = getShortestWayToGoal();
		int distance = 0;
		// One point is subtracted per way for the crossing point it shares with the next: ways of
		// 10 and 20 points give 9 + 19 = 28.
		for (Way way : wayToGoal) {
			// -1 to account for overlapping crossing points
			distance += way.getPointCollection().size() - 1;
		}
		return distance;
	}

	/**
	 * Depth-first search that returns the first path reached in its order. The first entry is a
	 * shortened copy of the current way from the player's index; while the player stays on the
	 * same way, only that entry is replaced in the cached list.
	 */
	private ArrayList<Way> deepSearchWay(Way wayToFind, Way currentWay, ArrayList<Way> notFollowList, ArrayList<Way> currentPath, boolean goBack) {

		if (currentPath.isEmpty()) {
			boolean movingToGoal = isWayAfter(wayToFind, currentWay);
			// The index is mirrored when the travel direction differs from the direction toward
			// the goal, and is kept within 0..size-1.
			Way shortenedWay = new Way(currentWay, LabUtils.limitInt(goingBackwards == movingToGoal ? currentWayPointIndex :
							currentWay.getPointCollection().size() - 1 - currentWayPointIndex, 0,
					currentWay.getPointCollection().size() - 1), !movingToGoal);
			currentPath.add(shortenedWay);
			if (goBack) {
				if (currentWay.equals(deepWaySearchLastCurrentWayBackwards)) {
					lastDeepWaySearchBackwards.set(0, shortenedWay);
					return lastDeepWaySearchBackwards;
				}
			} else {
				if (currentWay.equals(deepWaySearchLastCurrentWayForwards)) {
					lastDeepWaySearchForwards.set(0, shortenedWay);
					return lastDeepWaySearchForwards;
				}

			}
		}

		if (currentWay.equals(wayToFind)) {
			return currentPath;
		}
		notFollowList.add(currentWay);
		ArrayList<Way> nextWayList;
		// Backward search follows all ways behind; the recursion searches backwards only when the
		// next way is the current way's previous way.
		if (goBack) {
			nextWayList = currentWay.getAllWaysBackwards();
		} else {
			nextWayList = currentWay.getNextWayList();
		}
		for (Way nextWay : nextWayList) {
			if (notFollowList.contains(nextWay)) {
				continue;
			}
			currentPath.add(nextWay);
			ArrayList<Way> foundWays = deepSearchWay(wayToFind, nextWay, notFollowList, currentPath, nextWay.equals(currentWay.getPreviousWay()));
			if (foundWays != null) {
				return foundWays;
			}
			// Backtracking removes the way so the path again ends at the current way.
			currentPath.remove(nextWay);
		}

		return null;
	}

	/**
	 * Returns null when no SHOW_WAY_TO_GOAL effect is active, so renderers draw no path.
	 */
	public ArrayList<Way> getWayToGoalIfTreasureIsActive() {
		if (showWayToGoal) {
			return getShortestWayToGoal();
		}
		return null;
	}

	public ArrayList<PlayerEffect> getPlayerEffectList() {
		return playerEffectList;
	}

	/**
	 * Creates a Player when needed and keeps the number getPlayerNumber gave, so naming does not
	 * change the player number.
	 */
	public void applyPlayerName(String playerName) {
		if (this.player == null) {
			int playerNumber = getPlayerNumber();
			player = new Player();
			player.setPlayerNumber(playerNumber);
		}
		player.setName(playerName);
	}
}
