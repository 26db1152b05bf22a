/*
 * Tests the login screen. Sign-up creates a user and a Driver record for it, and logout clears the
 * current user. A wrong password is refused with a toast and no screen change, while the right one
 * opens the main screen. An empty field stops both login and sign-up, and forgot-password ends
 * with a mail addressed to the user.
 */
package com.valbelor.prang;

import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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

        // Looks up the Driver whose createdBy is the signed-up user and takes the first match.
        Driver driver = ParseQuery.getQuery(Driver.class).whereEqualTo("createdBy", ParseUser.getCurrentUser()).getFirst();
        assertEquals("Ann", driver.getFirstName());
        assertEquals("Driver", driver.getLastName());
        assertEquals(email, driver.getEmail());
        // Fields that sign-up does not ask for are stored as a single space rather than left
        // empty.
        assertEquals(" ", driver.getPhone());
        assertEquals(" ", driver.getEmergencyPhone());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        LoginActivity login = TestSupport.follow(main, LoginActivity.class);
        // After logout no user is current, and the login screen stays open.
        assertNull(ParseUser.getCurrentUser());
        assertFalse(login.isFinishing());

        TestSupport.type(login, R.id.email, email);
        TestSupport.type(login, R.id.password, "wrong-password");
        login.findViewById(R.id.logIn).performClick();
        // The login answer comes back asynchronously, so the test waits for any toast before
        // checking that it starts with the invalid-credentials message.
        TestSupport.waitFor("the refusal", () -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid username/password"));
        // A refused login starts no other screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        TestSupport.type(login, R.id.password, TestSupport.PASSWORD);
        login.findViewById(R.id.logIn).performClick();
        TestSupport.follow(login, MainActivity.class);
        assertEquals(email, ParseUser.getCurrentUser().getUsername());
    }

    @Test
    public void anEmptyFieldGoesNoFurther() {
        // Built directly, without signing up, so every field except the email is empty.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.type(login, R.id.email, "someone@example.com");
        login.findViewById(R.id.logIn).performClick();
        assertEquals("Complete all the fields", ShadowToast.getTextOfLatestToast());
        // Sign-up also needs the names and the password, so this click starts nothing either.
        login.findViewById(R.id.signUp).performClick();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // No user becomes current after either refused attempt.
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void forgotPasswordMailsAResetLink() throws Exception {
        String email = TestSupport.newEmail();
        MainActivity main = TestSupport.signUp(email);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        LoginActivity login = TestSupport.follow(main, LoginActivity.class);
        TestSupport.type(login, R.id.email, email);
        login.findViewById(R.id.forgotPassword).performClick();
        // The path is relative to the working directory.
        File mail = new File("server/mail.log");
        // All three parts must hold at once: the toast names the email, the log file exists, and
        // its contents include a "to" field equal to the email. The file is read again on each
        // poll until that entry appears or the 30-second limit runs out.
        TestSupport.waitFor("the reset mail", () -> ("A reset link is on its way to " + email).equals(ShadowToast.getTextOfLatestToast()) && mail.exists()
                && new String(Files.readAllBytes(mail.toPath()), StandardCharsets.UTF_8).contains("\"to\":\"" + email + "\""));
    }
}
