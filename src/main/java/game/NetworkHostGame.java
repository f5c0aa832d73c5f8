/*
 * Starts a network game on a host that also plays. Player 0 in the connection's list is the local
 * player with its own view, and each other player gets a view model copied from the local one, a
 * navigation view and a listener thread. Once all lobbies are ready, a game step task is scheduled
 * and a split-screen or colored host view is rendered. The listener threads then start, and a
 * display task runs every 5 ms.
 */
package game;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.ArrayList;

import menu.GameController;
import menu.GameSettings;

import navigationView.KeyConfig;
import navigationView.LabyrinthNavigationView;
import navigationView.MultiplayerHostView;
import navigationView.MultiplayerHostViewColored;
import navigationView.MultiplayerHostViewSplitScreen;
import navigationView.ViewModel;

import network.Player;
import network.ServerConnection;

import rendering.thread.MultiplayerHostListenerThread;
import rendering.thread.MultiplayerHostStepThread;
import rendering.thread.NetworkGameThread;
import rendering.thread.PeriodicExecutionService;

public class NetworkHostGame
{

	public void startGame(GameController gameController, ServerConnection connection){
		// Get the screen size
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		double width = screenSize.getWidth();
		int scaleFactorLabyrinth = 3;
		// For a 1920-pixel wide screen this is 1.6; it scales the victory screens, while the
		// labyrinth scale stays fixed at 3.
		double scaleFactorVictoryScreen = width / 1200;


		GameSettings gameSettings = gameController.getGameSettings();
		// Set on the settings before they are handed to the view model below.
		gameSettings.setGuidedMode(true);

		// TODO: Maybe wait a cycle before allowing to proceed
		ArrayList<Player> playerList = connection.getPlayerList();
		ViewModel viewModel =
				new ViewModel(gameSettings, scaleFactorLabyrinth,
						gameSettings.isPreferNetworkSplitscreen(), playerList.get(0),true);

		ArrayList<LabyrinthNavigationView> viewList = new ArrayList<>();
		LabyrinthNavigationView localView = new LabyrinthNavigationView(viewModel, new KeyConfig(),
				scaleFactorVictoryScreen);
		viewList.add(localView);

		ArrayList<String> playerNameList = new ArrayList<>();
		for (Player player : playerList)
		{
			playerNameList.add(player.getName());
		}
		viewModel.setPlayerNameList(playerNameList);

		ArrayList<MultiplayerHostListenerThread> threadList = new ArrayList<>();
		// Starts at 1 because index 0 is the local player handled above, so viewList keeps the
		// local view at index 0 followed by players 1 to n-1 in list order.
		for(int i = 1; i < playerList.size(); i++){
			ViewModel playerViewModel = new ViewModel(viewModel, gameSettings.isPreferNetworkSplitscreen(), playerList.get(i));
			playerViewModel.setPlayerNameList(playerNameList);
			LabyrinthNavigationView playerView =
					new LabyrinthNavigationView(playerViewModel, new KeyConfig(), scaleFactorVictoryScreen);
			viewList.add(playerView);
			// Connected to the ServerConnection as a listener
			MultiplayerHostListenerThread listenerThread =
					new MultiplayerHostListenerThread(playerList.get(i), playerView, connection);
			threadList.add(listenerThread);
			// Connect first view at index 0 so that local inputs
			// can be applied
			listenerThread.setNavigationView(localView);
		}


		connection.waitForAllLobbies();

		// For example, 4 players with split screen preferred give the split-screen view, while 5
		// players give the colored one.
		boolean isSplitScreen = gameSettings.isPreferNetworkSplitscreen() &&
				connection.getPlayerList().size() < 5;
		NetworkGameThread gameThread = new NetworkGameThread(viewList, connection, isSplitScreen);
		PeriodicExecutionService periodicExecutionService = new PeriodicExecutionService(gameThread);
		periodicExecutionService.start(ViewModel.getMillisecondsForStep(), 100);

		MultiplayerHostView mainView;
		if(isSplitScreen)
		{
			mainView = new MultiplayerHostViewSplitScreen(
					viewList, gameController, connection, threadList);
		}
		else
		{
			mainView = new MultiplayerHostViewColored(
					viewList, gameController, connection, threadList);
		}

		// The host view is rendered before the listener threads it holds are started.
		mainView.renderInitially();

		threadList.forEach(Thread::start);

		MultiplayerHostStepThread displayThread = new MultiplayerHostStepThread(mainView, false);
		periodicExecutionService = new PeriodicExecutionService(displayThread);
		// Runs 200 times per second
		periodicExecutionService.start(5, 100);

	}
}
