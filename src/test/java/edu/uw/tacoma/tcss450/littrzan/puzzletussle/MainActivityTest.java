/*
 * Drives MainActivity under Robolectric against the game server that TestSupport starts before
 * each test. The tests cover three paths: the logo intro giving way to the sign-in form; a sign-in
 * that stores the user id and leads through puzzle and difficulty choice to a PuzzleActivity
 * intent; and a failed sign-in that only shows a toast. Server answers arrive off the main thread,
 * so those steps are polled with waitFor. The timed intro is advanced by idling the main looper
 * for four seconds.
 */
package edu.uw.tacoma.tcss450.littrzan.puzzletussle;

import static edu.uw.tacoma.tcss450.littrzan.puzzletussle.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import edu.uw.tacoma.tcss450.littrzan.puzzletussle.model.DifficultyEnum;
import edu.uw.tacoma.tcss450.littrzan.puzzletussle.model.PuzzleEnum;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        // startServer only starts the server if none is held yet, so calling it before every test
        // lets each test class also run on its own.
        TestSupport.startServer();
    }

    /** Starts the app as the launcher does and plays the intro through. */
    static MainActivity startToSignIn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Four seconds of looper time covers the logo intro, after which the sign-in layout is
        // visible; startShowsLogoThenSignIn checks the same span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return activity;
    }

    private static void signIn(MainActivity activity, String name, String password) {
        ((EditText) activity.findViewById(R.id.editTextUsername)).setText(name);
        ((EditText) activity.findViewById(R.id.editTextPassword)).setText(password);
        // The click starts a network sign-in whose result comes later, so callers poll for it
        // instead of asserting at once.
        activity.findViewById(R.id.buttonSignIn).performClick();
    }

    private static SharedPreferences prefs(MainActivity activity) {
        // The file name comes from the same string resource the activity uses, so the test reads
        // what sign-in wrote.
        return activity.getSharedPreferences(
                activity.getString(R.string.shared_preferences), Context.MODE_PRIVATE);
    }

    @Test
    public void startShowsLogoThenSignIn() {
        // frames advance the clock unless paused, and the fade-in would run the intro through
        ShadowChoreographer.setPaused(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A plain idle runs only tasks already due, and with frames paused the clock stays put, so
        // the logo fragment is still shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container)
                instanceof AppLogoFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.sign_in_layout).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Once the intro has run, the container is empty and the sign-in layout takes the screen.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentById(R.id.main_container));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_in_layout).getVisibility());
    }

    @Test
    public void signInStoresIdAndChoiceStartsPuzzle() throws Exception {
        int id = TestSupport.newUser("main_alice");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        final MainActivity signingIn = controller.get();
        signIn(signingIn, "main_alice", "main_alice");
        // Polls until the server's answer swaps in the puzzle selection fragment.
        waitFor(() -> signingIn.getSupportFragmentManager().findFragmentById(R.id.main_container)
                instanceof PuzzleSeletionFragment);
        // -1 as the default makes the check fail if no id was stored.
        assertEquals(id, prefs(signingIn).getInt(signingIn.getString(R.string.shared_userid), -1));

        signingIn.findViewById(R.id.fifteen_select_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // turning the device keeps the one screen and the chosen type
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_container)
                instanceof DifficultySelectionFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.sign_in_layout).getVisibility());
        activity.findViewById(R.id.difficulty_hard_button).performClick();

        // Robolectric records started activities instead of launching them; puzzle, difficulty and
        // userid are the extras that TestSupport.puzzleController also sets.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PuzzleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(PuzzleEnum.FIFTEEN_PIECE, started.getSerializableExtra("puzzle"));
        assertEquals(DifficultyEnum.HARD, started.getSerializableExtra("difficulty"));
        assertEquals(id, started.getIntExtra("userid", -1));
    }

    @Test
    public void wrongPasswordToastsAndStoresNothing() throws Exception {
        TestSupport.newUser("main_bob");
        MainActivity activity = startToSignIn();
        signIn(activity, "main_bob", "not his password");
        // The toast only appears after the server replies, so the test waits for any toast before
        // comparing its text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Failed to sign in", ShadowToast.getTextOfLatestToast());
        // contains is used instead of getInt, so even a stored -1 would fail the check.
        assertFalse(prefs(activity).contains(activity.getString(R.string.shared_userid)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_in_layout).getVisibility());
    }
}
