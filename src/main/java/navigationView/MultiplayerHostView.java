/*
 * Declares the operations a host-side multiplayer view offers its controller.
 */
package navigationView;

public interface MultiplayerHostView {
	void updateLabyrinth();

	void close();

	void renderInitially();

	void showMessageDialog(String message);
}
