/*
 * Binds the leaderboard list to rows: onCreateViewHolder inflates fragment_score, whose ViewHolder
 * looks up its two text views once, and onBindViewHolder fills them from the Score at the same
 * position.
 */
package edu.uw.tacoma.tcss450.littrzan.puzzletussle;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.uw.tacoma.tcss450.littrzan.puzzletussle.model.Score;

import java.util.List;

/**
 * Shows each {@link Score} of the leaderboard, in list order, as its username and score.
 */
public class MyScoreRecyclerViewAdapter extends RecyclerView.Adapter<MyScoreRecyclerViewAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so later changes to the list appear only after the adapter is
     * notified of them.
     */
    private final List<Score> mValues;

    public MyScoreRecyclerViewAdapter(List<Score> items) {
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_score, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Score score = mValues.get(position);
        holder.mUsernameView.setText(score.getUsername());
        // The int is turned into text first, because setText(int) would look it up as a string
        // resource id.
        holder.mScoreView.setText(String.valueOf(score.getScore()));
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mUsernameView;
        public final TextView mScoreView;

        public ViewHolder(View view) {
            super(view);
            mUsernameView = view.findViewById(R.id.score_username);
            mScoreView = view.findViewById(R.id.score_value);
        }
    }
}
