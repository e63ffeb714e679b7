/*
 * Collects a phone number as the recovery contact, shows the signed-in user's email address and
 * the help-desk contact, and checks the phone against the region picked by its country code. The
 * country-code field drives the phone field: each edit that leaves more than one character swaps
 * the formatting watcher on the phone field for one built for the new region. Validation runs when
 * the phone field loses focus and when the host asks through isValid. saveState then packs the
 * email and the phone, converted to international and E.164 form, into a Bundle.
 */
package br.com.dalmevio.android.profilewizard;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.profile.AppRegistry;
import app.soap.AppConstants;
import app.soap.PhoneValidator;
import app.soap.ResponseParser;

import br.com.unipassbra.android.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.terms.RecoveryStep;

import br.com.dalmevio.android.type.PhoneValidationStatus;

public class RecoveryCodeContactFragment extends Fragment implements RecoveryStep {
    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView, so the bound view
     * fields are only usable between those two calls.
     */
    Unbinder binding;

    @BindView(R.id.txtRecEmailAddress)
    TextView txtRecEmailAddress;
    @BindView(R.id.etCCPhone)
    EditText etCCPhone;
    @BindView(R.id.etCelPhone)
    EditText etCelPhone;

    @BindView(R.id.tvMainHelpDeskContactreccont)
    TextView tvMainHelpDeskContactreccont;

    /**
     * Holds the watcher now attached to etCelPhone, so it can be detached before a new one for
     * another region is added.
     */
    private TextWatcher celPhoneWatcher;
    public static RecoveryCodeContactFragment newInstance() {
        return new RecoveryCodeContactFragment();
    }

    public RecoveryCodeContactFragment() { }

    /**
     * Validates the phone only when etCelPhone loses focus, not while the user is still typing.
     */
    private class CelPhoneFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                switch (v.getId()) {
                    case R.id.etCelPhone: validateCelPhone(); break;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.recovery_code_contact_fragment, container, false);
        binding = ButterKnife.bind(this, rootView);

        etCCPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // With one character or none, the old mask stays. For example, typing "5" keeps
                // it, and typing "55" rebuilds it. The old watcher must be removed before
                // updateCelPhoneMask overwrites celPhoneWatcher, or it would stay attached with no
                // reference left to remove it.
                if (etCCPhone.getText().toString().length() > 1) {
                    removeCelPhoneWatcher();
                    updateCelPhoneMask();
                }
            }
        });

        // Sets the first mask from whatever the country-code field holds when the view is created.
        updateCelPhoneMask();

        // The address shown is the userId from the app settings. onResume sets it again, so a
        // change made while paused is picked up.
        String emailAddress= AppRegistry.getInstance().getSettings().userId;
        txtRecEmailAddress.setText(emailAddress);
        tvMainHelpDeskContactreccont.setText(AppConstants.helpDeskContact);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching the focus listener while paused stops validation and error messages on a
        // fragment that is not in front. onResume attaches a fresh one.
        etCelPhone.setOnFocusChangeListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        etCelPhone.setOnFocusChangeListener(new CelPhoneFocusListener());
        String emailAddress = AppRegistry.getInstance().getSettings().userId;
        txtRecEmailAddress.setText(emailAddress);
    }

    @Override
    public Bundle saveState() {
        Bundle bundle = new Bundle();

        bundle.putString("EmailAddressRecover", txtRecEmailAddress.getText().toString().trim());
        // The region comes from the country-code text, parsed by ResponseParser.parseIntOr. The
        // trimmed phone text is made international for that region, then turned into E.164 form
        // and stored as text.
        bundle.putString("CelPhoneRecover", String.valueOf(PhoneValidator.toE164(PhoneValidator.toInternational(etCelPhone.getText().toString().trim(), PhoneValidator.regionForCode(ResponseParser.parseIntOr(etCCPhone.getText().toString()))))));
        return bundle;
    }

    @Override
    public boolean isValid() {
        // Only the phone is checked. The email shown comes from settings and is not user input
        // here.
        return validateCelPhone();
    }

    @Override
    public void updateTitle() {
        // The cast and getSupportActionBar need the fragment to be attached to an
        // AppCompatActivity that has a support action bar.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        androidx.appcompat.app.ActionBar toolbar = activity.getSupportActionBar();
        toolbar.setTitle(R.string.recovery_page_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // ----------------------------------------------------------------------------------------------
    //  C E L   P H O N E
    // ----------------------------------------------------------------------------------------------
    private void updateCelPhoneMask() {
        // Reads the region again from the current country-code text each time, so the mask always
        // follows the latest code.
        this.celPhoneWatcher = PhoneValidator.textWatcher(PhoneValidator.regionForCode(ResponseParser.parseIntOr(etCCPhone.getText().toString())), etCelPhone);
        etCelPhone.addTextChangedListener(this.celPhoneWatcher);
    }

    private void removeCelPhoneWatcher() {
        etCelPhone.removeTextChangedListener(this.celPhoneWatcher);
    }

    /**
     * Used both by the focus listener and by isValid. It shows the status's message resource as
     * the field error, or clears the error when the status is VALID.
     */
    private boolean validateCelPhone(){
        String strPhone = etCelPhone.getText().toString().trim();

        // Valida o campo do celular
        PhoneValidationStatus cellResult = PhoneValidator.validateMobile(PhoneValidator.regionForCode(ResponseParser.parseIntOr(etCCPhone.getText().toString())),  strPhone);
        if (cellResult != PhoneValidationStatus.VALID) {
            etCelPhone.setError(getString(cellResult.getMessageResId()));
            return false;
        } else {
            etCelPhone.setError(null);
            return true;
        }
    }
}
