/*
 * Screen for exchanging encrypted messages. A message goes to another email address through the
 * server, or is stored only on the device when the recipient is the user's own email. The screen
 * can also fetch pending records from the server and show the stored history. Both send and fetch
 * call startConnection, add parameters encrypted with the active profile's token, then call
 * authenticate. onRejected handles each operation's answer by saving contacts or decrypting
 * records into LocalStore, then refreshing the history and contact spinner. A background
 * MessagePoller shares the running, pollPending and lastActivityMillis fields with the UI
 * handlers, and finishes the screen after five idle minutes.
 */
package br.com.dalmevio.android;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.dalmevio.android.model.DomainModel;
import br.com.dalmevio.android.model.RecordEntry;
import br.com.dalmevio.android.business.helper.ApplicationHelper;
import br.com.dalmevio.android.dialog.ComunicDelDialogFragment;
import br.com.dalmevio.android.legacy.LegacyFacade;
import br.com.unipassbra.android.R;

import app.profile.AppRegistry;
import app.profile.LocalStore;
import app.profile.ProfileManager;
import app.soap.AppConstants;
import app.soap.CryptoUtils;
import app.soap.DeviceInfo;
import app.soap.ResponseParser;

import tracing.ClickTracer;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

/**
 * Tela de envio de dados criptografados para outros usuarios ou para o proprio usuario
 */
public class ComunicadorActivity extends DalmevioActivity{

    /**
     * Domain identifier read in onCreate from the "domainitem" parcelable, taken from the intent
     * or from saved state.
     */
    private int domainId = 0;

    /**
     * Image button that switches between the free-text recipient field and the contact spinner.
     */
    private ImageView showSpinnerButton;

    private Button sendButton = null;

    private Button reloadButton = null;

    private Button clearButton= null;

    private int retryCount = 0;

    private int pollCount = 0;

    /**
     *   Objetos locais de io
     */
    private EditText recipientEdit;

    /**
     * Contact picker that stays hidden unless toggleInputMode shows it. Its entries are built by
     * loadContactList.
     */
    private Spinner recipientSpinner;

    private EditText messageEdit;

    /**
     * Shows the text built by refreshHistory.
     */
    private TextView historyView;

    /**
     * Id of the last record handled by onRecordReceived. It stays 0 until the first one arrives,
     * and while it is 0, refreshHistory keeps raising maxRecordId to the largest record type it
     * sees.
     */
    private int currentRecordId = 0;

    /**
     * Most recent record id handed over by the poller.
     */
    private int lastRecordId = 0;

    /**
     * Neighbouring record id computed in onRecordReceived or refreshHistory. The clear button logs
     * it with event code 101.
     */
    private int maxRecordId = 0;

    /**
     * True while the MessagePoller loop runs. Back, home and onDestroy clear it so the thread
     * leaves its loop.
     */
    private boolean running = false;

    /**
     * Set by the clear button. The poller only asks for a reply while it is set, and clears it
     * once a non-null reply arrives.
     */
    private boolean pollPending = false;

    private int pollIntervalSeconds = 30;
       /**
     *     Acesso ao armazenamento local
     */
    private LocalStore store = null;

    /**
     *    Tratamento de timeout
     */
    private long lastActivityMillis = 0;

    /**
     * Becomes true only 500 ms after the spinner is shown. Until then the selection listener
     * ignores the selection events caused by setSelection and performClick.
     */
    private boolean spinnerMode = false;

    /**
     * Length of the spinner array, which includes the two leading placeholder entries, or 0 if
     * loading failed. toggleInputMode opens the spinner only when this is positive.
     */
    private int contactCount = 0;

    private boolean active2 = true;

    /**
     *   dados do usuario ativo
     */
    private String localEmail = null;

    /**
     * Makes the help dialog in onResume appear only once for each activity instance.
     */
    private boolean firstResume = true;



    @Override
    public void onBackPressed() {
        // Clearing running after the base call lets the poller thread exit its loop on its next
        // pass.
        super.onBackPressed();
        this.running = false;
    }

    /**
     * Waits 200 ms, then checks every 250 ms. While a reply is pending it polls for it; otherwise
     * it checks the idle timeout. An InterruptedException is printed and the loop continues.
     */
    class MessagePoller implements Runnable{

        @Override
        public void run(){
            running = true;
            try {
                Thread.sleep(200);
            } catch(Exception e){

            }
            while (running){
                try {
                    if (pollPending){
                        lastActivityMillis = System.currentTimeMillis();
                        // Each poll counts as activity, so the five-minute timeout cannot fire
                        // while a reply is awaited. A null result means no reply yet, and the next
                        // pass retries.
                        String pollResponse = AppConstants.pollMessage(100);
                        if (pollResponse != null) {
                            pollPending = false;
                            // The reply string is parsed to an int. onRecordReceived then moves
                            // the work onto the UI thread.
                            onRecordReceived(ResponseParser.parseIntOr(pollResponse));
                        }
                    } else {
                        // fecha a tela apos 5 minutos sem atividade
                        if (System.currentTimeMillis() - lastActivityMillis > (60 * 5 * 1000)){
                            // finish leads to onDestroy, which clears running. Until that happens
                            // the check can fire again on later passes.
                            closeActivity();
                        }
                    }
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * In spinner mode, this returns to the text field. Otherwise it shows and opens the spinner
     * only when contacts loaded, and sets spinnerMode after a 500 ms delay so that setup
     * selections are not taken as picks.
     */
    private void toggleInputMode(){
        if (spinnerMode){
            spinnerMode = false;
            recipientSpinner.setVisibility(View.GONE);
            recipientEdit.setVisibility(View.VISIBLE);
        } else {
            if (contactCount > 0){
                // Index 0 is the empty placeholder, so the spinner opens with nothing chosen.
                recipientSpinner.setSelection(0);
                recipientEdit.setVisibility(View.GONE);
                recipientSpinner.setVisibility(View.VISIBLE);
                recipientSpinner.setSelection(0);
                recipientSpinner.performClick();
                // A Handler created without a looper binds to the calling thread's looper, which
                // is the UI thread here.
                new Handler().postDelayed(() -> enableSpinnerMode(), 500);
            }
        }
    }

    private void enableSpinnerMode(){
        spinnerMode = true;
    }

    private void onShowSpinnerClick(View ignoredView){
        toggleInputMode();
    }

    /**
     * Builds the spinner items: index 0 is empty, index 1 is "<cancelar>", and each stored contact
     * code follows. For example, two stored contacts give an array of length 4, and contactCount
     * becomes 4.
     */
    public void loadContactList(){
            List<RecordEntry> entries = store.getRecords("LISTCONTATOS");
            String[] arSpinner;
            try {
                if (entries == null || entries.size() == 0){
                    // An empty contact list is seeded with the user's own email, so local storage
                    // can always be chosen.
                    store.addEntry(1, "LISTCONTATOS", localEmail,"","", "", "", "");
                    entries = store.getRecords("LISTCONTATOS");
                }
                if (entries != null && entries.size() > 0){
                    int cont = 0;
                    arSpinner = new String[entries.size() + 2];
                    arSpinner[cont] = "";
                    cont++;
                    arSpinner[cont]= "<cancelar>";
                    cont++;
                    for (RecordEntry entry : entries){
                        arSpinner[cont] = entry.getCode();
                        cont++;
                    }
                } else {
                    // Reached only if the store still returns nothing after seeding. The user's
                    // own email is then placed directly as the third item.
                    arSpinner = new String[3];
                    arSpinner[0] = "";
                    arSpinner[1]= "<cancelar>";
                    arSpinner[2]= localEmail;
                }
                this.contactCount = arSpinner.length;
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arSpinner);
                this.recipientSpinner.setAdapter(adapter);
                this.recipientSpinner.setSelection(0);
            } catch (Exception ignored){
                this.contactCount = 0;
            }

    }

    /**
     * Rebuilds the whole history text from every COMUNICSEG record. Each record shows as "type -
     * code (description)", followed by the owner and a blank line. A null list shows a notice
     * instead, and an exception appends its message to whatever text was already built.
     */
    public void refreshHistory(){
        String texto = "";
        List<RecordEntry> entries = store.getRecords("COMUNICSEG");
        try {
            if (entries != null) {
                for (RecordEntry records : entries) {
                    // Only before the first onRecordReceived does this keep maxRecordId at the
                    // largest type seen. For example, types 3, 7 and 5 leave it at 7.
                    if (currentRecordId == 0) {
                        if (maxRecordId < records.getType()) {
                            maxRecordId = records.getType();
                        }
                    }
                    texto += records.getType() + " - " + records.getCode() + " (" + records.getDescription() + ")";
                    texto += "\n" + records.getOwner() + "\n\n";
                }
            } else {
                texto = "Todos os dados do comunicador são criptografadas e guardados apenas localmente, não existe recuperação ou histórico destas informações.";
            }
        } catch (Exception e) {
            texto += " \n...Erro na carga dos dados, detalhes :" + "\n" + e.getLocalizedMessage();
        }
        historyView.setText(texto);
        // Rebuilding the history counts as activity for the idle timeout.
        lastActivityMillis = System.currentTimeMillis();
    }

    @Override
    public void onFailure(String operationName, String mensagem){
        lastActivityMillis = System.currentTimeMillis();
        // The idle clock is reset and the display type set to 4 before the base class reports the
        // failure.
        setDisplayType(4);
        super.onFailure(operationName, mensagem);
    }

    /**
     * Handles the server answers for SendSecurityCommData and GetSecurityCommDataList; other
     * operation names do nothing here. Any exception becomes a Snackbar shown for 8000 ms.
     */
    @Override
    public void onRejected(String operationName, String mensagem){
        String erro = null;
        try {
            lastActivityMillis = System.currentTimeMillis();
            if (operationName.compareTo("SendSecurityCommData") == 0){
                if (ResponseParser.safeLength(mensagem)>0){
                    // Only the exact answer "OK" counts as a successful send. Any other non-empty
                    // text is passed on as the message.
                    if (mensagem.compareTo("OK") == 0){
                        messageEdit.setText("");
                        // The recipient must be read before the field is cleared on the next line.
                        // The spinner is reloaded only when addEntry reports a new contact.
                        boolean Novo = store.addEntry(1, "LISTCONTATOS", recipientEdit.getText().toString().trim(), "","","","","");
                        recipientEdit.setText("");
                        if(Novo)
                            loadContactList();
                        setDisplayType(4);
                        super.onRejected(operationName, "Informacoes enviadas com sucesso");
                    } else {
                        setDisplayType(4);
                        super.onRejected(operationName, mensagem);
                    }
                } else {
                    setDisplayType(4);
                    super.onRejected(operationName, "Não foi possível efetuar a operação");
                }
            } else if (operationName.compareTo("GetSecurityCommDataList") == 0){
                 // Needs more than 2 characters. The answer is split on ';' into encrypted
                 // records, and each is decrypted with the profile token into sender, a second
                 // field and a hex-coded text.
                 if (ResponseParser.safeLength(mensagem) > 2) {
                    byte[] key = ProfileManager.getInstance().getActiveProfile().getToken();
                    String[] registros = mensagem.split(";");
                    int cont = 0;
                    boolean atualizaLista = false;
                    String dDecript;
                    for(String registro:registros) {
                        cont++;
                        // Pieces of length 1 or less, such as an empty piece after a trailing ';',
                        // are skipped but still counted in cont.
                        if (ResponseParser.safeLength(registro) > 1) {
                            dDecript = CryptoUtils.decryptWithKeyHex(registro, key);
                            String[] dados = dDecript.split(";");
                            if (dados.length > 2) {
                                dDecript = CryptoUtils.fromHexToString(dados[2]);
                                // A record is stored only if the sender has '@' after its first
                                // character and the decoded text is non-empty. Its sender is also
                                // added as a contact.
                                if(dados[0].indexOf('@') > 0 && ResponseParser.safeLength(dDecript) > 0) {
                                    store.addRecord("COMUNICSEG", dados[0], dados[1], dDecript, "NA", "NA", "NA");
                                    boolean Novo = store.addEntry(1, "LISTCONTATOS", dados[0], "", "", "", "", "");
                                    if (atualizaLista == false && Novo) {
                                        atualizaLista = true;
                                    }
                                }
                            } else {
                                // Fewer than three fields produces a toast giving the record's
                                // 1-based position.
                                Toast.makeText(this, "Dados inconsistentes recebidos, registro ( " + cont + " ) não foi processado", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    refreshHistory();
                    if(atualizaLista){
                        loadContactList();
                    }
                    setDisplayType(4);
                    // cont counts every piece from the split, including skipped or rejected ones.
                    // For example, "a;b" reports 2.
                    super.onRejected(operationName, cont + " registro(s) transportado(s) com sucesso");
                } else if(mensagem.compareTo("NA") == 0){
                    setDisplayType(4);
                    super.onRejected(operationName,"Não existem registros adicionais");
                }else {
                    setDisplayType(4);
                    super.onRejected(operationName,"Não foi possivel obter dados do servidor");
                }
            }
        } catch (Exception erro2){
            erro = "Erro interno ex :" + erro2.getLocalizedMessage();
        }
        if (erro != null) {
            Snackbar.make(findViewById(android.R.id.content), erro, 8000).show();
        }
    }

    //** ** ** ** ** operacoes de UI e de processamento pos execucao

    @Override
    public void showProgressDialog(String conteudoMsg) {
        // Showing a progress dialog also counts as activity.
        lastActivityMillis = System.currentTimeMillis();
        super.showProgressDialog(conteudoMsg);
    }

    @Override
    public void onProgressEvent(int indexEvento, String tipoEvento, String detalhes) {
        super.onProgressEvent(indexEvento, tipoEvento, detalhes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DomainModel item;
        String sMsgMstr;
        int irecCount;
        super.onCreate(savedInstanceState);
        // Checked before any layout is set, so the screen closes without showing anything when
        // there is no context or active profile.
        if ((ApplicationHelper.getContext() == null) || (ProfileManager.getInstance().getActiveProfile() == null)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_comunicador);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On recreation the item comes from the state that onSaveInstanceState wrote under the
        // same key.
        if(savedInstanceState == null) {
            item = getIntent().getParcelableExtra("domainitem");
        } else {
            item = savedInstanceState.getParcelable("domainitem");
        }
        domainId = item.getDomainId();
        localEmail = ProfileManager.getInstance().getActiveProfile().getHeader().getPrimaryCode();
        showSpinnerButton=(ImageView)findViewById(R.id.bt_action_show_spnEmail);
        recipientSpinner = (Spinner) findViewById(R.id.spnComEmailDest);
        recipientEdit = (EditText) findViewById(R.id.etComEmailDest);
        messageEdit = (EditText) findViewById(R.id.etComMsgEnv);
        historyView = (TextView) findViewById(R.id.tvComMsgRec);
        sendButton = (Button) findViewById(R.id.btnComEnv);
        reloadButton = (Button) findViewById(R.id.btnComReload);
        clearButton = (Button) findViewById(R.id.btnComApagar);
        // Finishes before the store or any listener is created unless AppConstants.requestKind
        // equals 2504.
        if (AppConstants.requestKind != 2504) {
            finish();
            return;
        }
        store = new LocalStore();
        spinnerMode = false;
        recipientSpinner.setVisibility(View.GONE);
        recipientEdit.setVisibility(View.VISIBLE);
        // Acts only in spinner mode. It copies the chosen item into the recipient field unless the
        // item is empty or "<cancelar>", then hides the spinner again.
        recipientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ClickTracer.onItemClickEnter(view, position);
                try {
                    if (spinnerMode) {
                    if (contactCount > 0) {
                        String recipient = parent.getItemAtPosition(position).toString();
                        if (recipient != null && recipient.length() > 0 && recipient.compareToIgnoreCase("<cancelar>") != 0) {
                            recipientEdit.setText(recipient);
                        }
                    }
                    spinnerMode = false;
                    recipientSpinner.setVisibility(View.GONE);
                    recipientEdit.setVisibility(View.VISIBLE);
                }
                } finally {
                    ClickTracer.onItemClickExit();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Treats an empty selection like a cancel and restores the text field.
                if (spinnerMode) {
                    spinnerMode = false;
                    recipientSpinner.setVisibility(View.GONE);
                    recipientEdit.setVisibility(View.VISIBLE);
                }
            }
        });

        if (recipientEdit.getText() != null && messageEdit.getText().toString().length() > 0) {
            sMsgMstr = messageEdit.getText().toString();
        } else {
            sMsgMstr = "0";
        }
        try {
            irecCount = Integer.parseInt(sMsgMstr);
        } catch (Exception ignored){
        }

        // Marks a reply as pending and makes sure the poller is running before opening the delete
        // dialog, so the reply can be picked up.
        clearButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracer.onClickEnter(view);
                try {
                    pollPending = true;
                    if (!running) {
                        new Thread(new MessagePoller()).start();
                    }
                    AppConstants.logEvent("" + maxRecordId, 101);
                    new ComunicDelDialogFragment().show(getSupportFragmentManager(), ComunicDelDialogFragment.TAG);
                } finally {
                    ClickTracer.onClickExit();
                }
            }
        });

        // Validates the recipient and the text. When the recipient is the user's own email, the
        // message is stored locally with no network call; otherwise a SendSecurityCommData request
        // is built.
        sendButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracer.onClickEnter(view);
                try {
                    lastActivityMillis = System.currentTimeMillis();
                    String texto;
                    String destinatario;
                    String dadosPost;
                    texto = messageEdit.getText().toString();
                    destinatario = recipientEdit.getText().toString().trim();
                    if ((ResponseParser.safeLength(destinatario) < 3) || (!destinatario.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$"))) {
                        showAlertOnUiThread("Enail inválido");
                        return;
                    }
                    if (ResponseParser.safeLength(texto) < 1) {
                        showAlertOnUiThread("Não existem mensagens a enviar");
                        return;
                    }
                    if (localEmail.compareToIgnoreCase(destinatario) == 0) {
                        store.addRecord("COMUNICSEG", localEmail + " (usuário local)", ResponseParser.timestamp(), texto, "LOCAL", "INFO", "NA");
                        showAlertOnUiThread("Sua informaçào foi criptografada e armazenada localmente.");
                        refreshHistory();
                        return;
                    } else {
                        long nTime = System.currentTimeMillis();
                        // The text goes through hashStringToHex and becomes the third
                        // ';'-separated field. onRejected reads the third field of received
                        // records back with fromHexToString.
                        texto = CryptoUtils.hashStringToHex(texto);
                        String postCrip;
                        // Layout is sender;timestamp;text;nTime. The same nTime is appended to the
                        // recipient and device payloads, so every encrypted parameter carries the
                        // same milliseconds.
                        postCrip = localEmail;
                        postCrip += ";" + ResponseParser.timestamp();
                        postCrip += ";" + texto;
                        postCrip += ";" + nTime;
                        dadosPost = destinatario + ";" + nTime;
                        String postDisposit = DeviceInfo.getDeviceId(ApplicationHelper.getContext()) + ";" + nTime;
                        String sFrase = LegacyFacade.generateDalmevioPhrase(0, ProfileManager.getInstance().getActiveProfile().getKeyBlock().getPublicKey(), ProfileManager.getInstance().getActiveProfile().getKeyBlock().getSerial(), AppRegistry.getInstance().getSettings().getLevel());
                        byte[] key = ProfileManager.getInstance().getActiveProfile().getToken();
                        // A false return means another communication is in progress. Parameters
                        // are added to connection only after startConnection succeeds.
                        if (!startConnection("SendSecurityCommData", 2, 2, 7, 7, "Estabelecendo comunicação", "Aguarde, estabelecendo comunicação com os servidores Acme Cofre...")) {
                            showAlertOnUiThread("Aguarde alguns segundos, existe outra comunicação em andamento");
                            return;
                        } else {
                            connection.addParam("ParOperacao", "ENVIO");
                            connection.addParam("ParEmailUsuario", localEmail);
                            connection.addParam("ParIdSession", Long.toString(ProfileManager.getInstance().getActiveProfile().getTimestamp()));
                            // Each "Cript" parameter is encrypted with the profile token through
                            // encryptWithKeyHex.
                            connection.addParam("ParFraseCript", CryptoUtils.encryptWithKeyHex(sFrase, key));
                            connection.addParam("ParIdDispositivoCript", CryptoUtils.encryptWithKeyHex(postDisposit, key));
                            connection.addParam("ParDataToSendCript", CryptoUtils.encryptWithKeyHex(postCrip, key));
                            connection.addParam("ParEmailDestinatario", CryptoUtils.encryptWithKeyHex(dadosPost, key));
                        }
                    }
                    // Reached only on the remote branch. A false return shows lastError, and
                    // onRejected contains the handling for this operation's answer.
                    if (!authenticate(AppConstants.serverUrl)){
                        texto = "Erro na inicializacao das operações de comunicacao, detalhes : "+ lastError;
                        showAlertOnUiThread(texto);
                    }
                } finally {
                    ClickTracer.onClickExit();
                }
            }
        });

        // Asks the server for pending records with operation OBTERLISTA. The user's email is sent
        // unencrypted; the phrase, the random nTime value and the device id are encrypted.
        reloadButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracer.onClickEnter(view);
                try {
                    lastActivityMillis = System.currentTimeMillis();
                    if (!startConnection("GetSecurityCommDataList", 2, 2, 7, 7, "Estabelecendo comunicação", "Aguarde, estabelecendo comunicação com os servidores Acme Cofre...")) {
                        showAlertOnUiThread("Aguarde alguns segundos, existe outra comunicação em andamento");
                        return;
                    } else {
                        long nTime = System.currentTimeMillis();
                        String postDisposit;
                        String dadosPost;
                        dadosPost = ProfileManager.getInstance().getActiveProfile().getHeader().getPrimaryCode();
                        postDisposit = DeviceInfo.getDeviceId(ApplicationHelper.getContext()) + ";" + nTime;
                        String sFrase = LegacyFacade.generateDalmevioPhrase(0, ProfileManager.getInstance().getActiveProfile().getKeyBlock().getPublicKey(), ProfileManager.getInstance().getActiveProfile().getKeyBlock().getSerial(), AppRegistry.getInstance().getSettings().getLevel());
                        byte[] key = ProfileManager.getInstance().getActiveProfile().getToken();
                        connection.addParam("ParOperacao", "OBTERLISTA");
                        connection.addParam("ParEmailUsuario", dadosPost);
                        connection.addParam("ParIdSession", Long.toString(ProfileManager.getInstance().getActiveProfile().getTimestamp()));
                        connection.addParam("ParFraseCript", CryptoUtils.encryptWithKeyHex(sFrase, key));
                        connection.addParam("ParDataRand", CryptoUtils.encryptWithKeyHex(nTime + "", key));
                        connection.addParam("ParIdDispositivoCript", CryptoUtils.encryptWithKeyHex(postDisposit, key));
                    }
                    if (!authenticate(AppConstants.serverUrl)){
                        String texto = "Erro na inicializacao das operações de comunicacao, detalhes : "+ lastError;
                        showAlertOnUiThread(texto);
                    }
                } finally {
                    ClickTracer.onClickExit();
                }
            }
        });

        if (AppConstants.requestKind != 2504) {
            finish();
            return;
        }
        // With no records for the active profile, the store is initialized and the history is not
        // rebuilt; otherwise the stored history is shown.
        irecCount = store.countRecords(ProfileManager.getInstance().getActiveProfile());
        if (irecCount < 1) {
            store.initialize();
        } else {
            refreshHistory();
        }
        loadContactList();
        showSpinnerButton.setOnClickListener(v -> {
            ClickTracer.onClickEnter(v);
            try {
                onShowSpinnerClick(v);
            } finally {
                ClickTracer.onClickExit();
            }
        });
        // The idle clock starts here, just before the poller starts.
        lastActivityMillis = System.currentTimeMillis();
        active2 = true;
        // A poller is started only if none is already running.
        if (!running){
            new Thread(new MessagePoller()).start();
        }
    }

    @Override
    protected void onDestroy(){
        // Stops the poller loop when the activity is destroyed, including after closeActivity.
        if (running) running = false;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ClickTracer.onMenuItemClickEnter(item);
        try {
            switch (item.getItemId()) {
                // The home arrow stops the poller, returns RESULT_OK and finishes.
                case android.R.id.home: {
                    running = false;
                    setResult(RESULT_OK);
                    finish();
                    return true;
                }
            }
            return super.onOptionsItemSelected(item);
        } finally {
            ClickTracer.onMenuItemClickExit();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // DeviceInfo.setSoftInputAdjust is applied to the window on every resume; the help text
        // below is shown only on the first.
        DeviceInfo.setSoftInputAdjust(getWindow());

        if(firstResume) {
            firstResume = false;
            showAlert("Para adicionar registros pessoais selecione seu email e clique no botão esquerdo.\n" +
                    "Para navegar em seus contatos,clique na seta superior direita.\n" +
                        "Para receber registros,clique no botão central.\n"+
                        "Para remover registros clique no botão [x].\n"+
                        "Todas as informações são mantidas no dispositivo, portanto não são recuperáveis e não possuem cópia.\n" +
                        "Esta funcionalidade objetiva o envio e recepção de dados por um canal seguro, NÃO a utilize como repositório fixo pois apesar de criptografadas, as informações além de guardadas localmente são irrecuperáveis.");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        DomainModel item;
        item = getIntent().getParcelableExtra("domainitem");
        // Stores the intent's domainitem under the key onCreate reads back when restoring.
        outState.putParcelable("domainitem",item);
        super.onSaveInstanceState(outState);
    }
    /**
     * Called from the poller thread, so finish is posted to the UI thread.
     */
    public void closeActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * Runs on the UI thread. An id of 0 clears every COMUNICSEG record. Any other id sets
     * maxRecordId to a neighbouring id, then deletes that record if it exists or shows an alert if
     * it does not.
     */
    public void onRecordReceived(final int recordId){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lastActivityMillis = System.currentTimeMillis();
                if (recordId == 0) {
                    store.clearRecords("COMUNICSEG");
                } else{
                    lastRecordId = recordId;
                    // For example, with currentRecordId 4 and recordId 6, since 6 > 4
                    // getNextRecordId is tried first and getPreviousRecordId only if that returns
                    // 0. For recordId 2 the order is reversed.
                    if (currentRecordId != 0) {
                        if (lastRecordId > currentRecordId) {
                            maxRecordId = store.getNextRecordId("COMUNICSEG", lastRecordId);
                            if (maxRecordId == 0) {
                                maxRecordId = store.getPreviousRecordId("COMUNICSEG", lastRecordId);
                            }
                        } else {
                            maxRecordId = store.getPreviousRecordId("COMUNICSEG", lastRecordId);
                            if (maxRecordId == 0) {
                                maxRecordId = store.getNextRecordId("COMUNICSEG", lastRecordId);
                            }
                        }
                    } else {
                        maxRecordId = store.getPreviousRecordId("COMUNICSEG", lastRecordId);
                        if (maxRecordId == 0) {
                            maxRecordId = store.getNextRecordId("COMUNICSEG", lastRecordId);
                        }
                    }
                    // Once this is non-zero, refreshHistory stops raising maxRecordId from record
                    // types.
                    currentRecordId = lastRecordId;
                    if (store.hasRecord("COMUNICSEG", recordId) == false) {
                        showAlert("Não existe registro com o identificador ( " + recordId + " )");
                    } else {
                        store.deleteDataComUp("COMUNICSEG", recordId);
                    }
                }
                // The history is rebuilt after clearing, deleting or alerting.
                refreshHistory();
            }
        });
    }
}
