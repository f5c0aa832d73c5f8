/*
 * Phases that LabyrinthNavigationView checks to decide which key handling and rendering apply.
 */
package navigationView;

public enum GameState {
	START_SCREEN, PLAYING, VICTORY_SCREEN, END_SCREEN, WAITING, DISCONNECTED
}
