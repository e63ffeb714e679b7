/*
 * Adds a mandatory accept-terms checkbox to the inherited terms-of-use screen and exposes it as a
 * recovery step. The checkbox value is restored from the instance-state bundle, written back on
 * save, returned by saveState, and checked by isValid, which marks an error until the box is
 * ticked.
 */
package app.terms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import br.com.dalmevio.android.TermsOfUseFragment;
import tracing.ClickTracer;

public class SkippableFragment extends TermsOfUseFragment implements RecoveryStep {

    private CheckBox acceptCheckBox;

    public static SkippableFragment newInstance() {
        SkippableFragment fragment = new SkippableFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The lookup only works after super has inflated the layout that holds this checkbox.
        acceptCheckBox = (CheckBox) view.findViewById(br.com.unipassbra.android.R.id.cbAcceptTerms);
        acceptCheckBox.setVisibility(View.VISIBLE);
        // Starts unchecked so a fresh screen needs an explicit tick; a saved value overrides it
        // below.
        acceptCheckBox.setChecked(false);
        acceptCheckBox.setOnClickListener(v -> {
            ClickTracer.onClickEnter(v);
            try {
                // Clears any error set by isValid, then has the activity rebuild its options menu.
                acceptCheckBox.setError(null);
                getActivity().supportInvalidateOptionsMenu();
            } finally {
                ClickTracer.onClickExit();
            }
        });
        // A missing key falls back to unchecked.
        if (savedInstanceState != null) acceptCheckBox.setChecked(savedInstanceState.getBoolean("AcceptTerms", false));
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("AcceptTerms", acceptCheckBox.isChecked());
        super.onSaveInstanceState(outState);
    }

    @Override
    public Bundle saveState() {
        Bundle dataBundle = new Bundle();
        // Uses the same key as the instance-state bundle.
        dataBundle.putBoolean("AcceptTerms", acceptCheckBox.isChecked());
        return dataBundle;
    }

    @Override
    public boolean isValid() {
        acceptCheckBox.setError(null);
        // An unchecked box shows the message twice, as a long toast and as the checkbox's inline
        // error.
        if (!acceptCheckBox.isChecked()) {
            Toast.makeText(getActivity(), getString(br.com.unipassbra.android.R.string.must_agree_terms_of_use), Toast.LENGTH_LONG).show();
            acceptCheckBox.setError(getString(br.com.unipassbra.android.R.string.must_agree_terms_of_use));
            return false;
        }
        return true;
    }

    /**
     * The cast requires the host to be an AppCompatActivity with a support action bar.
     */
    @Override
    public void updateTitle() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(br.com.unipassbra.android.R.string.terms_of_use_page_title);
    }
}
