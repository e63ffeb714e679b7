package br.com.dalmevio.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.unipassbra.android.R;
import br.com.dalmevio.android.util.AshUtil;
import app.soap.AppConstants;

/** <b>Utilizada para coletar o número do registro de mensagem recebida a deletar.</b> */
public class ComunicDelDialogFragment extends DialogFragment {

	/**
	 * Constante com a TAG que representa essa tela.
	 */
	public static final String TAG = "ComunicDelDialogFragment";

	private EditText etCodeSimple;
	private CheckBox cbFavorite;
	private TextView tvSimpleCode;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Create view
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Pass null as the parent view because its going in the dialog layout
		View view = inflater.inflate(R.layout.dialog_new_domain, null);
		// Reuses the new-domain layout, and relabels its prompt and checkbox for deletion.
		this.etCodeSimple = (EditText) view.findViewById(R.id.etSimpleCode);
		this.cbFavorite = (CheckBox) view.findViewById(R.id.cbFavorite);
		this.tvSimpleCode = (TextView) view.findViewById(R.id.tvSimpleCode);
		tvSimpleCode.setText("Digite o número do registro a deletar :");
		cbFavorite.setText("Deletar todos");

		
		// Pre-fills the field from stored slot 101 only when AshUtil.checkStr returns more than
		// zero.
		String code = AppConstants.getStoredData(101);
		if (AshUtil.checkStr(code) > 0) {
			this.etCodeSimple.setText(code);
		}

		builder.setView(view).setTitle("Deletar mensagem recebida")
				.setPositiveButton("Deletar", null).setNegativeButton("Cancelar", null);

		builder.setInverseBackgroundForced(true);
		// Create the AlertDialog object and return it
		return builder.create();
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
			if (validateField()) {
				if (cbFavorite.isChecked()) {
					// "Delete all" is stored as "0" in slot 100. validateField only accepts
					// numbers above zero, so a single record can never be stored as "0".
					AppConstants.storeAuthorization("0", 100);
				} else {
					AppConstants.storeAuthorization("" + etCodeSimple.getText().toString().trim(), 100);
				}

				getDialog().dismiss();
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
	 * Executa as validações necessárias para que o registro seja deletado.
	 * 
	 * @return validação
	 */
	private boolean validateField() {
		// With "delete all" checked, the number is not checked at all. Otherwise it must pass
		// checkStr and parse above zero: "12" passes, "0" does not.
		final String simpleCode = etCodeSimple.getText().toString().trim();

		if (cbFavorite.isChecked()) {
			return true;
		}
		
		if (!(AshUtil.checkStr(simpleCode) > 0 && AshUtil.strToIntSafe(simpleCode) > 0)) {
			etCodeSimple.setError("Número de registro inválido.");
			Toast.makeText(getActivity(), "O número de registro deve ser numérico e positivo.", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

}
