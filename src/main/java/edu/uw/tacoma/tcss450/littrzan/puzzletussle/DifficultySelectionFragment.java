package edu.uw.tacoma.tcss450.littrzan.puzzletussle;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import edu.uw.tacoma.tcss450.littrzan.puzzletussle.model.DifficultyEnum;

/**
 * This fragment prompts the user to select a difficulty, then triggers the appropriate onDifficultySelected listener
 */
public class DifficultySelectionFragment extends Fragment {

    /**
     * The listener that communicates with activities that implement this fragment
     */
    private OnDifficultyFragmentInteractionListener mListener;

    public DifficultySelectionFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_difficulty_selection, container, false);

        // Sets listeners for the difficulty buttons
        Button easyButton = view.findViewById(R.id.difficulty_easy_button);
        easyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onDifficultyFragmentInteraction(DifficultyEnum.EASY);

            }
        });

        Button mediumButton = view.findViewById(R.id.difficulty_medium_button);
        mediumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onDifficultyFragmentInteraction(DifficultyEnum.MEDIUM);

            }
        });

        Button hardButton = view.findViewById(R.id.difficulty_hard_button);
        hardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onDifficultyFragmentInteraction(DifficultyEnum.HARD);

            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnDifficultyFragmentInteractionListener) {
            mListener = (OnDifficultyFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnDifficultyFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     *
     * See the Android Training lesson <a href=
     * "https://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnDifficultyFragmentInteractionListener {
        void onDifficultyFragmentInteraction(DifficultyEnum difficulty);
    }
}
