package ads;

/**
 * Chain of handlers, used to switch ads in chain order:
 * each handler can pass the work on to the next one.
 */
public interface ChainHandler<T> {
    /**
     * Runs this handler, which may hand over to the handler given to setNextHandler.
     */
    void handle();

    void setNextHandler(ChainHandler<T> nextHandler);
}
