package dialog;

import android.app.Activity;
import android.content.Intent;

import app.sync.MobileWsClient;
import br.com.dalmevio.android.NewVersionAvailableActivity;
import br.com.dalmevio.android.business.ApplicationBLL;
import br.com.dalmevio.android.rest.mobilews.MinAppVersionResponseWS;

/**
 * Checagens feitas quando a tela principal abre (MainActivity.onCreate): a versao minima do aplicativo, como o
 * login antigo fazia pelo AppVersionController. Abaixo da minima, abre a tela de nova versao ("argnewversion").
 * Sem resposta do servidor, a versao instalada vale.
 */
public class StartupChecker {

    private final Activity activity;

    public StartupChecker(Activity activity) {
        this.activity = activity;
    }

    public void check() {
        new Thread(() -> {
            try {
                MinAppVersionResponseWS response = MobileWsClient.instance.createApi().getMinAppVersion("Android").execute().body();
                if (response != null && response.getR() == 0 && !ApplicationBLL.getInstance().isMyAppVersionValid(response.getVersion())) {
                    activity.runOnUiThread(() -> activity.startActivity(new Intent(activity, NewVersionAvailableActivity.class)
                            .putExtra("argnewversion", response.getVersion().getVersionName())));
                }
            } catch (Exception ignored) {
            }
        }).start();
    }
}
