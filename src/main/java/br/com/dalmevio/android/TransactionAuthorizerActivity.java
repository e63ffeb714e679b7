/*
 * Shows one domain's pending transaction authorization and lets the user fetch, approve or reject
 * it over the inherited server connection. onCreate loads the domain, embeds a
 * DomainDetailFragment for the signed phrase, and then either uses locally stored pending text or
 * queries the server. Each of the three buttons starts a named connection, writes a request
 * payload through MobileSyncService and then authenticates. Server replies arrive in onRejected,
 * keyed by the same service names, and update hasPendingAuthorization, the description and the
 * fragment input before bindActionButtons changes which buttons are enabled. An approval or
 * rejection that the server records finishes the activity.
 */
package br.com.dalmevio.android;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.profile.ProfileManager;
import app.soap.AppConstants;
import app.soap.ResponseParser;
import app.sync.MobileSyncService;
import br.com.dalmevio.android.model.DomainModel;
import br.com.dalmevio.android.rest.mobilews.ResponseMobileWS;
import br.com.unipassbra.android.R;
import br.com.dalmevio.android.dialog.PhraseAuthorizerDialogFragment;
import tracing.ClickTracer;
import org.apache.commons.lang3.StringUtils;
import br.com.dalmevio.android.type.PhraseType;
import session.SessionManager;

import com.google.android.material.snackbar.Snackbar;

public class TransactionAuthorizerActivity extends DalmevioActivity {
    /**
     * The domain being authorized, read in onCreate from the launching intent or from saved state.
     * Every request payload uses its getDomainId, so it must be set before any button is clicked.
     */
    private DomainModel domainItem;
    /**
     * Holds the signed phrase. Its phrase is sent with each decision, and its user input mirrors
     * the pending description.
     */
    private DomainDetailFragment signatureFragment;
    private TextView descriptionView;
    /**
     * True while a pending authorization is loaded. bindActionButtons reads it to choose which
     * buttons to enable.
     */
    private boolean hasPendingAuthorization = false;
    /**
     * Reload throttle in epoch milliseconds. 0 means reload has never been clicked; otherwise it
     * is a time before which a reload click is refused.
     */
    long lastReloadTime = 0;

    // Traced entry point for clicks on the transaction description
    private static void onDescriptionClick(TransactionAuthorizerActivity activity, View view) {
        ClickTracer.onClickEnter(view);
        try {
            activity.showDescriptionDialog(view);
        } finally {
            ClickTracer.onClickExit();
        }
    }

    /**
     * Only non-empty description text opens the dialog, so a tap on an empty description does
     * nothing.
     */
    private void showDescriptionDialog(View v) {
        TextView tv = (TextView) v;
        String errMsg = tv.getText().toString();
        if (!StringUtils.isEmpty(errMsg)) {
            PhraseAuthorizerDialogFragment erd = PhraseAuthorizerDialogFragment.create(tv.getText().toString());
            erd.show(getSupportFragmentManager(), PhraseAuthorizerDialogFragment.TAG);
        }
    }

    /**
     * Each call attaches all three listeners again, replacing the earlier ones, and then sets
     * enabled states from hasPendingAuthorization. With an authorization pending, approve and
     * reject are enabled and reload is disabled; otherwise the states are reversed.
     */
    private void bindActionButtons() {
        View btnAutorizar = findViewById(R.id.btnAutorizar);
        final View btnRejeitar = findViewById(R.id.btnAutRejeitar);

        btnAutorizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickEnter(v);
                try {
                    // startConnection returns false while another communication is running. The
                    // service name given here is the key onRejected later matches to route the
                    // reply.
                    if (!startConnection("sendSignedDataToServer", 0, 2, 7, 7, "Estabelecendo comunicação", "Aguarde, estamos enviando a sua autorização para os servidores Banco Exemplo...")) {
                        TransactionAuthorizerActivity.this.showAlertOnUiThread("Aguarde, existe outra comunicação em andamento");
                    } else {
                        // The payload carries the approve flag (true here, false in the reject
                        // handler), the fragment's phrase and the displayed description.
                        // authenticate runs only after the payload has been written.
                        boolean ok = MobileSyncService.writeUploadDataToDomain( connection, domainItem.getDomainId(), true, signatureFragment.getPhrase(), descriptionView.getText().toString());
                        if (!ok) {
                            TransactionAuthorizerActivity.this.showAlertOnUiThread("Erro ao preparar os dados para comunicação");
                        } else {
                            ok = authenticate(AppConstants.AUTH_SERVICE);
                        }
                        if (!ok) {
                            TransactionAuthorizerActivity.this.showAlertOnUiThread("Erro na inicializacao das operações de comunicacao, detalhes : " + TransactionAuthorizerActivity.this.lastError);
                        }
                    }
                } finally {
                    ClickTracer.onClickExit();
                }
            }
        });
        final View btnReload = findViewById(R.id.btnAutReload);
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickEnter(v);
                try {
                    // Throttles repeated reloads of pending authorizations
                    long now = System.currentTimeMillis();
                    // Trace: the first click at time t stores t and proceeds. The next click at t2
                    // stores t2+40000 and proceeds. Any click before t2+40000 shows the wait toast
                    // and returns without connecting. onCreate resets the field to 0.
                    if (lastReloadTime == 0) {
                        lastReloadTime = now;
                    } else if (lastReloadTime > now) {
                        Toast.makeText(TransactionAuthorizerActivity.this, R.string.info_aguarde_s, Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        lastReloadTime = now + 40000L;
                    }
                    if (!startConnection("GetPendingAuthorizationsFromServer", 0, 2, 7, 7, "Estabelecendo comunicação", "Aguarde, consultando autorizações pendentes nos servidores Banco Exemplo...")) {
                        // When the connection is busy, the next allowed reload becomes ten seconds
                        // from now, replacing whatever window was just set.
                        lastReloadTime = now + 10000L;
                        TransactionAuthorizerActivity.this.showAlertOnUiThread("Aguarde, existe outra comunicação em andamento");
                    } else {
                        boolean ok = MobileSyncService.writeDownloadDataToDevice(connection, domainItem.getDomainId());
                        if (!ok) {
                            TransactionAuthorizerActivity.this.showAlertOnUiThread("Erro ao preparar os dados para comunicação");
                        } else {
                            ok = authenticate(AppConstants.AUTH_SERVICE);
                        }
                        if (!ok) {
                            TransactionAuthorizerActivity.this.showAlertOnUiThread("Erro na inicializacao das operações de comunicacao, detalhes : " + TransactionAuthorizerActivity.this.lastError);
                        }
                    }
                } finally {
                    ClickTracer.onClickExit();
                }
            }
        });
        btnRejeitar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickEnter(v);
                try {
                    if (!startConnection("sendSignedDataToServerNegative", 0, 2, 7, 7, "Estabelecendo comunicação", "Aguarde, estamos enviando a sua decisão para os servidores Banco Exemplo...")) {
                        TransactionAuthorizerActivity.this.showAlertOnUiThread("Aguarde, existe outra comunicação em andamento");
                    } else {
                        // This follows the same flow as approval, but with the approve flag false
                        // and a separate service name so that onRejected reports a rejection.
                        boolean ok = MobileSyncService.writeUploadDataToDomain(connection, domainItem.getDomainId(), false, signatureFragment.getPhrase(), descriptionView.getText().toString());
                        if (!ok) {
                            TransactionAuthorizerActivity.this.showAlertOnUiThread("Erro ao preparar os dados para comunicação");
                        } else {
                            ok = authenticate(AppConstants.AUTH_SERVICE);
                        }
                        if (!ok) {
                            TransactionAuthorizerActivity.this.showAlertOnUiThread("Erro na inicializacao das operações de comunicacao, detalhes : " + TransactionAuthorizerActivity.this.lastError);
                        }
                    }
                } finally {
                    ClickTracer.onClickExit();
                }
            }
        });
        if (TransactionAuthorizerActivity.this.hasPendingAuthorization) {
            btnAutorizar.setEnabled(true);
            btnReload.setEnabled(false);
            btnRejeitar.setEnabled(true);
            return;
        }
        btnAutorizar.setEnabled(false);
        btnReload.setEnabled(true);
        btnRejeitar.setEnabled(false);
    }

    @Override
    public void onFailure(String serviceName, String message) {
        super.onFailure(serviceName, message);
    }

    /**
     * Routes server replies by service name. The pending-query name and the two decision names are
     * handled, and any other name passes through without action. Each handled branch parses the
     * message, updates state, and passes the text for the user to the superclass.
     */
    @Override
    public void onRejected(String serviceName, String message) {
        String displayMsg = null;
        try {
            ResponseMobileWS resp;
            if (serviceName.compareTo("GetPendingAuthorizationsFromServer") == 0) {
                // Download replies are parsed with parseResponseData and decision replies with
                // parseResponseEnvelope. In both cases getR is the result code and getD the
                // accompanying text.
                resp = MobileSyncService.parseResponseData(message);
                // A result code of 0 puts the returned text into both the description view and the
                // fragment. bindActionButtons then enables approve and reject.
                if (resp.getR() == 0) {
                    hasPendingAuthorization = true;
                    descriptionView.setText(resp.getD());
                    signatureFragment.setUserInput(resp.getD());
                    bindActionButtons();
                    setDisplayType(7);
                    super.onRejected(serviceName, "Autorização pendente de aprovação obtida com sucesso");
                } else {
                    // Any other code clears the pending state, so only reload stays enabled, and
                    // shows the server's text.
                    hasPendingAuthorization = false;
                    descriptionView.setText("");
                    signatureFragment.setUserInput("");
                    bindActionButtons();
                    super.onRejected(serviceName, resp.getD());
                }
            }
            else if ((serviceName.compareTo("sendSignedDataToServer") == 0) || (serviceName.compareTo("sendSignedDataToServerNegative") == 0)) {
                resp = MobileSyncService.parseResponseEnvelope(message);
                // Codes 0 and -1000 are both treated as a recorded decision. The code clears the
                // state, shows the confirmation that matches the service name, and finishes the
                // activity.
                if ((resp.getR() == 0) || (resp.getR() == -1000)) {
                    hasPendingAuthorization = false;
                    descriptionView.setText("");
                    signatureFragment.setUserInput("");
                    bindActionButtons();
                    setDisplayType(7);
                    if (serviceName.compareTo("sendSignedDataToServerNegative") == 0) {
                        super.onRejected(serviceName, "A solicitação foi definida como não autorizada e registrada com sucesso");
                    } else {
                        super.onRejected(serviceName, "A solicitação foi autorizada e registrada com sucesso");
                    }
                    finish();
                } else {
                    super.onRejected(serviceName, resp.getD());
                }
            }
        } catch (Exception ex) {
            // A parse or UI exception becomes a local message containing the exception's hash
            // code, shown in a Snackbar for 8000 ms. On every other path displayMsg stays null and
            // no Snackbar appears.
            displayMsg = "Erro local ao processar o retorno, código (" + ex.hashCode() + ")";
        }
        if (displayMsg != null) {
            Snackbar.make(findViewById(android.R.id.content), displayMsg, 8000).show();
        }
    }

    @Override
    public void showProgressDialog(String message) {
        super.showProgressDialog(message);
    }

    @Override
    public void onProgressEvent(int total, String serviceName, String message) {
        if (serviceName.compareTo("GetPendingAuthorizationsFromServer") == 0) {
        }
        super.onProgressEvent(total, serviceName, message);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a session or an active profile, the activity closes before its layout is set, so
        // no field is initialized.
        if ((SessionManager.getSession() == null) || (ProfileManager.getInstance().getActiveProfile() == null)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_transaction_authorizer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.lastReloadTime = 0;
        TextView tv = (TextView) findViewById(R.id.tvSignatureDomainName);
        // A fresh launch reads the domain from the intent. A recreation reads the copy that
        // onSaveInstanceState stored under the same key.
        if (savedInstanceState == null) {
            this.domainItem = ((DomainModel) getIntent().getParcelableExtra("domainitem"));
        } else {
            this.domainItem = ((DomainModel) savedInstanceState.getParcelable("domainitem"));
        }
        this.signatureFragment = DomainDetailFragment.newInstanceWithoutAuth(this.domainItem, -1);
        tv.setText(this.domainItem.getName());
        this.descriptionView = ((TextView) findViewById(R.id.tvTransactionDescription));
        this.descriptionView.setOnClickListener(v -> onDescriptionClick(this, v));
        this.signatureFragment.setPhraseType(PhraseType.SIGNED);
        // commit is asynchronous, so the fragment is attached to its container only after this
        // method returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragSignatureDalmevioPhrase, this.signatureFragment).commit();
        String pending = AppConstants.getStoredData(1);
        // When stored pending text exists, it is shown and the buttons are set for a decision
        // without contacting the server. Otherwise the buttons are set for reload and a pending
        // query starts at once.
        if (ResponseParser.safeLength(pending) > 0) {
            this.hasPendingAuthorization = true;
            this.descriptionView.setText(pending);
            this.signatureFragment.setUserInput(pending);
            bindActionButtons();
        } else {
            bindActionButtons();
            // This automatic query does not go through the reload button's lastReloadTime
            // throttle.
            if (!startConnection("GetPendingAuthorizationsFromServer", 0, 2, 4, 7, "Estabelecendo comunicação", "Aguarde, consultando autorizações pendentes nos servidores Banco Exemplo...")) {
                showAlert("Aguarde, existe outra comunicação em andamento");
            } else {
                boolean ok = MobileSyncService.writeDownloadDataToDevice(connection, this.domainItem.getDomainId());
                if (!ok) {
                    showAlert("Erro ao preparar os dados para comunicação");
                } else {
                    ok = authenticate(AppConstants.AUTH_SERVICE);
                }
                if (!ok) {
                    showAlert("Erro na inicializacao das operações de comunicacao, detalhes : " + lastError);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ClickTracer.onMenuItemClickEnter(item);
        try {
            // The action-bar Up button finishes the activity. Other items go to the superclass,
            // and the tracer's exit call runs on both paths.
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    return true;
            }
            boolean ret = super.onOptionsItemSelected(item);
            return ret;
        } finally {
            ClickTracer.onMenuItemClickExit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The domain saved here is taken from the launching intent and stored under the key that
        // onCreate reads on recreation.
        outState.putParcelable("domainitem", getIntent().getParcelableExtra("domainitem"));
        super.onSaveInstanceState(outState);
    }
}
