/*
 * Single-method callback that LabyrinthNavigationView calls to close its owner.
 */
package navigationView;

public interface Closable {
	void close();
}
