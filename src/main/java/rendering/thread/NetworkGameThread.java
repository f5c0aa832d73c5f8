/*
 * Runs one game step per call over all views. Each PLAYING player either finishes, by reaching the
 * goal or by passing the timeout, which records victory data, or is stepped and checked for
 * treasure pickup. When the number of finished players reaches the number of connected players,
 * the round ends. Split screen just resets the field. Otherwise the code fills in the missing
 * victory data, renders or scores it, broadcasts it and resets the counts; in best-of-ten mode it
 * also copies the host's game state, saves scores at the end screen and resets the server model.
 * numberOfWonPlayers and victoryMetaDataMap carry over between calls until a round ends.
 */
package rendering.thread;

import game.GameLogicException;
import game.utils.LogHandler;

import gameServer.ScoreBoard.ScorePointStorage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JOptionPane;

import caldeLix.Treasure;
import caldeLix.TreasureType;

import navigationView.GameState;
import navigationView.LabyrinthNavigationView;
import navigationView.PickupTreasureEvent;
import navigationView.PlayerEffect;
import navigationView.ViewModel;
import navigationView.ViewModelEvaluator;

import network.Player;
import network.ServerConnection;
import network.VictoryMetaData;

import test.LabeledTestTimer;

/**
 * Thread that calculates positions and checks for treasures.
 * 
 *
 */
public class NetworkGameThread extends Thread {
	/**
	 * A view's index is used as the player key in victoryMetaDataMap, and the first view's model
	 * supplies the shared treasure list and player names.
	 */
	private ArrayList<LabyrinthNavigationView> viewList;
	private ServerConnection connection;
	private boolean splitscreen;
	/**
	 * Counts finishes across calls and is reset only when a round ends.
	 */
	private int numberOfWonPlayers = 0;
	/** Normally 60 seconds*/
	public static final int timeout = 60;
	private HashMap<Integer, VictoryMetaData> victoryMetaDataMap = new HashMap<>();
	/**
	 * When set, a networked round end updates this model's score instead of rendering victory on
	 * the first view, and errors show no dialog.
	 */
	private ViewModel serverViewModel;
	
	public NetworkGameThread(ArrayList<LabyrinthNavigationView> viewList, ServerConnection connection, boolean splitScreen) {
		this.viewList = viewList;
		this.connection = connection;
		splitscreen = splitScreen;
	}
	
	/**
	 * Steps all playing players, checks for treasures and handles victories.
	 */
	@Override
	public void run() {
		
		LabeledTestTimer.start("game step");
		try {
			int i;
			for (i = 0; i < viewList.size(); ++i) {
				LabyrinthNavigationView view = viewList.get(i);
				
				ViewModel viewModel = view.getViewModel();
				
				switch (viewModel.getGameState()) {
				case PLAYING:
					// Zero means no timeout is running; otherwise the player finishes once the
					// clock is more than 60000 ms past it, e.g. a value of 1,000,000 finishes at
					// 1,060,001.
					long wonTime = viewModel.getTimeout();
					if (viewModel.isGoalReached()) {
						victoryMetaDataMap.put(i, view.createVictoryMetaData());
						if (splitscreen) {
							view.showVictory();
							// In split screen each victory is shown and broadcast as soon as it
							// happens, with all victory data collected so far.
							connection.showVictory(victoryMetaDataMap);
						}
						++numberOfWonPlayers;
					} else if (wonTime != 0 && wonTime + 60000 < new Date().getTime()) {
						viewModel.createScoreByTimeout();
						victoryMetaDataMap.put(i, view.createVictoryMetaData());
						if (splitscreen) {
							view.showVictory();
							connection.showVictory(victoryMetaDataMap);
						}
						++numberOfWonPlayers;
					} else {
						viewModel.step(); //Ist für jeden Spieler	
						// Stepping before the check makes the pickup test use the player's new
						// position.
						checkTreasures(viewModel);
						
						}
					break;
				default:
					break;
				}
			}
			// With 3 players connected, the round ends on the step where the third finish is
			// counted; the positive check keeps zero finishes against zero connected players from
			// ending a round.
			if (numberOfWonPlayers >= connection.getNumberOfConnectedPlayers() && numberOfWonPlayers > 0) {
				if (splitscreen) {
					// No broadcast is needed here, because each split screen victory was already
					// broadcast as it happened.
					viewList.get(0).resetField();
					victoryMetaDataMap = new HashMap<>();
				} else {
					// Players who did not finish also get victory data, so every index has an
					// entry and the reset loop below finds one for each view.
					for (int playerIndex = 0; playerIndex < viewList.size(); playerIndex++) {
						if (!victoryMetaDataMap.containsKey(playerIndex)) {
							victoryMetaDataMap.put(playerIndex, viewList.get(playerIndex).createVictoryMetaData());
						}
					}
					if (serverViewModel == null) {
						viewList.get(0).renderVictoryWithColor(victoryMetaDataMap, viewList.get(0).getViewModel().getPlayerNameList());
					} else {
						serverViewModel.setCurrentScore();
					}
					connection.showVictory(victoryMetaDataMap);
					for (int playerIndex = 0; playerIndex < viewList.size(); playerIndex++) {
						// Counts are reset only after the broadcast, so the data sent still holds
						// them.
						victoryMetaDataMap.get(playerIndex).resetDistanceAndTimeCount();
					}
					if (serverViewModel != null) {
						if (serverViewModel.isBestOfTenMode()) {
							// getHostViewModel throws when no connected host remains, which sends
							// the step into the error handling below.
							serverViewModel.setGameState(getHostViewModel().getGameState());
							if (getHostViewModel().getGameState() == GameState.END_SCREEN) {
								ScorePointStorage scorePointStorage = new ScorePointStorage();
								for (VictoryMetaData victoryMetaData : victoryMetaDataMap.values()) {
									// Each score is stored under the name found at that player's
									// number in the first view's name list.
									scorePointStorage.notifyScore(victoryMetaData.getOverallScore(), 
											viewList.get(0).getViewModel().getPlayerNameList().get(victoryMetaData.getPlayerNumber()));
								}
								scorePointStorage.persist();
							}
							if (serverViewModel.isResetable()) {
								serverViewModel.reset();
							}
						}
					}
				}
				numberOfWonPlayers = 0;
			}
		} catch (Exception e) {
			LogHandler.notifyException(e);
			// Any failure logs the exception, shows a dialog only without a server model, then
			// disconnects and closes the first view.
			if (serverViewModel == null) {
				JOptionPane.showMessageDialog(viewList.get(0), "An unknown error occurred. Please restart the application");
			}
			connection.disconnect();
			viewList.get(0).close();
		}
		
		LabeledTestTimer.stop("game step");
	}

	/**
	 * Check all treasures for pickup.
	 * 
	 * @param viewModel Player that gets checked for the treasure.
	 */
	private void checkTreasures(ViewModel viewModel) {
		for (Treasure treasure : viewList.get(0).getViewModel().getLeftTreasuresList()){
			if (treasure.getPoint().getDistance(viewModel.getCurrentPosition()) < 8*viewModel.getScaleFactor()){
				for (LabyrinthNavigationView labyrinthNavigationView : viewList) {
					// The treasure is removed from every view's model, not only the picker's.
					labyrinthNavigationView.getViewModel().pickUpTreasure(treasure.getId());
				}
				int playerNumber = viewModel.getPlayer().getPlayerNumber();
				
				// Default durations are 30000 ms for the effect (15000 ms for SLOW_OTHERS) and
				// 10000 ms for showing it.
				long effectElapseTime = new Date().getTime() + 30000;
				if (treasure.getTreasureType() == TreasureType.SLOW_OTHERS){
					effectElapseTime = new Date().getTime() + 15000;
				}
				long showUntilTime = new Date().getTime() + 10000;
				PickupTreasureEvent pickupTreasureEvent = new PickupTreasureEvent(treasure.getId(), playerNumber);
				switch (treasure.getTreasureType()){
				case SPEED_SELF:
				case SLOW_OTHERS:
				case SLOW_SELF:
					for (LabyrinthNavigationView labyrinthNavigationView : viewList) {
						labyrinthNavigationView.getViewModel().addPlayerEffect(new PlayerEffect(
								treasure.getTreasureType(), effectElapseTime, playerNumber, playerNumber, treasure.getId(), showUntilTime));
					}
					break;
				case SLOW_FIRST:
					// The target is whichever player is closest to the goal, which may be the
					// picker.
					int firstPlayerNumber = ViewModelEvaluator.getViewModelWithShortestDistanceToGoal(ViewModelEvaluator.extractViewModels(viewList)).getPlayerNumber();
					for (LabyrinthNavigationView labyrinthNavigationView : viewList) {
						labyrinthNavigationView.getViewModel().addPlayerEffect(new PlayerEffect(
								treasure.getTreasureType(), effectElapseTime, playerNumber, firstPlayerNumber, treasure.getId(), showUntilTime));
					}
					pickupTreasureEvent = new PickupTreasureEvent(treasure.getId(), playerNumber, firstPlayerNumber);
					break;
				case SHOW_WAY_TO_GOAL:
					effectElapseTime = new Date().getTime() + 5000;
					showUntilTime = new Date().getTime() + 5000;
					// This effect and the ones below are added only to the picker's own model.
					viewModel.addPlayerEffect(new PlayerEffect(TreasureType.SHOW_WAY_TO_GOAL, effectElapseTime, playerNumber, playerNumber, treasure.getId(), showUntilTime));
					break;
				case INVERT:
					effectElapseTime = new Date().getTime() + 10000;
					viewModel.addPlayerEffect(new PlayerEffect(TreasureType.INVERT, effectElapseTime, playerNumber, playerNumber, treasure.getId(), showUntilTime));
					break;
				case CHANGE:
					// alone in the game, there is no other player to change places with
					if (viewList.size() < 2){
						break;
					}
					// Draws an index from 0 to size minus 2 and moves draws at or above the
					// picker's number up by one, which skips the picker; with 4 views and picker
					// 1, draws 0, 1, 2 become 0, 2, 3.
					int otherPlayerNumber = (int) (Math.random() * (viewList.size()-1));
					if (otherPlayerNumber >= playerNumber){
						++otherPlayerNumber;
					}
					ViewModel otherViewModel = viewList.get(otherPlayerNumber).getViewModel();
					int counter = 0;
					
					// Skip disconnected players, wrapping around the list
					while (otherViewModel.getPlayer().isDisconnected()){
						otherPlayerNumber = (otherPlayerNumber + 1) % (viewList.size());
						if (otherPlayerNumber == playerNumber){
							otherPlayerNumber = (otherPlayerNumber + 1) % (viewList.size());
						}
						otherViewModel = viewList.get(otherPlayerNumber).getViewModel();
						++counter;
						if (counter > viewList.size()){
							otherViewModel = null;
							break;
						}
					}
					if (otherViewModel == null){
						break;
					}
					viewModel.switchPositions(otherViewModel);
					viewModel.addPlayerEffect(new PlayerEffect(TreasureType.CHANGE, showUntilTime, playerNumber, playerNumber, treasure.getId(), showUntilTime));
					pickupTreasureEvent = new PickupTreasureEvent(treasure.getId(), playerNumber, otherPlayerNumber);
					break;
				}
				// Sent for every treasure type, with a target number only for SLOW_FIRST and a
				// completed CHANGE.
				connection.distributeTreasurePickup(pickupTreasureEvent);
				return;
			}
		}
	}
	
	/**
	 * Gets the view model of the host.
	 * 
	 * @return ViewModel of host.
	 */
	private ViewModel getHostViewModel() {
		// Returns the first view whose player exists, is host and is not disconnected.
		for (LabyrinthNavigationView view : viewList) {
			Player player = view.getViewModel().getPlayer();
			if (player != null && player.isHost() && !player.isDisconnected()) {
				return view.getViewModel();
			}
		}
		throw new GameLogicException("no host found");
	}

	public void setServerViewModel(ViewModel viewModel) {
		this.serverViewModel = viewModel;
	}

}
