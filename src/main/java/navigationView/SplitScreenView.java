/*
 * Shows two labyrinth navigation views side by side in one game window and keeps them in step.
 * render places both views in a horizontal split pane, makes this object their shared Closable and
 * gives each view half of the usable window size. updateLabyrinth redraws both views whenever
 * either view model changes, and each view is drawn with the other player's position. Key events
 * are forwarded to both views. render must run before the views can close the game through this
 * object.
 */
package navigationView;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JSplitPane;

import menu.BaseJFrameWrapper;
import menu.GameController;
import menu.RenderableFrame;

public class SplitScreenView implements RenderableFrame, Closable, KeyListener, Renderable {
    private LabyrinthNavigationView rightView;
    private LabyrinthNavigationView leftView;
    private BaseJFrameWrapper baseJFrameWrapper;
    private GameController gameController;
    /**
     * Set by the first close call. Both views share this Closable, so the return to the mode
     * selection happens only once.
     */
    private boolean isClosed = false;

    public SplitScreenView(LabyrinthNavigationView leftView, LabyrinthNavigationView rightView,
                           GameController gameController) {
        this.baseJFrameWrapper = gameController.getBaseJFrameWrapper();
        this.rightView = rightView;
        this.leftView = leftView;
        this.gameController = gameController;
    }

    @Override
    public void render() {
        // A new split pane is built and installed on every render call.
        JSplitPane splitPane = JElementFactory.createJSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setLeftComponent(leftView);
        splitPane.setRightComponent(rightView);
        rightView.setClosable(this);
        leftView.setClosable(this);
        baseJFrameWrapper.updateJFrameForGame(splitPane, this);

        // Each half gets half the usable width minus 2. For example, a 1022-pixel windowed frame
        // gives (1022 - 22) / 2 - 2 = 498.
        rightView.shareSize(getBufferedImageWidth() / 2 - 2, getBufferedImageHeight());
        leftView.shareSize(getBufferedImageWidth() / 2 - 2, getBufferedImageHeight());
    }

    @Override
    public void updateLabyrinth() {
        ViewModel viewModel1 = leftView.getViewModel();
        ViewModel viewModel2 = rightView.getViewModel();
        // Both halves are redrawn if either model changed, because each image also shows the other
        // player's current position. The 0 and 1 mark the left and right view.
        if (viewModel1.needsRenderUpdate() || viewModel2.needsRenderUpdate()) {
            viewModel1.renderColoredImageSplitScreen(0, viewModel2.getCurrentPosition(), leftView);
            viewModel2.renderColoredImageSplitScreen(1, viewModel1.getCurrentPosition(), rightView);
            baseJFrameWrapper.repaint();
        }
    }

    @Override
    public void showMessageDialog(String message) {
        baseJFrameWrapper.showDialog(message);
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Every key event goes to both views, the left view first.
        leftView.keyPressed(e);
        rightView.keyPressed(e);
    }

    @Override
    public void keyReleased(KeyEvent e) {
        leftView.keyReleased(e);
        rightView.keyReleased(e);
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void close() {
        // Only the first call leaves the game. Later calls, such as one from the second view, just
        // keep the flag set.
        if (!isClosed) {
            gameController.goBackToPlayerModeSelect();
        }
        isClosed = true;
    }

    public void showDialog(String message) {
        baseJFrameWrapper.showDialog(message);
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
            return (int) dimension.getHeight() - 40;
        }
    }
}
