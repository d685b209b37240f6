/*
 * Unit tests of the three puzzle models, run without Android. Sudoku accepts digits only in blank
 * cells and fires its won listener once every cell matches the solution. FifteenPiece moves only a
 * tile next to the blank and reports each move to its change listener. Boggle builds words from
 * neighbouring tiles and scores only words in its list.
 */
package edu.uw.tacoma.tcss450.littrzan.puzzletussle.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/** Rules of the puzzle models that the grids and fragments rest on. */
public class ModelRulesTest {

    /**
     * A complete 81-digit grid, read row by row; the test blanks its first and last cells to make
     * the puzzle.
     */
    private static final String SOLUTION =
            "123456789456789123789123456214365897365897214897214365531642978642978531978531642";

    @Test
    public void sudokuWinsOnlyWhenEveryCellMatchesTheSolution() {
        // Only positions 0 and 80 are blank, and the solution has 1 and 2 there.
        Sudoku sudoku = new Sudoku("0" + SOLUTION.substring(1, 80) + "0", SOLUTION);
        // A one-element array lets the lambda change the count.
        final int[] wins = {0};
        sudoku.addWonListener(() -> wins[0]++);

        sudoku.setSelectedPosition(0, 0);
        assertTrue(sudoku.setSelectedTile(1));
        sudoku.setSelectedPosition(8, 8);
        // A wrong digit in a blank is accepted and counted but does not win.
        assertTrue(sudoku.setSelectedTile(3));
        assertEquals(0, wins[0]);
        assertTrue(sudoku.setSelectedTile(2));
        // The correct 2 removes the last mismatch, so the listener fires once; the three moves
        // include the wrong one.
        assertEquals(1, wins[0]);
        assertEquals(3, sudoku.getNumberOfMoves());

        sudoku.setSelectedPosition(4, 4);
        // Cell (4,4) is given as 9, so the entry is refused, the tile keeps 9 and the count stays
        // at three.
        assertFalse(sudoku.setSelectedTile(1));
        assertEquals(9, sudoku.getTiles()[4][4]);
        assertEquals(3, sudoku.getNumberOfMoves());
    }

    @Test
    public void fifteenPieceMovesEachWayIntoTheBlankOnly() {
        // blank at row 1, column 1
        FifteenPiece puzzle = new FifteenPiece("12345 6789ABCDEF");
        final int[] change = new int[5];
        // The listener receives the moved tile's old row and column, its new ones and its value;
        // the array keeps only the last call.
        puzzle.addChangeListener((oldRow, oldCol, newRow, newCol, value) ->
                System.arraycopy(new int[]{oldRow, oldCol, newRow, newCol, value}, 0, change, 0, 5));

        puzzle.moveTile(0, 1);  // down
        // Tile 2 at (0,1) moves down into the blank at (1,1), leaving the blank at (0,1).
        assertArrayEquals(new int[]{0, 1, 1, 1, 2}, change);
        puzzle.moveTile(0, 2);  // left
        // Tile 3 moves left from (0,2) to (0,1), leaving the blank at (0,2).
        assertArrayEquals(new int[]{0, 2, 0, 1, 3}, change);
        puzzle.moveTile(1, 2);  // up
        // Tile 6 at (1,2) moves up to (0,2), leaving the blank at (1,2).
        assertArrayEquals(new int[]{1, 2, 0, 2, 6}, change);
        puzzle.moveTile(1, 1);  // right
        // Tile 2, now at (1,1), moves right to (1,2), returning the blank to (1,1).
        assertArrayEquals(new int[]{1, 1, 1, 2, 2}, change);
        assertEquals(4, puzzle.getNumberOfMoves());

        // (3,3) holds 15 and does not touch the blank at (1,1), so nothing moves and the count
        // stays at four.
        puzzle.moveTile(3, 3);  // not next to the blank
        assertEquals(4, puzzle.getNumberOfMoves());
        assertEquals(0, puzzle.getTiles()[1][1]);
        assertEquals(15, puzzle.getTiles()[3][3]);
    }

    @Test
    public void boggleTakesNeighboursAndScoresOnlyListedWords() {
        // The board is three rows, CAT, ODS and GEN; addLetter takes the column first, then the
        // row, so (0,1) is O and (2,0) is T.
        Boggle boggle = new Boggle("CATODSGEN", new HashSet<>(Arrays.asList("cod", "oat")));
        assertTrue(boggle.addLetter(0, 0));   // C
        assertFalse(boggle.addLetter(0, 0));  // the same tile again
        assertTrue(boggle.addLetter(0, 1));   // O
        assertTrue(boggle.addLetter(1, 1));   // D
        assertEquals("COD", boggle.getCurrentWord());

        // After the delete the word is CO, and T at column 2, row 0 is taken though it does not
        // touch O at column 0, row 1.
        boggle.delete();
        assertTrue(boggle.addLetter(2, 0));   // T: after a delete any tile may follow
        // COT is not in the list, so the submit fails, keeps the word and adds no score.
        assertFalse(boggle.submitWord());
        assertEquals("COT", boggle.getCurrentWord());
        assertEquals(0, boggle.getScore());

        boggle.delete();
        boggle.delete();
        boggle.delete();
        // Three deletes empty the word before OAT is built.
        assertTrue(boggle.addLetter(0, 1));   // O
        assertFalse(boggle.addLetter(2, 2));  // N is two columns from O
        assertTrue(boggle.addLetter(1, 0));   // A, diagonal
        assertTrue(boggle.addLetter(2, 0));   // T
        // The lowercase list entry oat matches the uppercase letters, so the submit adds one point
        // and clears the current word.
        assertTrue(boggle.submitWord());
        assertEquals(1, boggle.getScore());
        assertEquals("", boggle.getCurrentWord());
    }
}
