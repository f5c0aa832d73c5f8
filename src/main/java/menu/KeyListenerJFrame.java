package menu;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JFrame;

/**
 * The main window. It listens to its own keys and hands each event to the callback listener, the
 * menu or game view on screen.
 */
public class KeyListenerJFrame extends JFrame implements KeyListener {
    /**
     * Null until a screen registers. Until then every key event is dropped.
     */
    private KeyListener callbackKeyListener;

    public void setCallbackKeyListener(KeyListener callbackKeyListener) {
        this.callbackKeyListener = callbackKeyListener;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // The same event object is passed on, so the receiver sees its source and key code
        // unchanged.
        if (callbackKeyListener != null) callbackKeyListener.keyPressed(e);
    }

    @Override
    public void keyReleased(KeyEvent e) {
        if (callbackKeyListener != null) callbackKeyListener.keyReleased(e);
    }

    @Override
    public void keyTyped(KeyEvent e) {
        if (callbackKeyListener != null) callbackKeyListener.keyTyped(e);
    }
}
