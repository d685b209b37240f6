/*
 * Runs the app's entry flow through one container, main_container: onCreate adds an
 * AppLogoFragment there, a fragment lifecycle callback starts its fade and intro once its view
 * exists, and finishLogoIntro then removes it and reveals the sign-in layout. The sign-in button
 * runs SignInTask, which posts the credentials as JSON off the main thread and, on a success
 * answer, stores the returned user id in shared preferences and puts the puzzle selection in the
 * container. The two selection callbacks must come in order: the puzzle choice is held in
 * mPuzzleType, kept across recreation through the saved state, and the difficulty choice starts
 * PuzzleActivity with both and the stored id.
 */
package edu.uw.tacoma.tcss450.littrzan.puzzletussle;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import edu.uw.tacoma.tcss450.littrzan.puzzletussle.model.DifficultyEnum;
import edu.uw.tacoma.tcss450.littrzan.puzzletussle.model.PuzzleEnum;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * The app's start: plays the logo intro, signs the user in, then lets them choose a puzzle type
 * and a difficulty and starts PuzzleActivity with them.
 */
public class MainActivity extends AppCompatActivity
        implements PuzzleSeletionFragment.OnSelectionFragmentInteractionListener,
                    DifficultySelectionFragment.OnDifficultyFragmentInteractionListener {

    private static final String TAG = "MainActivity";

    /** Keeps mPuzzleType when the activity is recreated */
    private static final String PUZZLE_TYPE_KEY = "puzzle";

    /** The puzzle type chosen in PuzzleSeletionFragment */
    private PuzzleEnum mPuzzleType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The intro starts once the logo's view exists
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v,
                                                      Bundle savedInstanceState) {
                        // The callback fires for every fragment this manager creates a view for,
                        // so only the logo gets the fade and intro; the false flag below keeps
                        // fragments nested inside other fragments out.
                        if (f instanceof AppLogoFragment) {
                            ((AppLogoFragment) f).fadeIn();
                            ((AppLogoFragment) f).intro();
                        }
                    }
                }, false);
        // A recreated activity gets its logo or choice screen back; the sign-in screen has none
        if (getSupportFragmentManager().findFragmentById(R.id.main_container) == null) {
            // Adding unconditionally would stack a second fragment on top of the one the fragment
            // manager restored.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, new AppLogoFragment())
                    .commit();
        }
        if (savedInstanceState != null) {
            // onSaveInstanceState stores mPuzzleType even when it is null, so this can still be
            // null if no puzzle was chosen before the save.
            mPuzzleType = (PuzzleEnum) savedInstanceState.getSerializable(PUZZLE_TYPE_KEY);
        }

        findViewById(R.id.buttonSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at click time, and SignInTask reads them positionally:
                // credentials[0] is the user name and credentials[1] the password.
                new SignInTask().execute(
                        ((EditText) findViewById(R.id.editTextUsername)).getText().toString(),
                        ((EditText) findViewById(R.id.editTextPassword)).getText().toString());
            }
        });
        findViewById(R.id.buttonCreateAccount).setOnClickListener(
                new AccountClick(AccountManagement.AccountManagementAction.CREATE_ACCOUNT));
        findViewById(R.id.buttonResetPassword).setOnClickListener(
                new AccountClick(AccountManagement.AccountManagementAction.RESET_PASSWORD));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate under the same key.
        outState.putSerializable(PUZZLE_TYPE_KEY, mPuzzleType);
    }

    /** Called by AppLogoFragment at the end of the intro: replaces the logo with the sign-in screen */
    public void finishLogoIntro() {
        // Whatever fragment is in the container is taken to be the logo; nothing else is placed
        // there before the intro ends.
        Fragment logo = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (logo != null) {
            // The intro can end after the state has been saved, when a plain commit would throw
            // IllegalStateException; allowing state loss lets the removal happen anyway.
            getSupportFragmentManager().beginTransaction().remove(logo).commitAllowingStateLoss();
        }
        // Stays visible until SignInTask succeeds and hides it again.
        findViewById(R.id.sign_in_layout).setVisibility(View.VISIBLE);
    }

    @Override
    public void onSelectionFragmentInteraction(PuzzleEnum selection) {
        // Stored before the replace so onDifficultyFragmentInteraction has it; the back stack
        // entry lets Back return from the difficulty list to the puzzle list.
        mPuzzleType = selection;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, new DifficultySelectionFragment())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onDifficultyFragmentInteraction(DifficultyEnum difficulty) {
        // Gives -1 when no successful sign-in has stored an id under this key.
        int userId = getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE)
                .getInt(getString(R.string.shared_userid), -1);
        Intent intent = new Intent(this, PuzzleActivity.class);
        // Both enums travel as Serializable extras together with the id, which may be -1.
        intent.putExtra("puzzle", mPuzzleType);
        intent.putExtra("difficulty", difficulty);
        intent.putExtra("userid", userId);
        startActivity(intent);
    }

    /**
     * Opens AccountManagement for one action
     */
    private class AccountClick implements View.OnClickListener {
        /**
         * The action passed on to AccountManagement, so one listener class serves both account
         * buttons.
         */
        private final AccountManagement.AccountManagementAction mAction;

        AccountClick(AccountManagement.AccountManagementAction action) {
            mAction = action;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MainActivity.this, AccountManagement.class);
            intent.putExtra(AccountManagement.ACTION_ARG, mAction);
            startActivity(intent);
        }
    }

    /**
     * Posts the user name and password to the server; on success stores the user id it answers
     * and shows the puzzle selection.
     */
    private class SignInTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... credentials) {
            // Collects the reply body; stays empty if the server sends nothing, which makes
            // onPostExecute fail to parse and show the toast.
            StringBuilder response = new StringBuilder();
            HttpURLConnection urlConnection = null;
            try {
                JSONObject jsonData = new JSONObject();
                jsonData.put("username", credentials[0]);
                jsonData.put("password", credentials[1]);

                URL urlObject = new URL(getString(R.string.signin_url));
                urlConnection = (HttpURLConnection) urlObject.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                // Lets the request carry the JSON body written below.
                urlConnection.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(jsonData.toString());
                wr.flush();
                // Closing the writer finishes the body before getInputStream, which is where the
                // reply is read and where an HTTP error status throws into the catch.
                wr.close();

                InputStream content = urlConnection.getInputStream();
                BufferedReader buffer = new BufferedReader(new InputStreamReader(content));
                String s;
                // Lines are joined without separators, which a single JSON object tolerates.
                while ((s = buffer.readLine()) != null) {
                    response.append(s);
                }
            } catch (Exception e) {
                Log.e(TAG, "Sign in exception: " + e.toString());
                // The exception text stands in for the body; it is not JSON, so onPostExecute
                // lands in its catch and shows the failure toast.
                return e.toString();
            } finally {
                // Runs on both the success and the exception path, so the connection is released
                // either way.
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return response.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // getBoolean throws if "success" is absent or not a boolean, which is handled the
                // same as a false answer.
                if (jsonObject.getBoolean("success")) {
                    // onDifficultyFragmentInteraction later reads the id back from the same
                    // preferences file and key.
                    getSharedPreferences(getString(R.string.shared_preferences), Context.MODE_PRIVATE)
                            .edit()
                            .putInt(getString(R.string.shared_userid), jsonObject.getInt("userID"))
                            .apply();
                    findViewById(R.id.sign_in_layout).setVisibility(View.GONE);
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.main_container, new PuzzleSeletionFragment())
                            .commit();
                    // Returning here is what skips the failure toast below.
                    return;
                }
            } catch (Exception e) {
                Log.e(TAG, "Sign in failed: " + e.toString());
            }
            // Reached on a false "success", a missing "userID", unparsable text or the exception
            // text from doInBackground.
            Toast.makeText(getApplicationContext(), "Failed to sign in", Toast.LENGTH_SHORT).show();
        }
    }
}
