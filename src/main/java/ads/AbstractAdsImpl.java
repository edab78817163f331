/*
 * Base for ad implementations that stores the callback given to setCallback; checkCallback throws
 * IllegalArgumentException until one is set.
 */
package ads;

public abstract class AbstractAdsImpl implements IAds {

    protected Callback mCallback;

    public void checkCallback() {
        if (mCallback == null) {
            throw new IllegalArgumentException("Callback must be set");
        }
    }

    @Override
    public void setCallback(Callback callback) {
        mCallback = callback;
    }
}
