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
	
	private MultiplayerHostView multiPlayerHostsplit;
	private boolean isServer;

	public MultiplayerHostStepThread(MultiplayerHostView multiPlayerHostsplit, boolean isServer){
		this.multiPlayerHostsplit = multiPlayerHostsplit;
		this.isServer = isServer;
	}
	
	@Override
	public void run(){
		try {
			LabeledTestTimer.start("distribute");
			multiPlayerHostsplit.updateLabyrinth();
			LabeledTestTimer.stop("distribute");
		} catch (Exception e) {
			LogHandler.notifyException(e);
			if (!isServer){
				multiPlayerHostsplit.showMessageDialog("An unknown error occurred. Please restart the application");
			}
			multiPlayerHostsplit.close();
		}
	}
}
