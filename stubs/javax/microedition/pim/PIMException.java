package javax.microedition.pim;

/**
 * Stand-in for the phone's contact store (JSR-75 PIM): the exception its calls throw.
 */
public class PIMException extends Exception {

    public PIMException(String message) {
        super(message);
    }
}
