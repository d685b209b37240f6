package edu.uw.tacoma.tcss450.littrzan.puzzletussle;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * A Fragment which implements a fade in / fade out intro animation.
 */

public class AppLogoFragment extends Fragment {

    private ImageView mCurrentImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_logo, container, false);

        mCurrentImage = view.findViewById(R.id.imageview_app_logo);

        return view;
    }

    /** Begins the fade in animation **/
    public void fadeIn() {
        Animation fadeIn = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fade_in);
        mCurrentImage.startAnimation(fadeIn);
    }

    /** Begins the fade out animation **/
    public void fadeOut() {
        if (getActivity() != null) {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fade_out);
            mCurrentImage.startAnimation(fadeOut);
        }
    }

    public void intro() {

        // Starts a timer that fades out the logo in 1.5s, then in 1.95s finishes the logo intro
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeOut();
            }
        }, 1500);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).finishLogoIntro();
                }
            }
        }, 3450);
    }

}
