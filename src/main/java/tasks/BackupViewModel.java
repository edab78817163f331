/*
 * Backup view model that runs callables exactly as TaskRunnerViewModel does.
 */
package tasks;

public class BackupViewModel extends TaskRunnerViewModel {

    @Override
    public void run(ProgressCallable callable) {
        super.run(callable);
    }
}
