/*
 * Runs a photo-move progress task by passing it unchanged to the inherited runner.
 */
package fragments.mvp.photo.tasks;

import tasks.ProgressCallable;
import tasks.TaskRunnerViewModel;

public class MovePhotosTaskRunnerViewModel extends TaskRunnerViewModel {
    @Override
    public void run(ProgressCallable task){
        super.run(task);
    }
}
