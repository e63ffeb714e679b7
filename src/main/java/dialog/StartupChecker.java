package dialog;

import android.app.Activity;

/**
 * Checagens feitas quando a tela principal abre (MainActivity.onCreate).
 * Os chamadores nao dizem mais que o nome: nenhuma checagem e conhecida, nada e mostrado.
 */
public class StartupChecker {

    private final Activity activity;

    public StartupChecker(Activity activity) {
        this.activity = activity;
    }

    public void check() {
    }
}
