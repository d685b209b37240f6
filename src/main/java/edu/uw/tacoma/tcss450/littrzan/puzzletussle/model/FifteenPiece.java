package edu.uw.tacoma.tcss450.littrzan.puzzletussle.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The model for the FifteenPiece puzzle. Keeps track of the status of the
 * puzzle and notifies listeners as changes happen
 */
public class FifteenPiece {

    /**
     * The game board for the FifteenPiece puzzle
     */
    private int[][] mTiles;

    /**
     * The number of moves which have been made to change the game board
     */
    private int mNumberOfMoves;

    /**
     * A list of listeners who are waiting on updates for when a tile moves
     */
    private List<FifteenPieceChangeListener> mChangeListeners;

    /**
     * A list of listeners who are waiting for the puzzle to be solved
     */
    private List<FifteenPieceWonListener> mWonListeners;

    /**
     * Constructor which builds the game board for a 15 piece puzzle using the
     * given board layout
     *
     * @param theLayout the layout of the game board
     */
    public FifteenPiece(String theLayout) {
        // theLayout needs 16 characters in row-major order: one hex digit per tile and a space for
        // the blank, stored as 0. For example, "123456789ABCDEF " is the solved board.
        mTiles = new int[4][4];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                int location = i * 4 + j;
                if (theLayout.charAt(location) == ' ') {
                    mTiles[i][j] = 0;
                } else {
                    mTiles[i][j] = Integer.parseInt(
                            theLayout.substring(location, location + 1), 16);
                }
            }
        }
        mNumberOfMoves = 0;

        mChangeListeners = new ArrayList<FifteenPieceChangeListener>();
        mWonListeners = new ArrayList<FifteenPieceWonListener>();
    }

    /**
     * Moves the tile present at the parameter's coordinates into the valid
     * open spot if possible, notifying listeners when the tile is moved
     *
     * @param theRow the row of the tile to move
     * @param theCol the column of the tile to move
     */
    public void moveTile(int theRow, int theCol) {
        // Counted up front and undone in the final branch, so a tile with no blank neighbour
        // leaves the count unchanged.
        mNumberOfMoves++;
        // Neighbours are tried up, down, left, right; with a single blank on the board at most one
        // branch can match.
        if (theRow > 0 && mTiles[theRow - 1][theCol] == 0) {
            // Listeners are notified before the array changes, so during the callback getTiles()
            // still shows the tile at its old position and the blank at the target.
            for (FifteenPieceChangeListener fcl : mChangeListeners) {
                fcl.onFifteenPieceChange(
                        theRow, theCol,
                        theRow - 1, theCol,
                        mTiles[theRow][theCol]);
            }
            mTiles[theRow - 1][theCol] = mTiles[theRow][theCol];
            mTiles[theRow][theCol] = 0;
        } else if (theRow < 3 && mTiles[theRow + 1][theCol] == 0) {
            for (FifteenPieceChangeListener fcl : mChangeListeners) {
                fcl.onFifteenPieceChange(
                        theRow, theCol,
                        theRow + 1, theCol,
                        mTiles[theRow][theCol]);
            }
            mTiles[theRow + 1][theCol] = mTiles[theRow][theCol];
            mTiles[theRow][theCol] = 0;
        } else if (theCol > 0 && mTiles[theRow][theCol - 1] == 0) {
            for (FifteenPieceChangeListener fcl : mChangeListeners) {
                fcl.onFifteenPieceChange(
                        theRow, theCol,
                        theRow, theCol - 1,
                        mTiles[theRow][theCol]);
            }
            mTiles[theRow][theCol - 1] = mTiles[theRow][theCol];
            mTiles[theRow][theCol] = 0;
        } else if (theCol < 3 && mTiles[theRow][theCol + 1] == 0) {
            for (FifteenPieceChangeListener fcl : mChangeListeners) {
                fcl.onFifteenPieceChange(
                        theRow, theCol,
                        theRow, theCol + 1,
                        mTiles[theRow][theCol]);
            }
            mTiles[theRow][theCol + 1] = mTiles[theRow][theCol];
            mTiles[theRow][theCol] = 0;
        } else {
            mNumberOfMoves--;
        }

        // Checked after every call, including ones that move nothing, so each tap on a solved
        // board notifies won listeners again.
        if (isSolved()) {
            for (FifteenPieceWonListener fpwl : mWonListeners) {
                fpwl.onFifteenPieceWon();
            }
        }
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
     * Adds the parameter listener to the list of listeners for this puzzle
     *
     * @param theListener the listener to add
     */
    public void addChangeListener(FifteenPieceChangeListener theListener) {
        mChangeListeners.add(theListener);
    }

    /**
     * Adds the parameter listener to the list of listeners for this puzzle
     *
     * @param theListener the listener to add
     */
    public void addWonListener(FifteenPieceWonListener theListener) {
        mWonListeners.add(theListener);
    }

    /**
     * Returns a 2D array which represents the game board
     *
     * @return the game board
     */
    public int[][] getTiles() {
        return mTiles;
    }

    /**
     * Checks if the board is in the solved state
     *
     * @return whether the board is solved
     */
    private boolean isSolved() {
        boolean solved = true;
        // The "&& solved" in both loop conditions stops scanning at the first misplaced tile.
        for (int i = 0; i < 4 && solved; i++) {
            for (int j = 0; j < 4 && solved; j++) {
                // The bottom-right cell is not compared; when the other fifteen read 1 to 15 and
                // each value appears once, it holds the blank.
                if (!(i == 3 && j == 3)) {
                    // Cell (i, j) must hold i * 4 + j + 1; for example (2, 1) must hold 10.
                    if (mTiles[i][j] != (i * 4 + j + 1)) {
                        solved = false;
                    }
                }
            }
        }
        return solved;
    }


    /**************************************************
     *
     *************** Interfaces ***********************
     *
     **************************************************/

    /**
     * Interface used for objects who are waiting for the FifteenPiece puzzle
     * to change (tile moving)
     */
    public interface FifteenPieceChangeListener {

        /**
         * Called when the puzzle changes after a tile is moved
         *
         * @param theOldRow the row position of the location previously held
         *                  by the moved tile
         * @param theOldCol the col position of the location previously held
         *                  by the moved tile
         * @param theNewRow the row position of the tile after it has been
         *                  moved
         * @param theNewCol the col position of the tile after it has been
         *                  moved
         * @param theValue  the number displayed on the moved tile
         */
        void onFifteenPieceChange(
                int theOldRow, int theOldCol,
                int theNewRow, int theNewCol,
                int theValue);
    }

    /**
     * Interface used for objects who are waiting for the puzzle to be solved
     */
    public interface FifteenPieceWonListener {
        void onFifteenPieceWon();
    }
}
