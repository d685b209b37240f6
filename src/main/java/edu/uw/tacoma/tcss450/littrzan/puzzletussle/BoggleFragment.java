package edu.uw.tacoma.tcss450.littrzan.puzzletussle;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import edu.uw.tacoma.tcss450.littrzan.puzzletussle.gui.bogglegrid.BoggleGrid;
import edu.uw.tacoma.tcss450.littrzan.puzzletussle.model.Boggle;
import edu.uw.tacoma.tcss450.littrzan.puzzletussle.model.DifficultyEnum;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * A fragment for playing boggle puzzles.
 *
 * Create a new BoggleFragment using BoggleFragment.newInstance()
 */
public class BoggleFragment extends Fragment implements Boggle.BoggleChangeListener {

    /** Passed as the argument in a call to newInstance */
    private static final String CHARS_STRING = "chars";
    private static final String WORDS_STRING = "words";
    private static final String DIFFICULTY_STRING = "difficulty";
    private static final String PUZZLE_ID_INT = "puzzleid";
    private static final String USER_ID_INT = "userid";

    private static final String TAG = "bogglefragment";

    /**
     * Stores the current {@link Boggle} object and DifficultyEnum as set by the newInstance method
     */
    private Boggle mPuzzle;
    private DifficultyEnum mDifficulty;
    private int mBoggleID;
    private int mUserID;

    /**
     * Interactions with this fragment are communicated to the implementing Activity through this listener
     */
    private OnBoggleInteractionListener mListener;

    /**
     * The TextView that displays the current word
     */
    private TextView mWordView;

    /**
     * The Textview that displays the timer
     */
    private TextView mTimerView;

    /**
     * The CountDownTimer object that keeps track of the amount of time on the puzzle
     */
    private CountDownTimer mTimer;

    /**
     * The amount of time on the current timer
     */
    private long mTime;

    /**
     * Required empty constructor
     */
    public BoggleFragment() {}

    /**
     * Creates a new BoggleFragment.
     *
     * @param chars String The character arrangement for the boggle puzzle
     * @param words An array of words in the english language that can be made from chars
     * @param difficulty The difficulty of the puzzle object.
     * @return A new instance of fragment BoggleFragment.
     */
    public static BoggleFragment newInstance(String chars, String[] words, DifficultyEnum difficulty, int boggleID, int userID) {
        BoggleFragment fragment = new BoggleFragment();
        Bundle args = new Bundle();
        args.putString(CHARS_STRING, chars);
        args.putSerializable(WORDS_STRING, words);
        args.putInt(PUZZLE_ID_INT, boggleID);
        args.putSerializable(DIFFICULTY_STRING, difficulty);
        args.putInt(USER_ID_INT, userID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            //Gets the arguments and stores them in the associated object variables
            String chars = getArguments().getString(CHARS_STRING);
            String[] words = (String[]) getArguments().getSerializable(WORDS_STRING);
            Set<String> wordSet = new HashSet<String>(Arrays.asList(words));
            mPuzzle = new Boggle(chars, wordSet);
            mPuzzle.addChangeListener(this);

            mDifficulty = (DifficultyEnum) getArguments().getSerializable(DIFFICULTY_STRING);
            mBoggleID = getArguments().getInt(PUZZLE_ID_INT);
            mUserID = getArguments().getInt(USER_ID_INT);

            // Timer fields
            mTime = 0;
            switch (mDifficulty) {
                case EASY:
                    mTime = 1000 * 90;
                    break;
                case MEDIUM:
                    mTime = 1000 * 60;
                    break;
                case HARD:
                    mTime = 1000 * 30;
                    break;
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_boggle, container, false);

        // Get the layout and adds the grid view for displaying the game
        ViewGroup layout = view.findViewById(R.id.boggle_layout);


        // Sets up the word view and submit button
        mWordView = view.findViewById(R.id.boggle_current_word);
        Button submitButton = view.findViewById(R.id.boggle_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String foundWord = mPuzzle.getCurrentWord();
                if (mPuzzle.submitWord()) {
                    Toast.makeText(getContext(), "Word: \"" + foundWord + "\" was found!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Sets up the delete button
        Button deleteButton = view.findViewById(R.id.boggle_delete_button);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPuzzle.delete();
            }
        });


        BoggleGrid puzzleGrid = BoggleGrid.newInstance(getContext(), mPuzzle);
        puzzleGrid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        puzzleGrid.setNumColumns(Boggle.DIMENSIONS);
        layout.addView(puzzleGrid);


        // Sets up the timer view
        mTimerView = view.findViewById(R.id.boggle_timer);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Start the timer from the time left
        mTimer = new CountDownTimer(mTime, 500) {

            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000);
                int minutes = seconds / 60;
                seconds = seconds % 60;
                // Kept on every tick, as onStop cancels the timer at once
                mTime = millisUntilFinished;

                // Updates the text view timer
                mTimerView.setText(String.format("%d:%02d", minutes, seconds));
            }

            public void onFinish() {

                // Trigger the listener and submit the user's score
                new BoggleScore().execute(mPuzzle.getScore());
                mListener.onBoggleInteraction();
            }
        };
        mTimer.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // No tick or finish may come while stopped; onStart resumes from mTime
        mTimer.cancel();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnBoggleInteractionListener) {
            mListener = (OnBoggleInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnBoggleInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void currentWordChanged(String currentWord) {
        String text = getString(R.string.word_preface) + currentWord;
        mWordView.setText(text);
    }

    /**
     * BoggleScore uses Async to submit this users score to the server.
     */
    public class BoggleScore extends AsyncTask<Integer, Void, String> {

        /** Read while the fragment is attached: the host replaces it as soon as it ends. */
        private final String mUrl = getString(R.string.leaderboard_url) + "boggle";

        /**
         * Method runs on a background thread and performs long term process.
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
                    jsonData.put("boggleID", mBoggleID);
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
    public interface OnBoggleInteractionListener {
        void onBoggleInteraction();
    }
}
