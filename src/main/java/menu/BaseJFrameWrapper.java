/*
 * Owns a single KeyListenerJFrame and swaps its content between menu screens, laid out with a
 * centred FlowLayout, and game screens, laid out with a BorderLayout. Each swap replaces the
 * content pane's children, the callback key listener and the focus settings. Switching fullscreen
 * disposes the frame and creates a new one, because undecorated mode can only be set before the
 * frame becomes displayable. The content components, key listeners, focus policy, layout kind and
 * background of the old frame are carried over to the new one.
 */
package menu;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.DefaultFocusTraversalPolicy;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class BaseJFrameWrapper {
    private KeyListenerJFrame jFrame;
    private LayoutManager currentLayout;

    public BaseJFrameWrapper(boolean isFullscreen) {
        this.createJFrame(isFullscreen);
    }

    public void setFullScreen(boolean isFullScreen) {
        // An undecorated frame is treated as fullscreen, so a rebuild happens only when the
        // requested mode differs.
        if (isFullScreen != jFrame.isUndecorated()) {
            rebuild(isFullScreen);
            show();
        }
    }

    public void updateJFrameForGame(Component panel, KeyListener keyListener) {
        // Game screens first dispose and re-pack the frame, keeping its size, before the new
        // content goes in.
        emptyJFrameCache();
        updateKeyListener(keyListener);
        updateContent(panel, false);
        requestFocus();
    }

    public void updateJFrameForMenu(Component panel, KeyListener keyListener) {
        updateKeyListener(keyListener);
        updateContent(panel, true);
    }

    public void close() {
        // Sends a closing event instead of hiding the frame, so the EXIT_ON_CLOSE operation set at
        // creation runs.
        jFrame.dispatchEvent(new WindowEvent(jFrame, WindowEvent.WINDOW_CLOSING));
    }

    public Component getMainComponent() {
        return jFrame;
    }

    public void overwriteFocusTraversalPolicy(FocusTraversalPolicy traversalPolicy) {
        jFrame.setFocusTraversalPolicy(traversalPolicy);
    }

    public void disableFocusTraversalKeys() {
        jFrame.setFocusTraversalKeysEnabled(false);
    }

    public void requestFocus() {
        jFrame.requestFocus();
    }

    public Dimension getSize() {
        return jFrame.getSize();
    }

    public void showDialog(String message) {
        JOptionPane.showMessageDialog(jFrame, message);
    }

    public void revalidate() {
        jFrame.revalidate();
        jFrame.repaint();
    }

    public void repaint() {
        jFrame.repaint();
    }

    private void updateContent(Component panel, boolean isMenu) {
        panel.setBackground(Color.darkGray);
        jFrame.getContentPane().setBackground(Color.darkGray);
        setLayoutManager(jFrame, isMenu);
        jFrame.getContentPane().removeAll();
        jFrame.getContentPane().add(panel);
        // Restores the default focus policy and traversal keys, undoing any
        // overwriteFocusTraversalPolicy or disableFocusTraversalKeys call made for the previous
        // screen.
        jFrame.setFocusTraversalPolicy(new DefaultFocusTraversalPolicy());
        jFrame.setFocusTraversalKeysEnabled(true);
        show();
    }

    private void show() {
        jFrame.setVisible(true);
        jFrame.revalidate();
        jFrame.repaint();
    }

    private void updateKeyListener(KeyListener keyListener) {
        jFrame.setCallbackKeyListener(keyListener);
    }

    private void createJFrame(boolean fullScreen) {
        // Repaints by calling paint directly, without any background clearing step in between.
        jFrame = new KeyListenerJFrame() {
            @Override
            public void update(Graphics g) {
                super.paint(g);
            }
        };

        // the new frame has no layout of its own yet
        currentLayout = null;
        this.setLayoutManager(jFrame, true);
        // Must come before the frame is shown, since Swing rejects setUndecorated on a displayable
        // frame; this is why rebuild disposes the frame and creates a new one.
        jFrame.setUndecorated(fullScreen);
        jFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // Uses the lower-cased os.name system property, so any name containing "mac" takes this
        // branch.
        boolean needsMacWorkaround = System.getProperty("os.name").toLowerCase().contains("mac");
        if (needsMacWorkaround) {
            emptyJFrameCache(); //necessary for mac
        }

        if (fullScreen) {
            jFrame.setExtendedState(JFrame.MAXIMIZED_BOTH);
        }
        else {
            // Maximum window bounds leave out space taken by system bars, unlike the full screen
            // size.
            Rectangle rect = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
            jFrame.setSize(new Dimension(rect.width, rect.height));
        }

        jFrame.setVisible(true);
        jFrame.setFocusable(true);
        jFrame.setFocusTraversalKeysEnabled(true);
        // Registers the frame as its own key listener; setCallbackKeyListener later supplies the
        // listener it passes events to.
        jFrame.addKeyListener(jFrame);
    }

    private void setLayoutManager(JFrame jFrame, boolean isMenu) {
        if (isMenu) {
            // A layout is replaced only when its kind changes, so consecutive menu screens keep
            // the same FlowLayout instance.
            if (!(currentLayout instanceof FlowLayout)) {
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                double height = screenSize.getHeight();
                // Vertical gap is an eighth of the screen height; for example, a height of 1080
                // gives a gap of 135.
                currentLayout = new FlowLayout(FlowLayout.CENTER, 0, (int) height / 8);
                jFrame.setLayout(currentLayout);
            }
        }
        else {
            if (!(currentLayout instanceof BorderLayout)) {
                currentLayout = new BorderLayout();
                jFrame.setLayout(currentLayout);
            }
        }
    }

    private void rebuild(boolean isFullScreen) {
        //cache for components
        Component[] componentList = jFrame.getContentPane().getComponents();
        KeyListener[] keyListenerList = jFrame.getKeyListeners();
        FocusTraversalPolicy traversalPolicy = jFrame.getFocusTraversalPolicy();
        // Anything other than a BorderLayout, including no layout at all, counts as menu mode.
        boolean isMenu = !(currentLayout instanceof BorderLayout);
        Color background = jFrame.getContentPane().getBackground();

        //rebuild
        jFrame.dispose();
        // createJFrame resets currentLayout and installs a menu layout, so the layout kind
        // captured earlier is restored by the next line.
        createJFrame(isFullScreen);
        setLayoutManager(jFrame, isMenu);
        jFrame.getContentPane().setBackground(background);

        //adding components
        for(Component component : componentList) {
            // JFrame.add forwards to the content pane, so the components land where getComponents
            // found them.
            jFrame.add(component);
        }
        for(KeyListener keyListener : keyListenerList) {
            jFrame.setCallbackKeyListener(keyListener);
        }
        jFrame.setFocusTraversalPolicy(traversalPolicy);
    }

    public void emptyJFrameCache() {
        Dimension screenSize = jFrame.getSize();
        // Dispose frees the native window while keeping the Swing component; pack makes it
        // displayable again at its preferred size, so the earlier size is put back afterwards.
        jFrame.dispose();
        jFrame.pack();
        jFrame.setSize(screenSize);
    }
}
