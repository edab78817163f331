/*
 * Wraps one album and the callback to run on it, so that opening its photo grid can be passed
 * around as a Runnable.
 */
package fragments.mvp.album.runnable;

import folders.CFolder;

/**
 * Opens the photo grid of one album.
 */
public class StartPhotoGalleryRunnable implements Runnable {

    public interface Callback {
        void onStartPhotoGallery(CFolder folder);
    }

    private final CFolder folder;
    private final Callback callback;

    public StartPhotoGalleryRunnable(CFolder folder, Callback callback) {
        this.folder = folder;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onStartPhotoGallery(folder);
    }
}
