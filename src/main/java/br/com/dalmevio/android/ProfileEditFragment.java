/*
 * Edits the active profile's name, email and phone. onActivityCreated fills the three fields from
 * the active profile. saveChanges validates the name, confirms that something differs, then calls
 * saveProfile. saveProfile takes each field's new value only if it changed (an empty string means
 * unchanged) and sends them through SoapClient.synchronizeDevice. Only if that call succeeds does
 * it update the local profile and header, store the record with ProfileAccessStore and ask
 * MainActivity to refresh. The options menu opens a change-password dialog or, when the validation
 * level is above zero, replaces the content frame with ActivationFragment.
 */
package br.com.dalmevio.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.dalmevio.android.dialog.ChangePasswordDialog;
import br.com.dalmevio.android.model.CodePair;
import br.com.dalmevio.android.model.SessionMessage;
import br.com.unipassbra.android.R;

import app.net.SoapClient;
import app.profile.ProfileAccessStore;
import app.profile.ProfileManager;
import app.soap.AppConstants;

import org.apache.commons.lang3.StringUtils;

public class ProfileEditFragment extends Fragment  {

    /**
     * Load the current profile
     */
    private SessionMessage profile;

    private int mode = 0;

    /**
     * Values for the save in progress, where an empty string means no change. Password and extra
     * are always sent empty by saveProfile.
     */
    private String changedName;
    private String changedEmail;
    private String changedPassword;
    private String changedPhone;
    private String changedExtra;

    private EditText nameField;
    private EditText emailField;
    private EditText phoneField;
    /**
     * Holds the reason from a failed sync, a failed save or a thrown exception, for the error
     * toast. It keeps its previous text across saves until it is overwritten.
     */
    private String resultMessage = "";

    /**
     * Persist the profile with your changes
     *
     */
    private void saveProfile() {
        boolean hasChanges = false;
        boolean saved = false;

        try {
            changedName = getNameIfChanged();
            changedEmail = getEmailIfChanged();
            changedPassword = "";
            changedPhone = getPhoneIfChanged();
            changedExtra  = "";

            SoapClient proxy = new SoapClient(null);
            // abort is called in both outcomes, after the result has been read. The local profile
            // is changed only when the server accepts the values.
            if (proxy.synchronizeDevice(changedName, changedEmail, changedPassword, changedPhone, changedExtra)) {
                proxy.abort();
                SessionMessage sm = ProfileManager.getInstance()
                        .getActiveProfile();

                CodePair header = sm.getHeader();

                // Persist locally
                if (!StringUtils.isEmpty(changedName)) {
                    sm.setName(changedName);
                    // The name change is stored through ProfileManager right away, separately from
                    // the record saved below.
                    ProfileManager.getInstance().upsertProfile(sm);
                    hasChanges = true;
                }

                if (!StringUtils.isEmpty(changedEmail)) {
                    header.setPrimaryCode(changedEmail);
                    hasChanges = true;
                }

                if (!StringUtils.isEmpty(changedPhone)) {
                    header.setSecondaryCode(changedPhone);
                    hasChanges = true;
                }

                if (!StringUtils.isEmpty(changedExtra)) {
                    header.setTertiaryCode(changedExtra);
                    hasChanges = true;
                }

                // The record is saved only if at least one value was non-empty. Otherwise the
                // error toast shows "Nenhuma alteração identificada".
                if (hasChanges) {
                    ProfileAccessStore hadStore = new ProfileAccessStore();
                    hadStore.saveRecord(sm, true);
                    saved = true;
                }
                else {
                    this.resultMessage = "Nenhuma alteração identificada";
                }
            }
            else {
                // On a rejected sync, the second status entry becomes the reason shown to the
                // user.
                this.resultMessage = proxy.status[1];
                proxy.abort();
            }
        }
        catch (Exception ex) {
            // Any exception leaves saved false, so its message appears in the error toast.
            this.resultMessage = ex.getLocalizedMessage();
        }

        if (saved) {
            Toast.makeText(getContext(), getString(R.string.change_profile_success),
                    Toast.LENGTH_LONG).show();

            // The refresh happens only when the host activity is MainActivity.
            if (getActivity()!=null) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity)getActivity()).refreshAfterSync();
                }
            }

        }
        else {
            Toast.makeText(getContext(), getString(R.string.change_profile_error) + "\n" + this.resultMessage,
                    Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Return the typed name if it was changed, or an empty string
     * @return String
     */
    private String getNameIfChanged() {
        boolean changed = false;
        String changedName = "";

        String loadedName = ProfileManager.getInstance()
                .getActiveProfile()
                .getName();

        // The comparison ignores case. For example, a stored "Ana" and a typed "ana" count as
        // unchanged and return "", so a change in case alone is never sent.
        if (!nameField.getText().toString().equalsIgnoreCase(loadedName)) {
            changed = true;
            changedName = nameField.getText().toString();
        }

        return (changed) ? changedName : "";
    }

    /**
     * Return the typed email if it was changed, or an empty string
     * @return String
     */
    private String getEmailIfChanged() {
        boolean changed = false;
        String uniqueEmail = "";

        String loadedEmail = ProfileManager.getInstance()
                .getActiveProfile()
                .getHeader()
                .getPrimaryCode();

        // Clearing the email field also returns "", because the empty result and "unchanged"
        // cannot be told apart, and saveProfile then keeps the old email. The phone getter behaves
        // the same way.
        if (!emailField.getText().toString().equalsIgnoreCase(loadedEmail)) {
            changed = true;
            uniqueEmail = emailField.getText().toString();
        }

        return (changed) ? uniqueEmail : "";
    }

    /**
     * Return the typed phone if it was changed, or an empty string
     * @return String
     */
    private String getPhoneIfChanged() {
        boolean changed = false;
        String uniquePhone = "";

        String loadedPhone = ProfileManager.getInstance()
                .getActiveProfile()
                .getHeader()
                .getSecondaryCode();

        if (!phoneField.getText().toString().equalsIgnoreCase(loadedPhone)) {
            changed = true;
            uniquePhone = phoneField.getText().toString();
        }

        return (changed) ? uniquePhone : "";
    }

    private boolean validateName()
    {
        View ret = null;
        boolean valid = true;

        // Checks run in order and only the first failure is reported. For example, "Jo" fails on
        // length (2 < 3), while "João.2" passes the pattern.
        String name = nameField.getText().toString().trim();

        if (name==null || name.length() < 3) {
            nameField.setError(getString(R.string.validation_short_profile_name));
            valid = false;
            ret = nameField;
        }
        else if(!name.matches("^[\\.a-z\u00C0-\u00FF A-Z0-9 ]*$")) {
            nameField.setError(getString(R.string.validation_wrong_profile_name));
            valid = false;
            ret = nameField;
        }
        else if (ProfileManager.getInstance().findProfileByName(name)!=null
                && ProfileManager.getInstance().findProfileByName(name).getID()
                != ProfileManager.getInstance().getActiveProfile().getID()) {
            nameField.setError(getString(R.string.validation_exists_profile_name));
            valid = false;
            ret = nameField;
        }

        if (ret != null ) {
            ret.requestFocus();
        }

        return valid;
    }


    /**
     * Turns on editing for all three fields; their starting state comes from the layout.
     */
    public void enableFields(){
        nameField.setEnabled(true);
        emailField.setEnabled(true);
        phoneField.setEnabled(true);
    }

    /**
     * Return true if exists changes to persist and false otherwise
     * @return boolean
     */
    private boolean hasChanges() {

        String loadedName = ProfileManager.getInstance()
                .getActiveProfile()
                .getName();

        String loadedEmail = ProfileManager.getInstance()
                .getActiveProfile()
                .getHeader()
                .getPrimaryCode();

        String loadedPhone = ProfileManager.getInstance()
                .getActiveProfile()
                .getHeader()
                .getSecondaryCode();



        // Check if there is any change
        boolean changed =
                !(nameField.getText().toString().equalsIgnoreCase(loadedName) &&
                        emailField.getText().toString().equalsIgnoreCase(loadedEmail)  &&
                        phoneField.getText().toString().equalsIgnoreCase(loadedPhone));

        if (!changed) {
            Toast.makeText(getActivity(), getString(R.string.change_profile_aborted),
                    Toast.LENGTH_SHORT).show();
        }

        return changed;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_profile, container,
                false);

        nameField  = (EditText) rootView.findViewById(R.id.etNameProfile);
        emailField = (EditText) rootView.findViewById(R.id.etEmailProfile);
        phoneField = (EditText) rootView.findViewById(R.id.etCelPhoneProfile);

        TextView helpDesk= (TextView) rootView.findViewById(R.id.tvMainHelpDeskContactselprof);
        helpDesk.setText(AppConstants.HELP_DESK_CONTACT);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {


        profile = ProfileManager.getInstance().getActiveProfile();

        // The fields are filled here, after onCreateView has found them.
        nameField.setText(profile.getName());
        emailField.setText(profile.getHeader().getPrimaryCode());
        phoneField.setText(profile.getHeader().getSecondaryCode());

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mode = 0;

        // Enable support to action bar menu options
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.profile_options_menu, menu);

        // Below level 1 the validation entry is removed, and onOptionsItemSelected checks the
        // level again before opening ActivationFragment.
        if(AppConstants.DALMEVIO_VALIDATION_LEVEL <1)
            menu.removeItem(R.id.action_profile_validation_dalmevio);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_profile_change_password) {
            ChangePasswordDialog.newInstance(getActivity()).show(getChildFragmentManager(), ChangePasswordDialog.TAG);

        }
        else if (id == R.id.action_profile_validation_dalmevio) {
            if(AppConstants.DALMEVIO_VALIDATION_LEVEL >0){
                ActivationFragment af = new ActivationFragment();

                getActivity().setTitle(getString(R.string.validation_dalmevio_title));


                FragmentTransaction fragmentTransaction;
                fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // The transaction is not added to the back stack, so pressing back does not return
                // to this fragment.
                fragmentTransaction.replace(R.id.content_frame, af, ActivationFragment.TAG);
                fragmentTransaction.commit();
            }
        }
        else {
            // Ids not handled here are passed to super; handled ones return true.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }


    public void saveChanges() {


        try {
            // Short-circuit order: hasChanges, and its aborted toast, runs only when the name is
            // valid, and saveProfile runs only when both checks pass.
            if (validateName() &&
                    hasChanges())
                saveProfile();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }



}
