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

import app.soap.AppConstants;
import app.soap.PhoneValidator;
import app.soap.ResponseParser;

import br.com.unipassbra.android.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import wizard.RecoveryStep;

import validation.ValidationResult;

public class RecoveryCodeContactFragment extends Fragment implements RecoveryStep {
    Unbinder binding;

    @BindView(R.id.txtRecEmailAddress)
    TextView txtRecEmailAddress;
    @BindView(R.id.etCCPhone)
    EditText etCCPhone;
    @BindView(R.id.etCelPhone)
    EditText etCelPhone;

    @BindView(R.id.tvMainHelpDeskContactreccont)
    TextView tvMainHelpDeskContactreccont;

    private TextWatcher celPhoneWatcher;
    public static RecoveryCodeContactFragment newInstance() {
        return new RecoveryCodeContactFragment();
    }

    public RecoveryCodeContactFragment() { }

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
                if (etCCPhone.getText().toString().length() > 1) {
                    removeCelPhoneWatcher();
                    updateCelPhoneMask();
                }
            }
        });

        updateCelPhoneMask();

        String emailAddress= AppConstants.getRecoveryEmail();
        txtRecEmailAddress.setText(emailAddress);
        tvMainHelpDeskContactreccont.setText(AppConstants.helpDeskContact);
        return rootView;
    }

    @Override
    public void F0() {
        super.F0();
        binding.unbind();
    }

    @Override
    public void O0() {
        super.O0();
        etCelPhone.setOnFocusChangeListener(null);
    }

    @Override
    public void T0() {
        super.T0();
        etCelPhone.setOnFocusChangeListener(new CelPhoneFocusListener());
        String emailAddress = AppConstants.getRecoveryEmail();
        txtRecEmailAddress.setText(emailAddress);
    }

    @Override
    public Bundle saveState() {
        Bundle bundle = new Bundle();

        bundle.putString("EmailAddressRecover", txtRecEmailAddress.getText().toString().trim());
        bundle.putString("CelPhoneRecover", String.valueOf(PhoneValidator.toNumber(PhoneValidator.applyFormat(etCelPhone.getText().toString().trim(), PhoneValidator.formatForCountry(ResponseParser.normalize(etCCPhone.getText().toString()))))));
        return bundle;
    }

    @Override
    public boolean isValid() {
        return validateCelPhone();
    }

    @Override
    public void setupToolbar() {
        AppCompatActivity activity = (AppCompatActivity) t();
        androidx.appcompat.app.ActionBar toolbar = activity.v0();
        toolbar.y(R.string.recovery_page_title);
    }

    @Override
    public void y0(Bundle savedInstanceState) {
        super.y0(savedInstanceState);
    }

    // ----------------------------------------------------------------------------------------------
    //  C E L   P H O N E
    // ----------------------------------------------------------------------------------------------
    private void updateCelPhoneMask() {
        this.celPhoneWatcher = PhoneValidator.createMaskWatcher(PhoneValidator.formatForCountry(ResponseParser.normalize(etCCPhone.getText().toString())), etCelPhone);
        etCelPhone.addTextChangedListener(this.celPhoneWatcher);
    }

    private void removeCelPhoneWatcher() {
        etCelPhone.removeTextChangedListener(this.celPhoneWatcher);
    }

    private boolean validateCelPhone(){
        String strPhone = etCelPhone.getText().toString().trim();

        // Valida o campo do celular
        ValidationResult cellResult = PhoneValidator.validate(PhoneValidator.formatForCountry(ResponseParser.normalize(etCCPhone.getText().toString())),  strPhone);
        if (cellResult != ValidationResult.VALID) {
            etCelPhone.setError(b0(cellResult.getMessageId()));
            return false;
        } else {
            etCelPhone.setError(null);
            return true;
        }
    }
}
