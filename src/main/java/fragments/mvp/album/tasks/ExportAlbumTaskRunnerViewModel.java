package fragments.mvp.album.tasks;

import tasks.ProgressCallable;
import tasks.TaskRunnerViewModel;

/**
 * Runs album export tasks; run only defers to the base runner.
 */
public class ExportAlbumTaskRunnerViewModel extends TaskRunnerViewModel {

    @Override
    public void run(ProgressCallable task){
        super.run(task);
    }
}
