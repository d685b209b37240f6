/*
 * Builds the digit pad under a Sudoku: ButtonAdapter draws one TextView per LABELS entry and the
 * click listener maps the tapped position to a value for the puzzle's setSelectedTile. The pad
 * keeps no state of its own, so which cell gets the value depends on the selection already held by
 * the puzzle.
 */
package edu.uw.tacoma.tcss450.littrzan.puzzletussle.gui.buttonsgrid;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import edu.uw.tacoma.tcss450.littrzan.puzzletussle.R;
import edu.uw.tacoma.tcss450.littrzan.puzzletussle.model.Sudoku;

/**
 * The number buttons under a Sudoku grid: 1 to 9 and one that clears the selected cell (0). A tap
 * writes its value into the puzzle's selected tile.
 */
public class ButtonsGridView extends GridView {

    /** The button labels; the last one clears */
    private static final String[] LABELS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "Clear"};

    /**
     * Private so that the factory, which attaches the adapter and listener, is the only way to
     * make one.
     */
    private ButtonsGridView(Context context) {
        super(context);
    }

    /**
     * Each call builds a new pad bound to the given puzzle only.
     */
    public static ButtonsGridView factory(Context context, final Sudoku puzzle) {
        ButtonsGridView grid = new ButtonsGridView(context);
        grid.setAdapter(grid.new ButtonAdapter());
        grid.setOnItemClickListener(new OnItemClickListener() {
            // A tap on position 4, the label "5", sends 5; position 9 sends 0. The 9 cutoff
            // depends on the order of LABELS, so reordering or adding labels means changing both.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 9 is Clear, which writes 0
                puzzle.setSelectedTile(position < 9 ? position + 1 : 0);
            }
        });
        return grid;
    }

    private class ButtonAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Ten buttons: the nine digits and Clear.
            return LABELS.length;
        }

        @Override
        public Object getItem(int position) {
            return LABELS[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled TextView when the grid offers one.
            TextView button = convertView instanceof TextView
                    ? (TextView) convertView : new TextView(getContext());
            button.setText(LABELS[position]);
            button.setGravity(Gravity.CENTER);
            // 48 dp converted to pixels with the screen density.
            button.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
            button.setTextColor(getResources().getColor(R.color.cell_text_given));
            button.setBackgroundColor(getResources().getColor(R.color.number_button));
            return button;
        }
    }
}
