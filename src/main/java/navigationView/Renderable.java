package navigationView;

/**
 * Implemented by the host views; updateLabyrinth is called repeatedly and sends network updates.
 */
public interface Renderable {
	
	/**
	 * Updates the UI with the current state from the viewModel.
	 */
	public void updateLabyrinth();
	
	/**
	 * Shows a dialog with a message.
	 * 
	 * @param message the message to be shown via dialog
	 */
	public void showMessageDialog(String message);
}
