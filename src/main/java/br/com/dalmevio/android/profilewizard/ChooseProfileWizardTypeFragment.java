/*
 * Lets the user choose between creating a new profile and recovering an existing one, and collects
 * an email address. A single checked-change listener serves both radio buttons and is attached
 * only while the fragment is resumed; it stores the choice in wizardType and passes it to the
 * registered WizardTypeListener. A text watcher keeps savedEmail set to the last field text longer
 * than two characters, and getEmailAddress falls back to that value when the field is empty.
 * isValid needs a well-formed email and a chosen type; when the email passes, validateEmail stores
 * the sanitized email as the settings userId. The choice and both radio states are saved in
 * onSaveInstanceState and restored in onCreateView.
 */
package br.com.dalmevio.android.profilewizard;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.profile.AppRegistry;
import app.soap.AppConstants;
import app.soap.ResponseParser;

import br.com.unipassbra.android.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import br.com.dalmevio.android.type.ProfileWizardType;

import app.terms.RecoveryStep;

public class ChooseProfileWizardTypeFragment extends Fragment
    implements RecoveryStep
{
    @BindView(R.id.rbNewProfile)
    RadioButton rbNewProfile;
    @BindView(R.id.rbRecoverProfile)
    RadioButton rbRecoverProfile;
    
    @BindView(R.id.etEmailChooseTypeCorporativo)
    EditText etEmailChooseTypeCorporativo;

    Unbinder unbinder;
    /**
     * Starts empty. It is written by EmailTextWatcher and by validateEmail, and read only as the
     * fallback in getEmailAddress.
     */
    public String savedEmail = "";

    /**
     * Stays none until a radio button is checked while resumed or a saved state is restored, so
     * isValid fails until then.
     */
    private ProfileWizardType wizardType = ProfileWizardType.none;
    /**
     * Must be set through setTypeListener before a radio button becomes checked while the fragment
     * is resumed, because onCheckedChanged calls it without a null check.
     */
    private WizardTypeListener typeListener;

    /**
     * Acts only on events where isChecked is true, so a button being unchecked never reports a
     * type, and the listener never reports none.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            String STRICT_EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

            String email = etEmailChooseTypeCorporativo.getText().toString();

            if ((ResponseParser.safeLength(email) > 3)) {

                email = AppConstants.sanitizeEmail(email);

                if ((ResponseParser.safeLength(email) > 3)) {

                    // The outcome of this check is not used here
                    email.matches(STRICT_EMAIL_PATTERN);
                }
            }

            // Branches on the view id so one listener instance can serve both buttons.
            if (buttonView.getId() == R.id.rbNewProfile && isChecked) {
                wizardType = ProfileWizardType.creation;
                typeListener.onWizardTypeChanged(wizardType);
            } else if (buttonView.getId() == R.id.rbRecoverProfile && isChecked) {
                wizardType = ProfileWizardType.recovery;
                typeListener.onWizardTypeChanged(wizardType);
            }
        }
    };

    /**
     * Both beforeTextChanged and afterTextChanged save text longer than two characters, so
     * deletions keep the last long value. For example, typing "abc" and then deleting it saves
     * "abc" before the first delete; "ab" and shorter texts are ignored, so savedEmail stays
     * "abc".
     */
    private class EmailTextWatcher	implements TextWatcher {

        @Override
        public void afterTextChanged(Editable editable) {

            if (editable != null) {

                String emailAddress = editable.toString();

                if (emailAddress != null) {

                    if (emailAddress.length() > 2) {
                        savedEmail = emailAddress;
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (s != null) {
                if (s.toString() != null) {
                    if (s.toString().length() > 2) {
                        savedEmail = s.toString();
                    }
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
    
    public ChooseProfileWizardTypeFragment() {
        // Required empty public constructor
    }
    
    public static ChooseProfileWizardTypeFragment newInstance()
    {
        return new ChooseProfileWizardTypeFragment();
    }
    
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState )
    {
        // Inflating with a null root means the layout_ attributes on the layout's root view are
        // not resolved against container.
        View view = inflater.inflate(R.layout.choose_profile_wizard_type_fragment, null);
        unbinder = ButterKnife.bind(this, view);
        // valueOf throws IllegalArgumentException if the stored name is not a ProfileWizardType
        // constant; a missing key defaults to none.
        if (savedInstanceState != null) {
            wizardType =
                ProfileWizardType.valueOf(savedInstanceState.getString("profile_wizard_type",
                                                                          ProfileWizardType.none.name()));
            // The radio buttons are restored before onResume attaches checkedChangeListener, so
            // restoring them does not notify typeListener.
            rbNewProfile.setChecked(savedInstanceState.getBoolean("rbNewProfile", false));
            rbRecoverProfile
                .setChecked(savedInstanceState.getBoolean("rbRecoverProfile", false));
        }

        // A new watcher is added to each newly inflated view, so a recreated view has exactly one.
        etEmailChooseTypeCorporativo.addTextChangedListener(new EmailTextWatcher());

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // After unbinding, the bound view fields are null, so no method that touches them may run
        // until onCreateView binds them again.
        unbinder.unbind();
    }

    /**
     * Returns an empty bundle; callers read this step's email through getEmailAddress and its type
     * through WizardTypeListener.
     */
    @Override
    public Bundle saveState()
    {
        return new Bundle();
    }
    
    public void setTypeListener( WizardTypeListener typeListener )
    {
        this.typeListener = typeListener;
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        // Detaching here means checks changed while paused are not reported to typeListener.
        rbNewProfile.setOnCheckedChangeListener(null);
        rbRecoverProfile.setOnCheckedChangeListener(null);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        rbNewProfile.setOnCheckedChangeListener(checkedChangeListener);
        rbRecoverProfile.setOnCheckedChangeListener(checkedChangeListener);
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        // These keys must match the ones read back in onCreateView.
        outState.putString("profile_wizard_type", wizardType.name());
        outState.putBoolean("rbNewProfile", rbNewProfile.isChecked());
        outState.putBoolean("rbRecoverProfile", rbRecoverProfile.isChecked());
        super.onSaveInstanceState(outState);
    }
    
    /**
     * The host must be an AppCompatActivity with a support action bar, or the cast or the setTitle
     * call fails.
     */
    @Override
    public void updateTitle()
    {
        ((AppCompatActivity) getActivity()).getSupportActionBar()
                        .setTitle(R.string.dialog_choose_profile_wizard_type_title);
    }
    
    @Override
    public boolean isValid()
    {
        // The email is checked first, so its toast appears even when no wizard type has been
        // chosen yet.
        if( !validateEmail() )
        {
            return false;
        }

        return wizardType != ProfileWizardType.none;
    }

    /**
     * Returns the field text, or savedEmail when the field text has a length below 1 and
     * savedEmail has a length above 1. Either way the result is passed through
     * AppConstants.sanitizeEmail.
     */
    public String getEmailAddress()
    {
        String emailAddress = null;

        if (etEmailChooseTypeCorporativo.getText() != null) {
            emailAddress = etEmailChooseTypeCorporativo.getText().toString();
        }

        if (ResponseParser.safeLength(emailAddress) < 1){

            if (ResponseParser.safeLength(savedEmail) > 1){
                emailAddress = savedEmail;
            }
        }

        return AppConstants.sanitizeEmail(emailAddress);
    }

    /**
     * Shows a toast and returns false when the text is shorter than two characters or its
     * sanitized form fails the pattern. On success it saves the raw text to savedEmail and stores
     * the sanitized text as the settings userId, which ContactPageFragment displays.
     */
    private boolean validateEmail()
    {
        String STRICT_EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        String email = etEmailChooseTypeCorporativo.getText().toString();

        if ((email != null) && (email.length() >= 2)) {

            String strictEmail = AppConstants.sanitizeEmail(email);

            if (!strictEmail.matches(STRICT_EMAIL_PATTERN)) {

                Toast.makeText(getActivity().getApplicationContext(),
                        getString(R.string.validation_wrong_email_address),
                        Toast.LENGTH_SHORT).show();

                return false;
            }
        } else {

            Toast.makeText(getActivity().getApplicationContext(),
                    getString(R.string.validation_wrong_email_address),
                    Toast.LENGTH_SHORT).show();

            return false;
        }

        savedEmail = etEmailChooseTypeCorporativo.getText().toString();
        AppRegistry.getInstance().getSettings().userId = AppConstants.sanitizeEmail(email);

        return true;
    }

    
    /**
     * Receives creation or recovery each time one of the radio buttons becomes checked.
     */
    public interface WizardTypeListener
    {
        void onWizardTypeChanged( ProfileWizardType type );
    }
}
