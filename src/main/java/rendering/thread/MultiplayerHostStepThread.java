/*
 * Each run performs one host labyrinth update, timed under the "distribute" label; on failure it
 * logs the exception, shows a dialog only when not running as server, and closes the view.
 */
package rendering.thread;

import game.utils.LogHandler;

import navigationView.MultiplayerHostView;

import test.LabeledTestTimer;

/**
 * Renders and calculates the position of all players for the host.
 * 
 *
 */
public class MultiplayerHostStepThread extends Thread{
	
	private MultiplayerHostView multiPlayerHostView;
	private boolean isServer;

	public MultiplayerHostStepThread(MultiplayerHostView multiPlayerHostView, boolean isServer){
		this.multiPlayerHostView = multiPlayerHostView;
		this.isServer = isServer;
	}
	
	@Override
	public void run(){
		try {
			LabeledTestTimer.start("distribute");
			multiPlayerHostView.updateLabyrinth();
			LabeledTestTimer.stop("distribute");
		} catch (Exception e) {
			LogHandler.notifyException(e);
			if (!isServer){
				multiPlayerHostView.showMessageDialog("An unknown error occurred. Please restart the application");
			}
			multiPlayerHostView.close();
		}
	}
}
