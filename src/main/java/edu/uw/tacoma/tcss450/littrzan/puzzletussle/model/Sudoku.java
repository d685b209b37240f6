package edu.uw.tacoma.tcss450.littrzan.puzzletussle.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The model for a Sudoku puzzle. Keeps track of the status of the puzzle and
 * notifies listeners as changes happen or the puzzle is completed (won)
 */
public class Sudoku {

    /**
     * The Sudoku game board
     */
    private int[][] mTiles;

    /**
     * Holds the initial state of the game board to distinguish default values
     * of 0 or tiles that have been filled in by the user
     */
    private int[][] mInitial;

    /**
     * Holds the solution state of the game board so that the game can check if
     * the user has completed the puzzle
     */
    private int[][] mSolution;

    /**
     * Keeps track of how many moves the player has made for the puzzle
     */
    private int mNumberOfMoves;

    /**
     * The position of the currently selected tile (row)
     */
    private int mSelectedRow;

    /**
     * The position of the currently selected tile (column)
     */
    private int mSelectedColumn;

    /**
     * A list of listeners who are waiting on updates for when a tile changes
     */
    private List<SudokuChangeListener> mChangeListeners;

    /**
     * A list of listeners who are waiting on update for when the puzzle is
     * won/solved/completed
     */
    private List<SudokuWonListener> mWonListeners;

    /**
     * Constructor which builds the game board for a Sudoku puzzle using the
     * given board layout
     *
     * @param thePuzzle   the layout of the game board
     * @param theSolution the solved state of the game board
     */
    public Sudoku(String thePuzzle, String theSolution) {
        mTiles = new int[9][9];
        mInitial = new int[9][9];
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                // Both strings need 81 digit characters in row-major order, with '0' marking an
                // empty cell; for example index 10 is row 1, column 1.
                mTiles[i][j] = thePuzzle.charAt(i * 9 + j) - '0';
                // A separate copy of the starting digits, so user edits to mTiles never change
                // which cells are givens.
                mInitial[i][j] = thePuzzle.charAt(i * 9 + j) - '0';
            }
        }

        mSolution = new int[9][9];
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                mSolution[i][j] = theSolution.charAt(i * 9 + j) - '0';
            }
        }

        mNumberOfMoves = 0;

        mChangeListeners = new ArrayList<SudokuChangeListener>();
        mWonListeners = new ArrayList<SudokuWonListener>();
    }

    /**
     * Returns a 2D array which represents the game board
     *
     * @return the 2D array game board
     */
    public int[][] getTiles() {
        return mTiles;
    }

    /**
     * Gets the number of moves made to the game board since it was built/the
     * puzzle started
     *
     * @return the number of moves made
     */
    public int getNumberOfMoves() {
        return mNumberOfMoves;
    }

    /**
     * Changes the value of the currently selected tile to the value provided
     * by the parameter
     *
     * @param theValue the value to assign to the selected tile
     * @return whether the selected tile can be changed
     */
    public boolean setSelectedTile(int theValue) {
        boolean changed = true;
        // Only cells that were 0 in the starting layout accept values; givens leave the board,
        // move count and listeners untouched.
        if (mInitial[mSelectedRow][mSelectedColumn] == 0) {
            // Every accepted write counts as a move, even one that rewrites the same value.
            mNumberOfMoves++;
            mTiles[mSelectedRow][mSelectedColumn] = theValue;
            // Listeners are told after the write, so they see the new value in getTiles().
            for (SudokuChangeListener scl : mChangeListeners) {
                scl.onSudokuChange(mSelectedRow, mSelectedColumn, theValue);
            }

            // The full board is compared after each accepted write, so won listeners fire on every
            // edit that leaves it matching the solution.
            if (checkPuzzle()) {
                for (SudokuWonListener swl : mWonListeners) {
                    swl.onSudokuWon();
                }
            }
        } else {
            changed = false;
        }
        return changed;
    }

    /**
     * Sets the currently selected position
     *
     * @param theRow which row to go to
     * @param theCol which column to go to
     */
    public void setSelectedPosition(int theRow, int theCol) {
        // Until this is first called, the selection is row 0, column 0.
        mSelectedRow = theRow;
        mSelectedColumn = theCol;
    }

    /**
     * Checks to see if the board is in the solved state or not
     *
     * @return whether the board is in the solved state
     */
    private boolean checkPuzzle() {
        boolean solved = true;
        // mTiles.length bounds both loops, which relies on the board being square (9 by 9).
        for (int i = 0; i < mTiles.length && solved; i++) {
            for (int j = 0; j < mTiles.length && solved; j++) {
                // The player's grid must match mSolution exactly; a different but valid
                // arrangement does not count as solved.
                if (mTiles[i][j] != mSolution[i][j]) {
                    solved = false;
                }
            }
        }
        return solved;
    }

    /**
     * Adds the parameter listener to the list of listeners for this puzzle
     *
     * @param theListener the listener to add
     */
    public void addChangeListener(SudokuChangeListener theListener) {
        mChangeListeners.add(theListener);
    }

    /**
     * Adds the parameter listener to the list of listeners for this puzzle
     *
     * @param theListener the listener to add
     */
    public void addWonListener(SudokuWonListener theListener) {
        mWonListeners.add(theListener);
    }

    /**************************************************
     *
     *************** Interfaces ***********************
     *
     **************************************************/

    /**
     * Listener intended for wating on the puzzle to change
     */
    public interface SudokuChangeListener {

        /**
         * Called when the puzzle board changes as a result of the currently
         * selected tile changing value
         *
         * @param theRow   the row position of the changed tile
         * @param theCol   the col position of the changed tile
         * @param theValue the new value of the changed tile
         */
        void onSudokuChange(int theRow, int theCol, int theValue);
    }

    /**
     * Listener intended for waiting on the puzzle to be completely solved
     */
    public interface SudokuWonListener {

        /**
         * Called when the player completes the puzzle board to its solved
         * state. Won a the puzzle.
         */
        void onSudokuWon();
    }
}
