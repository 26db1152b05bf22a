package com.valbelor.prang;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;
import java.util.function.Predicate;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user does, and waits for its work against the back end.
 */
final class TestSupport {

    static final String PASSWORD = "secret-1";

    /** Runs the main looper until the condition holds; Parse answers there from its own threads. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The limit is thirty seconds, which covers a round trip to the back end.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Idling runs the callbacks that Parse's threads posted to the main looper. The sleep
            // gives those threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A final idle lets work queued by the last callback run before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String newEmail() {
        // nanoTime gives each sign-up a user name that is not taken yet.
        return "driver" + System.nanoTime() + "@example.com";
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for the activity to start an intent that the test accepts, passing over others. */
    static Intent started(Activity from, Predicate<Intent> wanted) throws Exception {
        // An array holds the result because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        waitFor("a started activity", () -> {
            // Each pass takes intents off the queue. Unwanted ones are dropped for good, and the
            // loop stops at the first match.
            for (Intent next = shadowOf(from).getNextStartedActivity(); next != null && found[0] == null;
                    next = shadowOf(from).getNextStartedActivity()) {
                found[0] = wanted.test(next) ? next : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the activity to start another of the given class, and starts it. */
    static <T extends Activity> T follow(Activity from, Class<T> to) throws Exception {
        Intent next = started(from, intent -> intent.getComponent() != null
                && to.getName().equals(intent.getComponent().getClassName()));
        // Robolectric only records started intents, so the test builds the next activity itself
        // from the same intent.
        return Robolectric.buildActivity(to, next).setup().get();
    }

    /** Hands the result of a closed screen back to the screen that started it for a result. */
    static void returnFrom(Activity starter, Class<? extends Activity> closed) {
        // Results for intents started before the match are consumed and dropped.
        for (ShadowActivity.IntentForResult next = shadowOf(starter).getNextStartedActivityForResult(); next != null;
                next = shadowOf(starter).getNextStartedActivityForResult()) {
            if (next.intent.getComponent() != null && closed.getName().equals(next.intent.getComponent().getClassName())) {
                // The result is always RESULT_CANCELED with no data.
                shadowOf(starter).receiveResult(next.intent, Activity.RESULT_CANCELED, null);
                return;
            }
        }
        throw new AssertionError(closed.getSimpleName() + " was not started for a result");
    }

    /** Signs a new driver up through the sign-in screen and opens the main screen. */
    static MainActivity signUp(String email) throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = login.get();
        type(activity, R.id.firstName, "Ann");
        type(activity, R.id.lastName, "Driver");
        type(activity, R.id.email, email);
        type(activity, R.id.password, PASSWORD);
        // Sign-up uses the name fields as well as the email and password.
        activity.findViewById(R.id.signUp).performClick();
        return follow(activity, MainActivity.class);
    }
}
