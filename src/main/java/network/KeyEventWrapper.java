package network;

import java.io.Serializable;

/**
 * Serializable key press or release that can be sent over the network.
 */
public class KeyEventWrapper implements Serializable {
    private static final long serialVersionUID = -367805142302143323L;
    private int keyCode;
    /**
     * True for a key press, false for a key release.
     */
    private boolean isPushed;

    public KeyEventWrapper(int keyCode, boolean isPushed) {
        this.keyCode = keyCode;
        this.isPushed = isPushed;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public boolean isPushed() {
        return isPushed;
    }
}
