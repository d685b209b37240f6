package edu.uw.tacoma.tcss450.littrzan.puzzletussle;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Provides an interface for the user to reset their password or create a new account
 */
public class AccountManagement extends AppCompatActivity {
    /** The action to perform */
    private AccountManagementAction mAction;

    /** The tag for this activity */
    private static final String TAG = "AccountManagement";

    /** The values for the action bundle */
    public static final String ACTION_ARG = "action";

    /**
     * The different actions that can be performed by this activity.
     */
    public enum AccountManagementAction {
        CREATE_ACCOUNT, RESET_PASSWORD
    }


    /**
     * {@inheritDoc}
     * @param savedInstanceState Bundle containing the variables to load
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_management);

        // check the action that triggered this request
        mAction = (AccountManagementAction) getIntent().getSerializableExtra(ACTION_ARG);
        if (mAction == AccountManagementAction.RESET_PASSWORD) {
            // set the fields to display only needed information
            ((TextView)findViewById(R.id.textViewTitle)).setText(R.string.password_reset_title);
            ((TextView)findViewById(R.id.textViewPassword)).setText(R.string.new_password_text);
        }

        //adds a click listener to the submit button
        findViewById(R.id.buttonSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PerformAction().execute(mAction);
            }
        });
    }

    /**
     * Uses AsyncTask to register a new user or reset a password
     */
    private class PerformAction extends AsyncTask<AccountManagementAction, Void, String> {

        /**
         * Sends a JSON object to the server
         *
         * @param actions The action to perform
         * @return response message from the server.
         */
        @Override
        protected String doInBackground(AccountManagementAction... actions) {
            JSONObject jsonData = new JSONObject();
            StringBuilder response = new StringBuilder();
            HttpURLConnection urlConnection = null;

            try {
                EditText usernameEdit = findViewById(R.id.editTextUsername);
                EditText emailEdit = findViewById(R.id.editTextEmail);
                EditText passwordEdit = findViewById(R.id.editTextPassword);
                jsonData.put("username", usernameEdit.getText().toString());
                jsonData.put("email", emailEdit.getText().toString());
                jsonData.put(actions[0] == AccountManagementAction.CREATE_ACCOUNT
                            ? "password"
                            : "newPassword", passwordEdit.getText().toString());

                String url = actions[0] == AccountManagementAction.CREATE_ACCOUNT
                            ? getString(R.string.register_url)
                            : getString(R.string.reset_url);
                URL urlObject = new URL(url);
                urlConnection = (HttpURLConnection) urlObject.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(jsonData.toString());
                wr.flush();
                wr.close();

                InputStream content = urlConnection.getInputStream();

                BufferedReader buffer = new BufferedReader(new InputStreamReader(content));
                String s = "";
                while ((s = buffer.readLine()) != null) {
                    response.append(s);
                }
            } catch (Exception e) {
                Log.e(TAG, "inBackground Exception: " + e.toString());
                return e.toString();
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return response.toString();
        }

        /**
         * Handles the JSONObject that is returned from the server.
         * Displays a failure message, or on success starts the main activity
         * @param result The string result from the server
         */
        @Override
        protected void onPostExecute(String result) {
            // No answer from the server, or not one it reads, is a failure too
            boolean status = false;
            try {
                JSONObject jsonObject = new JSONObject(result);
                status = jsonObject.getBoolean("success");
            } catch (Exception e) {
                Log.e(TAG, "Failed to create new user, Exception: " + e.toString());
            }
            if (status) {
                // switch to main activity
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
            } else {
                String message = "Failed to " + (mAction == AccountManagementAction.CREATE_ACCOUNT
                        ? "create new user."
                        : "reset password");
                Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
