/*
 * Shows a Boggle board as a GridView: newInstance keeps the board's char array in mChars, attaches
 * a LetterAdapter that draws one upper-cased tile per cell, and forwards each tap to the puzzle as
 * a column and row. The grid does not listen for changes to the board; whether a tapped letter is
 * accepted is left to the puzzle's addLetter.
 */
package edu.uw.tacoma.tcss450.littrzan.puzzletussle.gui.bogglegrid;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import edu.uw.tacoma.tcss450.littrzan.puzzletussle.R;
import edu.uw.tacoma.tcss450.littrzan.puzzletussle.model.Boggle;

/**
 * Shows the letters of a {@link Boggle} board in row order; a tap adds the tapped letter to the
 * current word.
 */
public class BoggleGrid extends GridView {

    private char[] mChars;

    private BoggleGrid(Context context) {
        super(context);
    }

    /**
     * The only way to build the grid, since the constructor is private; mChars has to be set
     * before setAdapter because the adapter reads it when drawing.
     */
    public static BoggleGrid newInstance(Context context, final Boggle puzzle) {
        BoggleGrid grid = new BoggleGrid(context);
        grid.mChars = puzzle.getChars();
        grid.setAdapter(grid.new LetterAdapter());
        grid.setOnItemClickListener(new OnItemClickListener() {
            // Positions run row by row, so with a width of 4 position 6 gives x 6 % 4 = 2 and y 6
            // / 4 = 1.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // x is the column, y the row
                puzzle.addLetter(position % Boggle.DIMENSIONS, position / Boggle.DIMENSIONS);
            }
        });
        return grid;
    }

    private class LetterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count comes from DIMENSIONS, not from mChars, so mChars needs at least
            // DIMENSIONS squared characters or getItem and getView index past its end.
            return Boggle.DIMENSIONS * Boggle.DIMENSIONS;
        }

        @Override
        public Object getItem(int position) {
            return mChars[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled TextView when the grid offers one.
            TextView tile = convertView instanceof TextView
                    ? (TextView) convertView : new TextView(getContext());
            // Upper-casing is for display only; mChars and the puzzle keep the letters as given.
            tile.setText(String.valueOf(Character.toUpperCase(mChars[position])));
            tile.setGravity(Gravity.CENTER);
            tile.setTextSize(28);
            // 80 dp converted to pixels with the screen density.
            tile.setMinHeight((int) (80 * getResources().getDisplayMetrics().density));
            tile.setTextColor(getResources().getColor(R.color.cell_text_given));
            tile.setBackgroundColor(getResources().getColor(R.color.letter_tile));
            return tile;
        }
    }
}
