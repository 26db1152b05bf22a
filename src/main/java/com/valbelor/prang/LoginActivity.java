/*
 * Entry screen that signs a user in, makes a new account, or asks for a password reset by email.
 * Each button first checks its fields with complete, which toasts and stops at the first blank
 * field. The Parse call then runs in the background, and its callback either opens MainActivity,
 * finishing this screen, or toasts the error. When Utils.currentUser already has a user, the
 * layout is never set and the user goes straight on.
 */
package com.valbelor.prang;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;

/**
 * The launcher: log in, sign up or ask for a password reset; a signed-in user goes straight on
 * to the main screen.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Bound in onCreate only when no user is signed in.
     */
    EditText email, password, firstName, lastName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView, so a returning user never sees the form. The early return
        // leaves the fields unbound.
        if (Utils.currentUser() != null) {
            openMain();
            return;
        }
        setContentView(R.layout.login);
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        firstName = (EditText) findViewById(R.id.firstName);
        lastName = (EditText) findViewById(R.id.lastName);

        findViewById(R.id.logIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
        findViewById(R.id.signUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUp();
            }
        });
        findViewById(R.id.forgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (complete(email)) {
                    // A reset needs only the email, so only that field is checked.
                    Utils.forgotPassword(LoginActivity.this, Utils.cleanText(email));
                }
            }
        });
    }

    private void logIn() {
        if (complete(email, password)) {
            // The email goes through Utils.cleanText, as it does at sign-up where it becomes the
            // user name; the password is sent exactly as typed.
            ParseUser.logInInBackground(Utils.cleanText(email), password.getText().toString(), new LogInCallback() {
                @Override
                public void done(ParseUser user, ParseException e) {
                    if (e == null) {
                        openMain();
                    } else {
                        showMessage(e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Makes the Parse user, with the email as its user name, then the user's DriverDetails record;
     * the fields not asked for here hold " ", the mark for no value.
     */
    private void signUp() {
        if (complete(firstName, lastName, email, password)) {
            final ParseUser user = new ParseUser();
            user.setUsername(Utils.cleanText(email));
            user.setEmail(Utils.cleanText(email));
            user.setPassword(password.getText().toString());
            // The Driver record is made only after the account exists, so driver.setUser links it
            // to a saved user; a failed sign-up makes no record.
            user.signUpInBackground(new SignUpCallback() {
                @Override
                public void done(ParseException e) {
                    if (e != null) {
                        showMessage(e.getMessage());
                        return;
                    }
                    Driver driver = new Driver();
                    driver.setFirstName(Utils.cleanText(firstName));
                    driver.setLastName(Utils.cleanText(lastName));
                    driver.setEmail(Utils.cleanText(email));
                    driver.setPassword(password.getText().toString());
                    driver.setUser(user);
                    driver.setPhone(" ");
                    driver.setInsurer(" ");
                    driver.setEmergencyFirstName(" ");
                    driver.setEmergencyLastName(" ");
                    driver.setEmergencyPhone(" ");
                    // If this save fails, the account made above is kept, and only the toast tells
                    // of the failure.
                    driver.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                openMain();
                            } else {
                                showMessage(e.getMessage());
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Fields are checked in the order given. The first one that fails Utils.validText after
     * cleaning stops the check with a single toast. Called with no fields, it returns true.
     */
    private boolean complete(EditText... fields) {
        for (EditText field : fields) {
            if (!Utils.validText(Utils.cleanText(field))) {
                showMessage("Complete all the fields");
                return false;
            }
        }
        return true;
    }

    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * finish removes this screen, so Back from MainActivity does not return to the login form.
     */
    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
