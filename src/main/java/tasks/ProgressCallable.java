package tasks;

import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.Callable;

/**
 * A background task that reports its progress through publishProgress and checks isCancelled
 * between steps. Progress goes to the given LiveData (set by TaskRunnerViewModel when null).
 */
public abstract class ProgressCallable<T> implements Callable<T> {
    private volatile MutableLiveData<ProgressInfo> progressLiveData;
    private volatile boolean cancelled;

    public ProgressCallable(MutableLiveData<ProgressInfo> progressLiveData) {
        this.progressLiveData = progressLiveData;
    }

    @Override
    public abstract T call() throws Exception;

    void setProgressLiveData(MutableLiveData<ProgressInfo> progressLiveData) {
        this.progressLiveData = progressLiveData;
    }

    protected void publishProgress(int progress, int total) {
        MutableLiveData<ProgressInfo> liveData = progressLiveData;
        if (liveData != null) {
            liveData.postValue(ProgressInfo.get(progress, total));
        }
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
