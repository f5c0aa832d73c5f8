/*
 * Runs the host side of a networked labyrinth game in which only one main view is shown in the
 * window. render sizes all views, resets the main model and starts a periodic render thread that
 * shares playerPositionMap with this class. updateLabyrinth is called repeatedly. It pushes
 * changed labyrinth metadata to every connected client and blocks until each acknowledges or times
 * out. It then announces game start, reports new disconnects and broadcasts changed way vectors
 * with per-labyrinth datagram counters. Key events go to the main view.
 */
package navigationView;

import game.utils.LogHandler;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import caldeLix.Point;

import menu.BaseJFrameWrapper;
import menu.GameController;
import menu.RenderableFrame;

import network.Player;
import network.ReadWriteHelper;
import network.ServerConnection;
import network.UpdateRecord;

import rendering.thread.MultiplayerHostListenerThread;
import rendering.thread.MultiplayerHostRenderThread;
import rendering.thread.PeriodicExecutionService;

/**
 * MultiplayerHostViewColored used for multiplayer games with at least 2 players.
 *
 */
public class MultiplayerHostViewColored implements RenderableFrame, Closable, KeyListener, MultiplayerHostView {
	private ArrayList<LabyrinthNavigationView> viewList;
	private GameController gameController;
	private BaseJFrameWrapper baseJFrameWrapper;
	private ServerConnection connection;
	/**
	 * Last datagram counter handed out per labyrinth index; an entry is created on first use and
	 * only grows.
	 */
	private HashMap<Integer, Integer> datagramCountMap = new HashMap<>();
	/**
	 * Latest position per view index, passed by reference to the render thread; a disconnected
	 * player's entry is removed rather than kept.
	 */
	private HashMap<Integer, Point> playerPositionMap = new HashMap<>();
	/**
	 * Epoch milliseconds of the last broadcast; the initial zero makes the first periodic check
	 * true.
	 */
	private long lastUpdateTime = 0;

	private MultiplayerHostRenderThread renderThread;
	private ArrayList<MultiplayerHostListenerThread> multiplayerHostListenerThreads;
	/**
	 * Set while sendLabyrinthMetaData blocks, so updateLabyrinth skips all labyrinth work instead
	 * of starting a second send.
	 */
	private boolean currentlySending = false;
	
	/**
	 * Player numbers already reported as disconnected, so each disconnect yields one record;
	 * replaced with an empty set when game start is communicated.
	 */
	private HashSet<Integer> disconnectedPlayerNumber = new HashSet<>();
	private LabyrinthNavigationView mainView;
	/**
	 * Creates a multiplayer view.
	 * @param viewList list of navigation views (first view is main view in case of a host playing the game and only one view is displayed)
	 * @param gameController instance of game controller object
	 * @param connection server connection object for network based communication
	 * @param multiplayerHostListenerThreads instances of player listener threads
	 */
	public MultiplayerHostViewColored(ArrayList<LabyrinthNavigationView> viewList, GameController gameController, ServerConnection connection, ArrayList<MultiplayerHostListenerThread> multiplayerHostListenerThreads) {
		this.gameController = gameController;
		// A null controller leaves baseJFrameWrapper null, so render skips the frame update, the
		// size getters fall back to the ViewModel defaults and dialogs do nothing.
		if(gameController != null) this.baseJFrameWrapper = gameController.getBaseJFrameWrapper();
		this.viewList = viewList;
		this.connection = connection;
		this.multiplayerHostListenerThreads = multiplayerHostListenerThreads;
		// The first view starts as the main view; setMainView can replace it later, which
		// isOnlyHost detects.
		this.mainView = viewList.get(0);
		for (LabyrinthNavigationView labyrinthNavigationView : viewList) {
			labyrinthNavigationView.setClosable(this);
		}
	}
	
	@Override
	public void render() {
		if(baseJFrameWrapper != null){
			baseJFrameWrapper.updateJFrameForGame(mainView, this);
		}
		for (LabyrinthNavigationView labyrinthNavigationView : viewList) {
			labyrinthNavigationView.shareSize(getBufferedImageWidth(), getBufferedImageHeight());
		}
		mainView.getViewModel().reset();
		
		renderThread = new MultiplayerHostRenderThread(playerPositionMap, this, mainView);
		// The render thread is kept so updateLabyrinth stops returning early in the WAITING state
		// and can call update on it after each broadcast.
		new PeriodicExecutionService(renderThread).start(5, 0);
	}
	
	/**
	 * Sends labyrinth data to all players.
	 */
	private void sendLabyrinthMetaData() {

		// Only players with a client that are not marked disconnected are awaited; their listeners
		// are switched to acknowledge mode before any metadata is written.
		HashSet<Integer> waitForPlayerList = new HashSet<>();
		for (MultiplayerHostListenerThread multiplayerHostListenerThread : multiplayerHostListenerThreads) {
			Player player = multiplayerHostListenerThread.getPlayer();
			if(player.getClient() != null && !player.isDisconnected()) {
				waitForPlayerList.add(player.getPlayerNumber());
				multiplayerHostListenerThread.enableWaitForAcknowledge();
			}
		}

		for(Player player : connection.getPlayerList()) {
			// send to all players, if they are NOT disconnected
			if(player.getClient() != null && !player.isDisconnected()) {
				// One sender thread per player writes in parallel; the metadata is built anew for
				// each player from the main view's model.
				new SendLabyrinthMetaDataThread(player, mainView.getViewModel().buildLabyrinthMetaData()).start();
			}
		}
		
		// wait for acknowledge
		for(MultiplayerHostListenerThread multiplayerHostListenerThread : multiplayerHostListenerThreads) {
			Player player = multiplayerHostListenerThread.getPlayer();
			if(waitForPlayerList.contains(multiplayerHostListenerThread.getPlayer().getPlayerNumber())) {
				int tries = 0;
				// The wait also ends once the listener stops, the client is gone or a sender
				// thread marks the player disconnected.
				while(!multiplayerHostListenerThread.isAcknowledged() && multiplayerHostListenerThread.isActive() && player.getClient() != null && !player.isDisconnected()) {
					if(tries > 500) break;
					try {
						Thread.sleep(20);
						tries++;
					} catch (InterruptedException e) {}
				}
			}
		}
		
		// disconnect still not acknowledged
		for(MultiplayerHostListenerThread multiplayerHostListenerThread : multiplayerHostListenerThreads) {
			Player player = multiplayerHostListenerThread.getPlayer();
			if(waitForPlayerList.contains(multiplayerHostListenerThread.getPlayer().getPlayerNumber()) &&
					!multiplayerHostListenerThread.isAcknowledged() && multiplayerHostListenerThread.isActive()) {
				
				LogHandler.notifyDebugMessage(player.getName() + " timed out (no response in time).");				
				
				// Each of the two steps logs its own IOException, so a failed disconnect message
				// does not skip disconnectPlayer.
				try {
					ReadWriteHelper.writeSocketMessage(player.getClient(), "disconnect;");
				} catch (IOException e) {
					LogHandler.notifyException(e);
				}
				
				try {
					multiplayerHostListenerThread.disconnectPlayer();
				} catch (IOException e) {
					LogHandler.notifyException(e);
				}
			}
		}
	}

	@Override
	public void updateLabyrinth() {
		// check for update
		boolean hasUpdate = false;
		ArrayList<UpdateRecord> updateRecordList = new ArrayList<>();
		mainView.checkStartPushed();
		
		// communicate labyrinth!
		if(mainView.getViewModel().hasLabyrinthData() && !currentlySending) {
			if(mainView.getViewModel().hasChangedField()) {
				currentlySending = true;
				mainView.setReadyToStart(false);
				// send labyrinth to all clients - block until send..
				sendLabyrinthMetaData();
				mainView.setReadyToStart(true);
				currentlySending = false;
			}
			
			if(mainView.getViewModel().needsToCommunicateGameStart()) {
				connection.updateClientsWithGameStart();
				// A new game starts with an empty set, so players who disconnected earlier are
				// reported again.
				disconnectedPlayerNumber = new HashSet<>();
			}
			
			// Before render has created the render thread, a waiting game only advances its
			// countdown and sends nothing.
			if(renderThread == null && mainView.getViewModel().getGameState() == GameState.WAITING) {
				mainView.checkCountDown();
				return;
			}
			
			// True when more than 500 ms have passed since the last broadcast, e.g. last at 10000
			// and now 10600; every view is then treated as changed.
			boolean hasUpdateAfterTimeOrDisconnect = (lastUpdateTime + 500) < (new Date()).getTime();
			
			for(Player player : connection.getPlayerList()) {
				if(player.isDisconnected() && !disconnectedPlayerNumber.contains(player.getPlayerNumber())) {
					disconnectedPlayerNumber.add(player.getPlayerNumber());
					// A newly disconnected player gets one record flagged true that carries the
					// main view's current way vector, and this call refreshes every view.
					updateRecordList.add(new UpdateRecord(
							player.getPlayerNumber(),
							getDatagramCounter(player.getPlayerNumber()),
							mainView.getViewModel().getCurrentWayVector(),
							true));
					hasUpdateAfterTimeOrDisconnect = true;
				}
			}
			
			int i = 0;
			boolean onePlaying = false;
			for (LabyrinthNavigationView labyrinthNavigationView : viewList) {
				ViewModel viewModel = labyrinthNavigationView.getViewModel();
				if(viewModel.getGameState() == GameState.PLAYING) {
					onePlaying = true;
				}
				if(viewModel.needsRenderUpdate() || hasUpdateAfterTimeOrDisconnect) {
					hasUpdate = true;
					Point currentPoint = viewModel.getCurrentPosition();
					// View index i is also used as a player list index, so both lists must be in
					// the same order and the player list at least as long.
					boolean isDisconnected = connection.getPlayerList().get(i).isDisconnected();
					if(!isDisconnected) {
						playerPositionMap.put(i, currentPoint);						
					} else {
						playerPositionMap.remove(i);
					}
					// View 0 sends its own current vector while it is still the main view; once
					// the main view was replaced, it is treated like the others and sends its
					// follow vector.
					if(i == 0 && !isOnlyHost()) {
						if(viewModel.hasCurrentVectorChanged()) {
							updateRecordList.add(new UpdateRecord(
									i, 
									getDatagramCounter(i), 
									viewModel.getCurrentWayVector(),
									isDisconnected));							
						}
					} else {
						if(viewModel.hasFollowWayVectorChanged()) {
							updateRecordList.add(new UpdateRecord(
									i, 
									getDatagramCounter(i), 
									viewModel.getWayFollowVector(),
									isDisconnected));							
						}
					}
				}
				i++;
			}
			// Broadcast and the timer reset happen only when some view changed and at least one
			// view is PLAYING.
			if(hasUpdate && onePlaying) {
				if(renderThread != null) {
					renderThread.update();
				}
				connection.updateClientsWithLabyrinths(updateRecordList);
				lastUpdateTime = (new Date()).getTime();
			}
		}
	}
	
	private boolean isOnlyHost() {
		// True only after setMainView installed a view other than the list's first entry; this is
		// a reference comparison.
		return mainView != viewList.get(0);
	}

	/**
	 * Gets a consecutive datagram counter for given labyrinth. (Counter starts at 1)
	 * @param labyrinthCounter labyrinth counter to find running datagram count for.
	 * @return next available datagram counter
	 */
	private int getDatagramCounter(int labyrinthCounter) {
		// Example: the first call for labyrinth 2 stores and returns 1, the next returns 2; each
		// labyrinth counts on its own.
		int datagramCounter = 0;
		if(datagramCountMap.containsKey(labyrinthCounter)) {
			datagramCounter = datagramCountMap.get(labyrinthCounter);
		}
		datagramCounter++;
		datagramCountMap.put(labyrinthCounter, datagramCounter);
		return datagramCounter;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		mainView.keyPressed(e);
	}

	@Override
	public void keyReleased(KeyEvent e) {
		mainView.keyReleased(e);
	}

	@Override
	public void keyTyped(KeyEvent e) {
		// nothing to do
	}

	@Override
	public void close() {
		// The connection is closed before returning to player mode select; without a controller
		// only the connection is closed.
		this.connection.disconnect();
		
		if(gameController != null){
			gameController.goBackToPlayerModeSelect();
		}
	}
	
	/**
	 * Checks if at least one player is playing in the game.
	 * @return true if at least one player is playing
	 */
	public boolean hasOnePlayerPlaying() {
		for (LabyrinthNavigationView labyrinthNavigationView : viewList) {
			ViewModel viewModel = labyrinthNavigationView.getViewModel();
			if(viewModel.getGameState() == GameState.PLAYING) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Used for menu based JFrame.
	 * @return current window width
	 */
	private int getBufferedImageWidth() {
		// Outside full screen 22 pixels are taken off, e.g. an 800 pixel wide window gives 778.
		if(baseJFrameWrapper == null) return ViewModel.DEFAULT_WIDTH;
		Dimension dimension = baseJFrameWrapper.getSize();
		if(gameController.getGameSettings().isUseFullScreen()) return (int) dimension.getWidth();
		return ((int) dimension.getWidth()) - 22;
	}
	
	/**
	 * Used for menu based JFrame.
	 * @return current window height
	 */
	private int getBufferedImageHeight() {
		// Likewise 40 pixels come off the height, e.g. 600 gives 560.
		if(baseJFrameWrapper == null) return ViewModel.DEFAULT_HEIGHT;
		Dimension dimension = baseJFrameWrapper.getSize();
		if(gameController.getGameSettings().isUseFullScreen()) return (int) dimension.getHeight();
		return ((int) dimension.getHeight()) - 40;
	}

	@Override
	public void renderInitially() {
		render();
	}

	@Override
	public void showMessageDialog(String message) {
		// Only shows a dialog when there is a window, which the coordinator's game has not.
		if(baseJFrameWrapper != null) {
			this.baseJFrameWrapper.showDialog(message);
		}
	}

	public void repaint() {
		if(this.baseJFrameWrapper != null) {
			this.baseJFrameWrapper.repaint();
		}
	}

	public void showDialog(String message) {
		if(baseJFrameWrapper != null) baseJFrameWrapper.showDialog(message);
	}

	/**
	 * Swapping the main view changes isOnlyHost, which view receives keys and which model drives
	 * sends; render uses whichever view is set at call time.
	 */
	public void setMainView(LabyrinthNavigationView gameControllingView) {
		this.mainView  = gameControllingView;
	}


}
