/*
 * Runs a screen that asks a remote session whether a secure-data request is pending for one
 * domain, shows its code, and lets the user authorize it with a password or reject it. An integer
 * state is shared between the UI handlers and a background polling thread. Buttons and the QR scan
 * result set state to 1 (query) or 4 (submit). The polling loop picks these up and calls
 * querySignature or submitSignature, which block on the session, set the next state and update the
 * views through runOnUiThread. The session is built in onCreate from the active profile and
 * cleared whenever the screen is left.
 */
package br.com.dalmevio.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.dalmevio.android.model.DomainModel;
import br.com.unipassbra.android.R;
import br.com.dalmevio.android.dialog.PhraseAuthorizerDialogFragment;
import app.net.DalmevioSession;
import app.profile.ProfileManager;
import app.soap.BarcodeScannerHelper;
import session.SessionManager;
import br.com.dalmevio.android.type.PhraseType;
import org.apache.commons.lang3.StringUtils;
import tracing.ClickTracer;

/**
 * Activity de envio e recepcao de dados seguros
 */
public class DataSecureActivity extends LockTimeoutActivity {

    /**
     * Rejects while a request is pending (state 3) and launches the QR scanner when idle (state
     * 0); querySignature and submitSignature switch its label to match.
     */
    private Button rejectButton;
    /**
     * Shows the code from the last successful query; tapping it opens that code in a dialog when
     * it is not empty.
     */
    private TextView requestCodeView;
    /**
     * Receives user input through setUserInput and returns the phrase that becomes sourceId
     * through getPhrase; it also shows the information text.
     */
    private DomainDetailFragment signatureFragment;
    /**
     * Holds the source identifier while idle and the password once a request is pending; both
     * server methods read it from the polling thread.
     */
    private EditText inputField;

    /**
     * Keeps the polling loop alive; back, home and onDestroy clear it so the thread ends after its
     * current pass.
     */
    private boolean running = true;

    /**
     * Only the idle branch of querySignature's UI update sets this to 1.
     */
    private int mode2 = 0; // 0 ate a primeira exibicao da explicacao

    private boolean pendingFlag = false;

    /**
     * Every server call goes through this session, and its returnCode, message, responseData and
     * responseExtra are read right after each call.
     */
    public DalmevioSession signatureSession = null;

    /**
     * Created on the UI thread before each server call and dismissed afterwards; the catch blocks
     * check for null because an exception can come before any dialog was shown.
     */
    private ProgressDialog progressDialog2 = null;

    /**
     * Request code from the last query that returned 1; submitSignature sends it back and every
     * other outcome resets it to empty.
     */
    private String dataCode = "" ;
    /**
     * Written on the polling thread just before the runnable that shows it as a toast or fragment
     * text.
     */
    private String message = "";
    /**
     * Phrase from the fragment; submit needs at least 2 characters, and query uses it to choose
     * confirmOperation over authenticate.
     */
    private String sourceId = "";

    /**
     * Flow step: 0 idle, 1 query requested, 2 querying, 3 request pending for the user, 4 submit
     * requested, 5 submitting, 6 sent (reset to 0 by the UI update that follows).
     */
    private int state = 0;

    /**
     * Wall-clock millis before which a new query is refused; 0 means no query has run yet.
     */
    private long retryDeadline = 0L;

    private DomainModel domainItem;


    /**
     * Stops polling and clears the session so nothing more is sent after the screen is left.
     */
    @Override
    public void onBackPressed(){

        super.onBackPressed();

        this.running = false;

        if (signatureSession != null) signatureSession.clear();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Everything below reads the active profile, so without a session or profile the screen
        // closes before any layout is set.
        if (SessionManager.getCurrentSession() == null || ProfileManager.getInstance().getActiveProfile() == null ){
            DataSecureActivity.this.finish();
            return;
        }

        retryDeadline = 0L;
        this.mode2 = 0;

        setContentView(R.layout.activity_data_secure);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rejectButton = (Button) findViewById( R.id.btnIntRejeitar);
        TextView textColumnA= (TextView) findViewById( R.id.tvSignatureDomainName);

        // A fresh launch takes the domain item from the intent; a recreated activity takes the
        // copy saved in onSaveInstanceState.
        if(null == savedInstanceState) {
            domainItem = getIntent().getParcelableExtra("domainitem");
        }else{
            domainItem = savedInstanceState.getParcelable("domainitem");
        }

        signatureFragment = DomainDetailFragment.newInstanceWithoutAuth(domainItem, -1);

        textColumnA.setText(domainItem.getName());

        requestCodeView = (TextView) findViewById( R.id.tvDataSecureRequestCode);

        inputField = (EditText) findViewById( R.id.etDataSec);

        requestCodeView.setOnClickListener((View v)-> {
                ClickTracer.onClickEnter(v);
                try {
                    showRequestDialog(v);
                } finally {
                    ClickTracer.onClickExit();
                }
        });


        signatureFragment.setPhraseType(PhraseType.SIGNED);

        getSupportFragmentManager().beginTransaction().replace(R.id.fragSignatureDalmevioPhrase, signatureFragment).commit();

        // Binds the session to the active profile's token, primary code and key serial, and to
        // this domain.
        signatureSession = new DalmevioSession(ProfileManager.getInstance().getActiveProfile().getToken(),
                ProfileManager.getInstance().getActiveProfile().getHeader().getPrimaryCode(),
                ProfileManager.getInstance().getActiveProfile().getKeyBlock().getSerial().toString(),
                domainItem.getDomainId());

        // The loop below checks this flag, so it must be true before the thread starts.
        this.running = true;

        (new Thread(new PollingTask())).start();

        bindButtons();

        // Because the thread first sleeps 200 ms and then 1 s more on state 1, the first query
        // starts about 1.2 s after onCreate.
        this.state = 1; // inicio seta estado para consulta
    }

    /**
     * Used only as a click handler on a TextView; empty text shows nothing.
     */
    private void showRequestDialog(View v) {
        TextView vc = (TextView) v;
        // mostra o codigo em um dialogo quando houver texto
        String prevStr = vc.getText().toString();
        if(!StringUtils.isEmpty(prevStr)) {
            PhraseAuthorizerDialogFragment.create(vc.getText().toString())
                    .show(this.getSupportFragmentManager(), PhraseAuthorizerDialogFragment.TAG);
        }

    }

    /**
     * Same cleanup as back and home, so polling also ends when the activity is closed another way.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        this.running = false;

        if (signatureSession != null) signatureSession.clear();

    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {

        // Saves the intent's original extra rather than the field, so recreation restores what the
        // screen was launched with.
        bundle.putParcelable("domainitem", getIntent().getParcelableExtra("domainitem"));
        super.onSaveInstanceState(bundle);

    }

    @Override
    protected void onResume(){
        super.onResume();

    }


    /**
     * States 1 and 4 move to 2 and 5 before the call, so the next pass does not start the same
     * call again; the call then sets the final state.
     */
    class PollingTask implements Runnable {

        /* Executa em segundo plano a consulta (estado 1) ou o envio (estado 4)
         * conforme o estado atual, enquanto a Activity estiver ativa.
         */

        @Override
        public void run(){

            try { Thread.sleep(200); } catch (Exception e){}

            while (running) { // encerra quando a Activity sai
                try {
                    if (state == 1) {
                        Thread.sleep(1000);
                        state = 2;
                        querySignature();
                    }
                    else if (state == 4) {
                        Thread.sleep(1000);
                        state = 5;
                        submitSignature();
                    }

                    // Every pass sleeps 1 s, so a state set by a button is seen within about 1 s
                    // and its call starts about 1 s after that.
                    Thread.sleep(1000);
                }catch (InterruptedException inEx) {
                    inEx.printStackTrace();
                }
            }
        }
    }


    /**
     * Asks QrCodeActivity for a single read under request code 254, which onActivityResult
     * matches.
     */
    private void launchScanner(){

        Intent iBarCode = new Intent(this, QrCodeActivity.class);
        Bundle bParam = new Bundle();
        bParam.putInt("TIPODELEITURA", 1);
        bParam.putInt("PARAMLEITURAS", 1);
        bParam.putString("SEPARADOR", ";");
        bParam.putString("Titulo", "Leitura de imagens com codigo");
        iBarCode.putExtras(bParam);

        startActivityForResult(iBarCode, 254);

    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {

        super.onActivityResult(requestCode, responseCode, data);

        if(requestCode == 254) {
            if (responseCode == RESULT_OK) {

                // A read counts only when STRRESULT is exactly "OK"; any other value shows an
                // error toast, and a result other than RESULT_OK is ignored.
                if ( data != null && data.getExtras().getString("STRRESULT") != null && data.getExtras().getString("STRRESULT").compareTo("OK") == 0) {

                    String idDado = data.getExtras().getString("RETLEITURA");
                    if ( idDado == null) idDado = "";
                    // Identifiers of 3 characters or fewer are dropped silently: "ABCD" triggers a
                    // query, "ABC" does nothing.
                    if(idDado.length() > 3) {
                        inputField.setText(idDado);
                        signatureFragment.setUserInput(idDado);
                        try { Thread.sleep(1000); } catch (InterruptedException e) { ; }
                        // The phrase read after the 1 s pause becomes sourceId, and state 1 makes
                        // the polling thread run querySignature with it.
                        this.sourceId = signatureFragment.getPhrase();
                        this.state =1;
                    }

                } else {
                    Toast.makeText(getBaseContext(),
                            R.string.barcode_scanner_return_error,
                            Toast.LENGTH_LONG)
                            .show();

                    return;
                }

            }
        } else {
            super.onActivityResult(requestCode, responseCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ClickTracer.onMenuItemClickEnter(item);
        try {
            int id = item.getItemId();

            switch (id) {
                // The Up button runs the same cleanup as back before finishing.
                case android.R.id.home:
                    this.running = false;

                    if (signatureSession != null) signatureSession.clear();
                    this.finish();
                    return true;
            }

            return super.onOptionsItemSelected(item);
        } finally {
            ClickTracer.onMenuItemClickExit();
        }

    }

    /**
     * Each handler acts only in one state, so taps during a server call (states 2 and 5) are
     * ignored.
     */
    private void bindButtons(){

        this.findViewById(R.id.btnIntAutorizar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickEnter(v);
                try {
                    // Authorize works only while a request is pending; it captures the phrase and
                    // hands off to submitSignature through state 4.
                    if(state == 3) {
                        sourceId = signatureFragment.getPhrase();
                        state = 4;
                    }
                } finally {
                    ClickTracer.onClickExit();
                }

            }
        });

        this.findViewById(R.id.btnIntReload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickEnter(v);
                try {
                    // Reload works only when idle. Input over 3 characters takes the fragment's
                    // phrase. Shorter input clears sourceId, so with empty input querySignature
                    // falls back to authenticate.
                    if (state == 0) {
                        String idDado = inputField.getText().toString();
                        if(idDado != null && idDado.length() > 3) {
                            signatureFragment.setUserInput(idDado);
                            try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }

                            sourceId = signatureFragment.getPhrase();

                        } else {
                            sourceId = "";
                        }
                        state = 1;
                    }
                } finally {
                    ClickTracer.onClickExit();
                }
            }
        });

        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickEnter(v);
                try {
                    // Rejecting only returns to idle locally; no server call is made here.
                    if (state == 3) {
                        state = 0;
                        return;
                    }

                    // When idle this button scans a QR code, first requesting camera permission if
                    // needed; the answer arrives in onRequestPermissionsResult.
                    if (state == 0) {
                        if (!BarcodeScannerHelper.hasCameraPermission(DataSecureActivity.this)) {
                            BarcodeScannerHelper.requestCameraPermission(DataSecureActivity.this);
                        } else {
                            launchScanner();
                        }
                    }
                } finally {
                    ClickTracer.onClickExit();
                }


            }
        });

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Checks the permission again instead of reading grantResults, then either scans or
        // explains with a toast.
        if (requestCode == 208) {
            if (!BarcodeScannerHelper.hasCameraPermission(this)){

                Toast.makeText(getBaseContext(),
                        R.string.install_barcode_scanner_dialog_message,
                        Toast.LENGTH_LONG)
                        .show();

            } else {
                launchScanner();
            }
        }
    }


    /**
     * Called on the polling thread in state 5. It sends the password from inputField with sourceId
     * and the pending dataCode. The closing UI update always sets state back to 0, so success (6)
     * does not last.
     */
    public void submitSignature() {

        try {

            String idDado = inputField.getText().toString();

            // Without a password or a phrase of at least 2 characters it returns to state 3
            // without contacting the server, so the user can fill in and authorize again.
            if(idDado == null || idDado.length() < 1 || sourceId == null || sourceId.length() < 2) {

                this.state = 3;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(DataSecureActivity.this,  "Preencha as informações de envio", Toast.LENGTH_LONG).show();

                    }
                });

                return;
            }

            // The dialog appears on the UI thread while the blocking send below runs on this
            // thread.
            runOnUiThread(new Runnable() { public void run() {
                progressDialog2 = ProgressDialog.show(DataSecureActivity.this,
                        null,
                        "Aguarde, enviando informações ao servidor Northwind Acesso", true, false);
            }});

            // se o envio foi concluido, atualiza o status
            if (signatureSession.sendSignedRequest(idDado, this.sourceId, this.dataCode) )
            {
                // returnCode is read only when the call succeeded: 1 sent, 0 no request found,
                // anything else a generic error.
                int retorno = signatureSession.returnCode;
                if (retorno == 1) // sucesso no envio
                {

                    this.dataCode = "";
                    this.message  = "Dados Enviados";

                    this.state = 6;

                }
                else if (retorno == 0){

                    this.dataCode = "";
                    this.message = "Nenhuma requisição identificada";

                    this.state = 0;


                }
                else  {

                    this.dataCode = "";
                    this.message  = "Erro nào identificado";

                    this.state = 0;
                }

            } else { // falha na comunicacao: usa a mensagem da sessao

                this.dataCode = "";
                this.message = signatureSession.message;

                this.state = 0;

            }

            // Whatever the outcome, the views go back to the idle layout and the message is shown.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    progressDialog2.dismiss();

                    requestCodeView.setText("");
                    inputField.setHint("Identificador de origem a assinar :");
                    inputField.setText("");
                    rejectButton.setText("\uD83D\uDCF7.ler qrcode");
                    signatureFragment.setDataInformation(null);

                    Toast.makeText(DataSecureActivity.this, message, Toast.LENGTH_LONG).show();
                    state = 0;

                }
            });
        } catch (Exception uEx){
            // Any exception returns to idle and closes a dialog if one was shown; no message is
            // displayed.
            this.state = 0;
            runOnUiThread(new Runnable() { public void run() {
                if (progressDialog2 != null) progressDialog2.dismiss();
            }});
        }

    }

    /**
     * Called on the polling thread in state 2. With an identifier and phrase it confirms the
     * operation, otherwise it only authenticates. A return code of 1 moves to state 3 and shows
     * the request; every other result goes idle.
     */
    public void querySignature() {

        try {
            String idDado = inputField.getText().toString();
            // An identifier over 2 characters with no phrase yet takes the phrase from the
            // fragment.
            if(idDado != null && idDado.length() > 2) {
                if(sourceId == null || sourceId.length() < 2) {
                    sourceId = signatureFragment.getPhrase();
                }
            }

            long now = System.currentTimeMillis();

            // First query at t sets the deadline to t and runs; a second at t+5s runs and moves it
            // to t+45s; a third at t+20s is refused with a toast and leaves the deadline
            // unchanged.
            if(this.retryDeadline == 0L) { this.retryDeadline = now; }
            else if (this.retryDeadline > now) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(DataSecureActivity.this,  R.string.info_aguarde_s, Toast.LENGTH_LONG).show();

                    }
                });

                this.state = 0;
                return;

            }
            else {
                this.retryDeadline = now + 40000L;  // no minimo 40s da última tentativa
            }

            runOnUiThread(new Runnable() { public void run() {
                progressDialog2 = ProgressDialog.show(DataSecureActivity.this,
                        null,
                        "Aguarde, consultando o servidor Northwind Acesso", true, false);

            }});

            boolean resultMain;

            // com identificador e frase confirma a operacao, senao apenas consulta
            if (idDado != null && idDado.length() >= 3 && sourceId != null && sourceId.length() >= 2) {

                resultMain = signatureSession.confirmOperation(sourceId, idDado);

            } else {

                resultMain = signatureSession.authenticate();
            }

            if (resultMain) {

                int retorno = signatureSession.returnCode;
                // A pending request brings its code in responseData and its description in
                // responseExtra.
                if (retorno == 1) // ha solicitacao pendente
                {
                    this.dataCode = "" + signatureSession.responseData;
                    this.message  = "" + signatureSession.responseExtra;

                    this.state = 3;

                }
                else if (retorno == 0){

                    this.dataCode = "";
                    this.message = "Não existe solicitação pendente de envio ou recepção de dados seguros em aberto.";

                    this.state = 0;


                }
                else  {

                    this.dataCode = "";
                    this.message  = "Erro nào identificado";

                    this.state = 0;
                }

            } else { // falha na comunicacao: usa a mensagem da sessao

                this.dataCode = "";
                this.message = signatureSession.message;

                this.state = 0;

            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog2.dismiss();

                    // Reads the state set above: 3 shows the code and asks for the password;
                    // anything else resets the idle layout.
                    if (state == 3) {

                        requestCodeView.setText(dataCode);
                        inputField.setHint("Verifique o código acima e entre com a senha :");
                        inputField.setText("");
                        rejectButton.setText("✖.rejeitar");
                        signatureFragment.setDataInformation(message);
                        // The fragment's input becomes the request code, so Authorize reads its
                        // phrase from that code.
                        signatureFragment.setUserInput(dataCode);
                    } else {

                        requestCodeView.setText("");
                        inputField.setHint("Identificador de origem a assinar :");
                        inputField.setText("");

                        if (mode2 == 0) { // mostra a explicacao apenas na primeira vez
                            mode2 = 1;
                            signatureFragment.setDataInformation("A integração é estabelecida por um identificador informado por digitação,qrcode ou recepção. " +
                                    "Previne e identifica a entrada de dados sensíveis em ambientes não controlados.");
                        }
                        else {
                            signatureFragment.setDataInformation(null);
                        }
                        signatureFragment.setUserInput("");
                        // Clearing sourceId makes the next query take a fresh phrase from the
                        // fragment.
                        sourceId = "";

                        Toast.makeText(DataSecureActivity.this, message, Toast.LENGTH_LONG).show();

                    }
                }
            });
        } catch (Exception uEx){
            // Same recovery as in submitSignature: back to idle and the dialog closed if it
            // exists.
            this.state = 0;
            runOnUiThread(new Runnable() { public void run() {
                if (progressDialog2 != null) progressDialog2.dismiss();
            }});
        }

    }


}
