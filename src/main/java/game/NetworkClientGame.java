/*
 * Starts a multiplayer game on a client. It picks a split-screen view when that is preferred and
 * there are fewer than five players, otherwise a colored single viewport, and renders it once. It
 * then starts a listener thread on the player's client connection, starts a datagram listener only
 * when a datagram socket exists, and schedules a render task every 5 ms.
 */
package game;

import java.net.DatagramSocket;

import menu.GameController;

import navigationView.MultiplayerClientView;
import navigationView.MultiplayerClientViewColored;
import navigationView.MultiplayerClientViewSplitScreen;

import network.ClientConnection;

import rendering.thread.MultiplayerClientDatagramListenerThread;
import rendering.thread.MultiplayerClientListenerThread;
import rendering.thread.MultiplayerClientRenderThread;
import rendering.thread.PeriodicExecutionService;

public class NetworkClientGame
{

	public void startGame(GameController gameController, ClientConnection connection,
	                      boolean isPreferredSplitscreen, boolean isHost)
	{
		/*
		 * if split screen is preferred && player count < 5, start splitscreen
		 * else, start single viewport
		 */
		MultiplayerClientView mainView;
		// With 4 players and split screen preferred, the split-screen view is used; with 5 or more
		// it always falls back to the colored view.
		if (isPreferredSplitscreen && connection.getNumberOfPlayers() < 5)
			mainView = new MultiplayerClientViewSplitScreen(
					gameController, connection);
		else
			mainView = new MultiplayerClientViewColored(
					gameController, connection, isHost);

		// The view is rendered once before any of the threads that update or redraw it are
		// started.
		mainView.renderInitially();

		// isHost only decides how the colored view is built; the listener thread is given the
		// view, the client and the coordinator's application state.
		MultiplayerClientListenerThread updateThread =
				new MultiplayerClientListenerThread(mainView,
						connection.getPlayer().getClient(), gameController.getGameCoordinatorApplicationState());
		updateThread.start();
		DatagramSocket datagramSocket = connection.getPlayer().getDatagramClient();
		// Only listen for datagrams if a datagram client is available
		if (datagramSocket != null) {
			MultiplayerClientDatagramListenerThread displayThread =
					new MultiplayerClientDatagramListenerThread(mainView,
							connection.getPlayer().getDatagramClient(), connection.getPlayer().getClient());
			displayThread.start();
		}
		MultiplayerClientRenderThread renderThread =
				new MultiplayerClientRenderThread(mainView);
		PeriodicExecutionService periodicExecutionService = new PeriodicExecutionService(renderThread);
		// Renders 200 times per second
		periodicExecutionService.start(5, 0);
	}

}
