/*
 * Stands in for the Android system around a Robolectric app. open builds each activity through its
 * full lifecycle, and pauses and stops the one below. step is one turn of the host: it advances
 * the main looper, launches the services and activities the app has asked for, and tears down
 * finished activities, resuming the one uncovered. until, waitFor, untilShown and runFor repeat
 * step, and describe renders a screen's visible texts for conditions and failure messages. The
 * paused and stopped sets record lifecycle calls already made, so that no controller gets the same
 * call twice.
 */
package ixvitia.daba;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dalvik.system.CloseGuard;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import backend.ReplacementServer;

/**
 * Does the Android host's part for the tests and the start example: launches the activities and
 * starts the services the app asks for, keeps an activity stack, and runs the main looper while
 * the app's background threads work.
 */
public class AppHost {
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Keyed by service class name, so a second start of the same service reuses its controller.
     */
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * These hold controllers that open has already paused or stopped; step checks them before
     * tearing down a finished activity.
     */
    final Set<Object> paused = new HashSet<>(), stopped = new HashSet<>();
    public ReplacementServer server;
    /** Called with each screen that opens (the start example prints them). */
    public Runnable onScreen;

    /** Starts the replacement server from the seed and points the app at it. */
    public AppHost withServer() throws Exception {
        androidContentHandlers();
        server = ReplacementServer.start(new File("stubs/server/seed.json"));
        server.pointAppHere();
        return this;
    }

    /**
     * URL.getContent() on Android has no handler for images and gives the body's InputStream; the
     * JVM's gives an image producer. Set once per JVM, as Android's.
     */
    static void androidContentHandlers() {
        try {
            // The JVM lets this factory be set only once and throws an Error on a second call; the
            // catch turns that into a no-op for later hosts in the same JVM.
            URLConnection.setContentHandlerFactory(new ContentHandlerFactory() {
                public ContentHandler createContentHandler(String mimeType) {
                    return new ContentHandler() {
                        public Object getContent(URLConnection connection) throws IOException {
                            // Every MIME type gets the raw stream, which is what the app expects
                            // from Android.
                            return connection.getInputStream();
                        }
                    };
                }
            });
        } catch (Error alreadySet) {
        }
    }

    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the app from its launcher activity, as Android does. */
    public Activity start() {
        CloseGuard.setEnabled(false); // the app leaves cursors open; their warnings would drown the output
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return open(main.setClass(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Opens an activity on top of the stack; the one below pauses and stops. */
    public Activity open(Intent intent) {
        if (intent.getComponent() == null) {
            return null; // another app's screen (settings, browser, home)
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) { // the top one, resumed; one that finished pauses here too, as on Android
            // The lower activity is paused before the new one is built, as Android pauses the old
            // screen before the new one starts.
            below.pause();
            paused.add(below);
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        // setup runs create, start, post-create, resume and visible, so the returned activity is
        // already on screen.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        stack.add(controller);
        // Stopping waits until the new screen is up; an activity below that is already finishing
        // is left for step to stop and destroy.
        if (below != null && !below.get().isFinishing()) {
            below.stop();
            stopped.add(below);
        }
        if (onScreen != null) {
            onScreen.run();
        }
        return controller.get();
    }

    /** The back key: the top activity handles it; a finished one goes and the one below resumes. */
    public void back() {
        top().onBackPressed();
        // One step lets a finishing activity be removed and the one below it resume.
        step();
    }

    /** One turn of the host: main looper, started services and activities, finished activities. */
    public void step() {
        // idleFor advances the looper's clock by 100 ms, so delayed posts come due over successive
        // steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        Intent intent;
        // Services are started before activities, and each drain loop empties the queue the app
        // filled since the last step.
        while ((intent = app.getNextStartedService()) != null) {
            startService(intent);
        }
        while ((intent = app.getNextStartedActivity()) != null) {
            open(intent);
        }
        // Walking from the top down means that removing an entry does not shift the indices still
        // to be visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                stack.remove(i);
                // After removal, i equals the new size only when the removed entry was the last
                // one; for example, removing index 2 of 3 leaves size 2.
                boolean wasTop = i == stack.size();
                if (!paused.remove(controller)) { // each lifecycle step once: open() may have done these
                    controller.pause();
                }
                if (!stopped.remove(controller)) {
                    controller.stop();
                }
                controller.destroy();
                // The uncovered activity is restarted and resumed only if it is not itself
                // finishing; otherwise the loop removes it too.
                if (wasTop && !stack.isEmpty() && !top().isFinishing()) {
                    ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                    paused.remove(below);
                    stopped.remove(below);
                    below.restart().resume();
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // The real sleep gives the app's background threads time to progress between turns.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> running = services.get(name);
        // A service that called stopSelf gets a fresh controller, so create runs again, as it
        // would after Android stops it.
        if (running == null || shadowOf(running.get()).isStoppedBySelf()) {
            try {
                running = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            services.put(name, running);
        }
        running.withIntent(intent).startCommand(0, 1);
    }

    /** Runs the host until condition holds; fails after 20 seconds. */
    public void until(Callable<Boolean> condition) throws Exception {
        // The limit is wall-clock time, not looper time, because the work being waited on runs on
        // real threads.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; on screen: " + describe(top()));
            }
            step();
        }
    }

    /** Runs the host until the activity shows text (a snackbar, a message). */
    public void untilShown(final Activity activity, final String text) throws Exception {
        // Polls describe, so the text counts only while it is shown, including in a dialog over
        // the activity.
        until(() -> describe(activity).contains(text));
    }

    /** Runs the host until an activity of cls is on top, and returns it. */
    public <T extends Activity> T waitFor(final Class<T> cls) throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return cls.isInstance(top());
            }
        });
        return cls.cast(top());
    }

    /** Runs the host for a while of real time. */
    public void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /** The activity's name and the texts a person sees on it, and on a dialog shown over it. */
    public static String describe(Activity activity) {
        if (activity == null) {
            return "(no screen)";
        }
        List<String> texts = new ArrayList<>();
        visibleTexts(activity.getWindow().getDecorView(), texts);
        // Only the most recently created dialog is checked, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.add("| dialog:");
            visibleTexts(dialog.getWindow().getDecorView(), texts);
        }
        // Prints the class name followed by a bracketed list, for example LogIn [Next, Back
        // (disabled)].
        return activity.getClass().getSimpleName() + " " + texts;
    }

    public static void visibleTexts(View view, List<String> texts) {
        // A hidden view is skipped together with all its children, so off-screen pages and gone
        // layouts add no text.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText() + (view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
