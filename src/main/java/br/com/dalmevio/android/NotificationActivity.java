/*
 * Routes a notification that carries a token id, using an activity with no layout. If a session
 * exists and the active profile's key block serial equals that id, the extras go out as a local
 * broadcast; otherwise LoginActivity starts with the same extras. The activity finishes itself
 * right away in every case, including when no token id is present.
 */
package br.com.dalmevio.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import br.com.dalmevio.android.login.LoginActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.profile.ProfileManager;
import session.SessionManager;

public class NotificationActivity extends Activity {

    private void broadcastTransaction(Bundle extras) {
        Intent intent = new Intent("br.com.dalmevio.android.RECEIVE_TRANSACTION");
        intent.putExtras(extras);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getIntent().getExtras() != null && getIntent().hasExtra("token_ID")) {
            long tokenId = getIntent().getLongExtra("token_ID", 0);

            if (SessionManager.getSession() != null && ProfileManager.getInstance().getActiveProfile() != null && ProfileManager.getInstance().getActiveProfile().getKeyBlock().getSerial() == tokenId) {
                broadcastTransaction(getIntent().getExtras());
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtras(getIntent().getExtras());
                // SINGLE_TOP reuses a LoginActivity already on top instead of stacking another
                // one.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }

        NotificationActivity.this.finish();
    }
}
