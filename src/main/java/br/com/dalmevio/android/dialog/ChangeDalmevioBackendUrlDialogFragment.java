/*
 * Shows a dialog whose text field starts with the stored settings URL. On the positive button, the
 * trimmed text replaces that URL, the settings are saved through AppRegistry, and the same value
 * is passed to AppConstants.setServerUrl.
 */
package br.com.dalmevio.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import br.com.unipassbra.android.R;
import app.profile.AppRegistry;
import app.soap.AppConstants;
import br.com.dalmevio.android.model.SettingsModel;

/** <b>Permite alterar a URL do backend do Dalmevio</b> */
public class ChangeDalmevioBackendUrlDialogFragment extends DialogFragment {

	private EditText etBackendUrl;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Create view
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Pass null as the parent view because its going in the dialog layout
		View view = inflater.inflate(R.layout.dialog_change_dalmevio_backend_url, null);

		this.etBackendUrl = (EditText) view.findViewById(R.id.etBackendUrl);
		// Pre-fills the field with the URL currently held in the settings, so the user edits it
		// rather than retyping it.
		this.etBackendUrl.setText(AppRegistry.getInstance().getSettings().getUrl());
		
		// Both buttons get null listeners here; the real handlers are attached in onStart, once
		// the dialog's buttons exist.
		builder.setView(view).setTitle("Configuração de URL do Dalmevio")
				.setPositiveButton(R.string.dialog_button_yes, null).setNegativeButton(R.string.dialog_button_cancel,
						null);

		AlertDialog at = builder.create();
		at.setInverseBackgroundForced(true);
		return at;
	}

	@Override
	public void onStart() {
		super.onStart();
		((AlertDialog) this.getDialog()).getButton(Dialog.BUTTON_POSITIVE)
				.setOnClickListener(this.onClickListenerPositive);
		((AlertDialog) this.getDialog()).getButton(Dialog.BUTTON_NEGATIVE)
				.setOnClickListener(this.onClickListenerNegative);
	}

	private View.OnClickListener onClickListenerPositive = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getDialog().dismiss();
			SettingsModel settings = AppRegistry.getInstance().getSettings();
			// Surrounding whitespace is dropped before the URL is stored.
			settings.setUrl(etBackendUrl.getText().toString().trim());
			AppRegistry.getInstance().saveSettings(settings);
			// The saved URL is pushed to AppConstants after saving, so both hold the same value.
			AppConstants.setServerUrl(settings.getUrl());
		}
	};

	private View.OnClickListener onClickListenerNegative = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getDialog().cancel();
		}
	};

}
