/*
 * Shows a full-screen prompt with the installed version next to a newer one passed in the
 * launching intent, and sends the user to the store listing. onCreate reads the "argnewversion"
 * extra, fills both labels and wires the update button. Pressing back does nothing, so the button
 * is the only way out.
 */
package br.com.dalmevio.android;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.unipassbra.android.R;

import app.soap.DeviceInfo;
import tracing.ClickTracer;

public class NewVersionAvailableActivity extends AppCompatActivity {
    private String newVersion;
    private TextView tvInstalledVersion;
    private TextView tvNewVersion;

    private void populateVersions() {
        this.tvNewVersion.setText(newVersion);
        this.tvInstalledVersion.setText(DeviceInfo.getVersionName(this));
    }

    private View.OnClickListener updateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ClickTracer.onClickEnter(view);
            try {

                try {
                    // Tries the market scheme first; if no activity handles it,
                    // ActivityNotFoundException leads to the web listing built from the same
                    // package name.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch(ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }

                // Finishes after either launch so the prompt is removed from the back stack.
                finish();
            } finally {
                ClickTracer.onClickExit();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_new_version_available);

        tvInstalledVersion = findViewById(R.id.tvInstalledVersionName);
        tvNewVersion = findViewById(R.id.tvNewVersionName);

        // newVersion stays null when the extra is absent.
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("argnewversion")) {
            newVersion = getIntent().getStringExtra("argnewversion");
        }

        this.findViewById(R.id.btnUpdateApp).setOnClickListener(updateClickListener);
        populateVersions();
    }

    @Override
    public void onBackPressed() {}
}
