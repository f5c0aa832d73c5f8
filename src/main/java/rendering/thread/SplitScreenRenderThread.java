/*
 * Each run performs one split screen labyrinth update; any exception is logged, shown in a dialog,
 * and closes the view.
 */
package rendering.thread;

import game.utils.LogHandler;

import navigationView.SplitScreenView;

/**
 * Renders local multiplayer.
 * 
 *
 */
public class SplitScreenRenderThread extends Thread{
	
	private SplitScreenView splitScreenView;

	public SplitScreenRenderThread(SplitScreenView splitScreenView){
		this.splitScreenView = splitScreenView;
	}
	
	@Override
	public void run(){
		try {
			splitScreenView.updateLabyrinth();
		} catch (Exception e) {
			LogHandler.notifyException(e);
			splitScreenView.showDialog("An unknown error occurred. Please restart the application");
			splitScreenView.close();
		}
	}

}
