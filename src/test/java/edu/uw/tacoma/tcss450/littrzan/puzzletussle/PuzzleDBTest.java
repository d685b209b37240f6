/*
 * Checks PuzzleDB's cache rules directly. An insert with an existing id replaces that row, and
 * lookups of absent ids return null. Random picks stay within the difficulty asked for, and word
 * lists stay with their board until cleared. Difficulties are inserted as strings in either case
 * and looked up by DifficultyEnum.
 */
package edu.uw.tacoma.tcss450.littrzan.puzzletussle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import edu.uw.tacoma.tcss450.littrzan.puzzletussle.db.PuzzleDB;
import edu.uw.tacoma.tcss450.littrzan.puzzletussle.model.DifficultyEnum;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PuzzleDBTest {

    @Test
    public void upsertByIdAndMissingIds() {
        PuzzleDB db = new PuzzleDB(RuntimeEnvironment.getApplication());
        db.insertSudoku(1, "old", "solution", "easy");
        // The same id 1 replaces the row instead of adding one, so afterwards no easy sudoku
        // exists and the hard pick is id 1.
        db.insertSudoku(1, "new", "solution", "HARD");
        assertEquals("new", db.getSudoku(1).getTiles());
        assertNull(db.getRandomSudoku(DifficultyEnum.EASY));
        assertEquals(1, db.getRandomSudoku(DifficultyEnum.HARD).getSudokuID());

        assertNull(db.getSudoku(2));
        assertNull(db.getFifteen(2));
        assertNull(db.getBoggle(2));
    }

    @Test
    public void randomPickStaysInDifficultyAndWordsAreReplaced() {
        PuzzleDB db = new PuzzleDB(RuntimeEnvironment.getApplication());
        db.insertFifteen(1, "123456789ABCDE F", "easy");
        db.insertFifteen(2, "123456789ABC DEF", "medium");
        db.insertFifteen(3, "12345678 9ABCDEF", "easy");
        // With rows 1 and 3 easy and row 2 medium, every one of twenty easy picks must be 1 or 3.
        for (int i = 0; i < 20; i++) {
            int id = db.getRandomFifteen(DifficultyEnum.EASY).getFifteenID();
            assertEquals(true, id == 1 || id == 3);
        }

        db.insertWord(1, "cat");
        db.insertWord(1, "dog");
        db.insertWord(2, "sun");
        assertEquals(Arrays.asList("cat", "dog"), db.getWords(1));
        // clearWords(1) removes only board 1's words; board 2 keeps sun, and the new sun for board
        // 1 is its only word.
        db.clearWords(1);
        db.insertWord(1, "sun");
        assertEquals(Collections.singletonList("sun"), db.getWords(1));
        assertEquals(Collections.singletonList("sun"), db.getWords(2));
    }
}
