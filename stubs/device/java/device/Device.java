// Device stand-in: plays the phone around the app under Robolectric. It starts the launcher activity,
// follows the activities the app starts, answers the system's dialogs and apps (permissions, gallery,
// camera, folder picker, share, dialler, boot, SMTP) and takes a user's commands, one a line.
package device;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jakarta.mail.Address;
import jakarta.mail.internet.MimeMessage;

import static org.robolectric.Shadows.shadowOf;

public class Device {

    static final PrintStream out = System.out;

    /** One started activity and the request that started it. */
    static class Task {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Task caller;
        final int requestCode;

        Task(ActivityController<? extends Activity> controller, Intent intent, Task caller, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.caller = caller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    final List<Task> stack = new ArrayList<>();
    /** The intents that no app on the phone took (store pages, web links), oldest first. */
    public final List<Intent> others = new ArrayList<>();
    /** Robolectric keeps alarms per context: the phone's one alarm service is all of them. */
    final java.util.Set<android.app.AlarmManager> alarmManagers = new java.util.LinkedHashSet<>();
    Application app;
    /** The toasts already shown in an answer. */
    int toastsShown;
    GreenMail smtp;
    Phone phone;

    /** Starts the phone: storage, the local SMTP server, the media apps, then the app's launcher activity. */
    public static Device open() throws Exception {
        Device d = new Device();
        d.app = RuntimeEnvironment.getApplication();
        d.alarmManagers.add((android.app.AlarmManager) d.app.getSystemService(Context.ALARM_SERVICE));
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        d.smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        d.smtp.withConfiguration(com.icegreen.greenmail.configuration.GreenMailConfiguration.aConfig().withDisabledAuthentication()); // takes any login
        d.smtp.start();
        d.phone = new Phone(d);
        d.phone.pointMailAt(d.smtp.getSmtp().getPort());
        freshProcess();
        // native graphics start once on the main thread (with their JNI class references, taken on a first buffer
        // copy), before the app's image loaders use them from their threads
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        d.startLauncher();
        d.settle();
        return d;
    }

    /**
     * Each test is a new process, but Robolectric keeps the app's classes (and their statics) from test to
     * test: the singletons that hold the last test's context, files or login start empty again.
     */
    public static void freshProcess() {
        String[][] statics = {{"com.obbemex.photoLocker.LoginV2", "login"}, {"com.obbemex.photoLocker.LoginV1", "login"},
                {"com.obbemex.photoLocker.Common", "SECRET_KEY"}, {"database.DbAdapter", "dbAdapter"},
                {"com.nostra13.iuniversalimageloader.core.ImageLoader", "instance"},
                {"com.obbemex.library.billing.BillingClientLifecycle", "INSTANCE"},
                {"com.obbemex.library.PromoPeriodManagerFactory", "sManager"},
                {"com.obbemex.photoLocker.ads.facebook.FacebookNativeAdvertisementManager", "sInstance"},
                {"com.obbemex.libraries.promo.FirebaseRemoteConfigManager", "sConfig"}};
        for (String[] f : statics) {
            try {
                java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                out.println("(fresh process: " + e + ")");
            }
        }
    }

    /** Runs one command as a user types it and answers with the new screen (or what the command reports). */
    public String run(String line) {
        try {
            String answer = command(line);
            settle();
            frames();
            return (answer != null ? answer : screen()) + toasts();
        } catch (Throwable e) {
            Throwable root = e;
            while (root.getCause() != null) root = root.getCause();
            e.printStackTrace();
            try {
                settle();
            } catch (Exception ignored) {
                // the app stays as it is
            }
            return "error: " + e + (root != e ? "\n  caused by " + root : "");
        }
    }

    /** Runs the commands one after the other and answers with the last screen. */
    public String run(String... lines) {
        String last = null;
        for (String l : lines) last = run(l);
        return last;
    }

    /** The app is closed (its activities destroyed, as when its process ends) and the phone's SMTP server stops. */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i).controller;
            for (Runnable step : new Runnable[]{c::pause, c::stop, c::destroy}) {
                try {
                    step.run();
                } catch (Throwable ignored) {
                    // already past that state
                }
            }
        }
        stack.clear();
        smtp.stop();
    }

    public Activity activity() {
        Task t = top();
        return t == null ? null : t.activity();
    }

    // ---- activities -------------------------------------------------------------------------

    void startLauncher() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        start(main, null, -1);
    }

    /** Resolves the intent through the package manager and starts the activity it names. */
    boolean start(Intent intent, Task caller, int requestCode) throws Exception {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            // When several activities match, the first one returned is started, whereas Android
            // shows a chooser unless one of them is the default.
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) return false;
            ResolveInfo ri = found.get(0);
            cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        // An activity of another package is never started here, unlike Android, which opens that
        // app; the false return sends the intent to noApp, which records it in others.
        if (!cn.getPackageName().equals(app.getPackageName())) return false;
        // Only FLAG_ACTIVITY_CLEAR_TASK is honoured; other flags such as FLAG_ACTIVITY_CLEAR_TOP
        // and manifest launch modes are ignored. A new instance is therefore always pushed, where
        // Android could reuse or clear an existing one.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) close(stack.get(stack.size() - 1), false);
        }
        Task top = top();
        if (top != null && !top.activity().isFinishing()) top.controller.pause();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
        Intent started = new Intent(intent).setComponent(cn);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, started);
        alarmManagers.add((android.app.AlarmManager) c.get().getSystemService(Context.ALARM_SERVICE));
        Task t = new Task(c, started, caller, requestCode);
        stack.add(t);
        c.create().start().postCreate(null);
        c.resume().visible().topActivityResumed(true);
        if (top != null && !top.activity().isFinishing()) top.controller.stop();
        return true;
    }

    /** The toasts shown since the last answer, a line each. */
    String toasts() {
        StringBuilder sb = new StringBuilder();
        List<android.widget.Toast> shown = shadowOf(app).getShownToasts();
        for (; toastsShown < shown.size(); toastsShown++) {
            Object text = org.robolectric.util.ReflectionHelpers.getField(org.robolectric.shadow.api.Shadow.extract(shown.get(toastsShown)), "text");
            sb.append("\n[toast] \"").append(text).append('"');
        }
        return sb.toString();
    }

    void noApp(Intent intent) {
        out.println("(no app for " + intent.getAction() + (intent.getData() != null ? " " + intent.getDataString() : "") + ")");
        others.add(intent);
    }

    Task top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    void close(Task t, boolean deliver) {
        stack.remove(t);
        Activity a = t.activity();
        try {
            t.controller.pause().stop().destroy();
        } catch (Throwable ignored) {
            // already destroyed
        }
        if (deliver && t.caller != null && t.requestCode >= 0 && stack.contains(t.caller)) {
            ShadowActivity sa = shadowOf(a);
            shadowOf(t.caller.activity()).receiveResult(t.intent, sa.getResultCode(), sa.getResultIntent());
        }
        Task top = top();
        if (top == t.caller || (top != null && top.activity().isFinishing() == false)) {
            if (top != null) {
                try {
                    top.controller.restart().resume();
                } catch (Throwable ignored) {
                    // it was not stopped
                }
            }
        }
    }

    /** Runs the app's work until it is quiet: main looper, background tasks, started activities, finished ones. */
    void settle() throws Exception {
        long deadline = System.currentTimeMillis() + 60000;
        long quietSince = System.currentTimeMillis();
        for (int round = 0; round < 200; round++) {
            boolean busy = false;
            shadowOf(Looper.getMainLooper()).idle();
            Task top = top();
            if (top != null) {
                ShadowActivity sa = shadowOf(top.activity());
                ShadowActivity.PermissionsRequest pr = sa.getLastRequestedPermission();
                // Every permission request is granted at once, each permission marked granted,
                // whereas Android shows the user a dialog that can be denied. phone.answered keeps
                // one request from being answered twice.
                if (pr != null && phone.answered.add(pr)) {
                    shadowOf(app).grantPermissions(pr.requestedPermissions);
                    int[] granted = new int[pr.requestedPermissions.length];
                    top.activity().onRequestPermissionsResult(pr.requestCode, pr.requestedPermissions, granted);
                    busy = true;
                }
                if (phone.media.answerIntentSender(top)) busy = true;
                ShadowActivity.IntentForResult next = sa.getNextStartedActivityForResult();
                if (next != null) {
                    busy = true;
                    shadowOf(app).getNextStartedActivity(); // Robolectric logs each start in both lists: take it once
                    if (!phone.answer(top, next.intent, next.requestCode)) {
                        if (!start(next.intent, top, next.requestCode)) noApp(next.intent);
                    }
                }
            }
            Intent fromApp = shadowOf(app).getNextStartedActivity();
            if (fromApp != null) {
                busy = true;
                if (!phone.answer(top, fromApp, -1) && !start(fromApp, null, -1)) noApp(fromApp);
            }
            for (Task t : new ArrayList<>(stack)) {
                if (t.activity().isFinishing() || t.activity().isDestroyed()) {
                    close(t, true);
                    busy = true;
                }
            }
            if (!busy) {
                Thread.sleep(15);
                if (phone.background() && System.currentTimeMillis() < deadline) {
                    round = 0;
                    quietSince = System.currentTimeMillis();
                } else if (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() - quietSince > 200) {
                    // quiet for a while: a task just queued on a background pool has had time to start
                    break;
                }
            } else {
                quietSince = System.currentTimeMillis();
            }
        }
    }

    // ---- commands ---------------------------------------------------------------------------

    String command(String line) throws Exception {
        List<String> a = words(line);
        String cmd = a.get(0);
        String arg = a.size() > 1 ? a.get(1) : null;
        switch (cmd) {
            case "screen":
                return screen();
            case "tap":
            case "longtap": {
                View v = find(arg);
                if (v == null && a.size() == 2 && popup() != null) return popupItem(arg);
                if (v == null) return "no view " + arg;
                if (a.size() > 2 && !(v instanceof RecyclerView) && !(v instanceof AdapterView)) {
                    // not a list: the N-th view of that name on the screen (e.g. a button in each cell)
                    List<View> all = new ArrayList<>();
                    findAll(window(), arg, all);
                    int n = Integer.parseInt(a.get(2));
                    if (n >= all.size()) return "no view " + arg + " " + n;
                    v = all.get(n);
                } else if (a.size() > 2) return item(v, Integer.parseInt(a.get(2)), cmd.equals("longtap"));
                // a label inside a clickable row (e.g. a settings entry): tap the row
                for (View p = v; !v.isClickable() && p.getParent() instanceof View; ) {
                    p = (View) p.getParent();
                    if (p.isClickable()) v = p;
                }
                boolean done = cmd.equals("tap") ? v.performClick() : v.performLongClick();
                return done ? null : "(" + arg + " did nothing)";
            }
            case "type": {
                View v = find(arg);
                if (v instanceof ViewGroup) v = editText((ViewGroup) v); // a field inside a wrapper (e.g. FloatLabel)
                if (!(v instanceof TextView)) return "no text field " + arg;
                ((TextView) v).setText(line.substring(line.indexOf(arg) + arg.length()).trim());
                return null;
            }
            case "menu": {
                Task t = top();
                int id = "home".equals(arg) ? android.R.id.home : app.getResources().getIdentifier(arg, "id", app.getPackageName()); // home: the up button
                if (t == null || id == 0) return "no menu item " + arg;
                return shadowOf(t.activity()).clickMenuItem(id) ? null : "(menu " + arg + " did nothing)";
            }
            case "back": {
                View w = window();
                if (w != null) {
                    w.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                    w.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
                }
                return null;
            }
            case "swipe": {
                View v = find(arg);
                if (v == null || a.size() < 3) return "swipe ID left|right";
                // a finger moves across the middle of the view: left turns to the next page, right to the previous
                float from = "left".equals(a.get(2)) ? v.getWidth() * 0.8f : v.getWidth() * 0.2f, to = v.getWidth() - from, y = v.getHeight() / 2f;
                long down = SystemClock.uptimeMillis();
                v.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, from, y, 0));
                for (int i = 1; i <= 10; i++) {
                    v.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + i * 10, android.view.MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
                }
                v.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 100, android.view.MotionEvent.ACTION_UP, to, y, 0));
                return null;
            }
            case "wait":
                pass(Long.parseLong(arg));
                return null;
            case "home": {
                Task t = top();
                if (t != null) t.controller.pause().stop();
                pass(Long.parseLong(arg));
                if (t != null && stack.contains(t)) t.controller.restart().resume();
                return null;
            }
            case "shot":
                return shot(arg);
            case "files":
                return phone.files(arg);
            case "dial":
                return phone.dial(arg);
            case "finger":
                return phone.finger(arg);
            case "share":
                return phone.share(a.subList(1, a.size()));
            case "gallery":
                return phone.gallery(arg);
            case "camera":
                phone.cameraPicture = new File(arg);
                return "camera answers with " + arg;
            case "pick":
                phone.pickedFolder = new File(arg);
                return "folder picker answers with " + arg;
            case "mail":
                return mail();
            case "boot":
                return phone.boot();
            case "alarms":
                return phone.alarms();
            case "broadcast":
                app.sendBroadcast(extras(new Intent(arg), a));
                return null;
            case "intent":
                return start(extras(new Intent(arg), a), null, -1) ? null : "no app for " + arg;
            default:
                return "unknown command: " + cmd;
        }
    }

    /** The display draws frames while the screen animates (a drawer, a page turn, an action mode), a second at most. */
    void frames() throws Exception {
        Bitmap frame = null;
        boolean moved = false;
        for (int i = 0; i < 60 && top() != null; i++) {
            View root = top().activity().getWindow().getDecorView();
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight())
                    frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(frame));
            }
            Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
            if (next.isZero() || next.toMillis() > SystemClock.uptimeMillis() + 20) break; // no frame is due: the screen is still
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            moved = true;
        }
        if (moved) settle(); // the app's work that the frames' time let run; a still screen was settled already
    }

    static View editText(ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View c = g.getChildAt(i);
            View f = c instanceof EditText ? c : c instanceof ViewGroup ? editText((ViewGroup) c) : null;
            if (f != null) return f;
        }
        return null;
    }

    static List<String> words(String line) {
        List<String> w = new ArrayList<>();
        StringBuilder cur = null;
        boolean quoted = false;
        for (char ch : line.toCharArray()) {
            if (ch == '"') {
                quoted = !quoted;
                if (cur == null) cur = new StringBuilder();
            } else if (ch == ' ' && !quoted) {
                if (cur != null) w.add(cur.toString());
                cur = null;
            } else {
                if (cur == null) cur = new StringBuilder();
                cur.append(ch);
            }
        }
        if (cur != null) w.add(cur.toString());
        return w;
    }

    static Intent extras(Intent i, List<String> a) {
        for (String kv : a.subList(2, a.size())) {
            int eq = kv.indexOf('=');
            if (eq > 0) i.putExtra(kv.substring(0, eq), kv.substring(eq + 1));
        }
        return i;
    }

    void pass(long ms) throws Exception {
        long end = SystemClock.uptimeMillis() + ms;
        while (SystemClock.uptimeMillis() < end) {
            long step = Math.min(500, end - SystemClock.uptimeMillis());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            ShadowSystemClock.advanceBy(Duration.ZERO);
            settle();
        }
    }

    String item(View v, int position, boolean longTap) {
        if (v instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) v;
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 1920);
            rv.scrollToPosition(position);
            rv.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
            if (h == null) return "no item " + position;
            boolean done = longTap ? h.itemView.performLongClick() : h.itemView.performClick();
            return done ? null : "(item " + position + " did nothing)";
        }
        if (v instanceof AdapterView) {
            AdapterView<?> av = (AdapterView<?>) v;
            if (av.getAdapter() == null || position >= av.getAdapter().getCount()) return "no item " + position;
            View child = cell(av, position);
            long id = av.getAdapter().getItemId(position);
            if (longTap) {
                AdapterView.OnItemLongClickListener l = av.getOnItemLongClickListener();
                return l != null && l.onItemLongClick(av, child, position, id) ? null : "(item " + position + " did nothing)";
            }
            return av.performItemClick(child, position, id) ? null : "(item " + position + " did nothing)";
        }
        return arg(v) + " has no items";
    }

    // ---- the screen -------------------------------------------------------------------------

    Dialog dialog() {
        // the top activity's last dialog still showing: closing a dialog uncovers the one beneath
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.content.Context c = shown.get(i).getContext();
            while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
            if (shown.get(i).isShowing() && (!(c instanceof Activity) || top() == null || c == top().activity())) return shown.get(i);
        }
        return null;
    }

    List<View> roots() {
        List<View> r = new ArrayList<>();
        Task t = top();
        if (t != null) r.add(t.activity().getWindow().getDecorView());
        Dialog d = dialog();
        if (d != null) r.add(d.getWindow().getDecorView());
        if (popup() != null) r.add(popup());
        return r;
    }

    /** The popup window (a popup menu, a drop-down) shown over the screen, if any. */
    View popup() {
        Task t = top();
        if (t == null) return null;
        org.robolectric.shadows.ShadowWindowManagerImpl wm = org.robolectric.shadow.api.Shadow.extract(t.activity().getSystemService(Context.WINDOW_SERVICE));
        List<View> views = wm.getViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            View v = views.get(i);
            if (v.isAttachedToWindow() && v.getLayoutParams() instanceof android.view.WindowManager.LayoutParams
                    && ((android.view.WindowManager.LayoutParams) v.getLayoutParams()).token == t.activity().getWindow().getDecorView().getWindowToken()
                    && ((android.view.WindowManager.LayoutParams) v.getLayoutParams()).type >= android.view.WindowManager.LayoutParams.FIRST_SUB_WINDOW
                    && ((android.view.WindowManager.LayoutParams) v.getLayoutParams()).type <= android.view.WindowManager.LayoutParams.LAST_SUB_WINDOW) return v;
        }
        return null;
    }

    /** Taps the item of the popup's list whose text is key. */
    String popupItem(String key) {
        AdapterView<?> av = adapterView(popup());
        for (int i = 0; av != null && i < av.getAdapter().getCount(); i++) {
            if (itemText(av.getAdapter().getView(i, null, av)).equalsIgnoreCase("\"" + key + "\"")) {
                return av.performItemClick(av.getAdapter().getView(i, null, av), i, av.getAdapter().getItemId(i)) ? null : "(" + key + " did nothing)";
            }
        }
        return "no view " + key;
    }

    static AdapterView<?> adapterView(View v) {
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) return (AdapterView<?>) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            AdapterView<?> f = adapterView(((ViewGroup) v).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }

    /** The window that takes the user's touches and keys: a popup, else a dialog, else the screen. */
    View window() {
        List<View> r = roots();
        return r.isEmpty() ? null : r.get(r.size() - 1);
    }

    View find(String key) {
        if (key == null || window() == null) return null;
        List<View> all = new ArrayList<>();
        findAll(window(), key, all);
        for (View v : all) if (v.isClickable()) return v; // a key wins over a display that shows the same text
        return all.isEmpty() ? null : all.get(0);
    }

    void findAll(View v, String key, List<View> out) {
        if (!v.isShown()) return;
        if (key.equals(name(v)) || (v instanceof TextView && key.equalsIgnoreCase(((TextView) v).getText().toString().trim()))) out.add(v);
        for (int i = 0; v instanceof ViewGroup && !(v instanceof AbsListView) && i < ((ViewGroup) v).getChildCount(); i++) {
            findAll(((ViewGroup) v).getChildAt(i), key, out);
        }
    }

    String name(View v) {
        if (v.getId() == View.NO_ID) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    String arg(View v) {
        String n = name(v);
        return n != null ? n : v.getClass().getSimpleName();
    }

    String screen() {
        StringBuilder sb = new StringBuilder();
        Task t = top();
        if (t == null) return "[no activity: the app is closed]";
        sb.append("[").append(t.activity().getClass().getSimpleName()).append("]");
        CharSequence title = t.activity().getTitle();
        if (title != null) sb.append(" title=\"").append(title).append("\"");
        sb.append('\n');
        dump(t.activity().getWindow().getDecorView(), 1, sb);
        Dialog d = dialog();
        if (d != null) {
            sb.append("  [dialog ").append(d.getClass().getSimpleName()).append("]\n");
            dump(d.getWindow().getDecorView(), 2, sb);
        }
        if (popup() != null) {
            sb.append("  [popup]\n");
            dump(popup(), 2, sb);
        }
        return sb.toString().replaceAll("\n$", "");
    }

    void dump(View v, int depth, StringBuilder sb) {
        if (!v.isShown()) return;
        String n = name(v);
        String text = v instanceof TextView ? ((TextView) v).getText().toString() : null;
        boolean show = n != null || (text != null && !text.isEmpty()) || v instanceof RecyclerView || v instanceof AdapterView;
        if (n != null && n.startsWith("action_bar") && text == null) show = false;
        if (show) {
            for (int i = 0; i < depth; i++) sb.append("  ");
            sb.append(n != null ? n : "-").append(" ").append(v.getClass().getSimpleName());
            if (text != null) sb.append(" \"").append(text.replace("\n", "\\n")).append("\"");
            if (v instanceof EditText && ((EditText) v).getHint() != null && text.isEmpty()) sb.append(" hint=\"").append(((EditText) v).getHint()).append("\"");
            if (v instanceof Checkable) sb.append(((Checkable) v).isChecked() ? " [x]" : " [ ]");
            if (!v.isEnabled()) sb.append(" (disabled)");
            if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) sb.append(" items=").append(((RecyclerView) v).getAdapter().getItemCount());
            if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) sb.append(" items=").append(((AdapterView<?>) v).getAdapter().getCount());
            if (v instanceof androidx.viewpager.widget.ViewPager) sb.append(" page=").append(((androidx.viewpager.widget.ViewPager) v).getCurrentItem());
            sb.append('\n');
            depth++;
        }
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            AdapterView<?> av = (AdapterView<?>) v;
            for (int i = 0; i < av.getAdapter().getCount() && i < 50; i++) {
                for (int k = 0; k < depth; k++) sb.append("  ");
                sb.append("#").append(i).append(" ").append(itemText(cell(av, i))).append('\n');
            }
            return;
        }
        if (v instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) v;
            if (rv.getAdapter() == null) return;
            for (int i = 0; i < rv.getAdapter().getItemCount() && i < 50; i++) {
                RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
                if (h == null) {
                    h = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(i));
                    @SuppressWarnings("unchecked")
                    RecyclerView.Adapter<RecyclerView.ViewHolder> ad = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
                    ad.onBindViewHolder(h, i);
                }
                for (int k = 0; k < depth; k++) sb.append("  ");
                sb.append("#").append(i).append(" ").append(itemText(h.itemView)).append('\n');
            }
            return;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth, sb);
        }
    }

    /** The cell shown for the item, or one made for it when it is off the screen. */
    static View cell(AdapterView<?> av, int position) {
        View shown = av.getChildAt(position - av.getFirstVisiblePosition());
        return shown != null ? shown : av.getAdapter().getView(position, null, av);
    }

    String itemText(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString().trim();
    }

    void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append("\"").append(((TextView) v).getText()).append("\" ");
        if (v instanceof Checkable && ((Checkable) v).isChecked() && !(v instanceof ViewGroup)) sb.append("[x] ");
        if ("check".equals(name(v))) sb.append("[x] "); // a cell's shown mark (a checkable cell may keep its flag after the mark is hidden)
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    String shot(String file) throws Exception {
        Task t = top();
        if (t == null) return "nothing to show";
        View root = t.activity().getWindow().getDecorView();
        int w = 1080, h = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        root.draw(c);
        Dialog d = dialog();
        if (d != null) {
            c.drawColor(0x99000000);
            View dv = d.getWindow().getDecorView();
            dv.measure(View.MeasureSpec.makeMeasureSpec(w * 9 / 10, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
            dv.layout(0, 0, dv.getMeasuredWidth(), dv.getMeasuredHeight());
            c.save();
            c.translate(w / 20f, (h - dv.getMeasuredHeight()) / 2f);
            dv.draw(c);
            c.restore();
        }
        try (OutputStream os = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return "wrote " + file;
    }

    String mail() throws Exception {
        MimeMessage[] msgs = smtp.getReceivedMessages();
        if (msgs.length == 0) return "no mail";
        StringBuilder sb = new StringBuilder();
        for (MimeMessage m : msgs) {
            sb.append("mail to ").append(GreenMailUtil.getAddressList(m.getAllRecipients()))
                    .append(" from ").append(GreenMailUtil.getAddressList(m.getFrom()))
                    .append(" subject \"").append(m.getSubject()).append("\": ")
                    .append(GreenMailUtil.getBody(m).trim()).append('\n');
        }
        return sb.toString().trim();
    }
}
