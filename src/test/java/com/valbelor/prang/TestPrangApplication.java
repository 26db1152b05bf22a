package com.valbelor.prang;

import android.Manifest;

import com.parse.ParseTestAccess;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/**
 * The real Application, which Robolectric runs for each test, with what a device gives an
 * installed app, and undone after each test.
 */
public class TestPrangApplication extends PrangApplication implements TestLifecycleApplication {
    @Override
    public void beforeTest(Method method) {
        // A device grants these normal permissions when the app installs; this host does not.
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // This runs after every test. It resets Parse so the next test does not start with this
        // test's user or data.
        ParseTestAccess.reset();
    }
}
