package edu.uw.tacoma.tcss450.littrzan.puzzletussle.gui.fifteenpiecegrid;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import edu.uw.tacoma.tcss450.littrzan.puzzletussle.R;
import edu.uw.tacoma.tcss450.littrzan.puzzletussle.model.FifteenPiece;

/**
 * Shows the 16 places of a {@link FifteenPiece}: tiles as the numbers 1 to 15 and the blank empty.
 * A tap moves the tapped tile.
 */
public class FifteenPieceGrid extends GridView implements FifteenPiece.FifteenPieceChangeListener {

    private static final int SIZE = 4;

    /** The value shown at each place, row by row; 0 is the blank */
    private int[] mValues = new int[SIZE * SIZE];

    private FifteenPieceGrid(Context context) {
        super(context);
    }

    /**
     * Builds a grid over the puzzle's tiles and registers it for the puzzle's changes.
     */
    public static FifteenPieceGrid factory(Context context, final FifteenPiece puzzle) {
        FifteenPieceGrid grid = new FifteenPieceGrid(context);
        for (int i = 0; i < SIZE * SIZE; i++) {
            grid.mValues[i] = puzzle.getTiles()[i / SIZE][i % SIZE];
        }
        puzzle.addChangeListener(grid);
        grid.setAdapter(grid.new TileAdapter());
        grid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                puzzle.moveTile(position / SIZE, position % SIZE);
            }
        });
        return grid;
    }

    /**
     * Called before the puzzle's array changes, so the arguments give the move.
     */
    @Override
    public void onFifteenPieceChange(int theOldRow, int theOldCol, int theNewRow, int theNewCol,
                                     int theValue) {
        mValues[theNewRow * SIZE + theNewCol] = theValue;
        mValues[theOldRow * SIZE + theOldCol] = 0;
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    private class TileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mValues.length;
        }

        @Override
        public Object getItem(int position) {
            return mValues[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tile = convertView instanceof TextView
                    ? (TextView) convertView : new TextView(getContext());
            tile.setText(mValues[position] == 0 ? "" : String.valueOf(mValues[position]));
            tile.setGravity(Gravity.CENTER);
            tile.setMinHeight((int) (64 * getResources().getDisplayMetrics().density));
            tile.setTextColor(getResources().getColor(R.color.tile_text));
            tile.setBackgroundColor(getResources().getColor(
                    mValues[position] == 0 ? R.color.tile_blank : R.color.tile));
            return tile;
        }
    }
}
