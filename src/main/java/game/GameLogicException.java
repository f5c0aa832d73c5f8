/*
 * Unchecked exception that only hands its message string to RuntimeException.
 */
package game;

public class GameLogicException extends RuntimeException {
    public GameLogicException(String string) {
        super(string);
    }
}
