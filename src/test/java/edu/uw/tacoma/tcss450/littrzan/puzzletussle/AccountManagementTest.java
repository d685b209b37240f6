/*
 * Robolectric tests for AccountManagement, reached the way a user gets there: open signs in up to
 * the sign-in screen through MainActivityTest, clicks an account button and builds the activity
 * from the intent MainActivity started. submit fills the three fields and presses submit, and
 * outcome waits until the activity starts MainActivity or shows a toast. Each result is then
 * checked against the test server directly through its signin endpoint.
 */
package edu.uw.tacoma.tcss450.littrzan.puzzletussle;

import static edu.uw.tacoma.tcss450.littrzan.puzzletussle.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountManagementTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test has the server available for the activities and for
        // the direct checks.
        TestSupport.startServer();
    }

    /** Opens AccountManagement through the sign-in screen's button. */
    private static AccountManagement open(int button) {
        MainActivity main = MainActivityTest.startToSignIn();
        main.findViewById(button).performClick();
        // Takes the intent AccountClick started, so the new activity gets the action extra of the
        // button clicked.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(AccountManagement.class, intent).setup().get();
    }

    private static void submit(AccountManagement activity, String name, String email, String password) {
        ((EditText) activity.findViewById(R.id.editTextUsername)).setText(name);
        ((EditText) activity.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.editTextPassword)).setText(password);
        // Clears earlier toasts so outcome sees only this submit's; without it the second submit
        // in resetPassword would find the first one's failure toast at once.
        ShadowToast.reset();
        activity.findViewById(R.id.buttonSubmit).performClick();
    }

    /** Waits for the activity to start MainActivity or toast, and returns the toast or "started". */
    private static String outcome(AccountManagement activity) throws InterruptedException {
        // A one-element array because the lambda can only capture effectively final locals, and
        // the intent it takes must be kept.
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is stored in the same step;
        // a later call would not return it again.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                || ShadowToast.getTextOfLatestToast() != null);
        if (started[0] != null) {
            assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
            return "started";
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void createAccount() throws Exception {
        AccountManagement activity = open(R.id.buttonCreateAccount);
        submit(activity, "acct_carol", "carol@example.com", "secret");
        assertEquals("started", outcome(activity));
        // Signing in directly with the chosen password shows the account was created as submitted.
        assertTrue(TestSupport.post("signin", "{\"username\":\"acct_carol\",\"password\":\"secret\"}")
                .getBoolean("success"));

        // The same user name with a different email and password must be refused.
        AccountManagement again = open(R.id.buttonCreateAccount);
        submit(again, "acct_carol", "other@example.com", "other");
        assertEquals("Failed to create new user.", outcome(again));
    }

    @Test
    public void resetPassword() throws Exception {
        TestSupport.newUser("acct_dave");
        AccountManagement activity = open(R.id.buttonResetPassword);
        assertEquals(activity.getString(R.string.password_reset_title),
                ((TextView) activity.findViewById(R.id.textViewTitle)).getText().toString());

        // A wrong email is refused and the activity stays open, so the same instance is submitted
        // again below.
        submit(activity, "acct_dave", "wrong@example.com", "newpass");
        assertEquals("Failed to reset password", outcome(activity));

        submit(activity, "acct_dave", "acct_dave@example.com", "newpass");
        assertEquals("started", outcome(activity));
        // The new password now signs in.
        assertTrue(TestSupport.post("signin", "{\"username\":\"acct_dave\",\"password\":\"newpass\"}")
                .getBoolean("success"));
    }
}
