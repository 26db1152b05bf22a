package com.valbelor.prang;

import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAndSignInTest {

    @Test
    public void signUpMakesTheUserAndDriverThenLogInWorks() throws Exception {
        String email = TestSupport.newEmail();
        MainActivity main = TestSupport.signUp(email);
        assertEquals(email, ParseUser.getCurrentUser().getUsername());

        Driver driver = ParseQuery.getQuery(Driver.class).whereEqualTo("createdBy", ParseUser.getCurrentUser()).getFirst();
        assertEquals("Ann", driver.getFirstName());
        assertEquals("Driver", driver.getLastName());
        assertEquals(email, driver.getEmail());
        assertEquals(" ", driver.getPhone());
        assertEquals(" ", driver.getEmergencyPhone());

        main.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_logout));
        LoginActivity login = TestSupport.follow(main, LoginActivity.class);
        TestSupport.waitFor("log out", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ParseUser.getCurrentUser() == null;
            }
        });

        TestSupport.type(login, R.id.email, email);
        TestSupport.type(login, R.id.password, "wrong-password");
        login.findViewById(R.id.logIn).performClick();
        TestSupport.waitFor("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertNull(shadowOf(login).getNextStartedActivity());

        TestSupport.type(login, R.id.password, TestSupport.PASSWORD);
        login.findViewById(R.id.logIn).performClick();
        TestSupport.follow(login, MainActivity.class);
        assertEquals(email, ParseUser.getCurrentUser().getUsername());
    }

    @Test
    public void anEmptyFieldGoesNoFurther() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.type(login, R.id.email, "someone@example.com");
        login.findViewById(R.id.logIn).performClick();
        assertEquals("Complete all the fields", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.signUp).performClick();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertTrue(ParseUser.getCurrentUser() == null);
    }
}
