/*
 * Shows three buttons, one per puzzle type, and reports the chosen PuzzleEnum to the hosting
 * activity through OnSelectionFragmentInteractionListener. Beyond that, the fragment does nothing
 * with the choice.
 */
package edu.uw.tacoma.tcss450.littrzan.puzzletussle;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import edu.uw.tacoma.tcss450.littrzan.puzzletussle.model.PuzzleEnum;

/**
 * A simple {@link Fragment} subclass that lets the user choose a puzzle type.
 */
public class PuzzleSeletionFragment extends Fragment {

    /**
     * Holds the host between onAttach and onDetach, and is null outside that span.
     */
    private OnSelectionFragmentInteractionListener mListener;

    public PuzzleSeletionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_puzzle_seletion, container, false);
        Button sudokuSelect = view.findViewById(R.id.sudoku_select_button);
        sudokuSelect.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Each button passes its own constant, so the host alone decides what SUDOKU,
                // FIFTEEN_PIECE or BOGGLE leads to.
                mListener.onSelectionFragmentInteraction(PuzzleEnum.SUDOKU);
            }
        });

        Button fifteenSelect = view.findViewById(R.id.fifteen_select_button);
        fifteenSelect.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                mListener.onSelectionFragmentInteraction(PuzzleEnum.FIFTEEN_PIECE);
            }
        });

        Button boggleSelect = view.findViewById(R.id.boggle_select_button);
        boggleSelect.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                mListener.onSelectionFragmentInteraction(PuzzleEnum.BOGGLE);
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface fails at once with a
        // RuntimeException, rather than at the first click.
        if (context instanceof OnSelectionFragmentInteractionListener) {
            mListener = (OnSelectionFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSelectionFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the fragment from holding on to an activity it is no longer
        // attached to.
        mListener = null;
    }

    /**
     * Implemented by the host to receive the selected puzzle type.
     */
    public interface OnSelectionFragmentInteractionListener {
        void onSelectionFragmentInteraction(PuzzleEnum selection);
    }
}
