/*
 * Shows one puzzle. It reads which puzzle to load from the launching intent, fetches it from the
 * server when a network is connected or otherwise from the local PuzzleDB cache, and adds the
 * matching Sudoku, fifteen-piece or Boggle fragment to R.id.puzzle_fragment. An intent that
 * AppImplicitIntent recognises names a puzzle by id, while plain extras name a type and a
 * difficulty. Both network paths run PuzzleTask, whose onPostExecute builds the fragment, caches
 * the puzzle and stores its id in mPuzzleId. When a puzzle fragment reports it is finished, a
 * ScoreFragment for the same type and id replaces it, and sharing sends that same pair.
 */
package edu.uw.tacoma.tcss450.littrzan.puzzletussle;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import edu.uw.tacoma.tcss450.littrzan.puzzletussle.db.PuzzleDB;
import edu.uw.tacoma.tcss450.littrzan.puzzletussle.model.AppImplicitIntent;
import edu.uw.tacoma.tcss450.littrzan.puzzletussle.model.DifficultyEnum;
import edu.uw.tacoma.tcss450.littrzan.puzzletussle.model.PuzzleEnum;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements all three fragment listeners so that each puzzle fragment can hand control back here
 * when it finishes.
 */
public class PuzzleActivity extends AppCompatActivity
    implements SudokuFragment.OnSudokuFragmentFinishedListener,
                FifteenPieceFragment.OnFifteenPieceFragmentFinishedListener,
                BoggleFragment.OnBoggleInteractionListener{

    private static final String TAG = "puzzleactivity";
    /** Keeps mPuzzleId when the activity is recreated */
    private static final String PUZZLE_ID_KEY = "puzzleid";
    /**
     * Id of the puzzle on screen. It is set from the implicit intent, the cache entry or the
     * server response, and the leaderboard and share actions read it.
     */
    private int mPuzzleId;
    /**
     * Opened lazily by whichever load path first needs it. The offline paths pass the activity,
     * and PuzzleTask passes the application context.
     */
    private PuzzleDB mPuzzleDB;
    /**
     * Handed to every puzzle fragment. It is -1 on the implicit-intent path when shared
     * preferences hold no user id.
     */
    private int mUserId;
    /**
     * Must be set before PuzzleTask finishes, because onPostExecute switches on it to choose which
     * JSON keys to read.
     */
    private PuzzleEnum mPuzzleType;
    /**
     * Set only on the extras path; the implicit-intent path loads by id and leaves it null.
     */
    private DifficultyEnum mDifficulty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzle);
        // A recreated activity gets its puzzle fragment back, so it loads none.
        boolean restored = getSupportFragmentManager().findFragmentById(R.id.puzzle_fragment) != null;
        // The saved id matters on the extras path. A recreated activity skips
        // startPuzzleDifficulty, so the id that the server or cache picked survives only through
        // this bundle. On the implicit-intent path it is overwritten below by the intent's id.
        if (savedInstanceState != null) {
            mPuzzleId = savedInstanceState.getInt(PUZZLE_ID_KEY);
        }
        Intent intent = getIntent();
        AppImplicitIntent implicitIntent = new AppImplicitIntent(intent);
        if (implicitIntent.hasIntent()) {
            SharedPreferences sharedPres = getSharedPreferences(
                    getString(R.string.shared_preferences),
                    Context.MODE_PRIVATE);
            mPuzzleType = implicitIntent.getPuzzle();
            mPuzzleId = implicitIntent.getID();
            mUserId = sharedPres.getInt(getString(R.string.shared_userid), -1);
            if (!restored) {
                startPuzzleID(mPuzzleType, mPuzzleId);
            }
        }
        else {
            Bundle args = intent.getExtras();
            if (args != null) {
                // The extras hold serialized enums, so they are cast back directly; Bundle.get
                // returns null for a missing key, and getInt returns 0 when "userid" is absent.
                mDifficulty = (DifficultyEnum) args.get("difficulty");
                mPuzzleType = (PuzzleEnum) args.get("puzzle");
                mUserId = args.getInt("userid");

                if (!restored) {
                    startPuzzleDifficulty(mPuzzleType, mDifficulty);
                }
            }
            else {
                // With neither an implicit intent nor extras, nothing is loaded and the container
                // stays empty.
                Log.e(TAG, "Failed to receieve extras");
            }
        }
    }

    /**
     * Loads a puzzle by id. With a connection it requests puzzle_url followed by the lower-cased
     * type name and the id; for example, SUDOKU and 12 append "sudoku?id=12". It then returns
     * while PuzzleTask works. Without a connection it reads the cached entry with that id and adds
     * its fragment directly.
     */
    private void startPuzzleID(PuzzleEnum puzzleType, int id){
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so both checks are needed
        // before a request is attempted.
        if (networkInfo != null && networkInfo.isConnected()) {
            String puzzleUrl = getString(R.string.puzzle_url);
            // FIFTEEN_PIECE becomes "fifteen_piece", so enum names map to path segments with only
            // the case changed.
            String puzzleName = puzzleType.name().toLowerCase();
            puzzleUrl += puzzleName + "?id=" + id;
            PuzzleTask task = new PuzzleTask();
            task.execute(puzzleUrl);
        }



        else {
            Toast.makeText(this, "No network connection available, displaying locally stored data", Toast.LENGTH_SHORT).show();
            if (mPuzzleDB == null) {
                mPuzzleDB = new PuzzleDB(this);
            }
            switch(puzzleType) {
                case SUDOKU:
                    PuzzleDB.SudokuDBEntry data = mPuzzleDB.getSudoku(id);
                    if (data != null) {
                        SudokuFragment sudokuFrag = SudokuFragment.newInstance(data.getTiles(), data.getSolution(), data.getSudokuID(), mUserId);
                        // Records the id of the puzzle actually shown, which the leaderboard and
                        // share actions later use.
                        mPuzzleId = data.getSudokuID();
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.puzzle_fragment, sudokuFrag)
                                .commit();

                    }
                    else {
                        // When the cache has no entry for this id, nothing is added and the user
                        // sees only this toast.
                        Toast.makeText(this, "Couldn't retrieve that puzzle", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case FIFTEEN_PIECE:
                    PuzzleDB.FifteenDBEntry fifteenEntry = mPuzzleDB.getFifteen(id);
                    if (fifteenEntry != null) {
                        FifteenPieceFragment fifteenPieceFrag = FifteenPieceFragment.newInstance(fifteenEntry.getTiles(), fifteenEntry.getFifteenID(), mUserId);
                        mPuzzleId = fifteenEntry.getFifteenID();
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.puzzle_fragment, fifteenPieceFrag)
                                .commit();
                    }
                    else {
                        Toast.makeText(this, "Couldn't retrieve that puzzle", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case BOGGLE:
                    // The words cached with this board id.
                    List<String> words = mPuzzleDB.getWords(id);
                    PuzzleDB.BoggleDBEntry entry = mPuzzleDB.getBoggle(id);
                    if (entry != null) {
                        // The fragment takes an array, so the cached word list is copied into an
                        // array of the same size.
                        String[] wordArray = new String[words.size()];
                        words.toArray(wordArray);
                        // Boggle entries carry their own difficulty, which is passed along with
                        // the board characters and the words.
                        BoggleFragment boggleFragment = BoggleFragment.newInstance(entry.getChars(), wordArray, entry.getDifficulty(), entry.getBoggleID(), mUserId);
                        mPuzzleId = entry.getBoggleID();
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.puzzle_fragment, boggleFragment)
                                .commit();
                    }
                    else {
                        Toast.makeText(this, "Couldn't retrieve that puzzle", Toast.LENGTH_SHORT).show();

                    }
            }
        }

    }

    /**
     * Loads a puzzle of the given type and difficulty. Online it appends the lower-cased type and
     * "?difficulty=" with the lower-cased difficulty name, so the server chooses the puzzle.
     * Offline it asks the cache for a random stored puzzle of that difficulty, and the id of
     * whatever comes back becomes mPuzzleId.
     */
    private void startPuzzleDifficulty(PuzzleEnum puzzleType, DifficultyEnum difficulty) {
        String puzzleUrl;
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            puzzleUrl = getString(R.string.puzzle_url);
            String puzzleName = puzzleType.name().toLowerCase();
            puzzleUrl += puzzleName + "?difficulty=" + difficulty.name().toLowerCase();
            PuzzleTask task = new PuzzleTask();
            task.execute(puzzleUrl);

        }
        else {
            Toast.makeText(this, "No network connection available, displaying locally stored data", Toast.LENGTH_SHORT).show();
            if (mPuzzleDB == null) {
                mPuzzleDB = new PuzzleDB(this);
            }
            switch(puzzleType) {
                case SUDOKU:
                    PuzzleDB.SudokuDBEntry data = mPuzzleDB.getRandomSudoku(difficulty);
                    if (data != null) {
                        SudokuFragment sudokuFrag = SudokuFragment.newInstance(data.getTiles(), data.getSolution(), data.getSudokuID(), mUserId);
                        mPuzzleId = data.getSudokuID();
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.puzzle_fragment, sudokuFrag)
                                .commit();

                    }
                    else {
                        // When the cache holds no puzzle of that difficulty, no fragment is added.
                        Toast.makeText(this, "Couldn't retrieve a puzzle with this difficulty", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case FIFTEEN_PIECE:
                    PuzzleDB.FifteenDBEntry fifteenEntry = mPuzzleDB.getRandomFifteen(difficulty);
                    if (fifteenEntry != null) {
                        FifteenPieceFragment fifteenPieceFrag = FifteenPieceFragment.newInstance(fifteenEntry.getTiles(), fifteenEntry.getFifteenID(), mUserId);
                        mPuzzleId = fifteenEntry.getFifteenID();
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.puzzle_fragment, fifteenPieceFrag)
                                .commit();
                    }
                    else {
                        Toast.makeText(this, "Couldn't retrieve a puzzle with this difficulty", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case BOGGLE:
                    PuzzleDB.BoggleDBEntry entry = mPuzzleDB.getRandomBoggle(difficulty);
                    if (entry != null) {
                        // The id is not known in advance here, so the words are looked up only
                        // after an entry is found, by that entry's own id.
                        List<String> words = mPuzzleDB.getWords(entry.getBoggleID());
                        String[] wordArray = new String[words.size()];
                        words.toArray(wordArray);
                        BoggleFragment boggleFragment = BoggleFragment.newInstance(entry.getChars(), wordArray, entry.getDifficulty(), entry.getBoggleID(), mUserId);
                        mPuzzleId = entry.getBoggleID();
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.puzzle_fragment, boggleFragment)
                                .commit();
                    }
                    else {
                        Toast.makeText(this, "Couldn't retrieve a puzzle with this difficulty", Toast.LENGTH_SHORT).show();

                    }
            }
        }
    }

    /**
     * Uses replace so the ScoreFragment takes the puzzle fragment's place in the same container.
     * It reads mPuzzleType and mPuzzleId as they stand, so the scores match whichever puzzle was
     * last loaded.
     */
    public void transitionToLeaderboard(){

        ScoreFragment lbFrag = ScoreFragment.newInstance(mPuzzleType, mPuzzleId);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.puzzle_fragment, lbFrag)
                .commit();


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the id is saved, because the type, user id and difficulty are read again from the
        // intent in onCreate.
        outState.putInt(PUZZLE_ID_KEY, mPuzzleId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_puzzle, menu);
        return true;
    }

    /**
     * Share sends a link to the puzzle on screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            // The share intent is built from the type and id held now, so it points at the last
            // puzzle loaded.
            startActivity(new AppImplicitIntent().sendPuzzle(mPuzzleType, mPuzzleId));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSudokuFragmentFinished() {
        transitionToLeaderboard();
    }

    @Override
    public void onFifteenPieceFragmentFinished() {
        transitionToLeaderboard();
    }

    @Override
    public void onBoggleInteraction() {
        transitionToLeaderboard();
    }
    /**
     * Fetches a puzzle's JSON off the main thread, then on the main thread turns it into a
     * fragment and a cache entry. As an inner class it reads and writes the activity's fields
     * directly.
     */
    private class PuzzleTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            StringBuilder response = new StringBuilder();
            HttpURLConnection urlConnection = null;
            // Each URL's body goes into one builder, so several URLs would be concatenated. Both
            // callers pass exactly one.
            for (String url : urls) {
                try {
                    URL urlObject = new URL(url);
                    urlConnection = (HttpURLConnection) urlObject.openConnection();
                    //Respond from server
                    InputStream content = urlConnection.getInputStream();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        // readLine strips line breaks, so a multi-line response is joined into a
                        // single string before parsing.
                        response.append(line);
                    }
                } catch (Exception e) {
                    // This text is not JSON, so the parser in onPostExecute throws JSONException
                    // and the toast shows that exception's message instead of this text.
                    response.append("Unable to get a puzzle, Reason: ")
                            .append(e.getMessage());
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
            return response.toString();

        }

        @Override
        protected void onPostExecute(String s) {
            Log.d(TAG, s);
            try {
                // Expects an object with a boolean "success". On true, the puzzle fields are read
                // according to the type; on false, an "error" string is read. A missing key or a
                // malformed body raises JSONException, which the catch at the end handles.
                JSONObject respond = new JSONObject(s);
                if (respond.getBoolean("success")) {
                    if (mPuzzleDB == null) {
                        mPuzzleDB = new PuzzleDB(getApplicationContext());
                    }
                    switch (mPuzzleType){


                        // The fragment, mPuzzleId and the cache row all take the id from
                        // "sudokuID", so they agree.
                        case SUDOKU:
                            //put the data into the fragment
                            SudokuFragment sudokuFragment = SudokuFragment.newInstance(
                                    respond.getString("tiles"),
                                    respond.getString("solution"),
                                    respond.getInt("sudokuID"),
                                    mUserId);
                            mPuzzleId = respond.getInt("sudokuID");

                            //save into the DB
                            mPuzzleDB.insertSudoku(respond.getInt("sudokuID"),
                                    respond.getString("tiles"),
                                    respond.getString("solution"),
                                    respond.getString("difficulty"));

                            // commitAllowingStateLoss is used because the response can arrive
                            // after the activity has saved its state, and a plain commit would
                            // throw IllegalStateException then.
                            getSupportFragmentManager().beginTransaction()
                                    .add(R.id.puzzle_fragment, sudokuFragment)
                                    .commitAllowingStateLoss();
                            break;
                        case FIFTEEN_PIECE:
                            FifteenPieceFragment fifteenPieceFragment = FifteenPieceFragment.newInstance(
                                    respond.getString("tiles"),
                                    respond.getInt("fifteenID"),
                                    mUserId);
                            mPuzzleId = respond.getInt("fifteenID");

                            // The fifteen-piece cache row stores only the tiles and the
                            // difficulty; this type has no solution field.
                            mPuzzleDB.insertFifteen(respond.getInt("fifteenID"),
                                    respond.getString("tiles"),
                                    respond.getString("difficulty"));

                            getSupportFragmentManager().beginTransaction()
                                    .add(R.id.puzzle_fragment, fifteenPieceFragment)
                                    .commitAllowingStateLoss();
                            break;

                        case BOGGLE:
                            BoggleFragment boggleFragment;
                            // This board's cached words are replaced, not merged, and the
                            // offline Boggle path reads them back by its id.
                            mPuzzleDB.clearWords(respond.getInt("boggleID"));

                            // Each word is copied into the array for the fragment and also written
                            // to the cache under this board's id, after the clear above.
                            JSONArray words = respond.getJSONArray("words");
                            String[] wordsArray = new String[words.length()];

                            for (int i = 0; i < words.length(); ++i) {
                                wordsArray[i] = words.getString(i);
                                mPuzzleDB.insertWord(respond.getInt("boggleID"), wordsArray[i]);
                            }

                            // The server's difficulty text is upper-cased so that valueOf can
                            // match a DifficultyEnum constant name. It is also stored upper-cased
                            // by insertBoggle below.
                            boggleFragment = BoggleFragment.newInstance(
                                    respond.getString("chars"),
                                    wordsArray,
                                    DifficultyEnum.valueOf(respond.getString("difficulty").toUpperCase()),
                                     respond.getInt("boggleID"),
                                    mUserId);
                            mPuzzleId = respond.getInt("boggleID");

                            mPuzzleDB.insertBoggle(respond.getInt("boggleID"),
                                    respond.getString("chars"),
                                    respond.getString("difficulty").toUpperCase());

                            getSupportFragmentManager().beginTransaction()
                                    .add(R.id.puzzle_fragment, boggleFragment)
                                    .commitAllowingStateLoss();
                            break;
                        default:
                            // Any type other than the three handled cases is logged, and no
                            // fragment is added.
                            Log.e(TAG, "Unimplemented puzzle state " + mPuzzleType);

                            break;
                        }

                }
                else {
                    // When success is false, the server's "error" text is shown and logged, and
                    // the container stays empty.
                    Toast.makeText(getApplicationContext(), "Couldn't get puzzle: Reason" + respond.getString("error"), Toast.LENGTH_SHORT).show();
                    Log.e(TAG, respond.getString("error"));
                }
            } catch (JSONException e) {
                // Handles malformed bodies, including the error text that doInBackground appends,
                // and missing keys; no fragment is added.
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
