package fragments.mvp.album.runnable;

/**
 * Asks the view to prompt for a new album; the presenter runs it after the folder-lock check.
 */
public class AddFolderRunnable implements Runnable {

    public interface Callback {
        void onAddFolder();
    }

    private final Callback callback;

    public AddFolderRunnable(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onAddFolder();
    }
}
