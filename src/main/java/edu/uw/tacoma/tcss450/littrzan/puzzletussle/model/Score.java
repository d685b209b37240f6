package edu.uw.tacoma.tcss450.littrzan.puzzletussle.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple model for storing a high score. A high score consists of a
 * username and a corresponding score
 */
public class Score {

    /**
     * The username belonging to the high score
     */
    private String mUsername;

    /**
     * The amount of points acquired by the mUsername account
     */
    private int mScore;

    /**
     * Constructor for the score object
     *
     * @param theUsername the username belonging to the high score
     * @param theScore    the amount of points acquired by the account
     */
    public Score(String theUsername, int theScore) {
        mUsername = theUsername;
        mScore = theScore;
    }

    /**
     * Gets the username belong to the score
     *
     * @return the username belonging to the high score
     */
    public String getUsername() {
        return mUsername;
    }

    /**
     * Gets the score belonging to the high score
     *
     * @return the amount fo points acquired by the username
     */
    public int getScore() {
        return mScore;
    }

    /**
     * Parses a JSON string into a list of score objects
     *
     * @param theJSON the JSON string to parse
     * @return a list of Score objects
     * @throws JSONException if there is an issue with the JSON string
     */
    public static List<Score> parseScoreJson(String theJSON)
            throws JSONException {
        List<Score> list = new ArrayList<Score>();

        // A null string yields an empty list rather than an exception.
        if (theJSON != null) {
            JSONArray arr = new JSONArray(theJSON);

            for (int i = 0; i < arr.length(); i++) {
                // Each element must be an object with "username" and a numeric "score"; any
                // missing or mistyped field throws JSONException and no partial list is returned.
                JSONObject jo = arr.getJSONObject(i);
                Score score = new Score(
                        jo.getString("username"),
                        jo.getInt("score"));
                // Scores keep the order they have in the JSON array.
                list.add(score);
            }
        }

        return list;
    }
}
