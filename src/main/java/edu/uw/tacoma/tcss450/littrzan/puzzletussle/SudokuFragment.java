/*
 * Shows a Sudoku game built from a tile string and a solution string, and reports a win to the
 * host activity. newInstance stores the strings and IDs in the arguments Bundle. onCreate rebuilds
 * the Sudoku model from them and registers this fragment for its win event. onCreateView stacks a
 * nine-column puzzle grid above a six-column button grid, both built over that model. On a win it
 * shows a toast, posts the move count as a score on a background task unless the user ID is -1,
 * and tells the host the fragment is finished.
 */
package edu.uw.tacoma.tcss450.littrzan.puzzletussle;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import edu.uw.tacoma.tcss450.littrzan.puzzletussle.gui.buttonsgrid.ButtonsGridView;
import edu.uw.tacoma.tcss450.littrzan.puzzletussle.gui.sudokugrid.SudokuGrid;
import edu.uw.tacoma.tcss450.littrzan.puzzletussle.model.Sudoku;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class SudokuFragment extends Fragment implements Sudoku.SudokuWonListener {

    private static final String TAG = "sudokufragment";

    /**
     * Bundle keys written by newInstance and read back by onCreate; the two must use the same
     * keys.
     */
    private static final String TILES_STRING = "tiles";
    private static final String SOLN_STRING = "solution";
    private static final String PUZZLE_ID_INT = "puzzleid";
    private static final String USER_ID_INT = "userid";

    private OnSudokuFragmentFinishedListener mListener;

    private Sudoku mPuzzle;
    private int mSudokuID;
    private int mUserID;

    public SudokuFragment() {
        // Required empty public constructor
    }

    /**
     * The values go in the arguments Bundle, not in fields, because the system restores arguments
     * when it recreates the fragment through the empty constructor.
     */
    public static SudokuFragment newInstance(String tiles, String solution, int puzzleID, int userID) {
        SudokuFragment fragment = new SudokuFragment();
        Bundle args = new Bundle();
        args.putString(TILES_STRING, tiles);
        args.putString(SOLN_STRING, solution);
        args.putInt(PUZZLE_ID_INT, puzzleID);
        args.putInt(USER_ID_INT, userID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments only the error is logged, and the model and both IDs keep their
        // default values.
        Bundle args = getArguments();

        if (args != null) {
            mPuzzle = new Sudoku(args.getString(TILES_STRING),
                    args.getString(SOLN_STRING));
            // Registering here makes onSudokuWon below the callback for this puzzle's win.
            mPuzzle.addWonListener(this);
            mSudokuID = args.getInt(PUZZLE_ID_INT);
            mUserID = args.getInt(USER_ID_INT);
        }
        else {
            Log.e(TAG, "Failed to create SudokuFragment: missing args");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_sudoku, container, false);
        ViewGroup layout = v.findViewById(R.id.sudoku_layout);

        // The SudokuGrid
        SudokuGrid grid = SudokuGrid.factory(getContext(), mPuzzle);
        // The grid subscribes to the model's changes so that updates to the puzzle reach the view.
        mPuzzle.addChangeListener(grid);
        grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Nine columns lay a standard Sudoku's 81 cells out as nine rows of nine.
        grid.setNumColumns(9);
        layout.addView(grid);

        // The buttons grid under the sudoku grid
        ButtonsGridView bgv = ButtonsGridView.factory(getContext(), mPuzzle);
        bgv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        bgv.setNumColumns(6);
        layout.addView(bgv);

        return v;
    }

    @Override
    public void onSudokuWon() {

        Toast.makeText(getContext(), "Congratulations, you won!", Toast.LENGTH_LONG).show();

        // With a user ID of -1 no score is posted, but the toast and the finish call still happen.
        if (mUserID != -1) {
            // The task is built and started before the host is notified on the last line of this
            // method.
            SudokuScore task = new SudokuScore();
            // A single move count is passed, so doInBackground makes exactly one request.
            task.execute(mPuzzle.getNumberOfMoves());
        }

        mListener.onSudokuFragmentFinished();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that doesn't implement the callback fails here at attach time rather than later,
        // at the win.
        if (context instanceof OnSudokuFragmentFinishedListener) {
            mListener = (OnSudokuFragmentFinishedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSudokuFragmentFinishedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment keeps no reference to a host it has left.
        mListener = null;
    }

    /**
     * Posts each given number as a score for the enclosing fragment's mUserID and mSudokuID, and
     * returns the server replies and any error messages joined into one string.
     */
    public class SudokuScore extends AsyncTask<Integer, Void, String> {

        /** Read while the fragment is attached: the host replaces it as soon as it is won. */
        private final String mUrl = getString(R.string.leaderboard_url) + "sudoku";

        @Override
        protected String doInBackground(Integer... nums) {

            StringBuilder sb = new StringBuilder();

            // Each number gets its own connection, and a failure on one appends a message while
            // the loop moves on to the next.
            for (Integer n : nums) {

                HttpURLConnection urlConnection = null;
                try {
                    // For a count of 42 the body holds the userID and sudokuID keys and a score of
                    // 42.
                    JSONObject score = new JSONObject();
                    score.put("userID", mUserID);
                    score.put("sudokuID", mSudokuID);
                    score.put("score", n);

                    URL urlObject = new URL(mUrl);
                    urlConnection = (HttpURLConnection) urlObject.openConnection();

                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setDoOutput(true);

                    // Write the JSONObject to the output stream
                    OutputStreamWriter wr = new OutputStreamWriter(
                            urlConnection.getOutputStream());

                    Log.d(TAG, score.toString());
                    wr.write(score.toString());
                    wr.flush();
                    // Closing the writer completes the request body before getInputStream sends it
                    // and waits for the reply.
                    wr.close();

                    // Get the server response from the input stream
                    InputStream content = urlConnection.getInputStream();
                    BufferedReader buffer = new BufferedReader(new InputStreamReader(content));
                    String s = "";
                    // Lines are appended with no separator, so a reply of several lines comes back
                    // as one run-on string.
                    while ((s = buffer.readLine()) != null) {
                        sb.append(s);
                    }
                } catch (Exception e) {
                    sb.append("Unable to post the score, Reason: ")
                            .append(e.getMessage());

                } finally {
                    if (urlConnection != null) {
                        // Runs on success and on failure alike, so the connection is released
                        // either way.
                        urlConnection.disconnect();
                    }
                }
            }
            return sb.toString();
        }
    }

    public interface OnSudokuFragmentFinishedListener {
        void onSudokuFragmentFinished();
    }
}
