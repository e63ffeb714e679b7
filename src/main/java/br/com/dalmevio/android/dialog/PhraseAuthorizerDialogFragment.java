package br.com.dalmevio.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.widget.TextView;

import br.com.unipassbra.android.R;

/**
 * @apiNote <b>Facilitador para mostrar uma DialogBox para mostrar uma descrição para o autorizador.</b>
 *
 */
public class PhraseAuthorizerDialogFragment extends DialogFragment {

	/**
	 * Constante com a TAG que representa essa tela.
	 */
	public static final String TAG = "PhraseAuthorizerDialogFragment";

	/**
	 * Key do argumento com a descrição.
	 */
	private static final String ARG_DESCRIPTION_PHRASE = "description";

	private TextView tvDescription;

	/**
	 * The description travels in the arguments Bundle, so it is still there when the fragment is
	 * recreated.
	 */
	public static PhraseAuthorizerDialogFragment create(String description) {
		Bundle bundle = new Bundle();
		bundle.putString(ARG_DESCRIPTION_PHRASE, description);
		PhraseAuthorizerDialogFragment dialogFragment = new PhraseAuthorizerDialogFragment();
		dialogFragment.setArguments(bundle);
		return dialogFragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setMessage(this.getArguments().getString(ARG_DESCRIPTION_PHRASE));

		// Only a close button is set. setCancelable(true) also lets back dismiss the dialog.
		builder.setTitle(R.string.dialog_transaction_authorizer_title).setNegativeButton(getString(R.string.close_button_text), null);

		// Permite cancelar o dialog
		builder.setCancelable(true);

		builder.setInverseBackgroundForced(true);
		AlertDialog at = builder.create();
		return at;
	}

}
