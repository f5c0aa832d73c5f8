/*
 * Each run performs one single player labyrinth update; any exception is logged, shown in a
 * dialog, and closes the view.
 */
package rendering.thread;

import game.utils.LogHandler;

import navigationView.SinglePlayerView;

/**
 * Renders singleplayer.
 * 
 *
 */
public class SingleScreenRenderThread extends Thread{
	
	private SinglePlayerView singlePlayerView;

	public SingleScreenRenderThread(SinglePlayerView singlePlayerView){
		this.singlePlayerView = singlePlayerView;
	}
	
	@Override
	public void run(){
		try {
			singlePlayerView.updateLabyrinth();
		} catch (Exception e) {
			LogHandler.notifyException(e);
			singlePlayerView.showDialog("An unknown error occurred. Please restart the application");
			singlePlayerView.close();
		}
	}
}
