/*
 * Checks that ScoreFragment lists the server's leaderboard for one puzzle in rank order, and shows
 * no rows when there are no scores. Sudoku lists the lowest score first and Boggle the highest.
 * Scores are posted straight to the server, then the fragment is added to a bare PuzzleActivity.
 * Its RecyclerView rows are read as "username score" strings through TestSupport.leaderboard.
 */
package edu.uw.tacoma.tcss450.littrzan.puzzletussle;

import static edu.uw.tacoma.tcss450.littrzan.puzzletussle.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import edu.uw.tacoma.tcss450.littrzan.puzzletussle.model.PuzzleEnum;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoreFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    private static List<String> leaderboard(PuzzleEnum type, int id, int rows) throws Exception {
        // Started with no extras, so the container holds only the score fragment added below.
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.puzzle_fragment, ScoreFragment.newInstance(type, id)).commit();
        // Rows fill in after the fetch returns, so this polls until the expected number is shown.
        waitFor(() -> TestSupport.leaderboard(activity).size() == rows);
        return TestSupport.leaderboard(activity);
    }

    private static void post(String type, String idKey, int id, int user, int score) throws Exception {
        // For example, sudoku with id 3, user 5 and score 30 posts
        // {"userID":5,"sudokuID":3,"score":30} to leaderboard/sudoku; idKey names the id field for
        // each type.
        TestSupport.post("leaderboard/" + type, "{\"userID\":" + user + ",\"" + idKey + "\":" + id
                + ",\"score\":" + score + "}");
    }

    @Test
    public void scoresInRankOrder() throws Exception {
        int hal = TestSupport.newUser("score_hal");
        int ivy = TestSupport.newUser("score_ivy");
        int jo = TestSupport.newUser("score_jo");
        post("sudoku", "sudokuID", 3, hal, 30);
        post("sudoku", "sudokuID", 3, ivy, 10);
        post("sudoku", "sudokuID", 3, jo, 20);
        // Sudoku ranks ascending: 10, then 20, then 30.
        assertEquals(Arrays.asList("score_ivy 10", "score_jo 20", "score_hal 30"),
                leaderboard(PuzzleEnum.SUDOKU, 3, 3));

        post("boggle", "boggleID", 3, hal, 2);
        post("boggle", "boggleID", 3, ivy, 5);
        post("boggle", "boggleID", 3, jo, 1);
        // Boggle ranks descending: 5, then 2, then 1.
        assertEquals(Arrays.asList("score_ivy 5", "score_hal 2", "score_jo 1"),
                leaderboard(PuzzleEnum.BOGGLE, 3, 3));
    }

    @Test
    public void noScoresShowNoRows() throws Exception {
        PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.puzzle_fragment, ScoreFragment.newInstance(PuzzleEnum.FIFTEEN_PIECE, 3)).commit();
        // There is no row count to wait for, so the test gives the fetch a second of looper time
        // and half a second of real time, then runs whatever the fetch posted back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, TestSupport.leaderboard(activity).size());
    }
}
