/*
 * Shows a dialog that changes the active profile's stored password: the user types the current
 * password, a new one and its repeat, and Confirm runs validateForm and then changePassword.
 * onCreateDialog inflates the layout, caches the three fields and the reveal checkbox, and binds
 * each field to SecurePasswordDialogFragment; onStart then takes over the button clicks. After a
 * successful save a success message appears, and its listener turns off fingerprint use if it was
 * on and opens LoginActivity for the active profile. The application context is kept in a static
 * field shared by newInstance, onCreateDialog, startLoginActivity and getHostContext.
 */
package br.com.dalmevio.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import br.com.dalmevio.android.login.LoginActivity;
import br.com.dalmevio.android.model.SessionMessage;
import br.com.unipassbra.android.R;

import dialog.DialogFactory;

import java.util.Date;

import tracing.ClickTracer;

import org.apache.commons.lang3.time.DateUtils;

import app.soap.AppConstants;
import app.soap.AppPreferences;
import app.soap.CryptoUtils;
import app.soap.DeviceInfo;
import app.soap.ResponseParser;

import app.profile.ProfileLinkStore;
import app.profile.ProfileManager;

public class ChangePasswordDialog extends DialogFragment {

    public static final String TAG = "a";

    /**
     * Static, so every instance shares it, and it always holds an application context rather than
     * an activity, which is why startLoginActivity adds FLAG_ACTIVITY_NEW_TASK.
     */
    private static Context context;
    private EditText currentPasswordField;
    private EditText newPasswordField;
    private EditText repeatNewPasswordField;
    private CheckBox reviewPasswordCheckBox;

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            try {
                // Cancel has to be called explicitly because onStart makes the dialog
                // non-cancelable and replaces the button's default dismiss behaviour.
                getDialog().cancel();
            }
            finally{
                ClickTracer.onClickExit();
            }
        }
    };

    /**
     * Runs from the button of the success message, after this dialog has already been dismissed,
     * so it reaches the context through getHostContext instead of the fragment.
     */
    private DialogInterface.OnClickListener successClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            AppPreferences preferences = new AppPreferences(getHostContext());
            // Fingerprint use is switched off after a password change and is not offered again
            // until one day from now; the toast tells the user why.
            if (preferences.isUseFingerprint()) {
                Toast.makeText(getHostContext(), R.string.biometric_key_user_not_authenticated, Toast.LENGTH_LONG).show();
                preferences.setUseFingerprint(false);
                Date now = new Date();
                preferences.setFingerprintLastOffered(DateUtils.addDays(now, 1));
            }

            // The active profile is read again here, after saveLink, so the login screen opens for
            // the profile whose password was just changed.
            startLoginActivity(ProfileManager.getInstance().getActiveProfile());
        }
    };


    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            try {
                // Nothing is saved unless every check in validateForm passes, including a login
                // with the current password; on failure the dialog stays open and shows the field
                // errors.
                if(validateForm()){
                    changePassword();
                }
            }
            finally{
                ClickTracer.onClickExit();
            }
        }
    };
    private CompoundButton.OnCheckedChangeListener reviewCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checked shows all three fields as plain text, and unchecked masks them again.
            if (isChecked) {
                getCurrentPasswordField().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                getNewPasswordField().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                getRepeatNewPasswordField().setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                getCurrentPasswordField().setTransformationMethod(PasswordTransformationMethod.getInstance());
                getNewPasswordField().setTransformationMethod(PasswordTransformationMethod.getInstance());
                getRepeatNewPasswordField().setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Swapping the transformation method resets the cursor, so each cursor is moved back
            // to the end of its text.
            getCurrentPasswordField().setSelection(getCurrentPasswordField().getText().length());
            getNewPasswordField().setSelection(getNewPasswordField().getText().length());
            getRepeatNewPasswordField().setSelection(getRepeatNewPasswordField().getText().length());
        }
    };

    /**
     * The returned fragment carries no arguments; the activity is used only to fill the shared
     * static context.
     */
    public static ChangePasswordDialog newInstance(FragmentActivity activity) {
        ChangePasswordDialog f = new ChangePasswordDialog();
        context = activity.getApplicationContext();
        return f;
    }

    private void changePassword() {
        // The comment field first holds the current password, encoded by
        // ResponseParser.encodeToString and encrypted with CryptoUtils, so it is in the profile
        // when loadCertificate runs on the next line.
        ProfileManager.getInstance().getActiveProfile().setComment(CryptoUtils.encrypt(String.valueOf(ResponseParser.encodeToString(currentPasswordField.getText().toString().getBytes()))));
        ProfileLinkStore pls = new ProfileLinkStore();
        ProfileManager.getInstance().getActiveProfile().setCertificate(pls.loadCertificate(ProfileManager.getInstance().getActiveProfile()));

        // The comment is replaced by the new password, in the same encoded and encrypted form,
        // only after the certificate is loaded; swapping these two steps would put the new
        // password in the profile when loadCertificate runs.
        ProfileManager.getInstance().getActiveProfile().setComment(CryptoUtils.encrypt(String.valueOf(ResponseParser.encodeToString(newPasswordField.getText().toString().getBytes()))));

        // When saveLink returns false, nothing further happens here: the dialog stays open and no
        // message is shown.
        if (pls.saveLink(ProfileManager.getInstance().getActiveProfile())) {
            DeviceInfo.hideKeyboard(currentPasswordField);
            getDialog().dismiss();
            // The success message is shown on the host activity, and pressing its button runs
            // successClickListener.
            DialogFactory.show(getActivity(), getString(R.string.change_password_success_title), getString(R.string.change_password_success_message), successClickListener);
        }
    }

    private void startLoginActivity(SessionMessage profile) {
        Intent intent = new Intent(context, LoginActivity.class);
        // Needed because the context is the application context, and starting an activity from one
        // requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // LoginActivity receives the profile's ID under the key profileid.
        intent.putExtra("profileid", profile.getID());
        context.startActivity(intent);
    }

    private void setupSecurePasswordFields() {
        // Each field is bound to SecurePasswordDialogFragment on the activity's fragment manager;
        // a password entered there is copied into the matching field by onLogin, and onBioLogin is
        // ignored.
        SecurePasswordDialogFragment.bindPasswordField(getActivity().getSupportFragmentManager(), currentPasswordField, new SecurePasswordDialogFragment.SecurePasswordListener() {

            @Override
            public void onLogin(android.content.DialogInterface dialog, String password) {
                getCurrentPasswordField().setText(password);
            }

            @Override
            public void onBioLogin(android.content.DialogInterface dialog, String key) {

            }

            @Override
            public void onCancel(android.content.DialogInterface dialog) {
                // Toggling twice reapplies the current visibility state to the fields
                getReviewPasswordCheckBox().performClick();
                getReviewPasswordCheckBox().performClick();
            }
        });

        // Same binding as above, for the new-password field.
        SecurePasswordDialogFragment.bindPasswordField(getActivity().getSupportFragmentManager(), newPasswordField, new SecurePasswordDialogFragment.SecurePasswordListener() {

            @Override
            public void onLogin(android.content.DialogInterface dialog, String password) {
                getNewPasswordField().setText(password);
            }

            @Override
            public void onBioLogin(android.content.DialogInterface dialog, String key) {

            }

            @Override
            public void onCancel(android.content.DialogInterface dialog) {
                getReviewPasswordCheckBox().performClick();
                getReviewPasswordCheckBox().performClick();
            }
        });

        // Same binding again, for the repeat field.
        SecurePasswordDialogFragment.bindPasswordField(getActivity().getSupportFragmentManager(), repeatNewPasswordField, new SecurePasswordDialogFragment.SecurePasswordListener() {

            @Override
            public void onLogin(android.content.DialogInterface dialog, String password) {
                getRepeatNewPasswordField().setText(password);
            }

            @Override
            public void onBioLogin(android.content.DialogInterface dialog, String key) {

            }

            @Override
            public void onCancel(android.content.DialogInterface dialog) {
                getReviewPasswordCheckBox().performClick();
                getReviewPasswordCheckBox().performClick();
            }
        });

    }

    /**
     * Checks run in a fixed order and each failure puts an error on its field; focus goes to the
     * first failing field because later checks request focus only while valid is still true. The
     * result is true only if every check passes.
     */
    private boolean validateForm() {
        boolean valid = true;

        String currentPassVal = currentPasswordField.getText().toString();
        // Only the minimum length is checked here; whether the current password is correct is
        // checked last.
        if (currentPassVal == null || currentPassVal.length() < AppConstants.MIN_PASSWORD_LENGTH) {
            currentPasswordField.setError(getString(R.string.validation_short_password));
            currentPasswordField.requestFocus();
            valid = false;
        }

        String newPassVal = newPasswordField.getText().toString();
        if (newPassVal == null || newPassVal.length() < AppConstants.MIN_PASSWORD_LENGTH) {
            newPasswordField.setError(getString(R.string.validation_short_password));
            if (valid)
                newPasswordField.requestFocus();
            valid = false;
        }
        // Only ASCII letters and digits are allowed, so abc123 passes and abc-123 fails; if the
        // new password is also too short, this message replaces the short-password message on the
        // same field.
        if(!newPassVal.matches("^[a-zA-Z0-9]*$")) {
            newPasswordField.setError(getString(R.string.validation_wrong_invalid_password));
            if (valid)
                newPasswordField.requestFocus();
            valid = false;
        }

        String repeatNewPassVal = repeatNewPasswordField.getText().toString();
        // An exact, case-sensitive comparison, so Abc123 and abc123 count as different.
        if (!repeatNewPassVal.equals(newPassVal)) {
            repeatNewPasswordField.setError(getString(R.string.validation_notequal_password));
            if (valid)
                repeatNewPasswordField.requestFocus();
            valid = false;
        }

        // Runs only when all the format checks passed, so reusing the old password is reported on
        // its own.
        if(valid && currentPassVal.equals(newPassVal)){
            newPasswordField.setError(getString(R.string.validation_wrong_new_equals_old_password));
            newPasswordField.requestFocus();
            valid = false;
        }

        // The login with the active profile's ID and the typed current password is tried only when
        // everything else is valid, so a malformed form never reaches ProfileManager.login.
        if (valid && !ProfileManager.getInstance().login(ProfileManager.getInstance().getActiveProfile().getID(), currentPasswordField.getText().toString())) {
            currentPasswordField.setError(getString(R.string.validation_wrong_invalid_password));
            valid = false;
        }

        return valid;
    }

    /**
     * An AlertDialog has buttons only once it is shown, which super.onStart does. Replacing their
     * click listeners here stops a click from dismissing the dialog automatically, so Confirm can
     * leave it open when validation fails. setCancelable(false) keeps back presses and outside
     * touches from closing it.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((AlertDialog) getDialog()).setCancelable(false);
        ((AlertDialog) getDialog()).getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(confirmClickListener);
        ((AlertDialog) getDialog()).getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(cancelClickListener);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The context is refreshed here as well, so it is set even when the fragment is recreated
        // without going through newInstance.
        context = getActivity().getApplicationContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated with no parent because the builder supplies the container through setView.
        View view = inflater.inflate(R.layout.dialog_change_password, null);
        currentPasswordField = view.findViewById(R.id.etCurrentPassword);
        newPasswordField = view.findViewById(R.id.etNewPassword);
        repeatNewPasswordField = view.findViewById(R.id.etRepeatNewPassword);
        reviewPasswordCheckBox = view.findViewById(R.id.cbReviewNewPassword);
        reviewPasswordCheckBox.setOnCheckedChangeListener(reviewCheckedChangeListener);

        // Has to run after the fields are looked up, since it binds them by reference.
        setupSecurePasswordFields();

        String title = getString(R.string.dialog_change_password_title);

        builder.setView(view)
                .setTitle(title)
                .setPositiveButton(getString(R.string.action_chage_password_positive_button), null)
                .setNegativeButton(getString(R.string.close_button_text), null);
        builder.setInverseBackgroundForced(true);
        return builder.create();
    }

    private CheckBox getReviewPasswordCheckBox() {
        return reviewPasswordCheckBox;
    }

    private EditText getCurrentPasswordField() {
        return currentPasswordField;
    }

    private EditText getNewPasswordField() {
        return newPasswordField;
    }

    private EditText getRepeatNewPasswordField() {
        return repeatNewPasswordField;
    }

    /**
     * Package-private static access to the shared context.
     */
    static Context getHostContext() {
        return context;
    }
}
