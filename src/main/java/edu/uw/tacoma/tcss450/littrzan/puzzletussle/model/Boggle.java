package edu.uw.tacoma.tcss450.littrzan.puzzletussle.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The Boggle puzzle model
 */
public class Boggle {

    /**
     * The dimensions of the Boggle game
     */
    public static final int DIMENSIONS = 3;

    /**
     * The characters that are displayed on the board of the game
     */
    private char[] mChars;

    /**
     * The set of available words which can be used for this puzzle
     */
    private Set<String> mWords;

    /**
     * The previous x and y position at which a new letter was selected
     */
    private int[] mPreviousPosition;

    /**
     * A list of all listeners who are waiting for the current word to change
     */
    private List<BoggleChangeListener> mChangeListeners;

    /**
     * A StringBuffer which holds the characters of the current word that is
     * being created
     */
    private StringBuffer mCurrentWord;

    /**
     * The number of valid words that have been submitted for this puzzle
     */
    private int mScore;

    /**
     * Constructor for the Boggle model which builds the puzzle using the given
     * characters and selects words from the given set
     *
     * @param theChars the characters to use for this puzzle
     * @param theWords the words that can be picked from to solve the puzzle
     */
    public Boggle(String theChars, Set<String> theWords) {
        // Letters are read row by row, so theChars needs at least DIMENSIONS * DIMENSIONS (9)
        // characters.
        mChars = theChars.toCharArray();
        // Submitted words are lowercased before lookup, so this set should hold lowercase entries.
        mWords = theWords;
        mScore = 0;
        mCurrentWord = new StringBuffer();
        mChangeListeners = new ArrayList<BoggleChangeListener>();
    }

    /**
     * Builds the current word so that users only need to select tiles on the
     * board in order
     *
     * @param theX the x position on the board of the letter to add
     * @param theY the y position on the board of the letter to add
     * @return whether or not the letter could be added to the current word
     */
    public boolean addLetter(int theX, int theY) {
        if (mCurrentWord == null) {
            mCurrentWord = new StringBuffer();
        }

        // Row-major index into mChars; for example x = 2, y = 1 gives 1 * 3 + 2 = 5.
        int location = theY * DIMENSIONS + theX;
        if (location >= DIMENSIONS * DIMENSIONS || location < 0) {
            return false;
        }

        // With no previous tile any position starts a word. Otherwise the tile must differ from
        // the previous one and lie at most one step away on each axis, diagonals included.
        if (mPreviousPosition != null
                && (Math.abs(mPreviousPosition[0] - theX) > 1
                || Math.abs(mPreviousPosition[1] - theY) > 1)
                || (mPreviousPosition != null
                && mPreviousPosition[0] == theX
                && mPreviousPosition[1] == theY)) {
            return false;
        }

        mCurrentWord.append(mChars[location]);
        mPreviousPosition = new int[]{theX, theY};

        // Listeners are told after the letter is appended, so they receive the updated word.
        for (BoggleChangeListener bcl : mChangeListeners) {
            bcl.currentWordChanged(mCurrentWord.toString());
        }

        return true;
    }

    /**
     * Deletes the last character from the current word if such a character has
     * been previously added
     */
    public void delete() {
        if (mCurrentWord.length() > 0) {
            mCurrentWord.deleteCharAt(mCurrentWord.length() - 1);
            // Clearing the previous position lets the next letter come from any tile, since the
            // removed letter's predecessor is not stored.
            mPreviousPosition = null;

            for (BoggleChangeListener bcl : mChangeListeners) {
                bcl.currentWordChanged(mCurrentWord.toString());
            }
        }
    }

    /**
     * Evaluates and determines whether or not the current word is valid
     *
     * @return whether or not the current word is valid
     */
    public boolean submitWord() {
        // A rejected word stays in place and listeners are not notified; only a match scores and
        // clears it.
        boolean result = mWords.contains(mCurrentWord.toString().toLowerCase());
        if (result) {
            mScore++;
            mCurrentWord = new StringBuffer();
            mPreviousPosition = null;

            // Listeners receive an empty string after a successful submit.
            for (BoggleChangeListener bcl : mChangeListeners) {
                bcl.currentWordChanged(mCurrentWord.toString());
            }
        }
        return result;
    }

    /**
     * Adds the parameter listener to the list of listeners for this Boggle
     * game
     *
     * @param theListener the listener to add
     */
    public void addChangeListener(BoggleChangeListener theListener) {
        mChangeListeners.add(theListener);
    }

    /**
     * Gets the number of valid words that have been submitted for this puzzle
     *
     * @return How many words have been used
     */
    public int getScore() {
        return mScore;
    }

    /**
     * Gets the current word that is being built from the selected tiles
     *
     * @return the current word being built
     */
    public String getCurrentWord() {
        return mCurrentWord.toString();
    }

    /**
     * The characters on the surface of the game's board
     *
     * @return the characters on the surface of the game board
     */
    public char[] getChars() {
        return mChars;
    }

    /******************************************************
     *
     *********** Interfaces ******************************
     *
     ******************************************************/

    /**
     * Interface for listeners who are waiting for the Boggle puzzle to change
     */
    public interface BoggleChangeListener {

        /**
         * Called when the current word changes
         *
         * @param theWord the current word
         */
        void currentWordChanged(String theWord);
    }
}
