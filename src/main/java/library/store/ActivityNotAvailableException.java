/*
 * Checked exception that the store classes throw when no installed activity can open a store
 * intent, so callers must handle a missing store app.
 */
package library.store;

public class ActivityNotAvailableException extends Exception {

    public ActivityNotAvailableException() {
        super();
    }

    public ActivityNotAvailableException(String message) {
        super(message);
    }

    public ActivityNotAvailableException(String message, Throwable cause) {
        super(message, cause);
    }

    public ActivityNotAvailableException(Throwable cause) {
        super(cause);
    }

}
