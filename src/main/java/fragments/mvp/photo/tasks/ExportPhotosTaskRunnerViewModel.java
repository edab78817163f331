/*
 * Runs a photo-export progress task by handing it unchanged to the inherited runner.
 */
package fragments.mvp.photo.tasks;

import tasks.ProgressCallable;
import tasks.TaskRunnerViewModel;

public class ExportPhotosTaskRunnerViewModel extends TaskRunnerViewModel {

    @Override
    public void run(ProgressCallable task){
        super.run(task);
    }
}
