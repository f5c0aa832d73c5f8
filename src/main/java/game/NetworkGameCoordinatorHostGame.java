/*
 * Starts a network game on a coordinating host that has no local player. Each connected player
 * gets a view model copied from a shared one, a navigation view and a listener thread, and every
 * listener is tied to one controlling view and registered with the shutdown coordinator. Once all
 * lobbies are ready, a game step task and a 5 ms display task are scheduled, both also registered
 * for shutdown.
 */
package game;

import java.awt.Dimension;
import java.util.ArrayList;

import menu.GameSettings;

import navigationView.KeyConfig;
import navigationView.LabyrinthNavigationView;
import navigationView.MultiplayerHostViewColored;
import navigationView.ViewModel;

import network.Player;
import network.ServerConnection;

import rendering.thread.MultiplayerHostListenerThread;
import rendering.thread.MultiplayerHostStepThread;
import rendering.thread.NetworkGameThread;
import rendering.thread.PeriodicExecutionService;

/**
 * Starts network game on host's side and determines followed game design for each player
 */
public class NetworkGameCoordinatorHostGame
{
	/**
	 * Handed to every listener thread and to both periodic services through
	 * registerShutdownGameCoordinator.
	 */
	private ShutdownGameCoordinator shutdownGameCoordinator;

	public NetworkGameCoordinatorHostGame(ShutdownGameCoordinator shutdownGameCoordinator)
	{
		this.shutdownGameCoordinator = shutdownGameCoordinator;
	}

	public void startGame(GameSettings gameSettings, ServerConnection connection){
		// Fixed reference screen size
		Dimension screenSize = new Dimension(ViewModel.DEFAULT_WIDTH, ViewModel.DEFAULT_HEIGHT);
		double width = screenSize.getWidth();
		// The labyrinth scale is fixed at 3 here, unlike the single-player game, which derives it
		// from the screen width.
		int scaleFactorLabyrinth = 3;
		double scaleFactorVictoryScreen = width / 1200;

		ArrayList<Player> playerList = connection.getPlayerList();
		// This model backs the controlling view and gets a null player, unlike the per-player
		// copies built from it below.
		ViewModel viewModel =
				new ViewModel(gameSettings, scaleFactorLabyrinth,
						gameSettings.isPreferNetworkSplitscreen(), null, true);

		ArrayList<LabyrinthNavigationView> viewList = new ArrayList<>();

		ArrayList<String> playerNameList = new ArrayList<>();
		for (Player player : playerList)
		{
			playerNameList.add(player.getName());
		}
		// Names are collected in the connection's player order, and the same list is set on every
		// model.
		viewModel.setPlayerNameList(playerNameList);

		LabyrinthNavigationView gameControllingView = new LabyrinthNavigationView(viewModel,false);

		ArrayList<MultiplayerHostListenerThread> threadList = new ArrayList<>();
		for(Player player : playerList){
			ViewModel playerViewModel = new ViewModel(viewModel, gameSettings.isPreferNetworkSplitscreen(), player);
			playerViewModel.setPlayerNameList(playerNameList);
			LabyrinthNavigationView playerView =
					new LabyrinthNavigationView(playerViewModel, new KeyConfig(), scaleFactorVictoryScreen);
			viewList.add(playerView);
			// Connected to the ServerConnection as a listener
			MultiplayerHostListenerThread listenerThread =
					new MultiplayerHostListenerThread(player, playerView, connection);

			// Connect shutdown coordinator and have this one cleanup the thread
			listenerThread.registerShutdownGameCoordinator(this.shutdownGameCoordinator);
			// Each listener gets the shared controlling view in addition to its own player view.
			listenerThread.setNavigationView(gameControllingView);
			listenerThread.resendDisconnect();
			threadList.add(listenerThread);
		}

		// Blocks until the connection reports all lobbies ready; the game and display tasks are
		// only scheduled after this returns.
		connection.waitForAllLobbies();

		// Same rule as on clients: split screen only when preferred and there are fewer than five
		// players, so 4 players qualify and 5 do not.
		boolean isSplitScreen = gameSettings.isPreferNetworkSplitscreen() &&
				connection.getPlayerList().size() < 5;
		NetworkGameThread gameThread = new NetworkGameThread(viewList, connection, isSplitScreen);
		// The game thread also gets the controlling model, whose view is not in viewList.
		gameThread.setServerViewModel(viewModel);
		PeriodicExecutionService periodicExecutionService = new PeriodicExecutionService(gameThread);
		periodicExecutionService.registerShutdownGameCoordinator(this.shutdownGameCoordinator);
		periodicExecutionService.start(ViewModel.getMillisecondsForStep(), 100);
		
		// Null where NetworkHostGame passes a GameController; the controlling view is supplied
		// through setMainView instead.
		MultiplayerHostViewColored mainView = new MultiplayerHostViewColored(
				viewList, null, connection, threadList);
		mainView.setMainView(gameControllingView);

		// Listener threads start only after the main view holds them and the game step task has
		// been scheduled.
		threadList.forEach(Thread::start);

		MultiplayerHostStepThread displayThread = new MultiplayerHostStepThread(mainView, true);
		periodicExecutionService = new PeriodicExecutionService(displayThread);
		periodicExecutionService.registerShutdownGameCoordinator(this.shutdownGameCoordinator);
		// Runs 200 times per second
		periodicExecutionService.start(5, 100);

	}
}
