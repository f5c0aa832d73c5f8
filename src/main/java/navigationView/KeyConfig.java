/*
 * Stores one player's key bindings as AWT virtual key codes, each readable and most rebindable
 * through a getter and setter pair, so every instance starts from the same defaults and can then
 * be changed on its own. The close key has only a getter, and the W/A/S/D flag can be switched on,
 * but no method in this class switches it back off.
 */
package navigationView;

import java.awt.event.KeyEvent;

/**
 * The keys of one player: arrows, numpad 8/2/4/6 as alternates, numpad 7/9/1/3 as diagonals, Enter
 * to start and Escape to close. W/A/S/D work too once enabled.
 */
public class KeyConfig {
	/**
	 * Each binding is a KeyEvent virtual key code. The setters store any int unchecked, so two
	 * actions may share one key.
	 */
	private int up = KeyEvent.VK_UP;
	private int down = KeyEvent.VK_DOWN;
	private int left = KeyEvent.VK_LEFT;
	private int right = KeyEvent.VK_RIGHT;
	private int alternateUp = KeyEvent.VK_NUMPAD8;
	private int alternateDown = KeyEvent.VK_NUMPAD2;
	private int alternateLeft = KeyEvent.VK_NUMPAD4;
	private int alternateRight = KeyEvent.VK_NUMPAD6;
	private int upLeft = KeyEvent.VK_NUMPAD7;
	private int upRight = KeyEvent.VK_NUMPAD9;
	private int downLeft = KeyEvent.VK_NUMPAD1;
	private int downRight = KeyEvent.VK_NUMPAD3;
	private int start = KeyEvent.VK_ENTER;
	private int close = KeyEvent.VK_ESCAPE;
	/**
	 * Starts false and only enableWasdCommands changes it, always to true, so once W/A/S/D is
	 * enabled it stays enabled for this instance.
	 */
	private boolean wasdEnabled = false;

	public int getUp() {
		return up;
	}

	public void setUp(int up) {
		this.up = up;
	}

	public int getDown() {
		return down;
	}

	public void setDown(int down) {
		this.down = down;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getRight() {
		return right;
	}

	public void setRight(int right) {
		this.right = right;
	}

	public int getAlternateUp() {
		return alternateUp;
	}

	public void setAlternateUp(int alternateUp) {
		this.alternateUp = alternateUp;
	}

	public int getAlternateDown() {
		return alternateDown;
	}

	public void setAlternateDown(int alternateDown) {
		this.alternateDown = alternateDown;
	}

	public int getAlternateLeft() {
		return alternateLeft;
	}

	public void setAlternateLeft(int alternateLeft) {
		this.alternateLeft = alternateLeft;
	}

	public int getAlternateRight() {
		return alternateRight;
	}

	public void setAlternateRight(int alternateRight) {
		this.alternateRight = alternateRight;
	}

	public int getUpLeft() {
		return upLeft;
	}

	public void setUpLeft(int upLeft) {
		this.upLeft = upLeft;
	}

	public int getUpRight() {
		return upRight;
	}

	public void setUpRight(int upRight) {
		this.upRight = upRight;
	}

	public int getDownLeft() {
		return downLeft;
	}

	public void setDownLeft(int downLeft) {
		this.downLeft = downLeft;
	}

	public int getDownRight() {
		return downRight;
	}

	public void setDownRight(int downRight) {
		this.downRight = downRight;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getClose() {
		return close;
	}

	public void enableWasdCommands() {
		wasdEnabled = true;
	}

	public boolean isWasdEnabled() {
		return wasdEnabled;
	}
}
