/*
 * Lets the logged-in profile change its password. A positive click runs validationPassword, which
 * checks lengths, allowed characters, the repeat field and that the new value differs, and finally
 * checks that the current password logs the profile in. Only then does performChangePassword
 * rehash, fetch the BLACK item and save it through BlackBLL. On success a confirmation alert
 * appears; its OK handler turns off biometric login if it was on and starts LoginActivity for the
 * profile. Each of the three password fields shares one show/hide checkbox and is registered with
 * SecurePasswordDialogFragment, whose callbacks write the typed password back into the field.
 */
package br.com.dalmevio.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import br.com.dalmevio.android.LoginActivity;
import br.com.unipassbra.android.R;
import br.com.dalmevio.android.business.BlackBLL;
import br.com.dalmevio.android.business.ProfileBLL;
import br.com.dalmevio.android.controller.MainController;
import br.com.dalmevio.android.model.ProfileItem;
import br.com.dalmevio.android.util.AshUtil;
import app.soap.AppConstants;
import br.com.dalmevio.android.util.CryptoUtil;
import br.com.dalmevio.android.util.EnvironmentUtil;
import br.com.dalmevio.android.util.SharedPreferenceUtil;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

/**
 * @apiNote <b>Mantem um tela para alterar a senha do perfil logado</b>
 */
public class ChangePasswordDialogFragment extends DialogFragment {

	/**
	 * Constante com a TAG que representa essa tela.
	 */
	public static final String TAG = "ChangePasswordDialogFragment";

	private EditText etCurrentPassword, etNewPassword, etRepeatNewPassword;

	private CheckBox chReviewPassword;

	/**
	 * Context used to read preferences and to start LoginActivity; it is set by create and set
	 * again in onCreateDialog from getActivity().
	 */
	private Context ctx;

	public static ChangePasswordDialogFragment create(FragmentActivity activity) {
		ChangePasswordDialogFragment dialogFragment = new ChangePasswordDialogFragment();
		dialogFragment.ctx = activity;
		return dialogFragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ctx = getActivity();
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Create view
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Pass null as the parent view because its going in the dialog layout
		View view = inflater.inflate(R.layout.dialog_change_password, null);

		// Instanciate window components
		this.etCurrentPassword = (EditText) view.findViewById(R.id.etCurrentPassword);
		this.etNewPassword = (EditText) view.findViewById(R.id.etNewPassword);
		this.etRepeatNewPassword = (EditText) view.findViewById(R.id.etRepeatNewPassword);

		this.chReviewPassword = (CheckBox) view.findViewById(R.id.cbReviewNewPassword);
		this.chReviewPassword.setOnCheckedChangeListener(this.onCheckedChanged);

		//registra os campos de senha no teclado seguro.
		setPasswordFieldConfigurationForCustomKeyboard();

		builder.setView(view).setTitle(getString(R.string.dialog_change_password_title))
				.setPositiveButton(getString(R.string.action_chage_password_positive_button), null)
				.setNegativeButton(getString(R.string.close_button_text), null);

		builder.setInverseBackgroundForced(true);
		// Create the AlertDialog object and return it
		return builder.create();
	}

	@Override
	public void onStart() {
		// The dialog is shown by super.onStart, so its buttons exist only after that call;
		// replacing their listeners here keeps the dialog open when validation fails, and
		// setCancelable(false) stops back presses and outside taps from closing it.
		super.onStart();
		((AlertDialog) this.getDialog()).setCancelable(false);
		((AlertDialog) this.getDialog()).getButton(Dialog.BUTTON_POSITIVE)
				.setOnClickListener(this.onClickListenerPositive);
		((AlertDialog) this.getDialog()).getButton(Dialog.BUTTON_NEGATIVE)
				.setOnClickListener(this.onClickListenerNegative);
	}

	private View.OnClickListener onClickListenerPositive = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Nothing is saved unless every check in validationPassword passes; a failure leaves
			// the dialog open with error text on the fields.
			if (validationPassword()) {
				performChangePassword();
			}

		}
	};

	private DialogInterface.OnClickListener onClickPasswordChanged = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			SharedPreferenceUtil sp = new SharedPreferenceUtil(ctx);
			// If biometric login was on, a toast tells the user, the option is turned off, and its
			// last-offered date is set one year after now.
			if (sp.getUseBiometricAuth()) {
				Toast.makeText(getContext(), R.string.biometric_key_user_not_authenticated, Toast.LENGTH_LONG).show();
				sp.setUseBiometricAuth(false);
				sp.setUseBiometricAuthLastOffered(DateUtils.addYears(new Date(), 1));
			}

			// Whether or not biometrics were on, LoginActivity is then started for the logged
			// profile.
			performLoginFromProfile(ProfileBLL.getInstance().getLoggedProfile());
		}
	};

	private View.OnClickListener onClickListenerNegative = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getDialog().cancel();
		}
	};

	/**
	 * Each password is hashed the same way: its bytes in the platform default charset become a hex
	 * string, and that string is SHA-1 hashed. The current hash is set on the logged profile
	 * before getBlackItemForProfile, so that fetch sees the profile with its current password
	 * hash. Only afterwards is the new hash set and the profile saved through saveBlack.
	 */
	private void performChangePassword() {
		// 1. Aplica o hash da senha atual ao perfil logado.
		final String hashPasswordAtual = CryptoUtil.generateSHA1Hash(String.valueOf(
				AshUtil.getHexStringFromBytes(etCurrentPassword.getText().toString().getBytes())));
		ProfileBLL.getInstance().getLoggedProfile().setPasswordHash(hashPasswordAtual);

		// 2. Recupera BLACK para sobrepor a senha.
		BlackBLL bll = new BlackBLL();
		ProfileBLL.getInstance().getLoggedProfile()
				.setBlack(bll.getBlackItemForProfile(ProfileBLL.getInstance().getLoggedProfile()));

		// 3. Setar nova senha e gravar.
		final String hashPasswordNova = CryptoUtil.generateSHA1Hash(String.valueOf(
				AshUtil.getHexStringFromBytes(etNewPassword.getText().toString().getBytes())));
		ProfileBLL.getInstance().getLoggedProfile().setPasswordHash(hashPasswordNova);
		
		// On a successful save, the keyboard is hidden, this dialog closes and a success alert
		// appears whose OK button runs onClickPasswordChanged; if saveBlack returns false, the
		// dialog stays open and no message is shown here.
		if (bll.saveBlack(ProfileBLL.getInstance().getLoggedProfile())) {
			EnvironmentUtil.hideSoftKeyboard(etCurrentPassword);
			this.getDialog().dismiss();

			MainController.showAlertDialog(getActivity(), getString(R.string.change_password_success_title),
					getString(R.string.change_password_success_message), onClickPasswordChanged);
		}

	}

	private void performLoginFromProfile(ProfileItem profile) {

		Intent it = new Intent(ctx, LoginActivity.class);
		// LoginActivity receives the profile's ID under the extra key argprofile_ID.
		it.putExtra("argprofile_ID", profile.getID());

		ctx.startActivity(it);
	}

	/**
	 * Executa as validações necessárias para os campos desse formulário.
	 */
	private boolean validationPassword() {
		// errors holds true only while every check so far has passed: it starts false, only a
		// long-enough current password sets it true, and every later failed check resets it to
		// false. A field requests focus only while errors is still true, so focus lands on the
		// first failing field. For example, a current password that is too short leaves errors
		// false, so a mismatched repeat field gets its error text but not the focus.
		boolean errors = false;
		final String currentPassword = etCurrentPassword.getText().toString();
		if (currentPassword != null && currentPassword.length() >= AppConstants.MIN_PASSWORD_LENGTH) {
			errors = true;
		} else {
			etCurrentPassword.setError(getString(R.string.validation_short_password));
			etCurrentPassword.requestFocus();
		}

		final String newPassword = etNewPassword.getText().toString();
		if (newPassword != null && newPassword.length() >= AppConstants.MIN_PASSWORD_LENGTH) {
		} else {
			etNewPassword.setError(getString(R.string.validation_short_password));
			if (errors) {
				etNewPassword.requestFocus();
			}
			errors = false;
		}

		// Only ASCII letters and digits are accepted; an empty string also matches this pattern,
		// so emptiness is left to the length check.
		if (!newPassword.matches("^[a-zA-Z0-9]*$")) {
			etNewPassword.setError(getString(R.string.validation_wrong_invalid_password));

			if (errors) {
				etNewPassword.requestFocus();
			}

			errors = false;
		}

		// Validate REPEAT password info
		if (etRepeatNewPassword.getText().toString().equals(newPassword)) {

		} else {
			etRepeatNewPassword.setError(getString(R.string.validation_notequal_password));
			if (errors) {
				etRepeatNewPassword.requestFocus();
			}
			errors = false;
		}

		// The equal-passwords check runs only when all earlier checks passed.
		if (errors && currentPassword.equals(newPassword)) {
			etNewPassword.setError(getString(R.string.validation_wrong_new_equals_old_password));
			etNewPassword.requestFocus();
			errors = false;
		}

		// The current password is verified last, by a real login attempt for the logged profile's
		// ID, so that call happens only when every local check passed; on failure, the current
		// field gets an error but no focus.
		if (errors) {
			if (ProfileBLL.getInstance().performUserProfileLogin(ProfileBLL.getInstance().getLoggedProfile().getID(),
					etCurrentPassword.getText().toString())) {

			} else {
				etCurrentPassword.setError(getString(R.string.validation_wrong_invalid_password));
				errors = false;
			}
		}
		return errors;
	}

	private CompoundButton.OnCheckedChangeListener onCheckedChanged = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// HideReturnsTransformationMethod shows the text in clear;
			// PasswordTransformationMethod masks it.
			if (isChecked) {
				etCurrentPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				etNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				etRepeatNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				etCurrentPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				etNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				etRepeatNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}

			// The cursor of each field is moved to the end of its text after the transformation
			// changes.
			etCurrentPassword.setSelection(etCurrentPassword.getText().length());
			etNewPassword.setSelection(etNewPassword.getText().length());
			etRepeatNewPassword.setSelection(etRepeatNewPassword.getText().length());

		}
	};
	
	/**
	 * Each field is registered with SecurePasswordDialogFragment. A typed password replaces the
	 * field's text, and a cancel clicks the review checkbox twice. That runs onCheckedChanged
	 * twice, which leaves the checkbox as it was while reapplying its masking and moving the
	 * cursors to the end.
	 */
	private void setPasswordFieldConfigurationForCustomKeyboard() {
		//Senha atual
		SecurePasswordDialogFragment.registerPasswordEditText(
				this.getActivity().getSupportFragmentManager(),
				etCurrentPassword,
				new SecurePasswordDialogFragment.SecurePasswordDialogListener() {

					@Override
					public void onTypedSecurePassword(DialogInterface dialog, String password) {
						etCurrentPassword.setText(password);
					}

					@Override
					public void onCancelTypeInSecurePassword(DialogInterface dialog) {
						chReviewPassword.performClick();
						chReviewPassword.performClick();
					}

					@Override
					public void onBiometricLogin(DialogInterface dialog, String password) {

					}
				}
		);

		//Nova senha
		SecurePasswordDialogFragment.registerPasswordEditText(
				this.getActivity().getSupportFragmentManager(),
				etNewPassword,
				new SecurePasswordDialogFragment.SecurePasswordDialogListener() {

					@Override
					public void onTypedSecurePassword(DialogInterface dialog, String password) {
						etNewPassword.setText(password);
					}

					@Override
					public void onCancelTypeInSecurePassword(DialogInterface dialog) {
						chReviewPassword.performClick();
						chReviewPassword.performClick();
					}

					@Override
					public void onBiometricLogin(DialogInterface dialog, String password) {

					}
				}
		);

		//Repetir nova senha
		SecurePasswordDialogFragment.registerPasswordEditText(
				this.getActivity().getSupportFragmentManager(),
				etRepeatNewPassword,
				new SecurePasswordDialogFragment.SecurePasswordDialogListener() {

					@Override
					public void onTypedSecurePassword(DialogInterface dialog, String password) {
						etRepeatNewPassword.setText(password);
					}

					@Override
					public void onCancelTypeInSecurePassword(DialogInterface dialog) {
						chReviewPassword.performClick();
						chReviewPassword.performClick();
					}

					@Override
					public void onBiometricLogin(DialogInterface dialog, String password) {

					}
				}
		);
	}
}
