/*
 * Collects a profile name, a mobile number with a country code, and a password entered twice. It
 * also shows the email stored in settings by an earlier step and the help desk number. Each field
 * is validated when it loses focus, using listeners attached only while resumed, and all fields
 * are validated together in isValid; errors appear on the TextInputLayouts or on the phone field.
 * A formatter for the phone field follows the region of the country code and is rebuilt when that
 * code changes. saveState returns trimmed values with the phone normalized and device info added,
 * while onSaveInstanceState keeps the entered values so a recreated view can be filled again.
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
import app.profile.ProfileManager;
import app.soap.AppConstants;
import app.soap.DeviceInfo;
import app.soap.PhoneValidator;
import app.soap.ResponseParser;

import br.com.unipassbra.android.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;

import br.com.dalmevio.android.type.PhoneValidationStatus;

import app.terms.RecoveryStep;

public class ContactPageFragment extends Fragment
    implements RecoveryStep
{

    // Customer information
    @BindView(R.id.etProfileName)
    EditText etProfileName;
    @BindView(R.id.tilProfileName)
    TextInputLayout tilProfileName;
    @BindView(R.id.txtCtMauEmailAddress)
    TextView txtCtMauEmailAddress;
    @BindView(R.id.etCCCPhone)
    EditText etCCPhone;
    @BindView(R.id.etCelPhone)
    EditText etCelPhone;

    // Password information
    @BindView(R.id.etPassword)
    EditText etPassword;
    @BindView(R.id.tilPassword)
    TextInputLayout tilPassword;
    @BindView(R.id.etRepeatPassword)
    EditText etRepeatPassword;
    @BindView(R.id.tilRepeatPassword)
    TextInputLayout tilRepeatPassword;

    @BindView(R.id.tvMainHelpDeskContactsel)
    TextView tvMainHelpDeskContactsel;

    Unbinder unbinder;

    /**
     * Holds the formatter currently attached to etCelPhone so that it can be removed before a
     * replacement is added; otherwise two formatters would both edit the field.
     */
    private TextWatcher phoneWatcher;

    /**
     * Derives the region from the numeric country-code text and attaches a new formatter,
     * overwriting phoneWatcher without removing the old one. Callers must therefore call
     * detachPhoneFormatter first if one is already attached.
     */
    private void attachPhoneFormatter() {
        phoneWatcher = PhoneValidator.textWatcher(
                PhoneValidator.regionForCode(ResponseParser
                        .parseIntOr(etCCPhone.getText().toString())),
                etCelPhone);
        etCelPhone.addTextChangedListener(phoneWatcher);
    }

    public ContactPageFragment()
    {
        // Required empty public constructor
    }
    
    public static ContactPageFragment newInstance()
    {
        return new ContactPageFragment();
    }
    
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState )
    {
        
        // Inflate the layout for this fragment
        View view =
                inflater.inflate(R.layout.fragment_contact, container, false);
        
        unbinder = ButterKnife.bind(this, view);
        
        if( savedInstanceState != null )
        {
            // Populate the page after UI instance is restored
            etProfileName.setText(savedInstanceState.getString("ProfileName", ""));
            etPassword.setText(savedInstanceState.getString("Password", ""));
            etRepeatPassword.setText(savedInstanceState.getString("RepeatPassword", ""));
            etCelPhone.setText(savedInstanceState.getString("CelPhone", ""));
        }

        // Rebuilds the formatter only when the code text is longer than one character. For
        // example, "5" keeps the current formatter, while "55" replaces it; shortening the text
        // back to "5" keeps the "55" formatter.
        etCCPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etCCPhone.getText().toString().length() > 1) {
                    detachPhoneFormatter();
                    attachPhoneFormatter();
                }
            }
        });

        // Attached after the restored phone text is set, so the restored value is not passed
        // through the formatter.
        attachPhoneFormatter();

        // userId is the value stored by ChooseProfileWizardTypeFragment.validateEmail; onResume
        // reads it again so the label follows later changes.
        String helpEmail = AppRegistry.getInstance().getSettings().userId;
        txtCtMauEmailAddress.setText(helpEmail);

        tvMainHelpDeskContactsel.setText(AppConstants.helpDeskNumber);
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void detachPhoneFormatter() {
        etCelPhone.removeTextChangedListener(phoneWatcher);
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        
        // Removing the listeners means no field is validated, and no error set, while the page is
        // paused.
        etProfileName.setOnFocusChangeListener(null);
        etCelPhone.setOnFocusChangeListener(null);
        etPassword.setOnFocusChangeListener(null);
        etRepeatPassword.setOnFocusChangeListener(null);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        // Each field gets its own listener instance; FocusValidationListener picks the validator
        // by view id.
        etProfileName
                .setOnFocusChangeListener(new FocusValidationListener());
        etCelPhone
                .setOnFocusChangeListener(new FocusValidationListener());
        etPassword
                .setOnFocusChangeListener(new FocusValidationListener());
        etRepeatPassword.setOnFocusChangeListener(new FocusValidationListener());

        String helpEmail = AppRegistry.getInstance().getSettings().userId;
        txtCtMauEmailAddress.setText(helpEmail);

        tvMainHelpDeskContactsel.setText(AppConstants.helpDeskNumber);
    }
    
    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        // Fields are null after onDestroyView unbinds them, and the state can still be saved after
        // that, so the guard avoids dereferencing them. The other views are bound and cleared
        // together with etProfileName.
        if( etProfileName != null )
        {
        outState.putString("ProfileName", etProfileName.getText().toString().trim());
        outState.putString("EmailAddress", txtCtMauEmailAddress.getText().toString().trim());
        outState.putString("Password", etPassword.getText().toString().trim());
        outState.putString("RepeatPassword", etRepeatPassword.getText().toString().trim());
        outState.putString("CelPhone", etCelPhone.getText().toString().trim());
        }

        super.onSaveInstanceState(outState);
    }
    
    @Override
    public Bundle saveState()
    {
        // Unlike onSaveInstanceState, the phone is stored in normalized form: it is formatted
        // internationally for the country-code region and then converted by PhoneValidator.toE164.
        Bundle bundle = new Bundle();
        bundle.putString("ProfileName", etProfileName.getText().toString().trim());
        bundle.putString("EmailAddress", txtCtMauEmailAddress.getText().toString().trim());
        bundle.putString("Password", etPassword.getText().toString().trim());
        bundle.putString("RepeatPassword", etRepeatPassword.getText().toString().trim());
        bundle.putString("CelPhone", String.valueOf(PhoneValidator.toE164(PhoneValidator.toInternational(etCelPhone.getText().toString().trim(), (PhoneValidator.regionForCode(ResponseParser.parseIntOr(etCCPhone.getText().toString())))))));

        // Device details are added to the same bundle, so callers receive them together with the
        // contact data.
        DeviceInfo.addDeviceInfo(getContext(),bundle);

        return bundle;
    }
    
    @Override
    public void updateTitle()
    {
        ((AppCompatActivity) getActivity()).getSupportActionBar()
                        .setTitle(R.string.contact_info_page_title);
    }
    
    @Override
    public boolean isValid()
    {
        // &= does not short-circuit, so every validator runs and shows its error even after an
        // earlier one fails; for example, a short name and mismatched passwords are flagged
        // together.
        boolean result = validateProfileName();
        result &= validateCelPhone();
        result &= validatePassword();
        result &= validatePasswordRepeat();
        
        return result;
    }
    
    /**
     * Validates only when focus is lost; ids not listed in the switch are ignored.
     */
    private class FocusValidationListener implements View.OnFocusChangeListener
    {
        @Override
        public void onFocusChange( View v, boolean hasFocus )
        {
            if( !hasFocus )
            {
                switch( v.getId() )
                {
                    case R.id.etProfileName:
                        validateProfileName();
                        break;
                    case R.id.etCelPhone:
                        validateCelPhone();
                        break;
                    case R.id.etPassword:
                        validatePassword();
                        break;
                    case R.id.etRepeatPassword:
                        validatePasswordRepeat();
                        break;
                }
            }
        }
    }
    
    /**
     * Clears the error when PhoneValidator reports VALID; otherwise it shows the message resource
     * that comes with the returned status.
     */
    private boolean validateCelPhone()
    {

        String cel = etCelPhone.getText().toString().trim();

        PhoneValidationStatus res = PhoneValidator.validateMobile(PhoneValidator.regionForCode(ResponseParser.parseIntOr(etCCPhone.getText().toString())), cel);
        if (res != PhoneValidationStatus.VALID) {
            etCelPhone.setError(getString(res.getMessageResId()));
            return false;
        } else
            etCelPhone.setError(null);

        return true;
    }

    /**
     * Runs three checks in order, and a later failure overwrites an earlier message. The shown
     * error is therefore the last failing check: duplicate name over invalid characters over too
     * short. For example, "ab" fails only the length check.
     */
    private boolean validateProfileName()
    {
        tilProfileName.setError(null);
        
        String profileName = etProfileName.getText().toString().trim();
        boolean result = true;

        if( (profileName == null) || (profileName.length() < 3) )
        {
            tilProfileName.setError(
                    getString(R.string.validation_short_profile_name));
            result = false;
        }

        // Allows letters, digits, spaces, dots and the characters from U+00C0 to U+00FF. An empty
        // name matches here but has already failed the length check.
        if (!profileName.matches("^[\\.a-z\u00c0-\u00ff A-Z0-9 ]*$"))
        {
            tilProfileName.setError(getString(R.string.validation_wrong_profile_name));
            result = false;
        }

        // Rejects a name that ProfileManager already holds.
        if (ProfileManager.getInstance().hasProfileNamed(profileName)) {
            tilProfileName.setError(getString(R.string.validation_exists_profile_name));
            result = false;
        }

        return result;
    }

    private boolean validatePassword()
    {
        tilPassword.setError(null);
        // Clearing the repeat error here is why the mismatch check is run again below.
        tilRepeatPassword.setError(null);
        
        String password = etPassword.getText().toString().trim();
        String repPassword = etRepeatPassword.getText().toString().trim();

        boolean result = true;
        
        // Lengths are measured after trimming, so surrounding spaces do not count toward
        // AppConstants.minPasswordLength.
        if( (password == null) || (password.length() < AppConstants.minPasswordLength) )
        {
            tilPassword.setError(getString(R.string.validation_short_password));
            result = false;
        }

        // Allows only ASCII letters and digits; any other character, including an inner space,
        // sets the wrong-password error.
        if (!password.matches("^[a-zA-Z0-9]*$"))
        {
            tilPassword.setError(getString(R.string.validation_wrong_password));
            result = false;
        }

        // Only shows the mismatch error; the result is checked separately
        if ((repPassword.length() > 0) && (password.length() > 0)) {
            validatePasswordRepeat();
        }

        return result;
    }
    
    /**
     * Compares the trimmed texts for exact equality, so two empty fields pass here; an empty
     * password fails in validatePassword instead.
     */
    private boolean validatePasswordRepeat()
    {
        tilRepeatPassword.setError(null);
        
        String password = etPassword.getText().toString().trim();
        String repPassword = etRepeatPassword.getText().toString().trim();

        boolean result = true;

        if( !password.equals(repPassword) )
        {
            tilRepeatPassword.setError(
                    getString(R.string.validation_notequal_password));
            result = false;
        }

        return result;
    }
}
