package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a Callable on a background thread and reports to the Callback on the main looper.
 * onStart is called at once, on the caller's thread.
 */
public class TaskRunner {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface Callback<R> {
        void onStart();

        void onComplete(R result);

        void onError(Exception exception);
    }

    public <R> void executeAsync(final Callable<R> callable, final Callback<R> callback) {
        callback.onStart();
        EXECUTOR.execute(() -> {
            try {
                final R result = callable.call();
                handler.post(() -> callback.onComplete(result));
            } catch (final Exception e) {
                e.printStackTrace();
                handler.post(() -> callback.onError(e));
            }
        });
    }
}
