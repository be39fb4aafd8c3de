/*
 * Drives the SDK's Unity bridge under Robolectric from script lines, keeping its own stack of
 * activity controllers. launch builds MainActivity as the bottom entry, and every later action
 * ends in settle, which idles the main looper, waits out pending server calls, builds activities
 * from recorded start intents and tears down finishing ones. top, dialog and screen read that
 * state. launch must run before run, since bridge calls go to the bottom entry, and a push must
 * come before a notification line, which replays what the push posted.
 */
package com.dranoto.example;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranoto.sdk.R;
import com.dranoto.sdk.fcm.PangSdkMessagingService;
import com.dranoto.sdk.network.API;
import com.dranoto.stub.SdkServerStub;
import com.evrilia.xlwy.pangskysdk.MainActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Unity's part and the device's under Robolectric: starts the server stand-in, launches MainActivity, calls the
 * bridge, taps views, answers the permission prompt, and builds the activities the SDK starts (Robolectric records a
 * started activity but does not create it).
 */
public final class Harness {
    private static SdkServerStub server;
    /**
     * Controllers in start order: index 0 is the launched MainActivity, which bridge lines are
     * invoked on, and the last entry is the activity on top.
     */
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The notification that the latest push line posted. */
    private static Notification posted;

    private Harness() {
    }

    public static SdkServerStub server() {
        if (server == null) {
            server = SdkServerStub.start();
        }
        return server;
    }

    /** installer: the package that installed the app, as a device reports it (the store rule), or null. */
    public static MainActivity launch(String installer) {
        // The installer is set before the activity is built, so MainActivity already sees it while
        // setup() runs create, start and resume.
        Application app = RuntimeEnvironment.getApplication();
        if (installer != null) {
            app.getPackageManager().setInstallerPackageName(app.getPackageName(), installer);
        }
        server();
        // Entries from an earlier launch are dropped without being destroyed, so the new
        // MainActivity becomes index 0.
        stack.clear();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        stack.add(controller);
        settle();
        return controller.get();
    }

    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans newest first and skips dialogs owned by an activity below the top; a showing
        // dialog with no owner always counts.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Activity owner = shown.get(i).getOwnerActivity();
            if (shown.get(i).isShowing() && (owner == null || owner == top())) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Runs the main looper, waits for server calls, creates started activities and drops finished ones. */
    public static void settle() {
        // Ends after three passes in a row with no change, or after 20 seconds of wall time; a
        // pass that builds a new activity resets quiet to 0.
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The || short-circuits: while server calls are pending nothing is started or dropped
            // in that pass, and a pass that starts an activity does not also drop finished ones.
            boolean changed = API.pendingCount() > 0 || startNext() || dropFinished();
            if (API.pendingCount() > 0) {
                sleep(20);
            }
            quiet = changed ? 0 : quiet + 1;
        }
    }

    /** Advances the clock, as if the player waited. */
    public static void waitSeconds(int seconds) {
        // idleFor moves the looper clock forward and runs tasks posted with delays up to that
        // time, then settle handles what they started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle();
    }

    private static boolean startNext() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return false;
        }
        Class<? extends Activity> type = activityClass(intent);
        if (type == null) {
            // An intent that no activity of this app handles is only printed, yet still counts as
            // a change so settle keeps looping.
            System.out.println("  (the system opens " + intent.getAction() + " " + intent.getDataString() + ")");
            return true;
        }
        // A start of MainActivity while it is the bottom entry resumes that instance instead of
        // building a second one.
        if (type == MainActivity.class && !stack.isEmpty() && stack.get(0).get() instanceof MainActivity) {
            bringToFront(0);
            return true;
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        stack.add(Robolectric.buildActivity(type, intent).setup());
        return true;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // Explicit components are used as given and implicit intents are resolved through the
        // package manager; a component in another package, or a class that cannot be loaded,
        // yields null.
        ComponentName component = intent.getComponent() != null ? intent.getComponent()
                : intent.resolveActivity(app.getPackageManager());
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static void bringToFront(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        stack.get(stack.size() - 1).pause();
        stack.add(controller);
        controller.resume();
    }

    private static boolean dropFinished() {
        boolean changed = false;
        // Walks from the top down so removing an entry does not shift entries not yet visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                stack.remove(i);
                controller.pause().stop().destroy();
                // After removal, i equal to the new size means the removed entry was the top.
                // Example: [Main, Terms] with Terms finishing at i 1 leaves size 1, so Main
                // resumes.
                if (i == stack.size() && i > 0) {
                    stack.get(i - 1).resume();
                }
                changed = true;
            }
        }
        return changed;
    }

    /** Clicks the view with this id name (R.id) in the dialog on top, else in the activity on top. */
    public static void tap(String idName) {
        int id;
        try {
            // The id is looked up by reflection on R.id; an unknown name throws
            // IllegalArgumentException.
            id = R.id.class.getField(idName).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no id " + idName);
        }
        Dialog dialog = dialog();
        // The top dialog is searched first, so a view with the same id in the activity behind it
        // is not clicked.
        View view = dialog == null ? null : dialog.findViewById(id);
        if (view == null && top() != null) {
            view = top().findViewById(id);
        }
        if (view == null) {
            throw new IllegalStateException("no view " + idName + " on screen");
        }
        view.performClick();
        settle();
    }

    public static void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            top().onBackPressed();
        }
        settle();
    }

    /** Answers the system permission prompt that the activity on top shows. */
    public static void grant(boolean granted) {
        Activity activity = top();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            throw new IllegalStateException("no permission prompt");
        }
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (granted) {
            // Granting at the application shadow makes later permission checks pass too; a denial
            // changes nothing there.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    /** Runs one script line: a bridge call with its arguments, or the player's part (tap, back, grant, wait). */
    public static void run(String line) throws Exception {
        // Words are split on whitespace, so no argument can contain a space.
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "tap":
                tap(words[1]);
                return;
            case "back":
                back();
                return;
            case "grant":
                // Any word other than no counts as a grant; a line with no word after grant
                // throws.
                grant(!"no".equals(words[1]));
                return;
            case "wait":
                waitSeconds(Integer.parseInt(words[1]));
                return;
            case "push":
                // Everything after the first four characters, the word push, is parsed as one JSON
                // object.
                push(new JSONObject(line.trim().substring(4)));
                return;
            case "notification":
                Application app = RuntimeEnvironment.getApplication();
                // NEW_TASK is added because the saved intent is started from the application
                // context, not an activity.
                app.startActivity(shadowOf(posted.contentIntent).getSavedIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                settle();
                return;
        }
        MainActivity main = (MainActivity) stack.get(0).get();
        for (Method method : MainActivity.class.getMethods()) {
            // The first public method with that name and one parameter per remaining word is
            // called; overloads with the same count are not told apart.
            if (method.getName().equals(words[0]) && method.getParameterCount() == words.length - 1) {
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    String word = words[i + 1];
                    // boolean parameters use Boolean.parseBoolean, so any word but true is false;
                    // int uses Integer.parseInt; other types get the word. Example: for (String,
                    // int), the words abc 7 give "abc" and 7.
                    args[i] = types[i] == boolean.class ? (Object) Boolean.parseBoolean(word)
                            : types[i] == int.class ? (Object) Integer.parseInt(word) : word;
                }
                method.invoke(main, args);
                settle();
                return;
            }
        }
        throw new IllegalArgumentException("unknown line: " + line);
    }

    /** Firebase delivers a data message to the app's messaging service; prints the notification it posts. */
    private static void push(JSONObject data) {
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, data.optString(key));
        }
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> before = shadowOf(manager).getAllNotifications();
        Robolectric.buildService(PangSdkMessagingService.class).create().get().onMessageReceived(new RemoteMessage(map));
        String line = "  no notification";
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // If several new notifications appear, the last one in the list becomes posted and is
            // printed.
            if (!before.contains(notification)) {
                posted = notification;
                line = "  notification: " + shadowOf(notification).getContentTitle() + " / " + shadowOf(notification).getContentText();
            }
        }
        System.out.println(line);
        settle();
    }

    /** What is on screen: the activity on top and the texts of a dialog that shows. */
    public static String screen() {
        StringBuilder out = new StringBuilder("screen: " + (top() == null ? "-" : top().getClass().getSimpleName()));
        Dialog dialog = dialog();
        if (dialog != null) {
            List<String> texts = new ArrayList<>();
            texts(dialog.getWindow().getDecorView(), texts);
            out.append(", dialog: ").append(texts);
        }
        return out.toString();
    }

    private static void texts(View view, List<String> out) {
        // GONE and INVISIBLE views are skipped with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
