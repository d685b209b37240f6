/*
 * Plays one easy sudoku through the UI: a tap on the SudokuGrid selects a cell, and a tap on the
 * ButtonsGridView enters a digit. The puzzle and its solution are read back from the PuzzleDB row
 * the download cached, so the test knows which cells are given and what each blank needs. After
 * the last correct digit the win toast appears. The leaderboard then lists the user with the
 * counted moves.
 */
package edu.uw.tacoma.tcss450.littrzan.puzzletussle;

import static edu.uw.tacoma.tcss450.littrzan.puzzletussle.TestSupport.tap;
import static edu.uw.tacoma.tcss450.littrzan.puzzletussle.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import edu.uw.tacoma.tcss450.littrzan.puzzletussle.db.PuzzleDB;
import edu.uw.tacoma.tcss450.littrzan.puzzletussle.gui.buttonsgrid.ButtonsGridView;
import edu.uw.tacoma.tcss450.littrzan.puzzletussle.gui.sudokugrid.SudokuGrid;
import edu.uw.tacoma.tcss450.littrzan.puzzletussle.model.DifficultyEnum;
import edu.uw.tacoma.tcss450.littrzan.puzzletussle.model.PuzzleEnum;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SudokuFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void solvingByTapsPostsMovesAndShowsLeaderboard() throws Exception {
        int user = TestSupport.newUser("sudoku_erin");
        PuzzleActivity activity = TestSupport.startPuzzle(PuzzleEnum.SUDOKU, DifficultyEnum.EASY, user);
        ViewGroup layout = (ViewGroup) TestSupport.waitForPuzzle(activity).getView();
        // The fragment's layout holds the grid first and the number buttons second.
        SudokuGrid grid = (SudokuGrid) layout.getChildAt(0);
        ButtonsGridView buttons = (ButtonsGridView) layout.getChildAt(1);
        PuzzleDB.SudokuDBEntry entry = new PuzzleDB(activity).getRandomSudoku(DifficultyEnum.EASY);
        String tiles = entry.getTiles();
        String solution = entry.getSolution();

        // a given cell refuses a number
        int given = firstGiven(tiles);
        tap(grid, given);
        // Button index k enters digit k + 1, so (d - '0') % 9 picks a digit other than d: 5 gives
        // index 5, digit 6, and 9 wraps to index 0, digit 1.
        tap(buttons, (tiles.charAt(given) - '0') % 9);
        // The cell still shows its given digit, so the entry was refused.
        assertEquals(String.valueOf(tiles.charAt(given)), cell(grid, given));

        // a wrong digit shows and is replaced; then every blank gets its solution
        int moves = 0;
        for (int i = 0; i < 81; i++) {
            if (tiles.charAt(i) == '0') {
                tap(grid, i);
                if (moves == 0) {
                    // Only for the first blank, a wrong digit goes in first, one above the
                    // solution or 1 for a 9, and the cell shows it.
                    tap(buttons, (solution.charAt(i) - '0') % 9);
                    assertEquals(String.valueOf((solution.charAt(i) - '0') % 9 + 1), cell(grid, i));
                    moves++;
                }
                // The solution character minus '1' is the button index of the right digit, e.g.
                // '7' gives 6.
                tap(buttons, solution.charAt(i) - '1');
                // Every digit put in a blank counts, the wrong one included, while the refused tap
                // on the given cell does not, so moves is the number of blanks plus one.
                moves++;
            }
        }
        assertEquals("Congratulations, you won!", ShadowToast.getTextOfLatestToast());
        waitFor(() -> !TestSupport.leaderboard(activity).isEmpty());
        // The only score is this user's, and it equals the counted moves.
        assertEquals(Collections.singletonList("sudoku_erin " + moves), TestSupport.leaderboard(activity));
    }

    private static int firstGiven(String tiles) {
        // Zeros mark blanks, so the first nonzero character is a given cell.
        for (int i = 0; ; i++) {
            if (tiles.charAt(i) != '0') {
                return i;
            }
        }
    }

    private static String cell(SudokuGrid grid, int position) {
        // Only visible cells have child views, so the position is offset by the first visible one.
        return ((TextView) grid.getChildAt(position - grid.getFirstVisiblePosition())).getText().toString();
    }
}
