/*
 * Backs up the app's external files directory on a background task and reports per-file progress
 * against a file count taken beforehand. The result holds the last reported count, the total and
 * the backup path under SettingsFragment.EXTRA_FILE_PATH.
 */
package tasks;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.obbemex.photoLocker.SettingsFragment;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import zip.Backup;
import zip.FileCount;

@RequiresApi(api = Build.VERSION_CODES.Q)
public class BackupCallable extends ProgressCallable<ProgressInfo> {

    private final Context context;

    public BackupCallable(Context context) {
        super(null);
        this.context = context;
    }

    @Override
    public ProgressInfo call() throws Exception {
        File source = context.getExternalFilesDir(null);

        // The total is counted before the backup starts, so every progress update is a fraction of
        // the same fixed denominator.
        final int total = FileCount.countFiles(source);
        // Holds the latest progress value, because the lambda cannot assign a local variable.
        AtomicInteger progressAtomic = new AtomicInteger();

        String path = Backup.backup(context.getContentResolver(), source,
                progress -> {
                    publishProgress(progress, total);
                    progressAtomic.set(progress);
                });
        int progress = progressAtomic.get();

        ProgressInfo progressInfo = ProgressInfo.get(progress, total);
        progressInfo.setExtra(SettingsFragment.EXTRA_FILE_PATH, path);
        return progressInfo;
    }
}
