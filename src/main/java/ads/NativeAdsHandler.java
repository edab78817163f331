package ads;

/**
 * Loads its ad and, when that fails, hands over to the next handler in the chain.
 */
public class NativeAdsHandler implements ChainHandler<AbstractAdsImpl> {
    private AbstractAdsImpl mCurrentHandler;
    private ChainHandler<AbstractAdsImpl> mNextHandler;

    public NativeAdsHandler(AbstractAdsImpl handler) {
        this.mCurrentHandler = handler;
    }

    @Override
    public void handle() {
        // The callback is set before load() so that an outcome from this load reaches this
        // handler.
        mCurrentHandler.setCallback(new IAds.Callback() {
            @Override
            public void onLoaded() {

            }

            @Override
            public void onError() {
                // The last handler of the chain has no next one, and its failure ends the chain.
                if (mNextHandler != null) {
                    mNextHandler.handle();
                }
            }
        });
        mCurrentHandler.load();
    }

    @Override
    public void setNextHandler(ChainHandler<AbstractAdsImpl> nextHandler) {
        this.mNextHandler = nextHandler;
    }
}
