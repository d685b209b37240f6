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

import edu.uw.tacoma.tcss450.littrzan.puzzletussle.gui.fifteenpiecegrid.FifteenPieceGrid;
import edu.uw.tacoma.tcss450.littrzan.puzzletussle.model.FifteenPiece;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * A fragment for playing fifteen piece puzzles.
 *
 * Create a new FifteenPieceFragment using FifteenPieceFragment.newInstance()
 */
public class FifteenPieceFragment extends Fragment implements FifteenPiece.FifteenPieceWonListener  {

    /** Passed as the argument in a call to newInstance */
    private static final String TILES_STRING = "tiles";
    private static final String PUZZLE_ID_INT = "puzzleid";
    private static final String USER_ID_INT = "userid";

    private static final String TAG = "fifteenpiecefragment";

    /**
     * Stores the current tile arrangement passed in when this fragment is created
     */
    private FifteenPiece mPuzzle;
    private int mFifteenID;
    private int mUserID;

    /**
     * Handles communication between this fragment and the hosting activity
     */
    private OnFifteenPieceFragmentFinishedListener mListener;

    /**
     * Required empty constructor
     */
    public FifteenPieceFragment() { }

    /**
     * Creates a new instance of this fragment
     *
     * @param tiles A string number representing the tile arrangement in the usual format
     * @return A new instance of FifteenPieceFragment.
     */
    public static FifteenPieceFragment newInstance(String tiles, int puzzleID, int userID) {
        FifteenPieceFragment fragment = new FifteenPieceFragment();
        Bundle args = new Bundle();
        args.putString(TILES_STRING, tiles);
        args.putInt(PUZZLE_ID_INT, puzzleID);
        args.putInt(USER_ID_INT, userID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle args = getArguments();
            mPuzzle = new FifteenPiece(args.getString(TILES_STRING));
            mPuzzle.addWonListener(this);
            mFifteenID = args.getInt(PUZZLE_ID_INT);
            mUserID = args.getInt(USER_ID_INT);
        } else {
            Log.e(TAG, "Couldn't get arguments");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fifteen_piece, container, false);

        // Gets the layout for this fragment, and adds the puzzle grid to the layout.
        ViewGroup layout = view.findViewById(R.id.fifteen_piece_layout);
        FifteenPieceGrid puzzleGrid = FifteenPieceGrid.factory(getContext(), mPuzzle);
        puzzleGrid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        puzzleGrid.setNumColumns(4);
        layout.addView(puzzleGrid);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFifteenPieceFragmentFinishedListener) {
            mListener = (OnFifteenPieceFragmentFinishedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFifteenPieceFragmentFinishedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onFifteenPieceWon() {
        Toast.makeText(getContext(), "Congratulations! you solved the puzzle", Toast.LENGTH_LONG).show();

        if (mUserID != -1) {
            new FifteenScore().execute(mPuzzle.getNumberOfMoves());
        }
        mListener.onFifteenPieceFragmentFinished();
    }

    /**
     * FifteenScore uses Async to submit this users score to the server.
     */
    public class FifteenScore extends AsyncTask<Integer, Void, String> {

        /** Read while the fragment is attached: the host replaces it as soon as it ends. */
        private final String mUrl = getString(R.string.leaderboard_url) + "fifteen_piece";

        /**
         * Method runs on a background thread and posts the users score.
         * @param scores the score.
         * @return result of the call.
         */
        @Override
        protected String doInBackground(Integer... scores) {
            StringBuilder result = new StringBuilder();
            HttpURLConnection urlConnection = null;

            for (int score : scores) {

                try {
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("userID", mUserID);
                    jsonData.put("fifteenID", mFifteenID);
                    jsonData.put("score", score);

                    URL urlObject = new URL(mUrl);
                    urlConnection = (HttpURLConnection) urlObject.openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setDoOutput(true);

                    OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                    Log.d(TAG, jsonData.toString());
                    wr.write(jsonData.toString());
                    wr.flush();
                    wr.close();

                    InputStream content = urlConnection.getInputStream();

                    BufferedReader buffer = new BufferedReader(new InputStreamReader(content));
                    String s;
                    while ((s = buffer.readLine()) != null) {
                        result.append(s);
                    }


                } catch (Exception e) {
                    result.append("Unable to post the score, Reason: ");
                    result.append(e.getMessage());
                } finally {
                    if (urlConnection != null)
                        urlConnection.disconnect();
                }


            }
            return result.toString();

        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     *
     * See the Android Training lesson <a href=
     * "https://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFifteenPieceFragmentFinishedListener {
        void onFifteenPieceFragmentFinished();
    }
}
