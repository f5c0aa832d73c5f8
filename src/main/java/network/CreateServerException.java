package network;

/**
 * Exception thrown when a server with a TCP port would be created,
 * which is already in use.
 */
public class CreateServerException extends RuntimeException {
    /**
     * A fixed id keeps serialized instances readable across builds.
     */
    private static final long serialVersionUID = 5236105916002166835L;
}
