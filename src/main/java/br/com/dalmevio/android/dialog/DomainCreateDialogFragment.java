package br.com.dalmevio.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import br.com.unipassbra.android.R;
import br.com.dalmevio.android.controller.DomainController;
import br.com.dalmevio.android.util.CommunicationUtil;
import br.com.dalmevio.android.util.SharedPreferenceUtil;

import org.apache.commons.lang3.StringUtils;

/** <b>Utilizada para coletar o codigo de dominio durante o cadastro de um novo dominio.</b> */
public class DomainCreateDialogFragment extends DialogFragment {

	/**
	 * Constante com a TAG que representa essa tela.
	 */
	public static final String TAG = "DomainCreateDialogFragment";

	private EditText etCodeSimple;
	private CheckBox cbFavorite;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Create view
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Pass null as the parent view because its going in the dialog layout
		View view = inflater.inflate(R.layout.dialog_new_domain, null);
		this.etCodeSimple = (EditText) view.findViewById(R.id.etSimpleCode);
		this.cbFavorite = (CheckBox) view.findViewById(R.id.cbFavorite);
		checkedFavoriteDomain();

		builder.setView(view).setTitle(R.string.dialog_domain_add_title)
				.setPositiveButton(R.string.dialog_button_send, null).setNegativeButton(R.string.dialog_button_cancel,
						null);

		builder.setInverseBackgroundForced(true);
		// Create the AlertDialog object and return it
		return builder.create();
	}

	/**
	 * Configura o check de favorito conforme as configurações.
	 */
	private void checkedFavoriteDomain() {
		SharedPreferenceUtil sharedPreferences = new SharedPreferenceUtil(getActivity());

		final boolean isFavoriteDomain = sharedPreferences.getBooleanValue("pref_key_favorite_domain", Boolean
				.parseBoolean(getString(R.string.setting_favorite_domain_default)));

		if (isFavoriteDomain) {
			this.cbFavorite.setChecked(isFavoriteDomain);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		((AlertDialog) this.getDialog()).getButton(Dialog.BUTTON_POSITIVE)
				.setOnClickListener(this.onClickListenerPositive);
		((AlertDialog) this.getDialog()).getButton(Dialog.BUTTON_NEGATIVE)
				.setOnClickListener(this.onClickListenerNegative);
	}

	/**
	 * The dialog closes only when the code is valid and a network connection exists; with no
	 * network it stays open. The code is sent untrimmed, though validation trims it: " ab " passes
	 * and is sent with its spaces.
	 */
	private View.OnClickListener onClickListenerPositive = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (validateField()) {
				if (CommunicationUtil.validateNetworkConnection(getActivity())) {
					getDialog().dismiss();
					
					(new DomainController(getActivity())).performDomainCreate(etCodeSimple.getText().toString(), cbFavorite.isChecked());
				}
			}
		}
	};

	private View.OnClickListener onClickListenerNegative = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getDialog().cancel();
		}
	};

	/**
	 * Executa as validações necessárias para que o dominio seja criado.
	 * 
	 * @return validação
	 */
	private boolean validateField() {
		// Whitespace-only input counts as blank and is rejected.
		final String simpleCode = etCodeSimple.getText().toString().trim();

		if (StringUtils.isBlank(simpleCode)) {
			etCodeSimple.setError(getString(R.string.validation_wrong_simple_code));
			Toast.makeText(getActivity(), getString(R.string.validation_default_error), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

}
