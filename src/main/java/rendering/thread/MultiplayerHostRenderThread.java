/*
 * Each run renders the host's labyrinth with the shared player position map at most once. It
 * renders only when update was called since the last render, no countdown is showing, and at least
 * one player is playing. On any exception it logs it, shows a dialog and closes the host view.
 */
package rendering.thread;

import game.utils.LogHandler;

import java.util.HashMap;

import caldeLix.Point;

import navigationView.LabyrinthNavigationView;
import navigationView.MultiplayerHostViewColored;

import test.LabeledTestTimer;

/**
 * Renders the host view for all players.
 */
public class MultiplayerHostRenderThread extends Thread {
	/**
	 * The map is held by reference, so changes made by its owner appear in the next render.
	 */
	private HashMap<Integer, Point> playerPositionMap;
	private MultiplayerHostViewColored hostView;
	private LabyrinthNavigationView labyrinthView;
	private boolean hasUpdate;
	
	public MultiplayerHostRenderThread(HashMap<Integer, Point> playerPositionMap, MultiplayerHostViewColored hostView, LabyrinthNavigationView labyrinthView){
		this.playerPositionMap = playerPositionMap;
		this.hostView = hostView;
		this.labyrinthView = labyrinthView;
		hasUpdate = false;
	}
	
	/**
	 * Set update.
	 */
	public void update(){
		hasUpdate = true;
	}
	
	@Override
	public void run(){
		try {
			// While the countdown shows, the pending update stays set, so rendering happens on the
			// first run after the countdown ends.
			if (labyrinthView.showCountDown()){
				return;
			}
			if (hasUpdate && hostView.hasOnePlayerPlaying()) {
				hasUpdate = false;
				LabeledTestTimer.start("render host");
				labyrinthView.getViewModel().renderLabyrinth(0, playerPositionMap, labyrinthView);
				LabeledTestTimer.stop("render host");
				hasUpdate = false;
			}
		} catch (Exception e) {
			LogHandler.notifyException(e);
			hostView.showDialog("An unknown error occurred. Please restart the application");
			hostView.close();
		}
	}

}
