/*
 * Drives a screen where the user enters or scans text, has it verified or sent through
 * SignatureClient, and sees the outcome. The integer state field links everything. The buttons and
 * the scan result only set state 1 (verify) or 4 (send). A background AutoSendLoop polls state and
 * calls verifySignature or sendSignature off the UI thread. Those methods post their UI updates
 * back with runOnUiThread. Short entries go to verification, and a verified result can then be
 * sent as the pending text. Short and long submissions each have their own 40-second throttle.
 */
package br.com.dalmevio.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import br.com.dalmevio.android.model.DomainModel;
import br.com.unipassbra.android.R;
import app.net.SignatureClient;
import app.profile.ProfileManager;
import session.SessionManager;
import br.com.dalmevio.android.type.PhraseType;
import app.soap.BarcodeScannerHelper;
import app.soap.DeviceInfo;
import tracing.ClickTracer;

public class DigitalSignatureActivity extends LockTimeoutActivity {

    /**
     * Detail fragment that is created in onCreate and receives the typed or scanned input. Both
     * network methods read its phrase.
     */
    private DomainDetailFragment f;
    // 0 idle, 1 verify pending, 2 verifying, 3 verified, 4 send pending, 5 sending
    public int state = 0;
    /**
     * Time in milliseconds of the last accepted short (verify) submission. The scan result and the
     * authorise button share it, so a second short submission within 40000 ms of this value is
     * ignored.
     */
    public long stsqrs = 0;
    /**
     * Time in milliseconds of the last accepted long (send) submission, throttled the same way as
     * stsqrs.
     */
    public long stslrs = 0;
    private int domainId = 0;
    private boolean running = true;
    /**
     * Text that was verified successfully. It is kept because verification replaces the edit box
     * contents with the server result, and sendSignature needs the original text.
     */
    private String pendingText = "";
    private EditText et;
    /**
     * Debounce timer for pushing edits into the fragment. DomainTextWatcher replaces it on every
     * change.
     */
    private Timer tmr;
    /**
     * Last server result. It is written on the loop thread and read by the UI runnables that
     * verifySignature posts.
     */
    public String resultMessage = "";
    private Button bAuth = null;
    private Button bReject = null;
    /**
     * Client from the last verification. sendSignature reuses it when it is present, and
     * resetScreen clears it.
     */
    private SignatureClient wsc = null;

    /**
     * Starts the scanner activity under request code 236, which is the only code onActivityResult
     * acts on.
     */
    private void startBarcodeScan() {
        Intent n = new Intent(this, QrCodeActivity.class);
        Bundle b = new Bundle();
        b.putInt("TIPODELEITURA", 1);
        b.putInt("PARAMLEITURAS", 1);
        b.putString("SEPARADOR", ";");
        b.putString("Titulo", "Leitura de imagens com codigo");
        n.putExtras(b);
        startActivityForResult(n, 236);
        return;
    }

    private void setStateShortScan() {
        state = 1;
    }

    private void setStateLongScan() {
        state = 4;
    }

    /**
     * Returns to idle: it clears the input and the pending text, drops the client, and restores
     * the scan label on the second button.
     */
    public void resetScreen() {
        bReject.setText("\uD83D\uDCF7.ler qrcode");
        et.setText("");
        state = 0;
        pendingText = "";
        wsc = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 236) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        if (data == null || data.getExtras().getString("STRRESULT") == null || data.getExtras().getString("STRRESULT").compareTo("OK") != 0) {
            Toast.makeText(getBaseContext(), R.string.barcode_scanner_return_error, Toast.LENGTH_LONG).show();
            return;
        }
        String info = data.getExtras().getString("RETLEITURA");
        if (info == null) {
            info = "";
        }
        et.setText(info);
        // Throttle window of 40000 ms. For example, a short scan at t=100000 sets stsqrs, so
        // another short scan before t=140001 only fills the box.
        long ctm, delta = 40000;
        int l = info.length();
        if ((l > 1) && (l < 11)) {
            // short content is verified
            ctm = System.currentTimeMillis();
            if (ctm > stsqrs + delta) {
                stsqrs = ctm;
                f.setUserInput(info);
                // The state change is delayed 800 ms on the main looper so the fragment can take
                // the input before AutoSendLoop reacts to the new state.
                new Handler().postDelayed(() -> setStateShortScan(), 800);
            }
        } else {
            // long content is sent
            if (l > 10) {
                ctm = System.currentTimeMillis();
                if (ctm > stslrs + delta) {
                    stslrs = ctm;
                    f.setUserInput(info);
                    new Handler().postDelayed(() -> setStateLongScan(), 800);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = 0;

        // The screen needs both a current session and an active profile; without them it closes at
        // once.
        if ((SessionManager.getCurrentSession() != null) && (ProfileManager.getInstance().getActiveProfile() != null)) {
            setContentView(R.layout.activity_digital_signature);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            TextView tvTopName = (TextView) findViewById(R.id.tvSignatureDomainName);
            DomainModel item = null;
            // On a recreate the domain item comes from the bundle written by onSaveInstanceState
            // instead of the intent.
            if (savedInstanceState == null) {
                // novo
                item = (DomainModel) getIntent().getParcelableExtra("domainitem");
                f = DomainDetailFragment.newInstanceWithoutAuth(item, -1);
            } else {
                // recuperando
                item = (DomainModel) savedInstanceState.getParcelable("domainitem");
                f = DomainDetailFragment.newInstanceWithoutAuth(item, -1);
            }
            domainId = item.getDomainId();
            tvTopName.setText(item.getName());
            et = ((EditText) findViewById(R.id.etInfoToSign));
            // Installed before the fragment is attached, so any later change to the box, including
            // the server result set after verification, is mirrored into the fragment after the
            // debounce.
            et.addTextChangedListener(new DomainTextWatcher());
            f.setPhraseType(PhraseType.SIGNED);
            f.setUserInput(et.getText().toString());
            getSupportFragmentManager().beginTransaction().replace(R.id.fragSignatureDalmevioPhrase, f).commit();
            //  Cadastrando listeners
            bAuth = (Button) findViewById(R.id.btnAssAutorizar);
            bReject = (Button) findViewById(R.id.btnAssRejeitar);
            bAuth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracer.onClickEnter(v);
                    try {
                        // Only idle (0) or verified (3) accepts a new request, so a click while a
                        // call is pending or running does nothing. Unlike a scan, a 1-character
                        // typed entry here goes to verification.
                        if ((state == 0) || (state == 3)) {
                            int l = et.getText().toString().length();
                            if (l < 1) {
                                state = 0;
                                pendingText = "";
                            } else {

                                long ctm, delta = 40000;
                                // For example, 10 characters sets state 1 and 11 characters sets
                                // state 4, in both cases only when outside the 40-second window
                                // for that kind.
                                if (l < 11) {
                                    // short content is verified
                                    ctm = System.currentTimeMillis();
                                    if (ctm > stsqrs + delta) {
                                        stsqrs = ctm;
                                        state = 1;
                                    }
                                } else {
                                    // long content is sent
                                    ctm = System.currentTimeMillis();
                                    if (ctm > stslrs + delta) {
                                        stslrs = ctm;
                                        state = 4;
                                    }
                                }
                            }
                        }
                    } finally {
                        ClickTracer.onClickExit();
                    }
                }
            });
            bReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracer.onClickEnter(v);
                    try {
                        // Below state 2 the button scans, asking for the camera permission first
                        // if needed. From state 2 onwards it clears the screen, which is when its
                        // label has been switched to reject.
                        if (state < 2) {
                            if (!BarcodeScannerHelper.hasCameraPermission(DigitalSignatureActivity.this)) {
                                BarcodeScannerHelper.requestCameraPermission(DigitalSignatureActivity.this);
                                return;
                            }
                            startBarcodeScan();
                        } else {
                            resetScreen();
                        }
                    } finally {
                        ClickTracer.onClickExit();
                    }
                }
            });
            // The loop thread runs until onDestroy clears running. It can take up to about two
            // seconds to notice.
            running = true;
            new Thread(new AutoSendLoop()).start();

        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        running = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ClickTracer.onMenuItemClickEnter(item);
        try {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                setResult(RESULT_OK);
                finish();
                return true;
            }
            return super.onOptionsItemSelected(item);
        } finally {
            ClickTracer.onMenuItemClickExit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 208) {
            if (!BarcodeScannerHelper.hasCameraPermission(this)) {
                Toast.makeText(getBaseContext(), R.string.install_barcode_scanner_dialog_message, Toast.LENGTH_LONG).show();
            } else {
                startBarcodeScan();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceInfo.setSoftInputAdjust(getWindow());
        // The explanatory text is only set while idle, so returning to the screen mid-flow keeps
        // what the fragment shows.
        if (state == 0) {
            f.setDataInformation("O identificador de destino é inserido por digitação ou qrcode. A autenticação digitada ou enviada ao destino contém : o momento da integração, o identificador recebido e a identidade do usuário.");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The domain item is copied from the launching intent, not from the fragment, so the
        // recreated screen rebuilds from the same item.
        outState.putParcelable("domainitem",
                getIntent().getParcelableExtra("domainitem"));
        super.onSaveInstanceState(outState);
    }

    /**
     * Polling worker that turns requested states into calls. It sets the busy state (2 or 5)
     * before calling, so the next poll does not start the same call again. It waits 800 ms before
     * each call and 1000 ms after every pass.
     */
    class AutoSendLoop implements Runnable {
        @Override
        public void run() {
            try {
                Thread.sleep(200);
            } catch (Exception e) {
            }
            while (running) {
                try {
                    switch (state) {
                        case 1:
                            // authenticate the phrase
                            Thread.sleep(800);
                            state = 2;
                            verifySignature();
                            break;
                        case 4:
                            // send signed
                            Thread.sleep(800);
                            state = 5;
                            sendSignature();
                            break;
                    }
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the loop thread. A success with a result longer than 3 characters that starts and
     * ends with "." keeps state 2 and saves the input as pendingText. Any other success goes back
     * to idle. A failure takes the client's message, goes idle and closes the screen.
     */
    public void verifySignature() {
        try {
            state = 2;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DeviceInfo.hideKeyboard(et);
                }
            });
            wsc = new SignatureClient();
            String txt = et.getText().toString();
            String phr = f.getPhrase();
            boolean res = wsc.requestDataToSign(txt, phr,
                    ProfileManager.getInstance().getActiveProfile().getKeyBlock().getSerial().toString(), ProfileManager.getInstance().getActiveProfile().getHeader().getPrimaryCode(), domainId);
            if (res) {
                pendingText = txt;
                resultMessage = wsc.dataToSign;
                if (resultMessage.length() > 3) {
                    if (resultMessage.startsWith(".") &&
                            resultMessage.endsWith(".")) {
                        state = 2;
                    } else {
                        pendingText = "";
                        state = 0;
                    }
                } else {
                    pendingText = "";
                    state = 0;
                }
            } else {
                pendingText = "";
                resultMessage = wsc.message;
                state = 0;
                finish();
            }

            // On the UI thread, state 2 means success: the result replaces the input, the button
            // becomes reject, and the state moves to 3 so the authorise button can send. Otherwise
            // a toast reports "OK" or failure.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (state == 2) {
                        // mostrar resultMessage
                        et.setText(resultMessage);
                        showRejectLabel();
                        state = 3;
                    } else {
                        if (resultMessage.compareToIgnoreCase("OK") == 0) {
                            Toast.makeText(getBaseContext(), "Conteúdo autenticado e enviado", Toast.LENGTH_LONG).show();
                            et.setText("");
                        } else {
                            Toast.makeText(getBaseContext(), "Não foi possivel identificar o contexto de autenticação", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } catch (Exception e) {
            state = 0;
        }
    }

    /**
     * Send the signature
     */
    public void sendSignature() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DeviceInfo.hideKeyboard(et);
            }
        });
        state = 5;
        if (wsc == null) {
            wsc = new SignatureClient();
        }
        String phr = f.getPhrase();
        String txt = pendingText.length() < 1 ?
                et.getText().toString() : pendingText;
        boolean res = wsc.openSession(txt, phr,
                ProfileManager.getInstance().getActiveProfile().getKeyBlock().getSerial().toString(), ProfileManager.getInstance().getActiveProfile().getHeader().getPrimaryCode(), domainId);
        if (res) {
            pendingText = "";
            state = 0;
        } else {
            state = 3;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (state == 0) {
                    resetScreen();
                    Toast.makeText(getBaseContext(), "Conteúdo autenticado e enviado com sucesso", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getBaseContext(), "Não foi possivel identificar o destino da autenticação", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void showRejectLabel() {
        bReject.setText("\u2716.rejeitar");
    }

    /**
     * Debounces edits by 600 ms. Each change cancels the pending timer and schedules a new one, so
     * only the text present 600 ms after the last keystroke reaches the fragment.
     */
    private class DomainTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (tmr != null) {
                tmr.cancel();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            tmr = new Timer();
            tmr.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread, not the UI thread.
                    f.setUserInput(editable.toString());
                }
            }, 600);

        }
    }
}
