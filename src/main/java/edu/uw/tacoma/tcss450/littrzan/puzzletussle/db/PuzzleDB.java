/*
 * Keeps puzzles for three games in a local SQLite database: Sudoku, Fifteen and Boggle tables,
 * plus a Words table holding each Boggle board's words. The constructor opens one writable
 * database that every method then shares. Each insert method updates the row with the given ID
 * when it exists and adds a new row otherwise. Each lookup returns null when nothing matches.
 * Difficulty is stored in lowercase and matched against the lowercased enum name, so the random
 * pickers choose uniformly among the rows of one difficulty. The nested helper builds the tables
 * from SQL string resources and rebuilds them on a version change.
 */
package edu.uw.tacoma.tcss450.littrzan.puzzletussle.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import edu.uw.tacoma.tcss450.littrzan.puzzletussle.R;
import edu.uw.tacoma.tcss450.littrzan.puzzletussle.model.DifficultyEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PuzzleDB {

    public static final String DB_NAME = "Puzzle.db";
    /**
     * Raising this number makes the helper's onUpgrade run on existing databases, which drops and
     * recreates all four tables, so the stored rows are lost.
     */
    public static final int DB_VERSION = 5;

    private PuzzleDBHelper mPuzzleDBHelper;
    private SQLiteDatabase mSQLiteDatabase;

    /**
     * Shared by the three getRandom methods to pick one row from each result list.
     */
    private Random mRandom;

    public PuzzleDB(Context context) {
        mRandom = new Random();

        mPuzzleDBHelper = new PuzzleDBHelper(context, DB_NAME, null, DB_VERSION);
        // Opening the database here runs the helper's onCreate on first use, or its onUpgrade
        // after a version change, before any query.
        mSQLiteDatabase = mPuzzleDBHelper.getWritableDatabase();
    }

    //-----------------------------------Insertions-----------------------------------------

    public boolean insertSudoku(int sudokuID, String tiles, String solution, String difficulty) {

        // Upsert by ID: a lookup on sudokuID chooses between update and insert, and the result is
        // true unless that call returns -1.
        ContentValues cv = new ContentValues();
        cv.put("sudokuID", sudokuID);
        cv.put("tiles", tiles);
        cv.put("solution", solution);
        // Lowercased so rows match getRandomSudoku, which compares against the lowercased enum
        // name.
        cv.put("difficulty", difficulty.toLowerCase());

        long rowID = -1;

        Cursor c = mSQLiteDatabase.query("Sudoku", null, "sudokuID = ?", new String[]{sudokuID+""}, null, null, null);

        if (c != null && c.getCount() > 0) {
            // The ID only selects the row in the WHERE clause, so it is left out of the values to
            // update.
            cv.remove("sudokuID");
            // On this path the value is the count of rows changed, not a row ID; only -1 from
            // insert makes the method return false.
            rowID = mSQLiteDatabase.update("Sudoku", cv, "sudokuID = ?", new String[]{sudokuID+""});
        }
        else {
            rowID = mSQLiteDatabase.insert("Sudoku", null, cv);
        }
        // The cursor was needed only for its count and is closed on both paths.
        if (c != null) c.close();

        return rowID != -1;
    }

    /**
     * Same upsert as insertSudoku, keyed on fifteenID and without a solution column.
     */
    public boolean insertFifteen(int fifteenID, String tiles, String difficulty) {

        ContentValues cv = new ContentValues();
        cv.put("fifteenID", fifteenID);
        cv.put("tiles", tiles);
        cv.put("difficulty", difficulty.toLowerCase());

        long rowID = -1;

        Cursor c = mSQLiteDatabase.query("Fifteen", null, "fifteenID = ?", new String[]{fifteenID + ""}, null, null, null);

        if (c != null && c.getCount() > 0) {
            cv.remove("fifteenID");
            rowID = mSQLiteDatabase.update("Fifteen", cv, "fifteenID = ?", new String[]{fifteenID+""});
        }
        else {
            rowID = mSQLiteDatabase.insert("Fifteen", null, cv);
        }
        if (c != null) c.close();

        return rowID != -1;
    }

    /**
     * Same upsert as insertSudoku, keyed on boggleID; chars takes the place of the tiles.
     */
    public boolean insertBoggle(int boggleID, String chars, String difficulty) {

        ContentValues cv = new ContentValues();
        cv.put("boggleID", boggleID);
        cv.put("chars", chars);
        cv.put("difficulty", difficulty.toLowerCase());

        long rowID = -1;

        Cursor c = mSQLiteDatabase.query("Boggle", null, "boggleID = ?", new String[]{boggleID + ""}, null, null, null);

        if (c != null && c.getCount() > 0) {
            cv.remove("boggleID");
            rowID = mSQLiteDatabase.update("Boggle", cv, "boggleID = ?", new String[]{boggleID+""});
        }
        else {
            rowID = mSQLiteDatabase.insert("Boggle", null, cv);
        }
        if (c != null) c.close();

        return rowID != -1;
    }

    /**
     * Adds a word of the given Boggle board. Has no duplicate check; each call adds a row.
     */
    public boolean insertWord(int boggleID, String word) {

        ContentValues cv = new ContentValues();
        cv.put("boggleID", boggleID);
        cv.put("word", word);

        // insert returns -1 when the row can't be written, which becomes false here.
        long rowID = mSQLiteDatabase.insert("Words", null, cv);

        return rowID != -1;
    }

    /**
     * Removes the given board's rows from Words; the table itself stays.
     */
    public void clearWords(int boggleID) {
        // Calling this before a board's words are added again keeps them from doubling, since
        // insertWord adds a row on every call.
        mSQLiteDatabase.delete("Words", "boggleID = ?", new String[]{boggleID+""});
    }

    //------------------------------Queries-----------------------------------------

    public SudokuDBEntry getSudoku(int sudokuID) {
        // The order of the columns fixes the indexes used below: 0 is the ID, 1 the tiles, 2 the
        // solution.
        String[] columns = {"sudokuID", "tiles", "solution"};
        String[] args = new String[]{sudokuID+""};
        // Null when that ID isn't stored.
        Cursor c = mSQLiteDatabase.query("Sudoku", columns, "sudokuID = ?", args, null, null, null);

        // moveToFirst is false on an empty cursor, which gives null; if several rows share the ID,
        // only the first is read.
        SudokuDBEntry entry = c.moveToFirst()
                ? new SudokuDBEntry(c.getInt(0), c.getString(1), c.getString(2)) : null;
        c.close();

        return entry;
    }

    public SudokuDBEntry getRandomSudoku(DifficultyEnum difficulty) {
        String[] columns = {"sudokuID", "tiles", "solution"};
        String[] args = new String[]{difficulty.name().toLowerCase()};
        // Rows are matched on the lowercase form that insertSudoku writes, whatever case the enum
        // constant has.
        Cursor c = mSQLiteDatabase.query("Sudoku", columns, "difficulty = ?", args, null, null, null);

        c.moveToFirst();

        List<SudokuDBEntry> results = new ArrayList<>();

        // The loop runs once per row, so an empty cursor adds nothing, even though moveToFirst
        // failed.
        for (int i = 0; i < c.getCount(); i++) {
            results.add(new SudokuDBEntry(c.getInt(0), c.getString(1), c.getString(2)));
            c.moveToNext();
        }

        c.close();

        // Returning null here keeps nextInt from getting 0, which it rejects; with three rows,
        // nextInt(3) picks index 0, 1 or 2.
        if (results.isEmpty()) return null;
        return results.get(mRandom.nextInt(results.size()));
    }

    public FifteenDBEntry getFifteen(int fifteenID) {
        String[] columns = {"fifteenID", "tiles"};
        String[] args = new String[]{fifteenID+""};
        Cursor c = mSQLiteDatabase.query("Fifteen", columns, "fifteenID = ?", args, null, null, null);

        // Null when the ID isn't stored, as in getSudoku.
        FifteenDBEntry entry = c.moveToFirst() ? new FifteenDBEntry(c.getInt(0), c.getString(1)) : null;
        c.close();

        return entry;
    }

    public FifteenDBEntry getRandomFifteen(DifficultyEnum difficulty) {
        String[] columns = {"fifteenID", "tiles"};
        String[] args = new String[]{difficulty.name().toLowerCase()};
        // Same random pick as getRandomSudoku, over the Fifteen rows of one difficulty.
        Cursor c = mSQLiteDatabase.query("Fifteen", columns, "difficulty = ?", args, null, null, null);

        c.moveToFirst();

        List<FifteenDBEntry> results = new ArrayList<>();

        for (int i = 0; i < c.getCount(); i++) {
            results.add(new FifteenDBEntry(c.getInt(0), c.getString(1)));
            c.moveToNext();
        }

        c.close();

        if (results.isEmpty()) return null;
        return results.get(mRandom.nextInt(results.size()));
    }

    public BoggleDBEntry getBoggle(int boggleID) {
        String[] columns = {"boggleID", "chars", "difficulty"};
        String[] args = new String[]{boggleID+""};
        Cursor c = mSQLiteDatabase.query("Boggle", columns, "boggleID = ?", args, null, null, null);

        // The third column is the stored difficulty string, which BoggleDBEntry turns back into
        // the enum.
        BoggleDBEntry entry = c.moveToFirst()
                ? new BoggleDBEntry(c.getInt(0), c.getString(1), c.getString(2)) : null;
        c.close();

        return entry;
    }

    public BoggleDBEntry getRandomBoggle(DifficultyEnum difficulty) {
        String[] columns = {"boggleID", "chars", "difficulty"};
        String[] args = new String[]{difficulty.name().toLowerCase()};
        // Same random pick as getRandomSudoku, over the Boggle rows of one difficulty.
        Cursor c = mSQLiteDatabase.query("Boggle", columns, "difficulty = ?", args, null, null, null);

        c.moveToFirst();

        List<BoggleDBEntry> results = new ArrayList<>();

        for (int i = 0; i < c.getCount(); i++) {
            results.add(new BoggleDBEntry(c.getInt(0), c.getString(1), c.getString(2)));
            c.moveToNext();
        }

        c.close();

        if (results.isEmpty()) return null;
        return results.get(mRandom.nextInt(results.size()));
    }

    /**
     * Returns the given board's words in query order, or an empty list when it has none.
     */
    public List<String> getWords(int boggleID) {
        String[] columns = {"word"};
        String[] args = new String[]{boggleID+""};
        Cursor c = mSQLiteDatabase.query("Words", columns, "boggleID = ?", args, null, null, null);

        c.moveToFirst();

        List<String> results = new ArrayList<>();

        // Reads one word per row; a board with no stored words yields the empty list.
        for (int i = 0; i < c.getCount(); i++) {
            results.add(c.getString(0));
            c.moveToNext();
        }

        c.close();

        return results;
    }

    //----------------------Database Entry classes-------------

    public class SudokuDBEntry {

        private int mSudokuID;
        private String mTiles;
        private String mSolution;

        public SudokuDBEntry(int sudokuID, String tiles, String solution) {
            mSudokuID = sudokuID;
            mTiles = tiles;
            mSolution = solution;
        }

        public int getSudokuID() {
            return mSudokuID;
        }

        public String getTiles() {
            return mTiles;
        }

        public String getSolution() {
            return mSolution;
        }
    }

    /**
     * Plain holder for one Fifteen row; its difficulty is not carried over.
     */
    public class FifteenDBEntry {

        private int mFifteenID;
        private String mTiles;

        public FifteenDBEntry(int fifteenID, String tiles) {
            mFifteenID = fifteenID;
            mTiles = tiles;
        }

        public int getFifteenID() {
            return mFifteenID;
        }

        public String getTiles() {
            return mTiles;
        }
    }

    public class BoggleDBEntry {

        private int mBoggleID;
        private String mChars;
        private DifficultyEnum mDifficulty;

        public BoggleDBEntry(int boggleID, String chars, String difficulty) {
            mBoggleID = boggleID;
            mChars = chars;
            // The stored lowercase string is uppercased before valueOf, which throws
            // IllegalArgumentException when no constant has that name.
            mDifficulty = DifficultyEnum.valueOf(difficulty.toUpperCase());
        }

        public int getBoggleID() {
            return mBoggleID;
        }

        public String getChars() {
            return mChars;
        }

        public DifficultyEnum getDifficulty() {
            return mDifficulty;
        }
    }

    //----------------------------------SQLiteOpenHelper---------------------------
    class PuzzleDBHelper extends SQLiteOpenHelper {

        /**
         * Read from string resources in the constructor and run only by onCreate and onUpgrade.
         */
        private final String CREATE_SUDOKU_SQL;
        private final String DROP_SUDOKU_SQL;

        private final String CREATE_FIFTEEN_SQL;
        private final String DROP_FIFTEEN_SQL;

        private final String CREATE_BOGGLE_SQL;
        private final String DROP_BOGGLE_SQL;

        private final String CREATE_WORDS_SQL;
        private final String DROP_WORDS_SQL;

        public PuzzleDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                               int version)
        {
            super(context, name, factory, version);

            CREATE_SUDOKU_SQL = context.getString(R.string.create_sudoku_sql);
            DROP_SUDOKU_SQL = context.getString(R.string.drop_sudoku_sql);

            CREATE_FIFTEEN_SQL = context.getString(R.string.create_fifteen_sql);
            DROP_FIFTEEN_SQL = context.getString(R.string.drop_fifteen_sql);

            CREATE_BOGGLE_SQL = context.getString(R.string.create_boggle_sql);
            DROP_BOGGLE_SQL = context.getString(R.string.drop_boggle_sql);

            CREATE_WORDS_SQL = context.getString(R.string.create_words_sql);
            DROP_WORDS_SQL = context.getString(R.string.drop_words_sql);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase)
        {
            // Creates the four tables on the database's first open.
            sqLiteDatabase.execSQL(CREATE_SUDOKU_SQL);
            sqLiteDatabase.execSQL(CREATE_FIFTEEN_SQL);
            sqLiteDatabase.execSQL(CREATE_BOGGLE_SQL);
            sqLiteDatabase.execSQL(CREATE_WORDS_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
        {
            // Drops all four tables whatever the old and new versions are, then rebuilds them
            // empty through onCreate.
            sqLiteDatabase.execSQL(DROP_SUDOKU_SQL);
            sqLiteDatabase.execSQL(DROP_FIFTEEN_SQL);
            sqLiteDatabase.execSQL(DROP_BOGGLE_SQL);
            sqLiteDatabase.execSQL(DROP_WORDS_SQL);
            onCreate(sqLiteDatabase);
        }
    }
}
