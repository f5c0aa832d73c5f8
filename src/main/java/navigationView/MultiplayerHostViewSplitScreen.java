/*
 * Runs the host side of a split-screen game in which all player views share one window: two side
 * by side, or three or four in a two-by-two grid. updateLabyrinth is called repeatedly. It
 * announces game start and sends changed labyrinth metadata to every connected client one by one,
 * then waits for acknowledgement. It then redraws each changed view from its raw matrix and
 * broadcasts changed way vectors. The first view drives keys, metadata and game start.
 */
package navigationView;

import game.utils.LogHandler;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.JSplitPane;

import menu.BaseJFrameWrapper;
import menu.GameController;
import menu.RenderableFrame;

import network.Player;
import network.ReadWriteHelper;
import network.SerializableNetworkObject;
import network.ServerConnection;
import network.UpdateRecord;

import rendering.ImageRenderer;
import rendering.thread.MultiplayerHostListenerThread;

/**
 * MultiplayerView used for split screen multiplayer games.
 */
public class MultiplayerHostViewSplitScreen implements RenderableFrame, Closable, KeyListener, MultiplayerHostView {
	private ArrayList<LabyrinthNavigationView> viewList;
	private GameController gameController;
	private BaseJFrameWrapper baseJFrameWrapper;
	private ServerConnection connection;
	/**
	 * Last datagram counter per labyrinth index, as in the colored view.
	 */
	private HashMap<Integer, Integer> datagramCountMap = new HashMap<>();
	private long lastUpdateTime = 0;
	private ArrayList<MultiplayerHostListenerThread> multiplayerHostListenerThreads;
	/**
	 * Set while metadata is being sent, so updateLabyrinth does no labyrinth work meanwhile.
	 */
	private boolean currentlySending = false;
	/**
	 * Player numbers already reported as disconnected; emptied when a new game start is
	 * communicated.
	 */
	private HashSet<Integer> disconnectedPlayerNumber = new HashSet<>();
	
	public MultiplayerHostViewSplitScreen(ArrayList<LabyrinthNavigationView> viewList, GameController gameController, ServerConnection connection, ArrayList<MultiplayerHostListenerThread> multiplayerHostListenerThreads) {
		// gameController must not be null, since it is dereferenced here, in close and in the size
		// getters.
		this.baseJFrameWrapper = gameController.getBaseJFrameWrapper();
		this.gameController = gameController;
		this.viewList = viewList;
		this.connection = connection;
		this.multiplayerHostListenerThreads = multiplayerHostListenerThreads;
	}
	
	@Override
	public void render() {
		JSplitPane splitPane = JElementFactory.createJSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		
		for (LabyrinthNavigationView labyrinthNavigationView : viewList) {
			// Closable wiring happens on each render rather than in the constructor.
			labyrinthNavigationView.setClosable(this);
		}
		
		// Layout is chosen by player count, not view count, so viewList needs at least as many
		// views as there are players.
		if(connection.getPlayerList().size() == 2) {
			LabyrinthNavigationView leftView = viewList.get(0);
			LabyrinthNavigationView rightView = viewList.get(1);
			splitPane.setLeftComponent(leftView);
			splitPane.setRightComponent(rightView);
		} else {
			JSplitPane splitPaneLeft = JElementFactory.createJSplitPane(JSplitPane.VERTICAL_SPLIT);
			JSplitPane splitPaneRight = JElementFactory.createJSplitPane(JSplitPane.VERTICAL_SPLIT);
			splitPane.setLeftComponent(splitPaneLeft);
			splitPane.setRightComponent(splitPaneRight);
			LabyrinthNavigationView firstView = viewList.get(0);
			LabyrinthNavigationView secondView = viewList.get(1);
			LabyrinthNavigationView thirdView = viewList.get(2);
			splitPaneLeft.setTopComponent(firstView);
			// Grid order is first top left, second top right, third bottom left and, only with
			// four players, fourth bottom right.
			splitPaneLeft.setBottomComponent(thirdView);
			splitPaneRight.setTopComponent(secondView);
			if(connection.getPlayerList().size() == 4) {
				LabyrinthNavigationView fourthView = viewList.get(3);
				splitPaneRight.setBottomComponent(fourthView);
			}
		}

		baseJFrameWrapper.updateJFrameForGame(splitPane, this);
		for (LabyrinthNavigationView labyrinthNavigationView : viewList) {
			if(connection.getPlayerList().size() == 2) {
				// Each pane gets half the width minus 2, and in the grid half the height minus 2;
				// e.g. a 778 by 560 area gives 387 by 560 for two players or 387 by 278 for four.
				labyrinthNavigationView.shareSize(getBufferedImageWidth()/2-2, getBufferedImageHeight());	
			} else {
				labyrinthNavigationView.shareSize(getBufferedImageWidth()/2-2, getBufferedImageHeight()/2-2);	
			}
		}
		
		// Only the first view's model is reset.
		viewList.get(0).getViewModel().reset();
	}
	
	private void sendLabyrinthMetaData() {
		
		HashSet<Integer> waitForPlayerList = new HashSet<>();
		for (MultiplayerHostListenerThread multiplayerHostListenerThread : multiplayerHostListenerThreads) {
			Player player = multiplayerHostListenerThread.getPlayer();
			if(player.getClient() != null && !player.isDisconnected()) {
				waitForPlayerList.add(player.getPlayerNumber());
				multiplayerHostListenerThread.enableWaitForAcknowledge();
			}
		}
		
		
		for(Player player : connection.getPlayerList()) {
			if(player.getClient() != null && !player.isDisconnected()) {
				try {
					// Writes run one after another on the calling thread, so a slow client delays
					// the players after it.
					ReadWriteHelper.writeSocketObject(player.getClient(), new SerializableNetworkObject(viewList.get(0).getViewModel().buildLabyrinthMetaData()));
				} catch (SocketException e) {
					// A SocketException marks the player disconnected, so the wait below ends for
					// that player.
					player.setDisconnected(true);
				} catch (IOException e) {
					LogHandler.notifyException(e);
				}
			}
		}
		
		// Unacknowledged players are not dropped after this wait; the loop only bounds how long
		// the send blocks.
		for(MultiplayerHostListenerThread multiplayerHostListenerThread : multiplayerHostListenerThreads) {
			Player player = multiplayerHostListenerThread.getPlayer();
			if(waitForPlayerList.contains(multiplayerHostListenerThread.getPlayer().getPlayerNumber())){
				int tries = 0;
				// As in the colored view, the wait ends on acknowledge, disconnect or listener end,
				// or after about 501 polls of 20 ms, roughly 10 seconds per player.
				while(!multiplayerHostListenerThread.isAcknowledged() && multiplayerHostListenerThread.isActive() && player.getClient() != null && !player.isDisconnected()) {
					if(tries > 500) break;
					try {
						Thread.sleep(20);
						tries++;
					} catch (InterruptedException e) {}
				}
			}
		}
		
	}

	@Override
	public void updateLabyrinth() {

		// communicate game start
		boolean hasUpdate = false;
		ArrayList<UpdateRecord> updateRecordList = new ArrayList<>();
		
		// Game start is checked on every call, before and apart from the labyrinth data check.
		if(viewList.get(0).getViewModel().needsToCommunicateGameStart()) {
			connection.updateClientsWithGameStart();
			disconnectedPlayerNumber = new HashSet<>();
		}

		// communicate labyrinth!
		if(viewList.get(0).getViewModel().hasLabyrinthData() && !currentlySending) {
			if(viewList.get(0).getViewModel().hasChangedField()) {
				currentlySending = true;
				viewList.get(0).setReadyToStart(false);
				
				sendLabyrinthMetaData();
				
				viewList.get(0).setReadyToStart(true);
				currentlySending = false;
			}
			// Set when any player is newly found disconnected; it makes every view redraw and send
			// in this call.
			boolean hasDisconnectUpdate = false;
			for(Player player : connection.getPlayerList()) {
				if(player.isDisconnected() && !disconnectedPlayerNumber.contains(player.getPlayerNumber())) {
					disconnectedPlayerNumber.add(player.getPlayerNumber());
					updateRecordList.add(new UpdateRecord(
							player.getPlayerNumber(),
							getDatagramCounter(player.getPlayerNumber()),
							viewList.get(0).getViewModel().getCurrentWayVector(),
							true));
					hasDisconnectUpdate = true;
				}
			}
			int i = 0;
			boolean hasUpdateAfterTime = (lastUpdateTime + 500) < (new Date()).getTime();
			for (LabyrinthNavigationView labyrinthNavigationView : viewList) {
				ViewModel viewModel = labyrinthNavigationView.getViewModel();
				// The 500 ms periodic refresh applies only to views whose game is PLAYING, while
				// render updates and new disconnects apply to all.
				if(viewModel.needsRenderUpdate() || ( hasUpdateAfterTime && viewModel.getGameState() == GameState.PLAYING) || hasDisconnectUpdate) {
					// The raw matrix for view index i is turned into an image and shown in that
					// view's pane.
					boolean[][] labyrinth = viewModel.getRawImage(i);
					labyrinthNavigationView.showLabyrinth(ImageRenderer.matrixToImage(labyrinth));
					hasUpdate = true;
					// View 0 sends its current way vector, every other view its follow vector;
					// these records are always flagged not disconnected.
					if(i == 0) {
						if(viewModel.hasCurrentVectorChanged()) {
							updateRecordList.add(new UpdateRecord(
									i, 
									getDatagramCounter(i), 
									viewModel.getCurrentWayVector(),
									false));							
						}
					} else {
						if(viewModel.hasFollowWayVectorChanged()) {
							updateRecordList.add(new UpdateRecord(
									i, 
									getDatagramCounter(i), 
									viewModel.getWayFollowVector(),
									false));							
						}
					}
				}
				i++;
			}
			// There is no PLAYING check here, so any redraw triggers a broadcast and resets the
			// timer.
			if(hasUpdate) {
				connection.updateClientsWithLabyrinths(updateRecordList);
				lastUpdateTime = (new Date()).getTime();
			}
		}
	}

	/**
	 * Gets a consecutive datagram counter for given labyrinth. (Counter starts at 1)
	 * @param labyrinthCounter labyrinth counter to find running datagram count for.
	 * @return next available datagram counter
	 */
	private int getDatagramCounter(int labyrinthCounter) {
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
		// Key input goes to the first view only.
		LabyrinthNavigationView mainView = viewList.get(0);
		mainView.keyPressed(e);
	}

	@Override
	public void keyReleased(KeyEvent e) {
		LabyrinthNavigationView mainView = viewList.get(0);
		mainView.keyReleased(e);
	}

	@Override
	public void keyTyped(KeyEvent e) {
		// nothing to do
	}

	@Override
	public void close() {
		this.connection.disconnect();
		
		gameController.goBackToPlayerModeSelect();
	}
	
	/**
	 * Used for menu based JFrame.
	 * @return current window width
	 */
	private int getBufferedImageWidth() {
		// Outside full screen, 22 pixels come off the width and 40 off the height, as in the
		// colored view.
		Dimension dimension = baseJFrameWrapper.getSize();
		if(gameController.getGameSettings().isUseFullScreen()) return (int) dimension.getWidth();
		return ((int) dimension.getWidth()) - 22;
	}
	
	/**
	 * Used for menu based JFrame.
	 * @return current window height
	 */
	private int getBufferedImageHeight() {
		Dimension dimension = baseJFrameWrapper.getSize();
		if(gameController.getGameSettings().isUseFullScreen()) return (int) dimension.getHeight();
		return ((int) dimension.getHeight()) - 40;
	}

	@Override
	public void renderInitially() {
		// Each call rebuilds the whole split pane layout.
		render();
	}

	@Override
	public void showMessageDialog(String message) {
		// Relies on a frame wrapper being present, with no null check here.
		this.baseJFrameWrapper.showDialog(message);
	}
}
