/*
 * Runs a multi-page wizard that creates a profile, recovers one, or asks the server for a recovery
 * code, and then drives the chosen flow as a chain of server calls. The ViewPager pages are
 * RecoveryStep fragments that collect input. processNextStep validates each page, and on the last
 * page with the finish label it calls submitProfileRequest, which opens the first connection. Each
 * server reply arrives in onRejected under its step name; that branch parses the reply, keeps the
 * shared key, session id or profile, names the next step with continueSession, writes its request
 * and authenticates. Successful chains end in finishWithStatus, whose dialog button either closes
 * the activity or moves from the code request into recovery. Static counters and timestamps
 * throttle repeated submissions and are shared by every instance.
 */
package br.com.dalmevio.android.profilewizard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.NavUtils;
import androidx.viewpager.widget.ViewPager;

import br.com.quatelio.dalmevio.structure.CommunicationKeys;
import br.com.dalmevio.android.DalmevioActivity;
import br.com.dalmevio.android.dto.CommunicationSessionDTO;
import br.com.dalmevio.android.dto.DomainDTO;
import br.com.dalmevio.android.dto.ProfileRecoveryDTO;
import br.com.dalmevio.android.login.LoginActivity;
import br.com.dalmevio.android.model.DomainModel;
import br.com.dalmevio.android.model.SessionMessage;
import br.com.dalmevio.android.model.SettingsModel;
import br.com.dalmevio.android.rest.mobilews.ResponseMobileWS;
import br.com.unipassbra.android.R;

import com.google.android.material.snackbar.Snackbar;

import dialog.DialogFactory;
import tracing.ClickTracer;
import app.terms.RecoveryStep;
import app.terms.SkippableFragment;

import app.sync.MobileSyncService;

import br.com.dalmevio.android.type.ProcessingStatus;
import br.com.dalmevio.android.type.ProfileWizardType;

import br.com.dalmevio.android.adapter.ProfileWizardPagerAdapter;

import app.soap.AppConstants;
import app.soap.AppPreferences;
import app.soap.DeviceInfo;
import app.soap.ResponseParser;

import app.profile.AppRegistry;
import app.profile.ProfileManager;

/**
 * Implements WizardTypeListener so the type-choice page can switch flows through
 * onWizardTypeChanged; the listener is attached again in onPageScrolled.
 */
public class ProfileWizardActivity extends DalmevioActivity implements ChooseProfileWizardTypeFragment.WizardTypeListener {
    /**
     * displayUserName and url are derived from userId in syncUserIdentity; a url shorter than 2
     * characters is treated as not yet derived and triggers that derivation again.
     */
    public String displayUserName = "";
    public String userId = null;
    public String url  = "";
    Button previousButton;
    Button nextButton;
    // Campos principais usados pelo wizard durante criacao, recuperacao e recuperacao por codigo.
    private CommunicationKeys communicationKeys = null;
    /**
     * Set from the key-exchange reply, or from a "sessionid" extra in onActivityResult, and passed
     * to every later write and parse of the chain.
     */
    private Long sessionId = null;
    /**
     * Chooses the page set, how many pages buildRequestBundle reads, which chain
     * submitProfileRequest starts and which dialogs are shown.
     */
    private ProfileWizardType wizardType;
    /**
     * Built from the Create3 or Recover3 reply and reused by the validation, domain and recovery
     * steps that follow it.
     */
    private SessionMessage profile = null;
    private ViewPager viewPager;
    private ProfileWizardPagerAdapter pagerAdapter;
    /**
     * Time of the accepted submission; it is handed to applySyncData together with the time-sync
     * reply.
     */
    private long requestStartTime = 0l;
    /**
     * Static, so the 1 second double-tap guard, the 4 minute throttle and the in-progress flag
     * hold across instances of this activity in the same process.
     */
    public static long lastRequestTime = 0l;
    public static long lastClickTime = 0l;
    public static boolean requestInProgress = false;
    /**
     * Attempt counters grow only when authenticate succeeds and are never reset here; once one is
     * above 2, a new submission of that flow within 240000 ms of lastRequestTime is refused.
     */
    public static int recoverAttempts = 0;
    public static int recoveryCodeAttempts = 0;
    public static int creationAttempts = 0;
    /**
     * One listener serves both buttons and dispatches on the view id.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The finally block makes onClickExit run even when the handler throws, so enter and
            // exit calls stay paired.
            ClickTracer.onClickEnter(view);
            try {
        // Trata os botoes visiveis do wizard sem duplicar a logica em cada tipo de fluxo.
        if (view.getId() == R.id.btnAction_previous) {
            // Moving back does not validate; onPageSelected then checks the page before the new
            // position.
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
        } else if (view.getId() == R.id.btnAction_next) {
            processNextStep((Button)view);
        }
            } finally {
                ClickTracer.onClickExit();
            }
        }
    };    
    /**
     * Attached only to the success dialogs from showSuccessDialog; the error dialog gets no
     * listener, so after an error the wizard stays open.
     */
    private DialogInterface.OnClickListener dialogClickListener =
    new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (wizardType == ProfileWizardType.recovery || wizardType == ProfileWizardType.creation) {
                // callId comes from the launching intent and defaults to 0; with 12 the result
                // intent has no target, otherwise it targets LoginActivity, and with 11 the
                // activity navigates up to that intent instead of just finishing.
                int callId = getIntent().getIntExtra("callId", 0);
                android.content.Intent intent;
                if(callId == 12) intent = new android.content.Intent();
                else intent = new android.content.Intent(ProfileWizardActivity.this, LoginActivity.class);
                setResult(RESULT_OK,intent);
                if(callId == 11) NavUtils.navigateUpTo(ProfileWizardActivity.this, intent);
                else finish();
            }
            else if (wizardType == ProfileWizardType.recoveryCode) {
                // Depois do envio do codigo, segue para a recuperacao com o codigo recebido.
                applyWizardType(ProfileWizardType.recovery);
                // applyWizardType has just rebuilt the pages for recovery, so index 1 is the first
                // page after the type choice.
                viewPager.setCurrentItem(1, true);
        }
        }
    };
    @Override
    public void showProgressDialog(String msg) {
        super.showProgressDialog(msg);
        requestInProgress = false;
    }

    /**
     * Clears the submission guard so the user can try again and shows the error text; every failed
     * step in onRejected ends here.
     */
    @Override
    public void onFailure(String commName, String error) {
        requestInProgress = false;
        showAlertOnUiThread(error);
        super.onFailure(commName, null);
    }

    // Processa a resposta de cada etapa da comunicacao e dispara a etapa seguinte.
    @Override
    public void onRejected(String commName, String message) {
        requestInProgress = false;
        String error = null;
        try{
        // Envelope replies carry a result code in getR and a payload in getD; any nonzero code
        // sends the payload text to onFailure as the error.
        if (commName.compareTo("Create1_SyncTimeWithServer") == 0) {
            ResponseMobileWS response = MobileSyncService.parseResponseEnvelope(message);
            if (response.getR() != 0) {
                onFailure(commName, response.getD());
                return;
            }

            // applySyncData compares the server time with requestStartTime and returns null on
            // success, any other value meaning the sync failed.
            error = MobileSyncService.applySyncData(response.getD(), requestStartTime);
            if(error != null){
                onFailure(commName, "Falha ao efetuar o sincronismo de horário, tente novamente mais tarde, se o problema persistir entre em contato com o Help Desk");
                return;
            }

            // continueSession sets the step name that the next branch of this method matches, so
            // it is called before the request for that step is written.
            continueSession("Create2_performPublicKeyExchange");
            // A new key pair is made for each exchange, and this same instance must stay in the
            // field until the Create2 reply, because parseCommunicationSession needs it.
            communicationKeys = new CommunicationKeys(null);
            boolean flag = MobileSyncService.writeRegisterCommunicationSession(
                          connection, communicationKeys);
            // authenticate runs only when the write succeeded, because of the short-circuit or.
            if (!flag || !authenticate(AppConstants.mobileWebService))
                onFailure("Create2_performPublicKeyExchange", "Erro na geração de relação de confiaça, tente novamente mais tarde, se o problema persistir entre em contato com o Help Desk");
        }
        else if (commName.compareTo("Create2_performPublicKeyExchange") == 0) {
            ResponseMobileWS response = MobileSyncService.parseResponseEnvelope(message);
            if (response.getR() != 0) {
                onFailure(commName, response.getD());
                return;
            }

            // Returns null when the reply cannot be turned into a session, which stops the chain
            // with a trust error.
            CommunicationSessionDTO comMgr = MobileSyncService.parseCommunicationSession(response.getD(),
                    communicationKeys);
            if (comMgr == null){
                onFailure("Create2_performPublicKeyExchange", "Erro na geração de relação de confiança, tente novamente mais tarde, se o problema persistir entre em contato com o Help Desk");
                return;
            }
            // The shared key is stored in AppRegistry because the Create3 reply is read with
            // parseEncryptedResponse using that key.
            AppRegistry.getInstance().setSharedKey(comMgr.getSharedKey());
            sessionId = comMgr.getSessionID();
            continueSession("Create3_createProfile");

            // In the creation flow this reads pages 0 to 2, so every field typed on the form is
            // present.
            Bundle request = buildRequestBundle();
            // The empty fourth argument and all other values must match the ones given to
            // parseCreateProfile in the Create3 branch.
            boolean flag = MobileSyncService.writeCreateProfile(
                              connection, sessionId,
                                  request.getString("ProfileName"),
                                 request.getString("CelPhone"),
                                     "",
                                     request.getString("EmailAddress"),
                                     request.getString("Password"),
                                     request.getString("DeviceTechnology"),
                                     request.getString("DeviceManufacturer"),
                                     request.getString("DeviceName"),
                                     request.getString("DeviceOperator")
                                              );
            if (!flag || (!authenticate(AppConstants.mobileWebService) ))
                onFailure("Create3_createProfile", "Erro na obtenção dos dados do usuário, tente novamente mais tarde, se o problema persistir " +
                        "entre em contato com o Help Desk");
        }
        else if (commName.compareTo("Create3_createProfile") == 0) {
            // Only this step decrypts its reply with the shared key; the other steps read a plain
            // envelope.
            ResponseMobileWS response = MobileSyncService.parseEncryptedResponse(message, AppRegistry.getInstance().getSharedKey());
            if (response.getR() != 0) {
                onFailure(commName, response.getD());
                return;
            }

            Bundle request = buildRequestBundle();
            // Parsed with the same inputs that were written, giving the profile kept for
            // validation and domain loading.
            profile = MobileSyncService.parseCreateProfile(response.getD(),
                                              sessionId,
                                                  request.getString("ProfileName"),
                                                  request.getString("CelPhone"),
                                                      "",
                                                      request.getString("EmailAddress"),
                                                      request.getString("Password"),
                                                      request.getString("DeviceTechnology"),
                                                      request.getString("DeviceManufacturer"),
                                                      request.getString("DeviceName"),
                                                      request.getString("DeviceOperator")
                                               );
            if (profile == null) {
                onFailure("Create3_createProfile", "Erro na gravação dos dados do usuário, tente novamente mais tarde, se o problema persistir " +
                        "entre em contato com o Help Desk");
                return;
            }
            continueSession("Create4_validateProfile");
            boolean flag = MobileSyncService.writeValidateProfile(connection, profile);
            if (!flag || !authenticate(AppConstants.mobileWebService))
                onFailure("Create4_validateProfile", "Erro na checagem dos dados do perfil criado , tente novamente mais tarde, se o problema persistir " +
                        "entre em contato com o Help Desk");
        }
        else if (commName.compareTo("Create4_validateProfile") == 0) {
            ResponseMobileWS response = MobileSyncService.parseResponseEnvelope(message);
            // O codigo -1000 tambem e aceito nesta etapa.
            if (response.getR() != 0 && response.getR() != -1000) {
                onFailure(commName, response.getD());
                return;
            }
            // The profile manager is reset and the profile flags are set before the new profile is
            // saved.
            ProfileManager.getInstance().reset();
            AppPreferences appPreferences = new AppPreferences(getApplicationContext());
            appPreferences.setProfilePending(false);
            appPreferences.setProfileReady(true);
            // Persiste o perfil criado para que as demais etapas tenham o contexto correto.
            if (!ProfileManager.getInstance().saveProfile(profile)) {
                onFailure(commName, "Falha ao salvar o novo perfil");
                return;
            }
            continueSession("Create5_getDomainDetails");
            // The "0" id and true flag here are passed again to parseDomain in the Create5 branch.
            boolean flag = MobileSyncService.writeGetDomainDetails(
                              connection, "0", profile, true);
            if (!flag || !authenticate(AppConstants.mobileWebService))
                onFailure("Create5_getDomainDetails", "Erro na finalização da criação do perfil , tente novamente mais tarde, se o problema persistir " +
                        "entre em contato com o Help Desk");
        }
        else if (commName.compareTo("Create5_getDomainDetails") == 0) {
            ResponseMobileWS response = MobileSyncService.parseResponseEnvelope(message);
            if (response.getR() != 0) {
                onFailure(commName, response.getD());
                return;
            }
            if (MobileSyncService.parseDomain(response.getD(),
                              "0", profile, true) == null) {
                AppPreferences ap = new AppPreferences(getApplicationContext());
                ap.setDomainDetailsLoaded(true);
            }
            setDisplayType(0);
            onFailure(commName, "fim da criacao de perfil");
            // With SUCCESS the settings are saved and the creation success dialog is shown; its
            // button closes the wizard.
            finishWithStatus(ProcessingStatus.SUCCESS);
        }
        else if (commName.compareTo("Recover1_SyncTimeWithServer") == 0) {
            ResponseMobileWS response = MobileSyncService.parseResponseEnvelope(message);
            if (response.getR() != 0) {
                onFailure(commName, response.getD());
                return;
            }

            error = MobileSyncService.applySyncData(response.getD(), requestStartTime);
            if(error != null){
                onFailure(commName, "Falha ao efetuar o sincronismo de horário, tente novamente mais tarde, se o problema persistir entre em contato com o Help Desk");
                return;
            }
            continueSession("Recover2_performPublicKeyExchange");
            communicationKeys = new CommunicationKeys(null);
            boolean flag = MobileSyncService.writeRegisterCommunicationSession(
                        connection, communicationKeys);
            if (!flag || !authenticate(AppConstants.mobileWebService))
                onFailure("Recover2_performPublicKeyExchange", "Erro na geração de relação de confiaça, tente novamente mais tarde, se o problema persistir " +
                        "entre em contato com o Help Desk");
        }
        else if (commName.compareTo("Recover2_performPublicKeyExchange") == 0) {
            ResponseMobileWS response = MobileSyncService.parseResponseEnvelope(message);
            if (response.getR() != 0) {
                onFailure(commName, response.getD());
                return;
            }

            CommunicationSessionDTO comMgr = MobileSyncService.parseCommunicationSession(response.getD(),
                    communicationKeys);
            if (comMgr == null){
                onFailure("Recover2_performPublicKeyExchange", "Erro na geração de relação de confiança, tente novamente mais tarde, se o problema persistir entre em contato com o Help Desk");
                return;
            }
            AppRegistry.getInstance().setSharedKey(comMgr.getSharedKey());
            sessionId = comMgr.getSessionID();
            // Unlike creation, recovery checks the session id: null, 0 or any negative value stops
            // the chain here.
            if (sessionId == null || sessionId < 1) {
                onFailure("Recover2_performPublicKeyExchange", "Erro na verificação de relação de confiança, tente novamente mais tarde, se o problema persistir entre em contato com o Help Desk");
                return;
            }
            continueSession("Recover3_synchronizeSessionData");
            Bundle request = buildRequestBundle();
            // The null fourth argument and the recovery code must match the later
            // parseUserProfileSync call.
            boolean flag = MobileSyncService.writeSynchronizeSessionData(
                              connection, sessionId,
                              AppRegistry.getInstance().getSharedKey(),
                                           null,
                                              request.getString("recoverycode")
                                    );
            if (!flag || !authenticate(AppConstants.mobileWebService))
                onFailure("Recover3_synchronizeSessionData", "Erro na recuperação dos dados do usuário, tente novamente mais tarde, se o problema persistir " +
                        "entre em contato com o Help Desk");
        }
        else if (commName.compareTo("Recover3_synchronizeSessionData") == 0) {
            ResponseMobileWS response = MobileSyncService.parseResponseEnvelope(message);
            if (response.getR() != 0) {
                onFailure(commName, response.getD());
                return;
            }

            Bundle request = buildRequestBundle();
            // The profile parsed here is the one later combined with the recovered profile and
            // read for its domains.
            profile = MobileSyncService.parseUserProfileSync(response.getD(),
                                               sessionId,
                                               AppRegistry.getInstance().getSharedKey(),
                                                             null,
                                                             request.getString("recoverycode"));
            if (profile == null) {
                onFailure("Recover3_synchronizeSessionData", "Erro na gravação dos dados do usuário, tente novamente mais tarde, se o problema persistir " +
                        "entre em contato com o Help Desk");
                return;
            }

            continueSession("Recover4_dalmevioRecovery");
            boolean flag = MobileSyncService.writeDalmevioRecovery(
                              connection, sessionId,
                              request.getString("recoverycode"),
                              request.getString("Password"),
                              request.getString("DeviceTechnology"),
                              request.getString("DeviceManufacturer"),
                              request.getString("DeviceName"),
                              request.getString("DeviceOperator")
                              );
            if (!flag || !authenticate(AppConstants.mobileWebService))
                onFailure("Recover4_dalmevioRecovery", "Erro na geração dos dados de envio da aplicação , tente novamente mais tarde, se o problema persistir entre em contato com o Help Desk");
        }
        else if (commName.compareTo("Recover4_dalmevioRecovery") == 0) {
            // This step uses parseResponseData instead of parseResponseEnvelope, but getR and getD
            // are read the same way.
            ResponseMobileWS response = MobileSyncService.parseResponseData(message);
            if (response.getR() != 0) {
                onFailure(commName, response.getD());
                return;
            }
            Bundle request = buildRequestBundle();
            // Given the same code, password and device fields that were written, and returns null
            // when the recovery data cannot be used.
            ProfileRecoveryDTO pr = MobileSyncService.recoverProfile(response.getD(),
                                                                            sessionId,
                                                                            request.getString("recoverycode"),
                                                                        request.getString("Password"),
                                                                        request.getString("DeviceTechnology"),
                                                                        request.getString("DeviceManufacturer"),
                                                                        request.getString("DeviceName"),
                                                                        request.getString("DeviceOperator")
                                                                       );
            if(pr == null){
                onFailure("Recover4_dalmevioRecovery", "Erro na gravação dos dados da aplicação, tente novamente mais tarde, se o problema persistir entre em contato com o Help Desk");
                return;
            }
            ProfileManager.getInstance().copyProfile(profile, pr.getRecoveredProfile(), true);
            ProfileManager.getInstance().reset();
            AppPreferences appPreferences = new AppPreferences(getApplicationContext());
            appPreferences.setProfilePending(false);
            appPreferences.setProfileReady(true);

            // Persiste o perfil recuperado para que as demais etapas tenham o contexto correto.
            if (!ProfileManager.getInstance().saveProfile(pr.getRecoveredProfile())) {
                onFailure(commName, "Falha ao salvar o perfil recuperado");
                return;
            }
            // Saved domains are cleared first so only this recovery's domains remain.
            appPreferences.setSavedDomains("");
            // Guarda somente os dominios que possuem configuracoes.
            for(DomainModel d2save : profile.getExtraItems()){
                if(((DomainDTO)d2save).getDomainConfigurations().size() > 0) appPreferences.saveDomainConfigurations(d2save);
            }
            setDisplayType(0);
            super.onRejected(commName, "recuperacao finalizada");
            finishWithStatus(ProcessingStatus.SUCCESS);
        }
        else if (commName.compareTo("CodRec1_ServletCodRec") == 0) {
            setDisplayType(0);
            if (message != null && message.startsWith("OK")) {
                super.onRejected(commName, "solicitacao de email com codigo de recuperacao finalizada");
                finishWithStatus(ProcessingStatus.SUCCESS);
            } else {
                if(message==null || message.length() <= 2) {
                    setDisplayType(4);
                    onFailure(commName, "Não foi possível enviar o código de recuperação. " + AppConstants.supportInfo);
                }
                else {
                    setDisplayType(4);
                    super.onRejected(commName, message);
                }
                // Every non-OK reply ends with ERROR, which shows the error dialog and saves no
                // settings.
                finishWithStatus(ProcessingStatus.ERROR);
            }
        }
        } catch(Exception e){
            // A message of 20 or more characters loses its first 20; for example a 25-character
            // message keeps its last 5, while shorter or null messages are used whole.
            error = "Erro local:" + (e.getLocalizedMessage() != null && e.getLocalizedMessage().length() >= 20 ? e.getLocalizedMessage().substring(20) : e.getLocalizedMessage());
        }
        if(error != null){
            Snackbar.make(findViewById(android.R.id.content), error, 8000).show();
        }
    }

    @Override
    public void onProgressEvent(int progressCode, String commName, String progressMessage) {
        super.onProgressEvent(progressCode, commName, progressMessage);
    }

    // Junta os dados preenchidos nas etapas do wizard em um unico Bundle.
    public Bundle buildRequestBundle(){
        Bundle data = new Bundle();
        int i = 0;
        while (i < (wizardType == ProfileWizardType.creation || wizardType == ProfileWizardType.recoveryCode ? 3 : 2)){
            RecoveryStep step = (RecoveryStep)pagerAdapter.getFragment(i++);
            if (step != null) data.putAll(step.saveState());
        }
        return data;
    }

    /**
     * SUCCESS derives the url if it is still missing, stores it with the server host in the
     * settings, saves them, then shows the success dialog; any other status only shows the error
     * dialog.
     */
    public void finishWithStatus(ProcessingStatus result) {
        if (result == ProcessingStatus.SUCCESS) {
            if (url.length() < 2) syncUserIdentity();
            SettingsModel model = AppRegistry.getInstance().getSettings();
            model.setUrl(url);
            model.setServerHost(AppConstants.serverHost);
            AppRegistry.getInstance().saveSettings(model);
            showSuccessDialog();
        }
else showErrorDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK) {
            // getLong gives Long.MIN_VALUE when the extra is present but not a long.
            if(data.getExtras().get("sessionid") != null) sessionId = data.getExtras().getLong("sessionid", Long.MIN_VALUE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back leaves the wizard for its parent instead of going to the previous page.
        NavUtils.navigateUpFromSameTask(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A tela nao e restaurada a partir de estado salvo; nesse caso ela e encerrada.
        if (savedInstanceState != null){
            finish();
            return;
        }
        setContentView(R.layout.activity_profile_wizard);
        viewPager = (ViewPager) findViewById(R.id.vpProfileWizard);
        // The page listener is added before any adapter exists; applyWizardType creates the
        // adapter below.
        viewPager.addOnPageChangeListener(new PageChangeHandler());
        previousButton = (Button) findViewById(R.id.btnAction_previous);
        nextButton = (Button) findViewById(R.id.btnAction_next);
        previousButton.setOnClickListener(actionClickListener);
        nextButton.setOnClickListener(actionClickListener);
        // ProfileWizardType.valueOf throws if the extra names no constant, or if it is not a
        // String, since getString then returns null.
        if(getIntent().getExtras() != null && !getIntent().getExtras().isEmpty() && getIntent().getExtras().get("ProfileWizardType") != null)
            applyWizardType(ProfileWizardType.valueOf(getIntent().getExtras().getString("ProfileWizardType")));
        else applyWizardType(ProfileWizardType.none);
        // Runs again after applyWizardType, with the adapter now in place.
        updateButtons();
    }

    @Override
    public void onWizardTypeChanged(ProfileWizardType selectedWizardType) {
        // Called by the type-choice page when the user picks a flow; the pages are rebuilt for
        // that flow.
        applyWizardType(selectedWizardType);
    }

    // Valida a etapa atual e avanca o wizard ou, na ultima etapa, envia a requisicao.
    private void processNextStep(Button nextButton) {
        // Validates the current page, fixes the user id, and then submits, advances, or asks the
        // recovery-code question.
        RecoveryStep currentStep = (RecoveryStep)pagerAdapter.getFragment(viewPager.getCurrentItem());
        if (currentStep.isValid() == true) {
            RecoveryStep nextStep;
            if (currentStep instanceof ChooseProfileWizardTypeFragment) {
                // A typed id under 3 characters is replaced by the stored one if that has more
                // than 2, or else by a new generated id that is also stored; a longer typed id is
                // stored when it differs from the stored one. For example, typing "ab" while
                // "joe@x" is stored gives userId "joe@x".
                userId = ((ChooseProfileWizardTypeFragment) currentStep).getEmailAddress();
                if(ResponseParser.safeLength(userId) < 3){
                    if(ResponseParser.safeLength(AppRegistry.getInstance().getSettings().userId) > 2) userId ="" +AppRegistry.getInstance().getSettings().userId;
                    else{
                        userId =AppConstants.generateUserId();
                        AppRegistry.getInstance().getSettings().userId = ""+userId;
                    }
                }
                else if(ResponseParser.safeLength(AppRegistry.getInstance().getSettings().userId) < 3 || userId.compareTo(AppRegistry.getInstance().getSettings().userId) != 0){
                    AppRegistry.getInstance().getSettings().userId = userId;
                }
                syncUserIdentity();
                AppConstants.setServerUrl(url);
            }
            else if(ResponseParser.safeLength(userId) < 1){
                syncUserIdentity();
                AppConstants.setServerUrl(url);
            }
            // Only the last page with the finish label submits; the label comes from
            // updateButtons.
            if (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                if (nextButton.getText().toString().equals(getString(R.string.action_finish))) {
                    long currentTime = System.currentTimeMillis();
                    // lastClickTime is updated even when a tap is refused, so fast taps keep
                    // extending the wait: taps at 0, 800 and 1700 ms are refused at 800 (800 <
                    // 1000) and at 1700 (900 < 1000).
                    if ((currentTime - lastClickTime) < (1000) || requestInProgress) {
                        lastClickTime = currentTime;
                        // Exibimos um aviso informando ao usuario para aguardar
                        Toast.makeText(getApplicationContext(), "Aguarde alguns segundos antes de clicar novamente", Toast.LENGTH_SHORT).show();
                    } else {
                        lastClickTime = currentTime;
                        // Sinaliza o inicio de uma nova requisicao para bloquear cliques repetidos na UI.
                        requestInProgress = true;
                        DeviceInfo.hideKeyboard(getCurrentFocus());
                        if (wizardType == ProfileWizardType.recoveryCode) {
                            try {
                                ((RecoveryCodeConfirmationFragment) currentStep).selectSmsOption();
                            } catch (Exception e) {
                                // falhas ao selecionar a opcao sao ignoradas
                            }
                        }
                        submitProfileRequest();
                    }
                }
            } else {
                // When a recovery flow leaves the type-choice page for a recovery or code-contact
                // page, the answer to the dialog picks the flow before the wizard advances.
                nextStep = (RecoveryStep)pagerAdapter.getFragment(viewPager.getCurrentItem() + 1);
                if( (wizardType == ProfileWizardType.recovery || wizardType == ProfileWizardType.recoveryCode) &&
                    (currentStep instanceof ChooseProfileWizardTypeFragment)) {
                    if(nextStep instanceof RecoveryPageFragment || nextStep instanceof RecoveryCodeContactFragment) {
                        AppPreferences ap = new AppPreferences(getBaseContext());
                        // Pergunta se o usuario ja possui o codigo de recuperacao para escolher o fluxo.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(R.string.do_you_have_recovery_code_alert_message)
                                .setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        applyWizardType(ProfileWizardType.recovery);
                                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                                    }
                                })
                                .setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        applyWizardType(ProfileWizardType.recoveryCode);
                                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                                    }
                                });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        // Returning here leaves the move to the dialog buttons, so the page does
                        // not advance twice.
                        return;
                    }
                }
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        }
        else if(!(currentStep instanceof SkippableFragment)){
            if(currentStep instanceof RecoveryCodeConfirmationFragment && viewPager.getCurrentItem() == pagerAdapter.getCount() - 1)
                Toast.makeText(getApplicationContext(), "Confira e selecione o email de destino antes de continuar", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(getApplicationContext(), getString(R.string.validation_default_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the code-request success text from the EmailAddressRecover value saved by the form
     * pages.
     */
    private String getRecoveryCodeMessage(){
        Bundle request = buildRequestBundle();
        request.getShort("recovery_code_send_opt");
        return getString(R.string.confirmation_profile_recovery_code_requested_with_email_success,
                request.getString("EmailAddressRecover"));
    }
    // Deriva a URL do servidor e o nome de exibicao a partir do identificador do usuario.
    private void syncUserIdentity(){
        if(userId==null || userId.length() <1) if(AppRegistry.getInstance().getSettings().userId!=null && AppRegistry.getInstance().getSettings().userId.length() > 1)
            userId =""+AppRegistry.getInstance().getSettings().userId;
        if(userId!=null && userId.length() >=1) {
            url = AppConstants.buildServerUrl(userId);
            displayUserName = AppConstants.buildDisplayName(userId);
        }
    }

    // Inicia a comunicacao do fluxo atual, separando criacao, recuperacao e recuperacao por codigo.
    private void submitProfileRequest(){
        if(url.length() < 2)
            syncUserIdentity();
        // Garantimos que o URL do Servidor seja sempre restaurada
        AppConstants.setServerUrl(url);
        long newRequestStartTime = System.currentTimeMillis();
        if(wizardType == ProfileWizardType.creation){
            // Example: with creationAttempts at 3 and the last request 100000 ms ago, 100000 <
            // 240000 blocks the submission; after 240000 ms it goes through, raises the count to 4
            // and restarts the wait.
            if (creationAttempts > 2 && (newRequestStartTime - lastRequestTime) < 240000) {
                Toast.makeText(getApplicationContext(), "Aguarde alguns minutos antes de tentar novamente", Toast.LENGTH_LONG).show();
                //Bloqueia o envio por pelo menos 4 minutos
                requestInProgress = false;
                return;
            }
            boolean flag = startConnection("Create1_SyncTimeWithServer", 0, 2, 4, 35, "Estabelecendo comunicação", "Aguarde, criando seu perfil nos servidores Nimbus Access...");
            // startConnection returns false when a connection is already active, which produces
            // the busy message.
            if (!flag) {
                showAlert("Aguarde, existe outra comunicação em andamento");
                // Liberamos a variavel para uma nova chamada
                requestInProgress = false;
                return;
            }
            flag = MobileSyncService.writeSynchronizeWithServer(connection);
            if (!flag) {
                showAlert("Erro ao preparar os dados para comunicação");
                requestInProgress = false;
                return;
            }
            if (!authenticate(AppConstants.mobileWebService)) {
                showAlert("Erro na inicializacao das operações de comunicacao, detalhes : " + lastError);
                requestInProgress = false;
            } else {
                // Atualizamos a quantidade de tentativas efetuadas pelo usuario
                creationAttempts++;
                // Atualizamos o horario em milissegundos da requisicao enviada
                requestStartTime = newRequestStartTime;
                lastRequestTime = newRequestStartTime;
            }
        }
        else if(wizardType == ProfileWizardType.recoveryCode) {
        if (recoveryCodeAttempts > 2 && (newRequestStartTime - lastRequestTime) < 240000) {
            Toast.makeText(getApplicationContext(), "Aguarde alguns minutos antes de tentar novamente", Toast.LENGTH_LONG).show();
            //Bloqueia o envio por pelo menos 4 minutos
            requestInProgress = false;
            return;
        } else {
            boolean flag = startConnection("CodRec1_ServletCodRec", 4, 2, 4, 7,
                    "Estabelecendo comunicação", "Aguarde, efetuando requisição de código de recuperação aos servidores Nimbus Access...");
            if (!flag) {
                showAlert("Aguarde, existe outra comunicação em andamento");
                requestInProgress = false;
                return;
            }
            Bundle request = buildRequestBundle();
            // The check value is built from recovery_code_id_disp by ResponseParser.lastDigits
            // with 9, and sent with the recovery email, domain and phone.
            String idCheck = ResponseParser.lastDigits(request.getString("recovery_code_id_disp"), 9);
            connection.addParam("ParUsuario", request.getString("EmailAddressRecover"));
            connection.addParam("ParIdComm", "2504");
            connection.addParam("ParDominio", AppConstants.domainName);
            connection.addParam("ParTelefone", request.getString("CelPhoneRecover"));
            connection.addParam("ParIdCheck", idCheck);
            // This flow authenticates against recoveryCodeService, not mobileWebService, and its
            // plain-text reply is read in the CodRec1 branch.
            if (!authenticate(AppConstants.recoveryCodeService)) {
                showAlert("Erro na inicializacao das operações de comunicacao, detalhes : " + lastError);
                requestInProgress = false;
            } else {
                // Atualizamos a quantidade de tentativas efetuadas pelo usuario
                recoveryCodeAttempts++;
                // Atualizamos o horario em milissegundos da requisicao enviada
                requestStartTime = newRequestStartTime;
                lastRequestTime = newRequestStartTime;
            }
        }
        }
        else if(wizardType == ProfileWizardType.recovery){
            if (recoverAttempts > 2 && (newRequestStartTime - lastRequestTime) < 240000) {
                Toast.makeText(getApplicationContext(), "Aguarde alguns minutos antes de tentar novamente", Toast.LENGTH_LONG).show();
                //Bloqueia o envio por pelo menos 4 minutos
                requestInProgress = false;
                return;
            }
            boolean flag = startConnection("Recover1_SyncTimeWithServer", 0, 2, 0, 28, "Estabelecendo comunicação", "Aguarde, recuperando seu perfil nos servidores Nimbus Access...");
            if (!flag) {
                showAlert("Aguarde, existe outra comunicação em andamento");
                requestInProgress = false;
                return;
            }
            flag = MobileSyncService.writeSynchronizeWithServer(connection);
            if (!flag) {
                showAlert("Erro ao preparar os dados para comunicação");
                requestInProgress = false;
                return;
            }
            if (!authenticate(AppConstants.mobileWebService)) {
                showAlert("Erro na inicializacao das operações de comunicacao, detalhes : " + lastError);
                requestInProgress = false;
            } else {
                // Atualizamos a quantidade de tentativas efetuadas pelo usuario
                recoverAttempts++;
                // Atualizamos o horario em milissegundos da requisicao enviada
                requestStartTime = newRequestStartTime;
                lastRequestTime = newRequestStartTime;
            }
        }
    }
    // Aplica o tipo de wizard escolhido, recriando ou atualizando as paginas.
    private void applyWizardType(ProfileWizardType selectedWizardType) {
        wizardType = selectedWizardType;
        DeviceInfo.setSoftInputAdjust(getWindow());
        if(pagerAdapter == null) {
            pagerAdapter = new ProfileWizardPagerAdapter(getSupportFragmentManager(), wizardType);
            viewPager.setAdapter(pagerAdapter);
        }
        else{
            pagerAdapter.setProfileWizardType(wizardType);
            pagerAdapter.notifyDataSetChanged();
        }
        // The code flow needs the server url before its pages run, so it is derived and set here.
        if(selectedWizardType == ProfileWizardType.recoveryCode) {
            if (url.length() < 2)
                syncUserIdentity();
            AppConstants.setServerUrl(url);
        }
        // Mantem as paginas vizinhas acessiveis para a troca de etapa acontecer sem recarregar tudo.
        int offscreenLimit = 1;
        // Creation keeps up to 3 pages on each side alive and recovery 2, which matches how many
        // pages buildRequestBundle and the page side effects read.
        if(wizardType == ProfileWizardType.creation) offscreenLimit = 3;
        else if(wizardType == ProfileWizardType.recovery) offscreenLimit = 2;
        viewPager.setOffscreenPageLimit(offscreenLimit);
        updateButtons();
    }
    /**
     * Previous is enabled only after page 0; Next shows the finish label on the last page, and
     * with type none its label is left unchanged.
     */
    private void updateButtons(){
        previousButton.setEnabled(viewPager.getCurrentItem() > 0);
        RecoveryStep currentStep = (RecoveryStep)pagerAdapter.getFragment(viewPager.getCurrentItem());
        if (wizardType != ProfileWizardType.none) {
            nextButton.setText((viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) ? R.string.action_finish : R.string.action_next);
        }
    }
    private void showErrorDialog(){
        String dialogTitle; String message;
        // Creation gets its own texts; recovery and recoveryCode both use the recovery texts.
        if (wizardType == ProfileWizardType.creation) {
            dialogTitle = getString(R.string.profile_creation_progressdialog_title);
            message = getString(R.string.exception_create_profile_error);
        } else {
            dialogTitle = getString(R.string.profile_recovery_progressdialog_title);
            message =  getString(R.string.exception_recovery_profile_error);
        }
        DialogFactory.show(ProfileWizardActivity.this, dialogTitle, message, null);
    }
    /**
     * With type none no dialog is shown.
     */
    private void showSuccessDialog(){
        if(wizardType == ProfileWizardType.creation)
            DialogFactory.show(ProfileWizardActivity.this, null, getString(R.string.confirmation_profile_created_success), dialogClickListener);
        else if(wizardType == ProfileWizardType.recovery)
            DialogFactory.show(ProfileWizardActivity.this, null, getString(R.string.confirmation_profile_recovered_success), dialogClickListener);
        else if(wizardType == ProfileWizardType.recoveryCode)
            DialogFactory.show(ProfileWizardActivity.this, null, getRecoveryCodeMessage(), dialogClickListener);
    }
    private class PageChangeHandler implements ViewPager.OnPageChangeListener {
        /**
         * In creation, page 1 hides the keyboard and page 2 fills the contact email with the
         * stored userId; in the code flow, page 2 hides the keyboard and fills its labels from the
         * merged bundle.
         */
        private void handlePageSideEffects(int position) {
            if(wizardType == ProfileWizardType.creation){
                if(position == 1) DeviceInfo.hideKeyboard(viewPager);
                else if(position == 2) ((ContactPageFragment)pagerAdapter.getFragment(2)).txtCtMauEmailAddress.setText(AppRegistry.getInstance().getSettings().userId); // page 0 sets it after this page was made
            }
            else if(wizardType == ProfileWizardType.recoveryCode && position == 2) {
                DeviceInfo.hideKeyboard(viewPager);
                ((RecoveryCodeConfirmationFragment)pagerAdapter.getFragment(2)).showRecoveryLabels(buildRequestBundle());
            }
        }

        // Rolagem da pagina
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Refreshes the page title on every scroll and attaches this activity as the type
            // listener whenever the type-choice page is the one scrolled.
            RecoveryStep currentStep = (RecoveryStep)pagerAdapter.getFragment(position);
            if (currentStep != null) {
                currentStep.updateTitle();
                if (currentStep instanceof ChooseProfileWizardTypeFragment)
                    ((ChooseProfileWizardTypeFragment)currentStep).setTypeListener(ProfileWizardActivity.this);
            }
        }

        // Mudanca de estado da rolagem
        @Override public void onPageScrollStateChanged(int state) {}

        // Pagina selecionada: volta para a etapa anterior se ela ainda nao for valida.
        @Override
        public void onPageSelected(int position) {
            ClickTracer.onPageSelectedEnter(position);
            try {
                // Side effects run before validation, so a page filled here may still be left at
                // once when the page before it is invalid.
                handlePageSideEffects(position);
        if (position > 0) {
                    RecoveryStep prevStep = (RecoveryStep)pagerAdapter.getFragment(position - 1);
                    if (!prevStep.isValid()) {
                        // Going back from an invalid page 0 shows no message; an invalid later
                        // page shows the default validation message. For example, selecting page 1
                        // with page 0 invalid returns to page 0 silently.
                        if (position - 1 > 0) {
                            Toast.makeText(getApplicationContext(), getString(R.string.validation_default_error), Toast.LENGTH_SHORT).show();
                        }
                        viewPager.setCurrentItem(position - 1, true);
                    }
                }
                updateButtons();
            } finally {
                ClickTracer.onPageSelectedExit();
            }
        }
    }    
}
