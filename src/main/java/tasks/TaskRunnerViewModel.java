package tasks;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Runs ProgressCallables in the background and exposes their state to the screens: loading
 * flag, progress updates and the final result (delivered once). A failed task only ends the
 * loading state. The running task is cancelled when the view model is cleared.
 */
public class TaskRunnerViewModel extends ViewModel {
    private final MutableLiveData<Boolean> isLoading = new MutableLiveData<>();
    private final MutableLiveData<ProgressInfo> progressInfo = new MutableLiveData<>();
    private final SingleLiveEvent<ProgressInfo> result = new SingleLiveEvent<>();
    private final TaskRunner runner = new TaskRunner();
    private ProgressCallable<ProgressInfo> current;

    public void run(ProgressCallable<ProgressInfo> callable) {
        current = callable;
        callable.setProgressLiveData(progressInfo);
        runner.executeAsync(callable, new TaskRunner.Callback<ProgressInfo>() {
            @Override
            public void onStart() {
                isLoading.setValue(true);
            }

            @Override
            public void onComplete(ProgressInfo info) {
                isLoading.setValue(false);
                result.setValue(info);
            }

            @Override
            public void onError(Exception exception) {
                isLoading.setValue(false);
            }
        });
    }

    public LiveData<Boolean> getIsLoading() {
        return isLoading;
    }

    public LiveData<ProgressInfo> getProgressInfo() {
        return progressInfo;
    }

    public LiveData<ProgressInfo> getResult() {
        return result;
    }

    @Override
    protected void onCleared() {
        if (current != null) {
            current.cancel();
        }
    }
}
