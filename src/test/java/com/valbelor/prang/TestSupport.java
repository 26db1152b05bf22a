package com.valbelor.prang;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user does, and waits for its work against the back end.
 */
final class TestSupport {

    static final String PASSWORD = "secret-1";

    /** Runs the main looper until the condition holds; Parse answers there from its own threads. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String newEmail() {
        return "driver" + System.nanoTime() + "@example.com";
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for the activity to start another of the given class, and starts it. */
    static <T extends Activity> T follow(final Activity from, Class<T> to) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("a started " + to.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertNotNull(next[0].getComponent());
        assertEquals(to.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(to, next[0]).setup().get();
    }

    /** Signs a new driver up through the sign-in screen and opens the main screen. */
    static MainActivity signUp(String email) throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = login.get();
        type(activity, R.id.firstName, "Ann");
        type(activity, R.id.lastName, "Driver");
        type(activity, R.id.email, email);
        type(activity, R.id.password, PASSWORD);
        activity.findViewById(R.id.signUp).performClick();
        return follow(activity, MainActivity.class);
    }
}
