/*
 * Converts v1 encrypted album files to the PL2 format and schedules two daily alarms: one for the
 * migration service and one for a promotional broadcast. migrate decrypts each v1 file and its
 * thumbnail, builds a new thumbnail from the decrypted image, and re-encrypts the image as PL2. It
 * then uses FileFormatInfo to delete either the v1 sources or the partial outputs.
 * checkForCompletion reports whether any v1 files remain, and startAlarmService does nothing once
 * the stored completion flag is true.
 */
package util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obbemex.photoLocker.Common;
import com.obbemex.photoLocker.filters.PLVersionOneFileFormatFilters;
import com.obbemex.photoLocker.service.EIQWakefulReceiver;
import com.obbemex.photoLocker.service.MigrationService;

import encryption.v2.FileFormatEncryptionDelegator;
import encryption.v2.FileType;
import encryption.v2.PictureEncryptionV2;

import java.io.File;
import java.util.Calendar;

import library.FileUtils;

public class MigrationUtils {
    
    public static int PROMO_NOTIFICATION_ID = 999;
    
    private boolean isFileExist(String filePath) {
        return FileUtils.isFileExist(filePath);
    }

    private void log(String message) {
    }
    
    
    
    /**
     * checks status of the migration.
     */
    public static boolean isMigrationCompleted(final Context context) {
        // Reads "pref.migration.status" from the default preferences and returns false when it is
        // absent; nothing in this class writes it.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("pref.migration.status", false);
    }
    
    
    public static void startAlarmService(final Context context) {
        
        if (isMigrationCompleted(context)) {
            return;
        }
        
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, MigrationService.class);
        PendingIntent pending = PendingIntent.getService(context, 0, intent, 
                                    PendingIntentUtils.compatFlag(0));
        
        // Cancelling the PendingIntent for the same service intent first removes any earlier
        // schedule before it is set again.
        if (am != null) {
            am.cancel(pending);
        }
        
        // Example: called at 14:25:10 on the 5th, the first trigger is 03:25:10 on the 6th,
        // because only the day and hour change and the minutes and seconds keep their current
        // values.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 3);
        
        // every day
        int SYNC_INTERVAL = 1000*60*60*24;
        
        // From API 20 on, the inexact form lets the system batch the wakeup near the start time;
        // older versions use an exact repeating alarm. The interval is 86,400,000 ms, which fits
        // in an int.
        if (android.os.Build.VERSION.SDK_INT > 19) {
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), SYNC_INTERVAL, pending);
        }
        else {
            am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), SYNC_INTERVAL, pending);
        }
    }
    
    
    public static void startAlarmServicePromoNotification(final Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, EIQWakefulReceiver.class);
        // The request code PROMO_NOTIFICATION_ID identifies this PendingIntent, so the cancel
        // below matches only one created with the same code and intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, PROMO_NOTIFICATION_ID, intent, PendingIntentUtils.compatFlag(0));
        
        if (am != null) {
            am.cancel(pendingIntent);
        }
        
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Unlike the migration alarm, the day is not advanced. Called at 14:25, the first trigger
        // is 09:25 today, which is already past, so AlarmManager delivers it right away and then
        // daily.
        cal.set(Calendar.HOUR_OF_DAY, 9);
        
        int SYNC_INTERVAL = 1000*60*60*24;
        
        if (android.os.Build.VERSION.SDK_INT > 19) {
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), SYNC_INTERVAL, pendingIntent);
        }
        else {
            am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), SYNC_INTERVAL, pendingIntent);
        }
    }
    
    
    /**
     * true if all files are upgraded to v2 file format.
     */
    public boolean checkForCompletion(Context ctx) {
        // A null root listing counts as complete, and a folder whose listing fails is skipped. The
        // first folder holding any file that PLVersionOneFileFormatFilters accepts makes the
        // result false.
        File[] allAlbumFolders = FileUtils.listFolder(Common.getRootPath(ctx));
        
        if (allAlbumFolders != null) {
            for (File folder : allAlbumFolders) {
                File[] files = folder.listFiles(new PLVersionOneFileFormatFilters());
                if (files != null && files.length > 0) {
                    return false;
                }
            }
        }
        return true;
    }
    
    public boolean migrate(Context ctx, FileFormatEncryptionDelegator encryptionInstance) {
        File[] allAlbumFolders = FileUtils.listFolder(Common.getRootPath(ctx));
        // The delegator must return a PictureEncryptionV2 for FileType.PL2, or this cast throws
        // ClassCastException.
        PictureEncryptionV2 pictureEncryptionV2 = (PictureEncryptionV2) encryptionInstance.getEncryption(FileType.PL2);
        
        int noOfFileMigrationFailed = 0;
        
        // Unlike checkForCompletion, a null root listing is reported as failure here.
        if (allAlbumFolders == null) {
            return false;
        }

        for (File folder : allAlbumFolders) {
            File[] files = folder
                    .listFiles(new PLVersionOneFileFormatFilters());

            long sucessCount = 0;
            log("FolderName: " + folder.getName());

            if (files != null) {
                long totalFileCount = files.length;

                log("**** files size: " + files.length);
                int fileMigrateFailureCount = 0;

                for (File file : files) { 
                    FileFormatInfo fileFormatInfo = new FileFormatInfo(
                            folder.getPath(), file);
                    boolean migrationSuccessful = false;

                    // Files that are not v1, or that lack either the file or its thumbnail, are
                    // skipped by continue. They are neither counted as failures nor cleaned up.
                    if (FileType.isVersionOne(file.getPath())) {
                        
                        if (isFileExist(fileFormatInfo.encryptedFileV1())
                                && isFileExist(fileFormatInfo.encryptedThumbnailV1())) {
                            log("**** both file and thumb exist ");

                            // both file and thumb exist
                            migrationSuccessful = encryptionInstance.decryptFile(
                                                        fileFormatInfo.encryptedFileV1(),
                                                        fileFormatInfo.plainFile());
                            
                            
                            // Each step runs only if every earlier step succeeded, so the first
                            // false skips the rest and falls through to the failure cleanup.
                            migrationSuccessful = migrationSuccessful &&
                                                  encryptionInstance.decryptFile(
                                                      fileFormatInfo.encryptedThumbnailV1(),
                                                      fileFormatInfo.plainThumbnail()
                                                  );

                            // The v2 thumbnail is generated from the decrypted full-size image.
                            migrationSuccessful = migrationSuccessful &&
                                                pictureEncryptionV2.createThumbnails(
                                                       new File(fileFormatInfo.plainFile()),
                                                       fileFormatInfo.encryptedThumbnailV2()
                                                );

                            migrationSuccessful = migrationSuccessful &&
                                                encryptionInstance.encryptFile(
                                                       FileType.PL2,
                                                       fileFormatInfo.plainFile()
                                                       , fileFormatInfo.encryptedFileV2()
                                                );

                            if (migrationSuccessful) {
                                log("**** Migration Completed Successfully");

                                FileUtils.delete(fileFormatInfo
                                        .plainThumbnail());
                                sucessCount += 1;
                                
                                fileFormatInfo.cleanupAfterSuccessfulMigration();
                            }
                        } else {
                            continue;
                        }
                        
                    } else {
                        continue;
                    }

                    // A failure removes the plaintext copies and partial v2 output but keeps the
                    // v1 sources, so the file remains in v1 form.
                    if (!migrationSuccessful) {
                        log("Migration Failed");
                        fileFormatInfo.cleanUpWhenMigrationFailed();
                        fileMigrateFailureCount++;
                    }
                }

                noOfFileMigrationFailed += fileMigrateFailureCount;

                log("Summary : " + sucessCount + " out of " + totalFileCount);

            } else {
                log("**** both file and thumb does not exist ");
            }
        }
        // Returns true only when no file in any folder failed, and skipped files do not count.
        // Example: folders with 3 and 2 v1 files where one fails return false, while a root with
        // no migratable files returns true.
        return (noOfFileMigrationFailed == 0);
    }
}
