/*
 * Shows a numeric keypad for entering a secure password, either as a dialog with OK and Back
 * buttons or as an embedded view with its own login and biometric-login buttons. Digit and
 * backspace clicks rebuild the text of etSecurePassword, and the login button is enabled only
 * while that text has at least loginThreshold characters. Login, biometric login and Back are each
 * passed to a SecurePasswordListener, the first two with the trimmed password. bindPasswordField
 * turns an ordinary EditText into a trigger that opens this dialog on click or focus without
 * raising the soft keyboard.
 */
package br.com.dalmevio.android.dialog;

import app.core.ActionLogger;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Space;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import br.com.unipassbra.android.R;

import app.soap.DeviceInfo;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import tracing.ClickTracer;

public class SecurePasswordDialogFragment extends DialogFragment {

    /**
     * Fragment tag that bindPasswordField uses when showing the dialog.
     */
    public static final String TAG = SecurePasswordDialogFragment.class.getSimpleName();
    /**
     * Minimum length, in characters, at which the login button becomes enabled; being static, it
     * is shared by all instances.
     */
    private static int loginThreshold = 6;

    @BindView(R.id.etSecurePassword)
    EditText etSecurePassword;

    @BindView(R.id.btnLoginBio)
    ImageButton btnLoginBio;

    @BindView(R.id.btnLogin)
    ImageButton btnLoginButton;

    @BindView(R.id.bottomButtonSpacer)
    Space bottomButtonSpacer;

    private SecurePasswordListener listener;

    /**
     * Set by createView; onDestroyView relies on it, so createView must have run before the view
     * is destroyed.
     */
    Unbinder unbinder;

    /**
     * Names the trace entry for a digit key click; the digit itself is not given to the logger.
     */
    private static void logPasswordKeyClick(ActionLogger logger) {
        logger.setName("Click on password number button");
    }

    public interface SecurePasswordListener{
        void onLogin(DialogInterface dialogInterface, String securePassword );
        void onBioLogin(DialogInterface dialogInterface, String securePassword );
        void onCancel(DialogInterface dialogInterface);
    }

    //User tap on back button of the dialog
    private void onNegativeClick(DialogInterface dialogInterface, int i){
        if(listener != null) {
            listener.onCancel(dialogInterface);
        }
    }

    //User tap on OK button of the dialog
    private void onPositiveClick(DialogInterface dialogInterface, int i) {
        // Reports the trimmed text whatever its length, since only the layout's login button is
        // gated by loginThreshold; the AlertDialog dismisses itself after this returns.
        if(listener != null) {
            listener.onLogin(dialogInterface, etSecurePassword.getText().toString().trim());
        }
    }

    //User tap on login button
    @OnClick(R.id.btnLogin)
    void btnLogin_Click() {
        // getDialog() is null when the fragment is embedded rather than shown as a dialog, so the
        // listener may receive a null DialogInterface here.
        if(listener != null) {
            listener.onLogin(getDialog(), etSecurePassword.getText().toString().trim());
        }
    }

    //User tap on bio login button
    @OnClick(R.id.btnLoginBio)
    void btnLoginBio_Click() {
        if(listener != null) {
            listener.onBioLogin(getDialog(), etSecurePassword.getText().toString().trim());
        }
    }

    //User tap on number key
    @OnClick({R.id.btnSecurePasswordKey0, R.id.btnSecurePasswordKey1,R.id.btnSecurePasswordKey2,
            R.id.btnSecurePasswordKey3,R.id.btnSecurePasswordKey4,R.id.btnSecurePasswordKey5,
            R.id.btnSecurePasswordKey6,R.id.btnSecurePasswordKey7,R.id.btnSecurePasswordKey8,
            R.id.btnSecurePasswordKey9})
    void btnSecurePasswordKey_onClick(View view) {
        ClickTracer.trace(logger -> logPasswordKeyClick(logger));
        // The button's label is the digit appended. Example: with "12345" shown, the key labelled
        // 6 gives "123456", length 6, which meets loginThreshold and enables login.
        String key = ((Button)view).getText().toString().trim();
        String currentPassword = etSecurePassword.getText().toString().trim();
        currentPassword = currentPassword + key;
        etSecurePassword.setText(currentPassword);
        updateLoginState(currentPassword.length());
    }

    //User tap on backspace key
    @OnClick(R.id.btnBackSpace)
    void btnBackSpace_Click() {
        String currentPassword = etSecurePassword.getText().toString().trim();
        int currentLength = currentPassword.length();
        // Backspace on an empty field does nothing; otherwise one character is dropped, e.g.
        // "123456" becomes "12345" and login is disabled again.
        if (currentLength > 0) {
            currentPassword = currentPassword.substring(0, currentLength - 1);
            etSecurePassword.setText(currentPassword);
            updateLoginState(currentPassword.length());
        }
    }

    /**
     * Inflates and binds the keypad layout and sets its starting state: spacer removed, biometric
     * button shown, login button disabled and greyed out until enough digits are entered.
     */
    private View createView(LayoutInflater inflater){

        View rootView = inflater.inflate(R.layout.dialog_secure_password, null);
        unbinder = ButterKnife.bind(this, rootView);

        bottomButtonSpacer.setVisibility(View.GONE);
        btnLoginBio.setVisibility(View.VISIBLE);
        btnLoginButton.setEnabled(false);
        btnLoginButton.setClickable(false);
        btnLoginButton.setColorFilter(Color.LTGRAY);

        return rootView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // shown as a dialog, the view is the dialog's own (onCreateDialog)
        if (getShowsDialog()) return null;
        return createView(inflater);
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        unbinder.unbind();
    }

    public String getPassword(){
        return etSecurePassword.getText().toString().trim();
    }

    /**
     * Must be called while the views are bound; the Boolean is unboxed, so null fails, and
     * enabling needs an attached context to read colorPrimary.
     */
    public void setBioLoginEnabled(Boolean enabled){
        btnLoginBio.setEnabled(enabled);
        btnLoginBio.setClickable(enabled);
        if(enabled){
            btnLoginBio.setColorFilter(requireContext().getColor(R.color.colorPrimary));
        }
        else{
            btnLoginBio.setColorFilter(Color.LTGRAY);
        }
    }

    /**
     * Follows the same rules as setBioLoginEnabled; updateLoginState calls it after every digit or
     * backspace.
     */
    public void setLoginEnabled(Boolean enabled){
        btnLoginButton.setEnabled(enabled);
        btnLoginButton.setClickable(enabled);
        if(enabled){
            btnLoginButton.setColorFilter(requireContext().getColor(R.color.colorPrimary));
        }
        else{
            btnLoginButton.setColorFilter(Color.LTGRAY);
        }
    }

    private void updateLoginState(int passwordLength){
        // Both branches are needed so that deleting below the threshold turns login back off.
        if(passwordLength >= loginThreshold){
            setLoginEnabled(true);
        }
        else{
            setLoginEnabled(false);
        }
    }

    /**
     * One dialog fragment is created per field and shown again on every click, so the listener is
     * set once for all later showings.
     */
    public static void bindPasswordField(final FragmentManager fragmentManager, EditText field, final SecurePasswordListener listener) {

        final SecurePasswordDialogFragment dialogFragment = new SecurePasswordDialogFragment();
        dialogFragment.setListener(listener);

        // Clears any earlier text in the field.
        field.setText("");
        field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus without a tap, e.g. by keyboard navigation, hides the keyboard and
                // fakes a click so the dialog opens as if the field had been tapped.
                if (hasFocus) {
                    DeviceInfo.hideKeyboard(view);
                    view.performClick();
                }
            }
        });

        field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracer.onClickEnter(view);
                try {
                    dialogFragment.show(fragmentManager, TAG);
                } finally {
                    ClickTracer.onClickExit();
                }
            }
        });

        // Forwards the touch to the field without letting the soft keyboard open
        field.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The input type is TYPE_NULL only while onTouchEvent runs, so the field still
                // handles focus and clicks but raises no keyboard; the saved type is put back
                // right after, and returning true marks the touch as handled.
                EditText widget = (EditText)v;
                int inType = widget.getInputType();
                widget.setInputType(InputType.TYPE_NULL);
                widget.onTouchEvent(event);
                widget.setInputType(inType);

                return true;
            }
        });

        // Adds the no-suggestions flag on top of the field's existing input type.
        field.setInputType(field.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    public void setListener(SecurePasswordListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        LayoutInflater factory = requireActivity().getLayoutInflater();
        // createView binds the views and sets unbinder on this path too, since onCreateView
        // returns null in dialog mode.
        View rootView = createView(factory);

        // The dialog uses its own buttons, so the login buttons of the layout are hidden
        rootView.findViewById(R.id.btnLogin).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.btnLoginBio).setVisibility(View.INVISIBLE);

        // Back reports onCancel through this listener; a cancel by back press or an outside touch
        // does not pass through it.
        builder.setView(rootView)
                .setTitle(R.string.dialog_secure_password_title)
                .setPositiveButton(R.string.ok_button_text,
                        (dialog, which) -> SecurePasswordDialogFragment.this.onPositiveClick(dialog, which))
                .setNegativeButton(R.string.dialog_button_back,
                        (dialog, which) -> SecurePasswordDialogFragment.this.onNegativeClick(dialog, which));

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
