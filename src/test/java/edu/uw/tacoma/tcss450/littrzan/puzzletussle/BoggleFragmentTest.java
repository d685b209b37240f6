/*
 * Robolectric tests for the Boggle screen of PuzzleActivity. The first test reads an easy board
 * and its words from PuzzleDB, taking that board to be the one shown, finds a tap path for a word
 * with trace, and uses it to check delete, the refusal of a tile that is not next to the last one,
 * a found word, and that when the easy timer runs out the score is posted and the leaderboard
 * shows it. The second checks that the timer does not run while the activity is stopped and picks
 * up where it left off.
 */
package edu.uw.tacoma.tcss450.littrzan.puzzletussle;

import static edu.uw.tacoma.tcss450.littrzan.puzzletussle.TestSupport.tap;
import static edu.uw.tacoma.tcss450.littrzan.puzzletussle.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.uw.tacoma.tcss450.littrzan.puzzletussle.db.PuzzleDB;
import edu.uw.tacoma.tcss450.littrzan.puzzletussle.gui.bogglegrid.BoggleGrid;
import edu.uw.tacoma.tcss450.littrzan.puzzletussle.model.DifficultyEnum;
import edu.uw.tacoma.tcss450.littrzan.puzzletussle.model.PuzzleEnum;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BoggleFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void wordsByTapsThenTimerPostsScoreAndShowsLeaderboard() throws Exception {
        int user = TestSupport.newUser("boggle_gus");
        PuzzleActivity activity = TestSupport.startPuzzle(PuzzleEnum.BOGGLE, DifficultyEnum.EASY, user);
        View view = TestSupport.waitForPuzzle(activity).getView();
        // The BoggleGrid is the first child of boggle_layout.
        BoggleGrid grid = (BoggleGrid) ((ViewGroup) view.findViewById(R.id.boggle_layout)).getChildAt(0);
        TextView word = view.findViewById(R.id.boggle_current_word);
        PuzzleDB db = new PuzzleDB(activity);
        PuzzleDB.BoggleDBEntry board = db.getRandomBoggle(DifficultyEnum.EASY);
        String chars = board.getChars();
        List<Integer> path = null;
        for (String w : db.getWords(board.getBoggleID())) {
            // Once a word has traced, the ternary keeps that path and later words are not
            // searched.
            path = path != null ? path : trace(chars, w, new ArrayList<Integer>());
        }
        // At least one of the board's words must be traceable on its letters.
        assertNotNull(path);
        String traced = "";
        for (int p : path) {
            // The path spells the word, so traced is the word read back from the board.
            traced += chars.charAt(p);
        }

        // Delete takes the last letter off
        tap(grid, path.get(0));
        tap(grid, path.get(1));
        view.findViewById(R.id.boggle_delete_button).performClick();
        // Two taps then one delete leave only the first letter.
        assertEquals("Word: " + traced.charAt(0), word.getText().toString());

        // a tile that isn't next to the last one is refused: 0 and 8 are corners apart
        tap(grid, 0);
        // Tiles 0 and 8 are opposite corners, so the word keeps only the letter from tile 0.
        tap(grid, 8);
        assertEquals("Word: " + traced.charAt(0) + chars.charAt(0), word.getText().toString());
        view.findViewById(R.id.boggle_delete_button).performClick();
        // Two deletes empty the word again.
        view.findViewById(R.id.boggle_delete_button).performClick();
        assertEquals("Word: ", word.getText().toString());

        for (int p : path) {
            tap(grid, p);
        }
        assertEquals("Word: " + traced, word.getText().toString());
        view.findViewById(R.id.boggle_submit_button).performClick();
        assertEquals("Word: \"" + traced + "\" was found!", ShadowToast.getTextOfLatestToast());
        // Submitting a found word toasts it and clears the current word.
        assertEquals("Word: ", word.getText().toString());

        // easy gives 90 seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(80));
        assertTrue(TestSupport.shown(activity) instanceof BoggleFragment);
        // 80 plus 11 seconds passes the 90 second limit while 80 alone did not, so the switch to
        // the leaderboard happens in this window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // The score reaches the leaderboard only after the post to the server returns, so the test
        // waits for it.
        waitFor(() -> !TestSupport.leaderboard(activity).isEmpty());
        // Rows read "name score"; the one found word counts for 1.
        assertEquals(Collections.singletonList("boggle_gus 1"), TestSupport.leaderboard(activity));
    }

    @Test
    public void timerStopsWhileAwayAndResumesWhereItWas() throws Exception {
        // -1 plays without a signed-in user.
        ActivityController<PuzzleActivity> controller =
                TestSupport.puzzleController(PuzzleEnum.BOGGLE, DifficultyEnum.HARD, -1);
        TestSupport.waitForPuzzle(controller.get());
        // hard gives 30 seconds: leave with under a tick left
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(29_800));
        // 29.8 of 30 seconds are gone, so 200 ms remain when the activity is paused, saved and
        // stopped.
        controller.pause().saveInstanceState(new Bundle()).stop();
        // Five seconds stopped would have ended the game if the timer kept running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(TestSupport.shown(controller.get()) instanceof BoggleFragment);

        controller.start().resume();
        // One second after resuming covers the 200 ms left, so the game ends and the score screen
        // shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(TestSupport.shown(controller.get()) instanceof ScoreFragment);
    }

    /** A path of adjacent, unused tiles that spells the word from the given start, or null. */
    private static List<Integer> trace(String chars, String word, List<Integer> path) {
        // The path is complete once it has one tile per letter.
        if (path.size() == word.length()) {
            return path;
        }
        // The search assumes a 3 by 3 board, tiles 0 to 8 row by row.
        for (int p = 0; p < 9; p++) {
            // With an empty path last is p itself, so any tile with the first letter may start the
            // word.
            int last = path.isEmpty() ? p : path.get(path.size() - 1);
            if (!path.contains(p) && chars.charAt(p) == word.charAt(path.size())
                    && Math.abs(p % 3 - last % 3) <= 1 && Math.abs(p / 3 - last / 3) <= 1) {
                // A copy, so backing out of a failed branch leaves the caller's path as it was.
                List<Integer> longer = new ArrayList<>(path);
                longer.add(p);
                List<Integer> found = trace(chars, word, longer);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no branch from this path can spell the rest of the word.
        return null;
    }
}
