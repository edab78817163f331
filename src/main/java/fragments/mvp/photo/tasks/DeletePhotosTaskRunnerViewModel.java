/*
 * Runs a photo-deletion progress task by passing it straight to the inherited runner.
 */
package fragments.mvp.photo.tasks;

import tasks.ProgressCallable;
import tasks.TaskRunnerViewModel;

public class DeletePhotosTaskRunnerViewModel extends TaskRunnerViewModel {

    @Override
    public void run(ProgressCallable task){
        super.run(task);
    }
}
