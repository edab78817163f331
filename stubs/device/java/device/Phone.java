// Device stand-in: the phone's side of what the app asks of the system and of other apps
// (permissions, dialler, boot, storage listing, background work, mail setting).
package device;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

class Phone {

    final Device device;
    final Set<ShadowActivity.PermissionsRequest> answered = new HashSet<>();
    File cameraPicture;
    File pickedFolder;
    final Media media;

    Phone(Device device) {
        this.device = device;
        this.media = new Media(device);
    }

    String[] storagePermissions() {
        return new String[0];
    }

    /** Points the app's SMTP setting at the local server. */
    void pointMailAt(int port) {
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(port));
    }

    /** Answers an intent that another app or the system would handle; false when it is the app's own. */
    boolean answer(Device.Task caller, Intent intent, int requestCode) throws Exception {
        return media.answer(caller, intent, requestCode);
    }

    /** True while a thread other than the main one runs the app's code (a background task). */
    boolean background() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement f : e.getValue()) {
                if (isAppClass(f.getClassName())) return true;
            }
        }
        return false;
    }

    static boolean isAppClass(String c) {
        for (String p : new String[]{"java.", "jdk.", "sun.", "com.sun.", "javax.", "jakarta.", "android.", "androidx.",
                "com.android.", "dalvik.", "libcore.", "org.", "com.google.", "com.icegreen.", "kotlin.", "kotlinx.", "device."}) {
            if (c.startsWith(p)) return false;
        }
        return true;
    }

    String dial(String number) {
        Intent i = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        final String[] result = {number};
        device.app.sendOrderedBroadcast(i, null, new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = getResultData();
            }
        }, null, android.app.Activity.RESULT_OK, number, null);
        try {
            device.settle();
        } catch (Exception e) {
            return "error: " + e;
        }
        return "call " + (result[0] == null ? "cancelled" : "goes on to " + result[0]) + "\n" + device.screen();
    }

    /** The fingerprint sensor: "enrol" (sensor, a finger and a screen lock set up), "touch" (a known finger), "wrong". */
    String finger(String what) {
        android.hardware.fingerprint.FingerprintManager fm = (android.hardware.fingerprint.FingerprintManager)
                device.app.getSystemService(Context.FINGERPRINT_SERVICE);
        org.robolectric.shadows.ShadowFingerprintManager sensor = org.robolectric.shadow.api.Shadow.extract(fm);
        if ("enrol".equals(what)) {
            sensor.setIsHardwareDetected(true);
            sensor.setDefaultFingerprints(1);
            shadowOf((android.app.KeyguardManager) device.app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
            return "a fingerprint and a screen lock are set up";
        }
        if ("touch".equals(what)) sensor.authenticationSucceeds();
        else if ("wrong".equals(what)) sensor.authenticationFails();
        else return "finger enrol|touch|wrong";
        return null;
    }

    String boot() throws Exception {
        // a restart clears every alarm
        for (AlarmManager am : device.alarmManagers) {
            for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) if (a.operation != null) am.cancel(a.operation);
        }
        device.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(device.app.getPackageName()));
        device.settle();
        java.util.List<ShadowAlarmManager.ScheduledAlarm> all = new java.util.ArrayList<>();
        for (AlarmManager am : device.alarmManagers) all.addAll(shadowOf(am).getScheduledAlarms());
        StringBuilder sb = new StringBuilder("alarms set: " + all.size());
        for (ShadowAlarmManager.ScheduledAlarm a : all) {
            sb.append("\n  at ").append(a.getTriggerAtMs()).append(" every ").append(a.getIntervalMs()).append(" ms");
            if (a.operation != null) sb.append(" -> ").append(shadowOf(a.operation).getSavedIntent());
        }
        return sb.toString();
    }

    /** Each scheduled alarm goes off once and the jobs it enqueues run; answers with the notifications shown. */
    String alarms() throws Exception {
        int due = 0;
        for (AlarmManager am : device.alarmManagers) {
            ShadowAlarmManager sam = shadowOf(am);
            // Every scheduled alarm fires once, straight away, whatever its trigger time or
            // interval. AlarmManager would instead wait for the trigger time and repeat.
            for (ShadowAlarmManager.ScheduledAlarm a : new java.util.ArrayList<>(sam.getScheduledAlarms())) {
                sam.fireAlarm(a);
                due++;
            }
        }
        device.settle();
        // the services the alarms started run their work (an IntentService, e.g. the file migration)
        for (Intent started; (started = shadowOf(device.app).getNextStartedService()) != null; ) {
            Class<?> cls = Class.forName(started.getComponent().getClassName());
            // A started service that is not an IntentService is taken off the queue and never
            // created, where the system would run it.
            if (!android.app.IntentService.class.isAssignableFrom(cls)) continue;
            android.app.Service service = org.robolectric.Robolectric.buildService(cls.asSubclass(android.app.Service.class), started).create().get();
            java.lang.reflect.Method work = android.app.IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            work.setAccessible(true);
            // onHandleIntent runs here on the calling thread and onStartCommand is skipped; the
            // real IntentService hands the intent to its own worker thread.
            work.invoke(service, started);
            service.onDestroy();
        }
        // the job scheduler runs the enqueued JobIntentService work (its work intent is not kept by Robolectric)
        android.app.job.JobScheduler js = device.app.getSystemService(android.app.job.JobScheduler.class);
        for (android.app.job.JobInfo job : js.getAllPendingJobs()) {
            Class<?> cls = Class.forName(job.getService().getClassName());
            // The job is cancelled before the class check, so a pending job for any other kind of
            // service is dropped without running, where JobScheduler would run it.
            js.cancel(job.getId());
            if (!androidx.core.app.JobIntentService.class.isAssignableFrom(cls)) continue;
            android.app.Service service = org.robolectric.Robolectric.buildService(cls.asSubclass(android.app.Service.class)).create().get();
            java.lang.reflect.Method work = androidx.core.app.JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            work.setAccessible(true);
            // onHandleWork gets an intent that holds only the component, so any extras given to
            // enqueueWork are absent, unlike in JobIntentService.
            work.invoke(service, new Intent().setComponent(job.getService()));
            service.onDestroy();
        }
        device.settle();
        StringBuilder sb = new StringBuilder(due + " alarms went off");
        android.app.NotificationManager nm = (android.app.NotificationManager) device.app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
            sb.append("\n  notification \"").append(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE))
                    .append("\": \"").append(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).append("\"");
            Intent tap = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
            if (tap != null) sb.append(" -> ").append(tap.getComponent() != null ? tap.getComponent().getClassName() : tap.toString());
        }
        return sb.toString();
    }

    String files(String path) {
        File root = path != null ? new File(path) : Environment.getExternalStorageDirectory();
        StringBuilder sb = new StringBuilder();
        list(root, root, sb);
        if (path == null) {
            // under scoped storage the app keeps its vault in its external files folder
            File own = device.app.getExternalFilesDir(null);
            if (own != null && !own.getPath().startsWith(root.getPath() + "/")) list(own, own, sb);
            list(device.app.getFilesDir().getParentFile(), device.app.getFilesDir().getParentFile(), sb);
        }
        return sb.length() == 0 ? "no files under " + root : sb.toString().trim();
    }

    private void list(File root, File f, StringBuilder sb) {
        if (f.isDirectory()) {
            File[] kids = f.listFiles();
            if (kids == null) return;
            java.util.Arrays.sort(kids);
            sb.append(f.getPath()).append("/\n");
            for (File k : kids) list(root, k, sb);
        } else if (f.exists()) {
            sb.append(f.getPath()).append("  ").append(f.length()).append(" bytes\n");
        }
    }

    String share(java.util.List<String> files) throws Exception {
        return media.share(files);
    }

    String gallery(String dir) {
        return media.gallery(dir);
    }
}
