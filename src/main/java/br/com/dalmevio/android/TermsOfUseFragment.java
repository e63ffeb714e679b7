/*
 * Shows the terms-of-use layout, inflated without attaching it to the container, and sets the
 * platform's standard fade-in animation on the view before returning it.
 */
package br.com.dalmevio.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;

import br.com.unipassbra.android.R;

public class TermsOfUseFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.terms_of_use_fragment, container, false);
        v.setAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
        return v;
    }
}
