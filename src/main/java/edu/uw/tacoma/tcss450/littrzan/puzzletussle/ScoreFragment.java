/*
 * Shows the leaderboard for one puzzle. newInstance packs the puzzle type and id into the
 * arguments, onCreate unpacks them, and onCreateView builds the leaderboard URL from them and
 * starts LeaderboardGet. That task downloads the scores off the main thread, parses them with
 * Score.parseScoreJson, attaches an adapter to the RecyclerView and orders the list by the ranking
 * rule for the type.
 */
package edu.uw.tacoma.tcss450.littrzan.puzzletussle;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import edu.uw.tacoma.tcss450.littrzan.puzzletussle.model.PuzzleEnum;
import edu.uw.tacoma.tcss450.littrzan.puzzletussle.model.Score;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing the list of scores for a single puzzle.
 */
public class ScoreFragment extends Fragment {

    /**
     * Argument keys written by newInstance and read back in onCreate, so the two must stay in
     * step.
     */
    private static final String ARG_PUZZLE_TYPE = "puzzle-type";
    private static final String ARG_PUZZLE_ID = "puzzle-id";
    private static final String TAG = "scorefragment";

    /**
     * Come from the arguments, which the fragment manager keeps across recreation, so no saved
     * state is needed for them.
     */
    private PuzzleEnum mPuzzleType;
    private int mPuzzleID;
    /**
     * Set only when the inflated root is a RecyclerView; LeaderboardGet attaches its adapter here.
     */
    private RecyclerView mRecyclerView;
    private List<Score> mScoreList;

    /**
     * Stores the type as a Serializable and the id as an int, the two values onCreate reads back.
     */
    public static ScoreFragment newInstance(PuzzleEnum type, int id) {
        ScoreFragment fragment = new ScoreFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PUZZLE_TYPE, type);
        args.putInt(ARG_PUZZLE_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ScoreFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, the type stays null and the id stays 0.
        if (getArguments() != null) {
            mPuzzleType = (PuzzleEnum) getArguments().getSerializable(ARG_PUZZLE_TYPE);

            mPuzzleID = getArguments().getInt(ARG_PUZZLE_ID);
        }
        else {
            Log.e(TAG, "Didn't set arguments for ScoreFragment");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_score_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            // The download starts only when the layout root is the RecyclerView itself; any other
            // root is returned without a scores request.
            Context context = view.getContext();
            mRecyclerView = (RecyclerView) view;
            mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            //set the url based on the puzzle type:
            String scoreURL = getString(R.string.leaderboard_url);
            // Each type has its own path and id parameter. For example, BOGGLE with id 7 appends
            // "boggle?boggleID=7" to the leaderboard base URL.
            switch (mPuzzleType){
                case SUDOKU:
                    scoreURL += "sudoku?sudokuID=";
                    break;
                case FIFTEEN_PIECE:
                    scoreURL += "fifteen_piece?fifteenID=";
                    break;
                case BOGGLE:
                    scoreURL += "boggle?boggleID=";
                    break;
                default:
                    Log.e(TAG, "Unimplemented puzzle type");
            }

            scoreURL += mPuzzleID;
            LeaderboardGet task = new LeaderboardGet();
            task.execute(scoreURL);
        }
        return view;
    }

    /**
     * Reads the response the same way as the puzzle download: all lines are joined without breaks,
     * and on failure a plain-text message is appended instead.
     */
    public class LeaderboardGet extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            StringBuilder response = new StringBuilder();
            HttpURLConnection urlConnection = null;
            for (String url : urls) {
                try {
                    URL urlObject = new URL(url);
                    urlConnection = (HttpURLConnection) urlObject.openConnection();
                    //Respond from server
                    InputStream content = urlConnection.getInputStream();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                }
                 catch (Exception e) {
                     Log.e(TAG, e.getMessage());
                    // This text is not JSON, so the parse in onPostExecute fails and the toast
                    // shows the JSONException message.
                    response.append("Unable to download the scores, Reason: ")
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
            //json the goods

            try {
                // Expects a boolean "success" and a "scores" value, which is read as a string and
                // passed to parseScoreJson. When success is false, nothing is shown and no message
                // appears.
                JSONObject respond = new JSONObject(s);
                if (respond.getBoolean("success")) {
                    mScoreList = Score.parseScoreJson(respond.getString("scores"));
                    // An empty score list leaves the RecyclerView with no adapter.
                    if (!mScoreList.isEmpty()) {
                        mRecyclerView.setAdapter(new MyScoreRecyclerViewAdapter(mScoreList));
                    }
                    switch (mPuzzleType) {
                        case SUDOKU:
                            //lower scores rank first
                            Collections.sort(mScoreList, new Comparator<Score>(){
                                @Override
                                public int compare(Score lhs, Score rhs) {
                                    // With scores 30 and 12, 30 minus 12 is positive, so 12 is
                                    // ordered first.
                                    return lhs.getScore() - rhs.getScore();
                                }
                            });
                            break;
                        case FIFTEEN_PIECE:
                            //lower scores rank first
                            Collections.sort(mScoreList, new Comparator<Score>(){
                                @Override
                                public int compare(Score lhs, Score rhs) {
                                    return lhs.getScore() - rhs.getScore();
                                }
                            });
                            break;
                        case BOGGLE:
                            //higher scores rank first
                            Collections.sort(mScoreList, new Comparator<Score>(){
                                @Override
                                public int compare(Score lhs, Score rhs) {
                                    // Swapping the operands sorts in descending order, so 30 ranks
                                    // ahead of 12.
                                    return rhs.getScore() - lhs.getScore();
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            } catch (JSONException e) {
                // Malformed responses and missing keys end up here, and the list on screen is left
                // unchanged.
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
