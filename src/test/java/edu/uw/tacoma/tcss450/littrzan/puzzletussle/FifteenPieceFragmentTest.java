/*
 * Robolectric test that solves an easy fifteen-piece board by taps. It reads the easy board's tile
 * string from PuzzleDB, takes the space as the blank, and taps each tile right of the blank in
 * turn so each slides left into it, until the blank reaches the last place. It then expects the
 * solved toast and a leaderboard row scoring the number of moves, 15 minus the blank's index; tile
 * reads a place's shown text from the grid's child views.
 */
package edu.uw.tacoma.tcss450.littrzan.puzzletussle;

import static edu.uw.tacoma.tcss450.littrzan.puzzletussle.TestSupport.tap;
import static edu.uw.tacoma.tcss450.littrzan.puzzletussle.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import edu.uw.tacoma.tcss450.littrzan.puzzletussle.db.PuzzleDB;
import edu.uw.tacoma.tcss450.littrzan.puzzletussle.gui.fifteenpiecegrid.FifteenPieceGrid;
import edu.uw.tacoma.tcss450.littrzan.puzzletussle.model.DifficultyEnum;
import edu.uw.tacoma.tcss450.littrzan.puzzletussle.model.PuzzleEnum;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FifteenPieceFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    /** The easy boards have the blank in the last row with the tiles right of it in order. */
    @Test
    public void solvingByTapsPostsMovesAndShowsLeaderboard() throws Exception {
        int user = TestSupport.newUser("fifteen_finn");
        PuzzleActivity activity = TestSupport.startPuzzle(
                PuzzleEnum.FIFTEEN_PIECE, DifficultyEnum.EASY, user);
        ViewGroup layout = (ViewGroup) TestSupport.waitForPuzzle(activity).getView();
        FifteenPieceGrid grid = (FifteenPieceGrid) layout.getChildAt(0);
        String tiles = new PuzzleDB(activity).getRandomFifteen(DifficultyEnum.EASY).getTiles();
        // The tile string is indexed like the grid, so the space's index is the blank's place.
        int blank = tiles.indexOf(' ');
        assertEquals("", tile(grid, blank));

        // a tile that is not next to the blank doesn't move
        tap(grid, 0);
        // Tile 0 is not next to the blank, so it still shows 1.
        assertEquals("1", tile(grid, 0));

        // With the blank at 13, places 14 and 15 are tapped: two moves, and 15 - 13 = 2 is the
        // expected score.
        for (int position = blank + 1; position < 16; position++) {
            String value = tile(grid, position);
            tap(grid, position);
            // The tapped tile moves one place left and the blank takes its place.
            assertEquals(value, tile(grid, position - 1));
            assertEquals("", tile(grid, position));
        }
        assertEquals("Congratulations! you solved the puzzle", ShadowToast.getTextOfLatestToast());
        // The score reaches the leaderboard only after the post to the server returns, so the test
        // waits for it.
        waitFor(() -> !TestSupport.leaderboard(activity).isEmpty());
        assertEquals(Collections.singletonList("fifteen_finn " + (15 - blank)),
                TestSupport.leaderboard(activity));
    }

    private static String tile(FifteenPieceGrid grid, int position) {
        // Child views match places one to one only while all 16 are laid out.
        return ((TextView) grid.getChildAt(position)).getText().toString();
    }
}
