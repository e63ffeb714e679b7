package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import br.com.unipassbra.android.R;

/**
 * Dialogos da tela principal: a confirmacao sim/nao (sair, remover dominio).
 * A forma de instancia (MainActivity.onResume) nao diz o que mostraria: sem dialogo conhecido, nada e mostrado.
 */
public class DialogFactory {

    private final Activity activity;

    public DialogFactory(Activity activity) {
        this.activity = activity;
    }

    public static AlertDialog createConfirmDialog(Context context, String title, String message,
                                                  DialogInterface.OnClickListener yesListener,
                                                  DialogInterface.OnClickListener noListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null)
            builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_button_yes, yesListener);
        builder.setNegativeButton(R.string.dialog_button_no, noListener);
        return builder.create();
    }

    /** Mensagem com o botao OK (assistente de perfil). */
    public static AlertDialog show(Activity activity, String title, String message,
                                   DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null)
            builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_button_ok, okListener);
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    public void show() {
    }
}
