package edu.uw.tacoma.tcss450.littrzan.puzzletussle.gui.sudokugrid;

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
 * Shows the 81 cells of a {@link Sudoku}, blank for 0. Givens, entered digits and the selected
 * cell each have their own colours; a tap selects a cell in the puzzle.
 */
public class SudokuGrid extends GridView implements Sudoku.SudokuChangeListener {

    private static final int SIZE = 9;

    private Sudoku mPuzzle;

    /** Cells that held a digit when the puzzle started */
    private boolean[] mGiven;

    /** The selected cell's position, -1 before the first tap */
    private int mSelected = -1;

    private SudokuGrid(Context context) {
        super(context);
    }

    /**
     * Builds a grid over the puzzle's tiles. The caller registers it as a change listener.
     */
    public static SudokuGrid factory(Context context, Sudoku puzzle) {
        final SudokuGrid grid = new SudokuGrid(context);
        grid.mPuzzle = puzzle;
        grid.mGiven = new boolean[SIZE * SIZE];
        for (int i = 0; i < SIZE * SIZE; i++) {
            grid.mGiven[i] = puzzle.getTiles()[i / SIZE][i % SIZE] != 0;
        }
        grid.setAdapter(grid.new CellAdapter());
        grid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                grid.mPuzzle.setSelectedPosition(position / SIZE, position % SIZE);
                grid.mSelected = position;
                ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
            }
        });
        return grid;
    }

    @Override
    public void onSudokuChange(int theRow, int theCol, int theValue) {
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    /**
     * One TextView a cell, read from the puzzle's current tiles.
     */
    private class CellAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return SIZE * SIZE;
        }

        @Override
        public Object getItem(int position) {
            return mPuzzle.getTiles()[position / SIZE][position % SIZE];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView cell = convertView instanceof TextView
                    ? (TextView) convertView : new TextView(getContext());
            int value = (Integer) getItem(position);
            cell.setText(value == 0 ? "" : String.valueOf(value));
            cell.setGravity(Gravity.CENTER);
            cell.setHeight((int) (32 * getResources().getDisplayMetrics().density));
            cell.setTextColor(getResources().getColor(
                    mGiven[position] ? R.color.cell_text_given : R.color.cell_text_entered));
            cell.setBackgroundColor(getResources().getColor(position == mSelected
                    ? R.color.cell_selected
                    : mGiven[position] ? R.color.cell_given : R.color.cell_entered));
            return cell;
        }
    }
}
