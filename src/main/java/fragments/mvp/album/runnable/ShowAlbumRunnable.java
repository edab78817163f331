/*
 * Holds an album and the tapped view so that the call to the callback can run later, as a plain
 * Runnable.
 */
package fragments.mvp.album.runnable;

import android.view.View;

import folders.CFolder;

/**
 * Shows the options of one album, anchored to the tapped view.
 */
public class ShowAlbumRunnable implements Runnable {

    public interface Callback {
        void onShowAlbum(View v, CFolder cFolder);
    }

    private final CFolder folder;
    private final View view;
    private final Callback callback;

    public ShowAlbumRunnable(CFolder folder, View view, Callback callback) {
        this.folder = folder;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Note that the arguments are passed as view then folder, the reverse of the constructor's
        // order.
        callback.onShowAlbum(view, folder);
    }
}
