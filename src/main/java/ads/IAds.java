/*
 * Ad contract: load reports to the set callback, and the host drives the view and lifecycle calls.
 */
package ads;

import android.view.View;

public interface IAds {
    interface Callback {
        void onLoaded();

        void onError();
    }

    void setCallback(Callback callback);

    void load();

    View getView();

    void onPause();

    void onResume();

    void destroy();
}
