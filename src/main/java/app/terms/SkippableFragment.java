package app.terms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.d_2;
import br.com.dalmevio.android.BaseFragment;
import p2.a_2;

public class SkippableFragment extends BaseFragment implements RecoveryStep {

    private CheckBox acceptCheckBox;

    public static SkippableFragment newInstance() {
        SkippableFragment fragment = new SkippableFragment();
        return fragment;
    }

    @Override
    public View C0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.C0(inflater, container, savedInstanceState);
        acceptCheckBox = (CheckBox) view.findViewById(br.com.unipassbra.android.R.id.cbAcceptTerms);
        acceptCheckBox.setVisibility(View.VISIBLE);
        acceptCheckBox.setChecked(false);
        acceptCheckBox.setOnClickListener(v -> {
            a_2.g(v);
            try {
                acceptCheckBox.setError(null);
                t().t0();
            } finally {
                a_2.h();
            }
        });
        if (savedInstanceState != null) acceptCheckBox.setChecked(savedInstanceState.getBoolean("AcceptTerms", false));
        return view;
    }

    @Override
    public void U0(Bundle outState) {
        outState.putBoolean("AcceptTerms", acceptCheckBox.isChecked());
        super.U0(outState);
    }

    @Override
    public Bundle saveState() {
        Bundle dataBundle = new Bundle();
        dataBundle.putBoolean("AcceptTerms", acceptCheckBox.isChecked());
        return dataBundle;
    }

    @Override
    public boolean validate() {
        acceptCheckBox.setError(null);
        if (!acceptCheckBox.isChecked()) {
            Toast.makeText(t(), b0(br.com.unipassbra.android.R.string.must_agree_terms_of_use), Toast.LENGTH_LONG).show();
            acceptCheckBox.setError(b0(br.com.unipassbra.android.R.string.must_agree_terms_of_use));
            return false;
        }
        return true;
    }

    @Override
    public void showTermsTitle() {
        ((d_2) t()).v0().y(br.com.unipassbra.android.R.string.terms_of_use_page_title);
    }
}
