/*
 * Renders the multiplayer view once per run and times the render with a labeled test timer. Any
 * exception is logged, shown in an error dialog and closes the view.
 */
package rendering.thread;

import game.utils.LogHandler;

import navigationView.MultiplayerClientView;

import test.LabeledTestTimer;

/**
 * Thread that deals with rendering tasks.
 *
 */
public class MultiplayerClientRenderThread extends Thread {
    private MultiplayerClientView multiPlayerClientView;

    /**
     * Constructor
     */
    public MultiplayerClientRenderThread(MultiplayerClientView multiPlayerClientView) {
        this.multiPlayerClientView = multiPlayerClientView;
    }


    @Override
    public void run() {
        try {
            LabeledTestTimer.start("render client");
            // Skipped by the exception handler if rendering throws, so that render is never
            // stopped on the timer.
            this.multiPlayerClientView.renderView();
            LabeledTestTimer.stop("render client");
        }catch (Exception e) {
            LogHandler.notifyException(e);
            this.multiPlayerClientView.showMessageDialog("An unknown error occurred. Please restart the application");
            this.multiPlayerClientView.close(true);
        }
    }

}
