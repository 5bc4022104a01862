/*
 * Runs the app under Robolectric from typed commands, keeping its own back stack of activity
 * controllers in place of the system's: open pushes a screen, sync removes finished ones and
 * delivers their results, and print shows the top window and its dialogs. Unlike Android, which
 * honours intent flags and launch modes such as clearing a task or reusing a single instance, each
 * in-app activity start here is pushed as a new screen.
 */
package com.calrinia.anfu.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.wz.location.map.model.Marker;
import com.wz.location.map.view.WZMap;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

/**
 * Starts the app under Robolectric the way Android would: the stand-in server, the Application
 * from the manifest, the client routed to the server, the launcher activity. Prints the texts on
 * screen, then runs commands from standard input, one a line, printing the screen after each:
 * what a person does (click, type, pull, scroll, back, wait), what the phone does (fix, open,
 * broadcast, restart) and what the server does (expire, drop); see HELP.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AppStart {
    private static final String HELP = "commands: click <id or text>[#n], type <id>[#n] <text or wheel value>, pull <id>, scroll <id>,"
            + " wait <seconds>, back, fix <longitude> <latitude> <city>, open <activity class> [key=value ...],"
            + " broadcast <action>, restart, expire, drop <phone>, screen, quit";

    /** One activity on the back stack. */
    private static final class Screen {
        ActivityController<? extends Activity> controller;
        Intent intent;
        int requestCode;
        Activity caller;
        boolean stopped;
    }

    private final Deque<Screen> stack = new ArrayDeque<>();
    private int toasts;
    private StandInServer server;
    private Intent launch;

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(AppStart.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        server = StandInServer.start();
        server.printRequests = true;
        try {
            Routing.to(server);
            // A battery pack in reach, for the home screen's Bluetooth mode.
            new StandInPack("ANFU-0001", "AA:BB:CC:DD:EE:01");
            Application app = RuntimeEnvironment.getApplication();
            PackageManager pm = app.getPackageManager();
            // As for an app installed with its permissions granted: no permission dialog stops a flow.
            String[] permissions = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (permissions != null) shadowOf(app).grantPermissions(permissions);
            launch = pm.getLaunchIntentForPackage(app.getPackageName());
            if (launch == null) {
                launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
                ResolveInfo info = pm.queryIntentActivities(launch, 0).get(0);
                launch.setClassName(app.getPackageName(), info.activityInfo.name);
            }
            step(() -> {
                open(launch, -1, null);
                settle(500);
            });
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
            for (String line; !stack.isEmpty() && (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty()) continue;
                System.out.println("> " + line);
                if (line.equals("quit")) break;
                String command = line;
                step(() -> {
                    command(command);
                    settle(300);
                });
            }
        } finally {
            server.stop();
        }
    }

    private interface Action {
        void run() throws Exception;
    }

    /** Runs an action, reports what it threw (the app's own exceptions included), then prints the screen. */
    private void step(Action action) {
        try {
            action.run();
        } catch (Throwable e) {
            System.out.println("! " + e);
            for (StackTraceElement at : e.getStackTrace()) {
                if (at.getClassName().startsWith("com.calrinia.anfu.") && !at.getClassName().contains(".host.")) System.out.println("!   at " + at);
            }
        }
        try {
            print();
        } catch (Throwable e) {
            System.out.println("! " + e);
        }
    }

    private void command(String line) throws InterruptedException {
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "click":
                click(find(rest));
                break;
            case "type": {
                String[] args = rest.split("\\s+", 2);
                View view = find(args[0]);
                if (view.getParent() instanceof NumberPicker) {
                    Device.turn((NumberPicker) view.getParent(), Integer.parseInt(args[1]));
                } else {
                    ((EditText) view).setText(args.length > 1 ? args[1] : "");
                }
                break;
            }
            case "pull":
                if (!Device.pull(find(rest))) System.out.println("the drag started no refresh");
                break;
            case "scroll":
                Device.scrollToEnd(find(rest));
                break;
            case "fix": {
                String[] args = rest.split("\\s+", 3);
                Device.fix(stack.peek().controller.get(), Double.parseDouble(args[0]), Double.parseDouble(args[1]), args[2]);
                break;
            }
            case "open": {
                // As "am start -n" with "--es key value": a class name starting with "." is in the app's package.
                String[] args = rest.split("\\s+");
                Application app = RuntimeEnvironment.getApplication();
                Intent intent = new Intent().setClassName(app, args[0].startsWith(".") ? app.getPackageName() + args[0] : args[0]);
                // Each key=value is put as a String extra, unlike am start, which also takes typed
                // extras such as integers or booleans; an activity that reads an int extra gets
                // its default here.
                for (int i = 1; i < args.length; i++) {
                    String[] kv = args[i].split("=", 2);
                    intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
                }
                open(intent, -1, null);
                break;
            }
            case "broadcast": {
                // What the manifest's receivers log is shown, as logcat would.
                Application app = RuntimeEnvironment.getApplication();
                int seen = ShadowLog.getLogs().size();
                app.sendBroadcast(new Intent(rest).setPackage(app.getPackageName()));
                shadowMainLooper().idle();
                List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
                for (ShadowLog.LogItem log : logs.subList(seen, logs.size())) System.out.println("[log] " + log.tag + ": " + log.msg);
                break;
            }
            case "restart":
                // The app's windows go and the launcher opens again; what the app stored stays.
                for (Dialog d : shownDialogs()) d.dismiss();
                // Unlike a real process restart, the JVM keeps running, so the app's static fields
                // keep their values; only the activities are destroyed and the launcher activity
                // is built again.
                while (!stack.isEmpty()) {
                    Screen s = stack.pop();
                    s.caller = null;
                    close(s);
                }
                open(launch, -1, null);
                break;
            case "expire":
                server.expireTokens();
                break;
            case "drop":
                if (!server.drop(rest)) System.out.println("no user with phone " + rest);
                break;
            case "wait":
                settle((long) (Double.parseDouble(rest) * 1000));
                break;
            case "back":
                back();
                break;
            case "screen":
                break;
            default:
                System.out.println(HELP);
        }
    }

    /** Lets time pass: real sleeps for the network threads, the main looper's clock moved on as much. */
    private void settle(long millis) throws InterruptedException {
        for (long done = 0; done < millis; done += 50) {
            Thread.sleep(50);
            shadowMainLooper().idleFor(Duration.ofMillis(50));
            sync();
        }
    }

    /** Follows the app's activity starts and finishes the way the system would. */
    private void sync() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (boolean changed = true; changed; ) {
            changed = false;
            for (Iterator<Screen> it = stack.iterator(); it.hasNext(); ) {
                Screen s = it.next();
                if (s.controller.get().isFinishing() || s.controller.get().isDestroyed()) {
                    it.remove();
                    close(s);
                    changed = true;
                }
            }
            ShadowActivity.IntentForResult next = app.getNextStartedActivityForResult();
            if (next != null) {
                open(next.intent, next.requestCode, stack.isEmpty() ? null : stack.peek().controller.get());
                changed = true;
            }
            if (!stack.isEmpty() && stack.peek().stopped) {
                stack.peek().stopped = false;
                stack.peek().controller.restart().resume();
                changed = true;
            }
            shadowMainLooper().idle();
        }
    }

    private void open(Intent intent, int requestCode, Activity caller) {
        ComponentName component = intent.getComponent();
        Class<? extends Activity> type = null;
        try {
            if (component != null) type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            type = null;
        }
        // An intent with no app activity class is only printed; Android would resolve an implicit
        // intent against the installed apps and could open one of them.
        if (type == null) {
            System.out.println("[intent] " + intent + (intent.getData() != null ? " " + intent.getData() : "") + " (outside the app)");
            return;
        }
        // Unlike Android, where the caller is paused, the new activity is created and resumed, and
        // only then is the caller stopped, here the caller is paused and stopped before the new
        // activity is created.
        if (!stack.isEmpty() && !stack.peek().stopped) {
            stack.peek().controller.pause().stop();
            stack.peek().stopped = true;
        }
        Screen s = new Screen();
        s.intent = intent;
        s.requestCode = requestCode;
        s.caller = caller;
        s.controller = Robolectric.buildActivity(type, intent);
        stack.push(s);
        s.controller.setup();
    }

    private void close(Screen s) {
        Activity activity = s.controller.get();
        if (!activity.isDestroyed()) {
            if (!s.stopped) s.controller.pause().stop();
            s.controller.destroy();
        }
        if (s.requestCode >= 0 && s.caller != null && !s.caller.isDestroyed()) {
            ShadowActivity result = shadowOf(activity);
            try {
                shadowOf(s.caller).receiveResult(s.intent, result.getResultCode(), result.getResultIntent());
            } catch (RuntimeException e) {
                shadowOf(s.caller).callOnActivityResult(s.requestCode, result.getResultCode(), result.getResultIntent());
            }
        }
    }

    /**
     * The view shown with that id name, else one showing that text: the topmost (last) match, or
     * with "#n" the n-th in screen order (e.g. tv_edit#1 for a list's first row).
     */
    private View find(String name) {
        int hash = name.lastIndexOf('#');
        int nth = hash > 0 ? Integer.parseInt(name.substring(hash + 1)) : 0;
        if (hash > 0) name = name.substring(0, hash);
        Activity top = stack.peek().controller.get();
        int id = top.getResources().getIdentifier(name, "id", top.getPackageName());
        if (id == 0) id = top.getResources().getIdentifier(name, "id", "android");
        List<View> hits = new ArrayList<>();
        for (View v : views()) {
            if (id != 0 && v.getId() == id && v.isShown()) hits.add(v);
        }
        if (hits.isEmpty()) {
            for (View v : views()) {
                if (v.isShown() && v instanceof TextView && name.equals(((TextView) v).getText().toString())) hits.add(v);
            }
        }
        if (hits.isEmpty() || nth > hits.size()) throw new IllegalArgumentException("nothing shown with id or text " + name + (nth > 0 ? " #" + nth : ""));
        return hits.get(nth > 0 ? nth - 1 : hits.size() - 1);
    }

    /** Clicks as a touch would: the nearest clickable view, or the row of a list. */
    private static void click(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    private void back() {
        List<Dialog> dialogs = shownDialogs();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        if (!dialogs.isEmpty()) {
            Dialog dialog = dialogs.get(dialogs.size() - 1);
            dialog.dispatchKeyEvent(down);
            dialog.dispatchKeyEvent(up);
        } else {
            Activity top = stack.peek().controller.get();
            top.dispatchKeyEvent(down);
            top.dispatchKeyEvent(up);
        }
    }

    private static List<Dialog> shownDialogs() {
        // A dialog shown again is listed once.
        Set<Dialog> shown = new LinkedHashSet<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) shown.add(d);
        return new ArrayList<>(shown);
    }

    /** The window roots: the top activity's decor view, then each dialog shown over it. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        roots.add(stack.peek().controller.get().getWindow().getDecorView());
        for (Dialog d : shownDialogs()) roots.add(d.getWindow().getDecorView());
        return roots;
    }

    private List<View> views() {
        List<View> all = new ArrayList<>();
        for (View root : roots()) collect(root, all);
        return all;
    }

    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private void print() {
        sync();
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (stack.isEmpty()) {
            System.out.println("(the app has closed)");
            return;
        }
        System.out.println("== " + stack.peek().controller.get().getClass().getSimpleName() + " ==");
        List<View> roots = roots();
        for (int r = 0; r < roots.size(); r++) {
            if (r > 0) System.out.println("-- dialog --");
            List<View> views = new ArrayList<>();
            collect(roots.get(r), views);
            StringBuilder taps = new StringBuilder();
            for (View v : views) {
                if (!v.isShown()) continue;
                if (v instanceof TextView) {
                    TextView t = (TextView) v;
                    String text = t.getText().toString().replace("\n", "\\n");
                    if (text.isEmpty() && !(v instanceof EditText) && !(v instanceof CompoundButton)) continue;
                    StringBuilder line = new StringBuilder(String.format("  %-26s ", name(v)));
                    if (v instanceof CompoundButton) line.append(((CompoundButton) v).isChecked() ? "[x] " : "[ ] ");
                    line.append('"').append(text).append('"');
                    if (v instanceof EditText && text.isEmpty() && t.getHint() != null) line.append(" (hint: ").append(t.getHint()).append(')');
                    if (!v.isEnabled()) line.append(" (disabled)");
                    System.out.println(line);
                } else if (v instanceof WZMap) {
                    System.out.println(String.format("  %-26s ", name(v)) + "map: " + layers((WZMap) v));
                } else if (v.isClickable() && v.getId() != View.NO_ID) {
                    taps.append(' ').append(name(v));
                }
            }
            if (taps.length() > 0) System.out.println("  tap:" + taps);
        }
    }

    /** What the map stand-in draws, in drawing order. */
    private static String layers(WZMap map) {
        StringBuilder sb = new StringBuilder();
        try {
            Field field = WZMap.class.getDeclaredField("layers");
            field.setAccessible(true);
            for (Object layer : (List<?>) field.get(map)) {
                sb.append(layer.getClass().getSimpleName());
                if (layer instanceof Marker) {
                    sb.append(String.format(Locale.ROOT, " %.5f,%.5f", ((Marker) layer).getPosition().lat, ((Marker) layer).getPosition().lon));
                }
                sb.append("; ");
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return sb.length() == 0 ? "(empty)" : sb.substring(0, sb.length() - 2);
    }

    private static String name(View v) {
        if (v.getId() == View.NO_ID) return "-";
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return "#" + v.getId();
        }
    }
}
