package br.com.dalmevio.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import app.profile.ProfileManager;
import app.soap.AppPreferences;
import br.com.dalmevio.android.dialog.ChangeDalmevioBackendUrlDialogFragment;
import br.com.unipassbra.android.R;

import tracing.ClickTracer;

/**
 * Configuracoes (aberta pela MainActivity com o pedido 90): cada entrada devolve o codigo que a MainActivity trata
 * (100 entrar novamente, 150 configuracao alterada, 461 sincronia de horario, 462 validacao da frase,
 * 463 sincronia completa, 464 codigo de reinstalacao, 465 cancela o pedido do codigo de reinstalacao).
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        final AppPreferences prefs = new AppPreferences(this);
        CheckBox push = findViewById(R.id.cbPushIntegration);
        push.setChecked(prefs.getBooleanPref("pref_key_push_Integration", true));
        push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.setBooleanPref("pref_key_push_Integration", isChecked);
                setResult(150);
            }
        });

        findViewById(R.id.btnSettingsServerUrl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickEnter(v);
                try {
                    setResult(150);
                    new ChangeDalmevioBackendUrlDialogFragment().show(getSupportFragmentManager(), "url");
                } finally {
                    ClickTracer.onClickExit();
                }
            }
        });

        returnOnClick(R.id.btnSettingsRelogin, 100);
        returnOnClick(R.id.btnSettingsClockSync, 461);
        returnOnClick(R.id.btnSettingsPhraseValidation, 462);
        returnOnClick(R.id.btnSettingsFullSync, 463);
        returnOnClick(R.id.btnSettingsReinstallCode, 464);
        returnOnClick(R.id.btnSettingsCancelReinstallCode, 465);
    }

    private void returnOnClick(int viewId, final int resultCode) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickEnter(v);
                try {
                    Intent data = new Intent();
                    if (resultCode == 100)
                        data.putExtra("profileid", ProfileManager.getInstance().getActiveProfile().getID());
                    setResult(resultCode, data);
                    finish();
                } finally {
                    ClickTracer.onClickExit();
                }
            }
        });
    }
}
