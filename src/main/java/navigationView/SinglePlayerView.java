package navigationView;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import menu.BaseJFrameWrapper;
import menu.GameController;
import menu.RenderableFrame;

/**
 * Single-player game screen. It shows one navigation view in the shared frame and passes key
 * presses and releases to it.
 */
public class SinglePlayerView implements RenderableFrame, Closable, KeyListener, Renderable {
    private BaseJFrameWrapper baseJFrameWrapper;
    private LabyrinthNavigationView navigationView;
    private GameController gameController;

    public SinglePlayerView(LabyrinthNavigationView navigationView, GameController gameController) {
        this.baseJFrameWrapper = gameController.getBaseJFrameWrapper();
        this.navigationView = navigationView;
        this.gameController = gameController;
        // The view closes through this object, which leads back to the player mode selection.
        this.navigationView.setClosable(this);
    }

    @Override
    public void render() {
        baseJFrameWrapper.updateJFrameForGame(this.navigationView, this);
        this.navigationView.shareSize(getBufferedImageWidth(), getBufferedImageHeight());
    }

    @Override
    public void updateLabyrinth() {
        ViewModel viewModel = navigationView.getViewModel();
        // Only redraws when the view model reports a change, so calls without a change do nothing.
        if (viewModel.needsRenderUpdate()) {
            navigationView.showLabyrinth();
            baseJFrameWrapper.repaint();
        }
    }

    @Override
    public void showMessageDialog(String message) {
        baseJFrameWrapper.showDialog(message);
    }

    @Override
    public void close() {
        gameController.goBackToPlayerModeSelect();
    }

    @Override
    public void keyPressed(KeyEvent e) {
        navigationView.keyPressed(e);
    }

    @Override
    public void keyReleased(KeyEvent e) {
        navigationView.keyReleased(e);
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    /**
     * Unlike showMessageDialog, this requests focus back after the dialog, so the frame gets key
     * input again.
     */
    public void showDialog(String message) {
        baseJFrameWrapper.showDialog(message);
        baseJFrameWrapper.requestFocus();
    }

    /**
     * Returns the usable width of the game window
     * If a frame is used, the frame border width is subtracted.
     *
     * @return usable width of the game window
     */
    private int getBufferedImageWidth() {
        Dimension dimension = baseJFrameWrapper.getSize();
        if (gameController.getGameSettings().isUseFullScreen()) {
            return (int) dimension.getWidth();
        } else {
            // Windowed mode subtracts 22 pixels of frame border. For example, a window 1024 wide
            // gives 1002.
            return (int) dimension.getWidth() - 22;
        }
    }

    /**
     * Returns the usable height of the game window
     * If a frame is used, the frame border height is subtracted.
     *
     * @return usable height of the game window
     */
    private int getBufferedImageHeight() {
        Dimension dimension = baseJFrameWrapper.getSize();
        if (gameController.getGameSettings().isUseFullScreen()) {
            return (int) dimension.getHeight();
        } else {
            // Windowed mode subtracts 40 pixels. For example, a window 768 high gives 728.
            return (int) dimension.getHeight() - 40;
        }
    }
}
