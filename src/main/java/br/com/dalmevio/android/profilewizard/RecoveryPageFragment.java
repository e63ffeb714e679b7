/*
 * Collects the recovery code and a new password entered twice, and validates each field when it
 * loses focus and all of them together through isValid. Separator characters are stripped from the
 * code the same way in both validation and saveState, so what is checked matches what is stored.
 * The two password checks interact: validatePassword re-runs the match check whenever both fields
 * have text. saveState returns the cleaned code, both trimmed passwords and the device data added
 * by DeviceInfo.
 */
package br.com.dalmevio.android.profilewizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.soap.AppConstants;
import app.soap.DeviceInfo;
import app.soap.ResponseParser;

import br.com.unipassbra.android.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;

import app.terms.RecoveryStep;

public class RecoveryPageFragment extends Fragment implements RecoveryStep {

    Unbinder binding;
    @BindView(R.id.etRecoveryCode)
    EditText etRecoveryCode;
    @BindView(R.id.tilRecoveryCode)
    TextInputLayout tilRecoveryCode;
    @BindView(R.id.etRecoveryPassword)
    EditText etRecoveryPassword;
    @BindView(R.id.tilRecoveryPassword)
    TextInputLayout tilRecoveryPassword;
    @BindView(R.id.etRecoveryRepeatPassword)
    EditText etRecoveryRepeatPassword;
    @BindView(R.id.tilRecoveryRepeatPassword)
    TextInputLayout tilRecoveryRepeatPassword;
    @BindView(R.id.tvMainHelpDeskContactreccont)
    TextView tvMainHelpDeskContactreccont;

    public static RecoveryPageFragment newInstance() {
        return new RecoveryPageFragment();
    }

    public RecoveryPageFragment() {
    }

    /**
     * One listener serves all three fields and picks the matching check by view id when a field
     * loses focus.
     */
    private class FieldFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                switch (v.getId()) {
                    case R.id.etRecoveryCode: validateRecoveryCode(); break;
                    case R.id.etRecoveryPassword: validatePassword(); break;
                    case R.id.etRecoveryRepeatPassword: validateRepeatPassword(); break;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.recovery_fragment, container, false);
        binding = ButterKnife.bind(this, rootView);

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
        etRecoveryCode.setOnFocusChangeListener(null);
        etRecoveryPassword.setOnFocusChangeListener(null);
        etRecoveryRepeatPassword.setOnFocusChangeListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attached on resume and removed in onPause, so blur validation only happens while the
        // fragment is in front.
        etRecoveryCode.setOnFocusChangeListener(new FieldFocusListener());
        etRecoveryPassword.setOnFocusChangeListener(new FieldFocusListener());
        etRecoveryRepeatPassword.setOnFocusChangeListener(new FieldFocusListener());
    }

    @Override
    public Bundle saveState() {
        Bundle bundle = new Bundle();

        // Strips spaces, dots, commas and hyphens, the same steps validateRecoveryCode uses. For
        // example, " 12.345-6 " becomes "123456". If one list changes, the other should change
        // with it.
        String fieldText = etRecoveryCode.getText().toString().trim();
        if ( fieldText.indexOf(' ') >= 0) fieldText = fieldText.replace(" ", "");
        if ( fieldText.indexOf('.') >= 0) fieldText = fieldText.replace(".", "");
        if ( fieldText.indexOf(',') >= 0) fieldText = fieldText.replace(",", "");
        if ( fieldText.indexOf('-') >= 0) fieldText = fieldText.replace("-", "");
        bundle.putString("recoverycode", fieldText);
        bundle.putString("Password", etRecoveryPassword.getText().toString().trim());
        bundle.putString("RepeatPassword", etRecoveryRepeatPassword.getText().toString().trim());
        // The Bundle also carries whatever DeviceInfo.addDeviceInfo puts in it for this context.
        DeviceInfo.addDeviceInfo(getContext(), bundle);
        return bundle;
    }

    @Override
    public boolean isValid() {
        // The non-short-circuit & runs all three checks, so every field shows its error at once.
        // With &&, an invalid code would skip the password checks and leave their errors hidden.
        return validateRecoveryCode() &
                validatePassword() &
                validateRepeatPassword();
    }

    @Override
    public void updateTitle() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        androidx.appcompat.app.ActionBar toolbar = activity.getSupportActionBar();
        toolbar.setTitle(R.string.recovery_page_title);
    }

    private boolean validateRecoveryCode() {
        boolean valid;
        // Ignora separadores digitados no código
        String recoverycode = etRecoveryCode.getText().toString().trim();
        if (recoverycode.indexOf(' ') >= 0) recoverycode = recoverycode.replace(" ", "");
        if (recoverycode.indexOf('.') >= 0) recoverycode = recoverycode.replace(".", "");
        if (recoverycode.indexOf(',') >= 0) recoverycode = recoverycode.replace(",", "");
        if (recoverycode.indexOf('-') >= 0) recoverycode = recoverycode.replace("-", "");

        // The code passes only when ResponseParser.lastDigits, asked for 6, returns at least six
        // characters from the cleaned code.
        if (ResponseParser.lastDigits(recoverycode, 6).length() < 6) {
            tilRecoveryCode.setError(getString(R.string.validation_empty_recovery_code));
            valid = false;
        } else {
            tilRecoveryCode.setError(null);
            valid = true;
        }
        return valid;
    }

    private boolean validatePassword() {
        boolean valid = true;
        // Both errors are cleared first, because the repeat field's error is set again further
        // down only when both fields have text.
        tilRecoveryPassword.setError(null);
        tilRecoveryRepeatPassword.setError(null);

        String password = etRecoveryPassword.getText().toString().trim();
        String confirmPassword = etRecoveryRepeatPassword.getText().toString().trim();
        // The length check uses the trimmed text against AppConstants.minPasswordLength.
        if (password == null || password.length() < AppConstants.minPasswordLength) {
            tilRecoveryPassword.setError(getString(R.string.validation_short_password));
            valid = false;
        }

        // Only ASCII letters and digits pass, and an empty string matches. The message replaces
        // any short-password error on the same layout. Focus is requested only if this is the
        // first failure: "ab!" that is also too short keeps focus where it was but shows this
        // message.
        if (!password.matches("^[a-zA-Z0-9]*$")) {
            tilRecoveryPassword.setError(getString(R.string.validation_wrong_password));
            if (valid) etRecoveryPassword.requestFocus();
            valid = false;
        }

        // The match check runs again only when both fields have text. Its result is ignored, so
        // this method's return value reflects the password rules alone.
        if (confirmPassword.length() > 0 && password.length() > 0) validateRepeatPassword();

        return valid;
    }

    private boolean validateRepeatPassword() {
        boolean valid = true;
        tilRecoveryRepeatPassword.setError(null);

        String password = etRecoveryPassword.getText().toString().trim();
        String confirmPassword = etRecoveryRepeatPassword.getText().toString().trim();

        // The comparison is exact and case-sensitive after trimming. Two empty fields count as
        // equal.
        if (!password.equals(confirmPassword)) {
            tilRecoveryRepeatPassword.setError(getString(R.string.validation_notequal_password));
            valid = false;
        }

        return valid;
    }

}
