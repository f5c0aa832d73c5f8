package rendering.thread;

import game.utils.IniFileParser;
import game.utils.LogHandler;

import gameServer.ClientSide.GameCoordinatorConnection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Semaphore;

import caldeLix.Treasure;
import caldeLix.TreasureType;

import navigationView.GameState;
import navigationView.LabyrinthNavigationView;
import navigationView.PlayerEffect;
import navigationView.Renderable;
import navigationView.ViewModel;
import navigationView.ViewModelEvaluator;

import network.ReadWriteHelper;
import network.VictoryMetaData;

/**
 * Thread that deals with computational tasks of the game.
 *
 */
public class GameThread extends Thread {
	private ViewModel viewModel;
	private LabyrinthNavigationView view;
	private LabyrinthNavigationView partnerView;
	private Renderable renderable;
	// ensures score uploads do not run at the same time
	private static Semaphore semaphore = new Semaphore(1);

	/**
	 * Each run performs a single game-logic step for this view and then ends.
	 */
	public GameThread(LabyrinthNavigationView view,
			LabyrinthNavigationView partnerView, Renderable renderable) {
		this.viewModel = view.getViewModel();
		this.view = view;
		this.partnerView = partnerView;
		this.renderable = renderable;
	}

	@Override
	public void run() {
		try {
			// Only the PLAYING state does any work; all other states are ignored.
			switch (this.viewModel.getGameState()) {
			case PLAYING:
				// goal was reached
				if (this.viewModel.isGoalReached()) {
					// Once the goal is reached, the victory is shown and the score uploaded
					// instead of taking another step.
					VictoryMetaData victoryMetaData = this.view
							.showVictory();
					uploadScore(victoryMetaData);
				}
				// goal was not reached yet
				else {
					this.viewModel.step();
					checkTreasures();
				}
				break;
			default:
			}
		} catch (Exception e) {
			LogHandler.notifyException(e);
			this.renderable.showMessageDialog("An unknown error occurred.");
			this.view.close();
		}
	}
	
	/**
	 * uploads victoryMetaData to server
	 */
	private void uploadScore(VictoryMetaData victoryMetaData) {
		// A score is uploaded only in best-of-ten mode, on the end screen, with a known player.
		if (this.viewModel.isBestOfTenMode()
				&& this.viewModel.getGameState() == GameState.END_SCREEN
				&& this.viewModel.getPlayer() != null) {
			
			// establish connection
			try {
				// The semaphore is static, so uploads from all GameThread instances run one at a
				// time.
				GameThread.semaphore.acquire();
			} catch (InterruptedException e) {
				LogHandler.notifyException(e);
			}
			GameCoordinatorConnection gameCoordinatorConnection = new GameCoordinatorConnection();
			
			IniFileParser iniFileParser = IniFileParser.getInstance();
			// The upload needs both the config setting and a successful connect. Disconnect and
			// release run in either case.
			if (iniFileParser.isUploadOfflineScorePossible()
					&& gameCoordinatorConnection
							.connect(3000)) {
				// we establish a brief connection and upload score as fast as possible
				try {
					// sending score to server
					ReadWriteHelper.writeSocketMessage(
							gameCoordinatorConnection.getClientSocket(),
							"sendScore;"
							+ iniFileParser
									.getOfflineScoreSecret()
							+ ";" + this.viewModel.getPlayer().getName()
							+ ";" + victoryMetaData.getOverallScore());

					// server answers with acknowledgement
					gameCoordinatorConnection.getClientSocket().setSoTimeout(100);
					// Waits at most 100 ms for the acknowledgement; a timeout surfaces as an
					// IOException and is only logged.
					ReadWriteHelper
							.readSocketObject(gameCoordinatorConnection
									.getClientSocket());
				} catch (IOException | ClassNotFoundException e) {
					LogHandler.notifyException(e);
				}
			}
			
			// disconnect
			gameCoordinatorConnection.disconnect(true);
			GameThread.semaphore.release();
		}
	}
	
	/**
	 * Checks if player collided with treasure and if necessary apply treasure to player
	 */
	private void checkTreasures() {
		// A treasure counts as picked up within 8 * scaleFactor of the current position.
		for (Treasure treasure : this.viewModel.getLeftTreasuresList()) {
			// treasure picked up
			if (this.viewModel != null
					&& treasure.getPoint()
							.getDistance(this.viewModel.getCurrentPosition()) < 8 * this.viewModel
							.getScaleFactor()) {
				// The pickup is recorded in both own and partner view models so both remove the
				// treasure.
				ArrayList<LabyrinthNavigationView> viewList = new ArrayList<>();
				viewList.add(this.view);
				viewList.add(this.partnerView);

				// mark treasure as picked up
				for (LabyrinthNavigationView labyrinthNavigationView : viewList) {
					labyrinthNavigationView.getViewModel().pickUpTreasure(
							treasure.getId());
				}

				int playerNumber = this.viewModel.getPlayerNumber();

				// default effect duration: 30 seconds
				long effectElapseTime = new Date().getTime() + 30 * 1000;

				// slow-others effect lasts 15 seconds
				if (treasure.getTreasureType() == TreasureType.SLOW_OTHERS) {
					effectElapseTime = new Date().getTime() + 15 * 1000;
				}
				// collected treasure is shown for 10 seconds
				long showUntilTime = new Date().getTime() + 10 * 1000;

				// Self and slow-others effects go to both view models, with the picker as source
				// and target.
				switch (treasure.getTreasureType()) {
				// speed-player: Speeds up itself for 30 seconds
				// slow-player: Slows down itself for 30 seconds
				// slow-others: Slows down others for 15 seconds
				case SPEED_SELF:
				case SLOW_SELF:
				case SLOW_OTHERS:
					PlayerEffect playerEffect = new PlayerEffect(
							treasure.getTreasureType(), effectElapseTime,
							playerNumber, playerNumber, treasure.getId(),
							showUntilTime);
					// apply treasureEffect to players
					this.viewModel.addPlayerEffect(playerEffect);
					this.partnerView.getViewModel().addPlayerEffect(
							playerEffect);
					break;
				// slower-first: Slows down the player with the shortest way to the
				// goal for 30 seconds
				case SLOW_FIRST:
					// The target is whichever of the two players is closest to the goal, which may
					// be the picker.
					int firstPlayerNumber = ViewModelEvaluator
							.getViewModelWithShortestDistanceToGoal(
									ViewModelEvaluator
											.extractViewModels(viewList))
							.getPlayerNumber();
					PlayerEffect playerEffectSlowFirst = new PlayerEffect(
							treasure.getTreasureType(), effectElapseTime,
							playerNumber, firstPlayerNumber, treasure.getId(),
							showUntilTime);
					// apply treasureEffect to players
					this.viewModel.addPlayerEffect(playerEffectSlowFirst);
					this.partnerView.getViewModel().addPlayerEffect(
							playerEffectSlowFirst);
					break;
				// Show-way-to-goal applies only to the picker's own view model.
				case SHOW_WAY_TO_GOAL:
					// show player waypoints to next goal for 5 seconds
					effectElapseTime = new Date().getTime() + 5 * 1000;
					
					// shown for 10 seconds
					showUntilTime = new Date().getTime() + 10 * 1000;

					PlayerEffect playerEffectShowWayToGoal = new PlayerEffect(
							TreasureType.SHOW_WAY_TO_GOAL, effectElapseTime,
							playerNumber, playerNumber, treasure.getId(),
							showUntilTime);
					// apply treasureEffect to player
					this.viewModel.addPlayerEffect(playerEffectShowWayToGoal);
					break;
				// Invert keeps the default 10 s display time.
				case INVERT:
					// invert effect lasts 10 seconds
					effectElapseTime = new Date().getTime() + 10 * 1000;

					PlayerEffect playerEffectInvert = new PlayerEffect(
							TreasureType.INVERT, effectElapseTime,
							playerNumber, playerNumber, treasure.getId(),
							showUntilTime);
					// apply treasureEffect to player
					this.viewModel.addPlayerEffect(playerEffectInvert);
					break;
				// Positions are swapped with the partner; the effect ends when its 10 s display
				// ends.
				case CHANGE:
					// swap players
					this.viewModel.switchPositions(this.partnerView
							.getViewModel());

					PlayerEffect playerEffectChange = new PlayerEffect(
							TreasureType.CHANGE, showUntilTime, playerNumber,
							playerNumber, treasure.getId(), showUntilTime);
					// apply treasureEffect to player
					this.viewModel.addPlayerEffect(playerEffectChange);
					break;
				}
				// At most one treasure is collected per step.
				break;
			}
		}
	}
}
