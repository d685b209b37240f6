package edu.uw.tacoma.tcss450.littrzan.puzzletussle.model;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Creates and sends out an implicit intent which can be recognized by other
 * applications or, if this application is opened after receiving an implicit
 * intent, this object will parse the intent information so that the app can
 * react to the implicit intent
 */
public class AppImplicitIntent {

    /**
     * A URI: Uniform Resource Identifier
     */
    private Uri mUri;

    /**
     * An ID to associate with the puzzle from the URI
     */
    private int mPuzzleID;

    /**
     * The type of puzzle contained in the URI
     */
    private PuzzleEnum mPuzzle;

    /**
     * Determines whether this object has information taken from an implicit
     * intent, or is to be used to create an implicit intent
     */
    private boolean mHasIntent;

    /**
     * Constructor which determines if this application was opened from an
     * implicit intent, and if so parses that intent for its information
     *
     * @param theStartIntent the intent which is starting this application
     */
    public AppImplicitIntent(Intent theStartIntent) {
        mUri = theStartIntent.getData();
        // Any data URI counts as a received puzzle link; without one the getters return their
        // defaults.
        mHasIntent = mUri != null;
        if (mHasIntent) {
            try {
                // Links carry the enum name lowercased, so it is uppercased back before valueOf;
                // for example "fifteen_piece" becomes FIFTEEN_PIECE.
                mPuzzle = PuzzleEnum.valueOf(
                        mUri.getQueryParameter("puzzle").toUpperCase());
                mPuzzleID = Integer
                        .parseInt(mUri.getQueryParameter("id"));
            } catch (IllegalArgumentException | NullPointerException e) {
                // A missing or unknown puzzle, or an unparsable id, clears the flag, so the link
                // is ignored.
                mHasIntent = false;
                Log.e("AppImplicitIntent", "Unable to parse puzzle or puzzle ID");
            }
        }
    }

    /**
     * Basic constructor for this application
     */
    public AppImplicitIntent() {

    }

    /**
     * Creates an implicit intent of type ACTION_SENDTO with the included puzzle
     * and puzzle ID information that can be sent to other applications that
     * can recognize such an intent
     *
     * @param thePuzzle   which puzzle to send
     * @param thePuzzleID which puzzle (of this type) to send
     * @return an intent which can be sent to other applications from an
     * application chooser
     */
    public Intent sendPuzzle(PuzzleEnum thePuzzle, int thePuzzleID) {
        // Example: BOGGLE with id 7 gives "...?puzzle=BOGGLE&id=7", which is then lowercased
        // whole, path included, before sending.
        String url = "http://puzzles.example/puzzletussle/Default.aspx"
                + "?puzzle=" + thePuzzle.name() + "&id=" + thePuzzleID;

        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        // An smsto: URI with no number lets the user pick the recipient in the messaging app; the
        // link travels as the sms_body text.
        sendIntent.setData(Uri.parse("smsto:"));
        sendIntent.putExtra("sms_body", url.toLowerCase());
        return sendIntent;
    }

    /**
     * Returns whether an application was able to be started from an implicit
     * intent
     *
     * @return has an implicit intent been received
     */
    public boolean hasIntent() {
        return mHasIntent;
    }

    /**
     * Should only be used on objects which have an implicit intent, returns
     * the puzzle information from the implicit intent
     *
     * @return the puzzle this object was built from
     */
    public PuzzleEnum getPuzzle() {
        return mPuzzle;
    }

    /**
     * Should only be used on objects which have an implicit intent, returns
     * the puzzle ID information from the implicit intent
     *
     * @return the puzzle ID this object was built from
     */
    public int getID() {
        return mPuzzleID;
    }
}
