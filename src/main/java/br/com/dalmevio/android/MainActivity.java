/*
 * Hosts the app's main screen. A navigation drawer swaps content fragments, and an options menu
 * opens per-domain activities for the domain selected in the navigation fragment. A chain of
 * server exchanges is coordinated through the integer field commState. Starters such as
 * startFullSync, startClockSync and startStatusSync set commState to a non-zero value before
 * opening a connection, and the drawer, options menu and back key refuse work while it is
 * non-zero. Replies arrive in onRejected, keyed by the interface name passed to startConnection or
 * continueSession. The Sinc steps chain from one reply to the next request. The status reply is
 * decoded by parseSyncResponse, which records its outcome as a negative commState for onRejected
 * to act on before it returns commState to 0. Local broadcasts, intent extras and the settings
 * screen's result codes lead into these same paths.
 */
package br.com.dalmevio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import biometric.BiometricAuthenticator;
import br.com.dalmevio.android.dto.ActivatedTokenDTO;
import br.com.dalmevio.android.legacy.LegacyFacade;
import br.com.dalmevio.android.login.LoginActivity;
import br.com.dalmevio.android.model.DomainModel;
import br.com.dalmevio.android.model.SessionMessage;
import br.com.dalmevio.android.model.SettingsModel;
import br.com.dalmevio.android.rest.mobilews.ResponseMobileWS;
import br.com.unipassbra.android.R;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import dialog.DialogFactory;
import dialog.StartupChecker;
import br.com.dalmevio.android.dialog.DomainCreateDialogFragment;
import javax.crypto.Cipher;

import org.apache.commons.lang3.StringUtils;

import app.net.GcmRegistrationTask;
import session.SessionManager;
import app.profile.AppRegistry;
import app.profile.DomainMapper;
import app.profile.ProfileKeyStore;
import app.profile.ProfileManager;
import app.sync.MobileSyncService;
import tracing.ClickTracer;
import app.soap.AppConstants;
import app.soap.AppPreferences;
import app.soap.CryptoUtils;
import app.soap.ResponseParser;

/**
 * The connection field and the startConnection, continueSession, authenticate, lock, showAlert and
 * setDisplayType helpers used throughout are inherited from LockTimeoutActivity. Implementing the
 * drawer listener routes drawer taps to onNavigationItemSelected.
 */
public class MainActivity extends LockTimeoutActivity implements NavigationView.OnNavigationItemSelectedListener {

    public static final String TAG = "MainActivity";

    /**
     * Static, so the value is shared by every instance. onCreate resets it to
     * AppConstants.defaultNavMode, and it is set to -1 whenever a transaction dialog is built or a
     * domain is opened from a bundle.
     */
    public static int navMode;

    /**
     * True only during the two seconds after a first back press. A second press inside that window
     * quits through finishWithGoodbye, and a delayed runnable in onBackPressed clears the flag
     * afterwards.
     */
    private boolean exitPending = false;
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;

    /**
     * Set to true when onCreate builds the screen and to false in onDestroy.
     */
    private boolean active = true;

    /**
     * Bound to the navigation header in onCreate and filled by updateProfileHeader. They stay null
     * on the branch of onCreate that redirects to login, so updateProfileHeader must not run on
     * that path.
     */
    TextView tokenIdText, profileNameText, emailText;

    /**
     * Holds the single transaction dialog. When a new transaction arrives, the previous dialog is
     * dismissed before a replacement is built, so no more than one dialog is shown at a time.
     */
    private AlertDialog confirmDialog;

    /**
     * Meanings of commState: 0 is idle. 1 is a clock sync, 8 is the full Sinc chain, 3 is phrase
     * validation, 6 is a reinstall-code request, and 100 is a status query started from idle. -1,
     * -2, -3 and -6 are outcomes written by parseSyncResponse. The waitNoticeCount field counts
     * the "please wait" toasts shown by checkOperationTimeout.
     */
    private int commState = 0, waitNoticeCount = 0;

    /**
     * Rebuilt on every call to showBiometricPrompt, so it always uses the key currently stored in
     * the settings.
     */
    private BiometricAuthenticator biometricPrompt;

    /**
     * The profile parsed from the Sinc2 reply. It is copied into the active profile at that step,
     * and Sinc5 later passes it to ProfileKeyStore.saveKey, so it must be set before the renewal
     * step runs.
     */
    private SessionMessage currentProfile = null;
    /**
     * syncStartTime is captured right after the first request of a clock or full sync is sent and
     * is handed to applySyncData with the reply. operationStartTime is reset by each starter and
     * is the reference point for checkOperationTimeout's elapsed-time checks.
     */
    private long syncStartTime = 0, operationStartTime = 0;

    /**
     * Resolves to "MainActivity_contentFrag". Every lookup of the current content fragment uses
     * this tag. The activation fragment that the snackbar action swaps in is stored under its own
     * tag, so those lookups find nothing while it is showing.
     */
    public static final String FRAGMENT_TAG = MainActivity.class.getSimpleName() + "_contentFrag";

    /**
     * Shared by the quit confirmation dialog. Confirming finishes the activity through the same
     * goodbye path as a double back press.
     */
    private DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            finishWithGoodbye();
        }
    };

    /**
     * Entry point for the options-menu communicator action. It marks requestKind as 1, then
     * applies two gates: the biometric preference must be on and the server option for
     * featureCodeAccess must be non-zero. In viewMode 1 the prompt is skipped, and the
     * communicator opens directly for the current domain with requestKind 2504. If the content is
     * not the navigation fragment, nothing opens. In any other viewMode, the prompt is shown and
     * BiometricCallback opens the communicator after a successful read.
     */
    private void openComunicadorWithBiometric() {
        AppConstants.requestKind = 1;
        AppPreferences prefs = new AppPreferences(this);
        if (!prefs.isUseFingerprint()) {
            showAlert("Esta funcionalidade requer o uso da autenticação biométrica");
            return;
        }
        // Server option flags default to zero until parseSyncResponse stores the OPONSRV list, so
        // before the first successful status reply this gate blocks the feature.
        if (prefs.getSrvOptStatus(AppConstants.featureCodeAccess) == 0) {
            showAlertOnUiThread("Esta opção estará disponível após a atualização de nossos servidores, para os usuários identificados e com acesso confirmado nos domínios cadastrados.");
            return;
        }
        if (AppConstants.viewMode == 1) {
            // Skipping the prompt is what makes viewMode 1 differ. requestKind is overwritten from
            // 1 to 2504 only on this direct path.
            Fragment frag =
                    getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
            if (frag instanceof DomainNavigationFragment) {
                DomainModel model = ((DomainNavigationFragment) frag).getCurrentDomain();
                AppConstants.requestKind = 2504;
                openComunicador(model);
            }
            return;
        }
        showBiometricPrompt();
    }

    /**
     * Silently does nothing unless the content fragment is DomainNavigationFragment, because only
     * that fragment exposes a current domain. The same rule holds for the other FromFragment
     * helpers below.
     */
    private void openDataSecureFromFragment() {
        Fragment frag = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (frag instanceof DomainNavigationFragment) {
            DomainModel model = ((DomainNavigationFragment) frag).getCurrentDomain();
            openDataSecure(model);
        }
    }

    private void openDigitalSignatureFromFragment() {
        Fragment frag = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (frag instanceof DomainNavigationFragment) {
            DomainModel model = ((DomainNavigationFragment) frag).getCurrentDomain();
            openDigitalSignature(model);
        }
    }

    private void openTransactionAuthorizerFromFragment() {
        Fragment frag = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (frag instanceof DomainNavigationFragment) {
            DomainModel model = ((DomainNavigationFragment) frag).getCurrentDomain();
            openTransactionAuthorizer(model);
        }
    }


    /**
     * Called from the positive button of the transaction dialog. It resolves the domain whose
     * unique id is in "domainuid", using 0 when the key is absent, against the active profile. It
     * then scrolls the navigation fragment to that domain and opens the authorizer. If no domain
     * matches, only navMode changes.
     */
    private void showDomainFromBundle(final Bundle args) {
        navMode = -1;
        DomainModel model = null;
        DomainMapper mapper = new DomainMapper();
        SessionMessage session = ProfileManager.getInstance().getActiveProfile();
        model = mapper.findDomain(session, args.getInt("domainuid", 0));
        if (model != null) {
            Fragment frag = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
            if (frag instanceof DomainNavigationFragment) {
                ((DomainNavigationFragment) frag).scrollToFavorite(model);
            }
            openTransactionAuthorizer(model);
        }
    }

    /**
     * A single receiver serves both local actions registered in registerReceivers.
     * RECEIVE_TRANSACTION shows the confirmation dialog. KILL_MAIN closes this screen and restarts
     * login for the active profile's id. The debug log line runs after either branch.
     */
    private BroadcastReceiver transactionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both registered filters name an action, so getAction is non-null for every delivered
            // intent.
            if (intent.getAction().equals("br.com.dalmevio.android.RECEIVE_TRANSACTION")) {
                showTransactionDialog(intent.getExtras());
            } else if (intent.getAction().equals("br.com.dalmevio.android.KILL_MAIN")) {
                // The profile id is read after finish is called, so the active profile must still
                // be set at this point. onDestroy, which clears it, runs later.
                finish();
                Bundle args = new Bundle();
                args.putInt("profileid", ProfileManager.getInstance().getActiveProfile().getID());
                goToLogin(args);
            }
            Log.d(TAG, "Got message: " + intent.getExtras());
        }
    };

    /**
     * Unregistering first keeps the receiver from being added twice, because onResume calls this
     * on every resume. onDestroy unregisters it for good.
     */
    private void registerReceivers() {
        unregisterReceivers();
        LocalBroadcastManager.getInstance(this).registerReceiver(transactionReceiver,
                new IntentFilter("br.com.dalmevio.android.RECEIVE_TRANSACTION"));
        LocalBroadcastManager.getInstance(this).registerReceiver(transactionReceiver,
                new IntentFilter("br.com.dalmevio.android.KILL_MAIN"));
    }

    /**
     * Relies on the drawer tag that selectDrawerItem stores. The domain menu is inflated after the
     * main menu, so its items are appended, and the signature and authorizer actions are hidden on
     * that screen.
     */
    private void configureOptionsMenu(Menu menu) {
        //For the domains fragment, inflate content specific menu and deactivate some items
        if (selectedDrawerItemId() == R.id.drawer_item_domains) {
            getMenuInflater().inflate(R.menu.domain_options_menu, menu);
            menu.findItem(R.id.action_domain_digital_signature).setVisible(false);
            menu.findItem(R.id.action_domain_transaction_authorizer).setVisible(false);
        }
    }

    /**
     * The dialog message gets the domain name through String.format only when the "domainuid"
     * extra resolves to a domain. The bundle is captured by the button listener, so the domain is
     * looked up again when the user confirms.
     */
    private void showTransactionDialog(final Bundle a) {
        navMode = -1;
        DomainModel model = null;
        SessionMessage session = ProfileManager.getInstance().getActiveProfile();
        DomainMapper mapper = new DomainMapper();
        model = mapper.findDomain(session, a.getInt("domainuid", 0));
        String message = getString(R.string.gcm_transaction_received_message);
        if (model != null) {
            message = String.format(message, model.getName());
        }
        // Dismissing the previous dialog before building a new one keeps a burst of transaction
        // broadcasts down to one visible dialog.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        confirmDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.gcm_transaction_received_title)
                .setMessage(message)
                .setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showDomainFromBundle(a);
                    }
                }).create();
        confirmDialog.show();
    }

    /**
     * Shown for the action_synchronize menu item. It only displays fixed help text and an OK
     * button, and starts no sync.
     */
    private void showUserHelp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("A assistência ao usuário está no menu esquerdo (Configurações).\n"
                + "As opções são : sincronizar o horário, checar seu Contoso Keypass, diagnóstico, correção automática e geração de código para reinstalação do aplicativo.\n"
                + "\nA solicitação de códigos de reinstalação seja via email ou no próprio aplicativo possui validade de 20 horas e uma cota mensal limitada, caso esta cota seja atingida será necessário solicitar o código de recuperação junto ao Help Desk"
                + "\n"
                + "\nRecomendamos o uso da biometria, em sua praticidade e simplicidade oferece uma evolução sistêmica de integração, confiança e identificação ao usuário\n");
        builder.setPositiveButton(R.string.dialog_button_ok, null);
        builder.create().show();
    }


    /**
     * Requires an active profile and the header views bound in onCreate. The token id shown is the
     * key block serial as a long, converted by LegacyFacade.
     */
    private void updateProfileHeader() {
        final SessionMessage session = ProfileManager.getInstance().getActiveProfile();
        profileNameText.setText(session.getName());
        tokenIdText.setText(LegacyFacade.convertLegacyTokenID(session.getKeyBlock().getSerial().longValue()).toString());
        emailText.setText(session.getHeader().getPrimaryCode());
    }

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(transactionReceiver);
    }

    /**
     * Runs only when the push preference is on (default true) and a non-blank registration id is
     * already stored. The task resends that registration. Any exception is swallowed, so a push
     * failure never stops the rest of onResume.
     */
    private void registerPush() {
        try {
            AppPreferences prefs = new AppPreferences(this);
            if (prefs.getBooleanPref("pref_key_push_Integration", true)
                    && StringUtils.isNotBlank(prefs.getRegistrationId())) {
                //Try to send the token again in case it changed
                GcmRegistrationTask regTask = new GcmRegistrationTask(this, false, null);
                regTask.execute(new String[]{null, null});
            }
        } catch (Exception e) {
            //registration failures are ignored
        }
    }

    /**
     * The launching intent triggers the dialog only when "transact_req_key" equals 745. The key is
     * removed before the dialog is shown, so a later onResume with the same intent does not show
     * it again.
     */
    private void handleTransactionIntent() {
        if (getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("transact_req_key")
                && getIntent().getExtras().getInt("transact_req_key") == 745) {
            getIntent().removeExtra("transact_req_key");
            showTransactionDialog(getIntent().getExtras());
        }
    }

    /**
     * Applies only on API level 25 when the stored app version is 24 or lower. The migrated flag
     * is set before the legacy value is cleared, so the clear runs once even though onResume calls
     * this every time.
     */
    private void resetLegacyPreferences() {
        AppPreferences prefs = new AppPreferences(this);
        int appRel = prefs.getAppVersion();
        int sdk = Build.VERSION.SDK_INT;
        if (sdk == 25 && appRel <= 24) {
            if (!prefs.isLegacyMigrated()) {
                prefs.setLegacyMigrated(true);
                prefs.setLegacyValue("");
            }
        }
    }

    /**
     * The extras are copied when given, so LoginActivity can receive values such as "profileid".
     * finish comes before startActivity, so this screen does not stay on the back stack; lock is
     * then called.
     */
    private void goToLogin(final Bundle args) {
        Intent intent = new Intent(this, LoginActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        finish();
        startActivity(intent);
        lock();
    }


    /**
     * Decodes the status reply, shaped as tagged fields followed by a "<TAIL>" signature.
     * Returning text means there is a message to show; returning null means the fields were
     * applied with nothing to report. Outcomes are recorded in commState: -3 or -6 for the special
     * requests, -2 for a pending validation and -1 for pending authorizations. onRejected reads
     * these right after the call. The three early returns leave commState untouched.
     */
    private String parseSyncResponse(final String mainResp) {
        if (ResponseParser.safeLength(mainResp) < 1) {
            return "Não foi possivel efetuar a comunicação com o serviço Contoso Keypass, verifique sua conectividade";
        }
        String msg = ResponseParser.extractTag(mainResp, "IDSESSAO");
        // The echoed IDSESSAO must equal getDialogTitle(). startStatusSync passes the same profile
        // timestamp both as startConnection's title argument and as ParIdSession.
        if (ResponseParser.safeLength(msg) < 1 || (getDialogTitle().compareTo(msg) != 0)) {
            return "Retorno inconsistente na comunicação com o servidor : " + AppConstants.lastErrorMessage;
        }
        String sign = ResponseParser.extractTag(mainResp, "TAIL");
        // The signature covers only the text before "<TAIL>", so the tail itself is cut off before
        // verifyHash. The remaining fields are read from that signed part.
        String firstResp = ResponseParser.truncateAt(mainResp, "<TAIL>");
        if (!ResponseParser.verifyHash(firstResp, sign)) {
            return "Dados de comunicação com assinatura inválida retornados pelo servidor : " + AppConstants.lastErrorMessage;
        }

        // Check for phrase validation or reinstall code requests
        if (commState == 3) {
            msg = ResponseParser.extractTag(firstResp, "VALIDAFRASE");
            if (ResponseParser.safeLength(msg) >= 2) {
                // A two-or-more-character reply other than "OK" is returned unchanged as the
                // server's own message, and "OK" is replaced by the fixed confirmation text. A
                // shorter reply reports the feature as unavailable.
                if (msg.compareTo("OK") == 0) {
                    msg = "A frase gerada foi verificada e identificada como válida, por favor aguarde uma nova frase antes de efetuar qualquer operação";
                }

            } else {
                msg = "Funcionalidade indisponível.";
            }
            commState = -3;
            return msg;
        } else if (commState == 6) {
            msg = ResponseParser.extractTag(firstResp, "CODREINSTALACAO");
            final int len = ResponseParser.safeLength(msg);
            // Only a length of 7 to 10 is treated as a code and wrapped with the validity notice.
            // For example, an 8-character value is wrapped, an 11-character value is returned as
            // given, and a 1-character value becomes the unavailable message.
            if (len > 6 && len < 11) {
                msg = "Por favor anote o código de reinstalação : " +
                        msg +
                        "\nValidade 20 horas\nEsta funcionalidade possui limite de solicitações mensais";
            } else if (len >= 2) {
                //no change
            } else {
                msg = "Funcionalidade indisponível.";
            }
            commState = -6;
            return msg;
        }

        msg = ResponseParser.extractTag(firstResp, "CKADSTS");
        // Checked before QTDAUTP, so when both apply the later -1 wins. For example, CKADSTS
        // "PEND" with QTDAUTP "2" leaves commState at -1, and the validation snackbar is not
        // shown.
        if (ResponseParser.safeLength(msg) > 3 && msg.compareTo("PEND") == 0) {
            commState = -2;
        }

        msg = ResponseParser.extractTag(firstResp, "QTDAUTP");
        // Any non-empty count other than the literal "0" counts as pending authorizations. When a
        // TXTAUT text is present, it is stored as authorization 1.
        if (ResponseParser.safeLength(msg) > 0 && msg.compareTo("0") != 0) {
            commState = -1;
            String msg2 = ResponseParser.extractTag(firstResp, "TXTAUT");
            if (ResponseParser.safeLength(msg2) > 0) {
                AppConstants.storeAuthorization(msg2, 1);
            }
        }

        msg = ResponseParser.extractTag(firstResp, "LSTAUTP");
        msg = ResponseParser.extractTag(firstResp, "SYNC");

        msg = ResponseParser.extractTag(firstResp, "MSGTOALL");
        // Support text must be longer than 3 characters. It always updates AppConstants but is
        // persisted into the settings only when versionCode is exactly 96.
        if (ResponseParser.safeLength(msg) > 3) {
            AppConstants.setSupportText(msg);
            SettingsModel settings = AppRegistry.getInstance().getSettings();
            if(settings.getVersionCode() == 96) {
                settings.setSupportText(msg);
                AppRegistry.getInstance().saveSettings(settings);
            }
        }

        msg = ResponseParser.extractTag(firstResp, "MSGPERS");
        // A personal message must be longer than 2 characters to replace the current one.
        if (ResponseParser.safeLength(msg) > 2) {
            AppConstants.setPersonalMessage(msg);
        }

        msg = ResponseParser.extractTag(firstResp, "COMANDO");
        msg = ResponseParser.extractTag(firstResp, "DADOS");

        msg = ResponseParser.extractTag(firstResp, "TIMEOUTMIN");
        // The minimum timeout is read only from a value of at least three characters, and a parsed
        // value below 1 is replaced by 6000. The value is written both to preferences and to
        // AppConstants, so the current process and later launches both see it.
        if (ResponseParser.safeLength(msg) > 2) {
            int timeout = ResponseParser.parseIntOr(msg);
            if (timeout < 1) timeout = 6000;
            AppPreferences preferences = new AppPreferences(getBaseContext());
            preferences.setMinConnTimeout(timeout);
            AppConstants.setTimeoutMin(timeout);
        }

        msg = ResponseParser.extractTag(firstResp, "TIMEOUTMAX");
        if (ResponseParser.safeLength(msg) > 2) {
            // The same scheme as the minimum, but with a floor of 1000. For example, "500" passes
            // the length test, parses below 1000 and is stored as 60000.
            int timeout = ResponseParser.parseIntOr(msg);
            if (timeout < 1000) timeout = 60000;
            AppPreferences preferences = new AppPreferences(getBaseContext());
            preferences.setMaxConnTimeout(timeout);
            AppConstants.setTimeoutMax(timeout);
        }

        msg = ResponseParser.extractTag(firstResp, "ALERTA");
        // With no server alert, the fallback text depends on the outcome above. It reads "search
        // finished" after pending authorizations (-1), and "no pending authorizations" otherwise.
        if (ResponseParser.safeLength(msg) > 2) {
            AppConstants.alertMessage = msg;
        } else {
            if (commState != -1) {
                AppConstants.alertMessage = "Você não possui autorizações pendentes";
            } else {
                AppConstants.alertMessage = "Busca concluida";
            }
        }

        // The server option list is stored only while optionsLoaded is 0, and the first non-empty
        // list sets it to 1, so later replies do not overwrite it. Each entry's position j and
        // parsed value are written through setSrvOptStatus. For example, "1;0;1" stores three
        // entries at positions 0 to 2.
        if (AppConstants.optionsLoaded == 0) {
            msg = ResponseParser.extractTag(firstResp, "OPONSRV");
            if (ResponseParser.safeLength(msg) > 1) {
                int k = 0, optionCount = 0;
                String[] parts = msg.split(";");
                optionCount = parts != null ? parts.length : 0;
                if (optionCount > 0) {
                    AppConstants.optionsLoaded = 1;
                    AppPreferences prefs = new AppPreferences(this);
                    for (int j = 0; j < optionCount; j++) {
                        k = ResponseParser.parseIntOr(parts[j]);
                        prefs.setSrvOptStatus(k, j);
                    }
                }
            }
        }

        // Null tells onRejected to fall back to its default texts for a reply with no specific
        // message.
        return null;
    }

    /**
     * Reads the menu id that selectDrawerItem stores as the view tag. onCreate selects the default
     * item before the options menu is built, so the tag is set by the time configureOptionsMenu
     * calls this.
     */
    private int selectedDrawerItemId() {
        return Integer.valueOf(navigationView.getTag().toString());
    }

    private void confirmQuit() {
        DialogFactory.createConfirmDialog(this,
                null,
                getString(R.string.application_quit_confirmation_message),
                quitListener,
                null).show();
    }

    /**
     * Only the home item is allowed while a server exchange runs. Fragment items replace the
     * content under FRAGMENT_TAG, check their drawer entry and record it as the tag. The history,
     * exit and preferences items create no fragment, so the previous selection and tag stay.
     * Preferences opens settings with request code 90, whose result codes are handled in
     * onActivityResult.
     */
    private void selectDrawerItem(final int menuId) {
        if (menuId != R.id.drawer_item_dalmevio && commState != 0) {
            Toast.makeText(this, R.string.aguarde_comm_srv, Toast.LENGTH_SHORT).show();
            return;
        }
        Fragment fragment = null;
        switch (menuId) {
            case R.id.drawer_item_manage_users:
                fragment = new ManagedUsersFragment();
                setTitle(R.string.nav_drawer_item_manage_users);
                break;
            case R.id.drawer_item_profiles:
                fragment = new ProfileEditFragment();
                setTitle(R.string.nav_drawer_item_perfis);
                break;
            case R.id.drawer_item_hist:
                // This item only shows a toast; the content and the drawer check stay on the
                // previous item.
                Toast.makeText(this, "O serviço de controle de acesso histórico não está ativo, para consultar seu histórico parcial utilize o endereço web : " + AppConstants.lastErrorMessage, Toast.LENGTH_LONG).show();
                break;
            case R.id.drawer_item_domains:
                fragment = new DomainsFragment();
                setTitle(R.string.nav_drawer_item_dominios);
                break;
            case R.id.drawer_item_dalmevio:
                fragment = new DomainNavigationFragment();
                setTitle(R.string.app_name);
                break;
            case R.id.drawer_item_about_us:
                fragment = new AboutUsFragment();
                setTitle(R.string.nav_drawer_item_sobrenos);
                break;
            case R.id.drawer_item_exit:
                confirmQuit();
                break;
            case R.id.drawer_item_preferences:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivityForResult(intent, 90);
                // lock runs after the settings activity is started, the same order used by the
                // domain activity launchers.
                lock();
                break;
        }
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The transaction is not added to the back stack, so back never returns to an earlier
            // fragment and goes through onBackPressed's exit logic instead.
            ft.replace(R.id.content_frame, fragment, FRAGMENT_TAG);
            ft.commit();
            if (menuId != R.id.drawer_item_preferences) {
                // Highlight the selected item
                navigationView.getMenu().findItem(menuId).setChecked(true);
                navigationView.setTag(menuId);
            }
        }
    }

    /**
     * finish is called first, and the toast still shows because toasts outlive the activity
     * window. It is centred vertically.
     */
    private void finishWithGoodbye() {
        finish();
        Toast qToast = Toast.makeText(this, R.string.goodbye_quit_message, Toast.LENGTH_SHORT);
        qToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        qToast.show();
    }

    /**
     * Begins the Sinc1 to Sinc6 chain under commState 8. It is refused outright unless the
     * activity is idle, which also absorbs the second call when onCreate and onResume both start
     * it on an older settings version. Each failure before the request is sent returns the state
     * to 0 with an alert. On success the send time is kept for applySyncData in the Sinc1 reply.
     */
    private void startFullSync() {
        if (commState != 0) return;
        commState = 8;
        operationStartTime = System.currentTimeMillis();
        if (!startConnection("Sinc1_SyncTimeWithServer",
                0,
                2,
                4,
                42,
                "Estabelecendo comunicação",
                "Aguarde, verificando e sincronizando seus dados nos servidores Contoso Keypass...")) {
            showAlert("Aguarde, existe outra comunicação em andamento");
            commState = 0;
        } else {
            boolean ok = MobileSyncService.writeSynchronizeWithServer(connection);
            if (!ok) {
                commState = 0;
                showAlert("Erro ao preparar os dados para comunicação");
            } else {
                ok = authenticate(AppConstants.authUrl);
            }
            if (!ok) {
                commState = 0;
                showAlert("Erro na inicializacao das operações de comunicacao, detalhes : " + lastError);
            } else {
                syncStartTime = System.currentTimeMillis();
            }
        }
    }


    /**
     * Starts a single clock sync under commState 1, answered by the SClock1 branch of onRejected.
     * It returns false, and leaves the state at 0, if the activity was busy or any of opening,
     * writing or authenticating fails. The caller turns that false into a toast.
     */
    private boolean startClockSync(final int wsVersion, final int mobileId) {
        if (commState != 0) return false;
        commState = 1;
        if (!startConnection("SClock1_SyncTimeWithServer",
                0,
                wsVersion,
                mobileId,
                7,
                "Estabelecendo comunicação",
                "Aguarde, solicitando o sincronismo de horário aos servidores Contoso Keypass...")) {
            commState = 0;
            return false;
        }
        boolean ok = MobileSyncService.writeSynchronizeWithServer(connection);
        if (!ok) {
            commState = 0;
            return false;
        }
        ok = authenticate(AppConstants.authUrl);
        if (!ok) {
            commState = 0;
            return false;
        }
        syncStartTime = System.currentTimeMillis();
        return true;
    }


    /**
     * Sends one status query. Callers set commState to 3 or 6 first to mark a phrase validation or
     * a reinstall-code request, and that state survives until parseSyncResponse reads it. When
     * called from idle, the state becomes 100 only after authenticate succeeds. A false return
     * leaves commState as the caller set it, so callers reset it themselves.
     */
    private boolean startStatusSync(final int requestKind) {
        if (commState != 3
                && commState != 6
                && commState != 11
                && commState != 0) {
            return false;
        }
        operationStartTime = System.currentTimeMillis();
        final String identity = ProfileManager.getInstance().getActiveProfile().getKeyBlock().getSerial().toString();
        if (ResponseParser.safeLength(identity) < 1) return false;
        int uid, domainId;
        Fragment frag = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        // Without the navigation fragment, the query falls back to unique code 0 and domain id 1.
        if (frag instanceof DomainNavigationFragment) {
            DomainNavigationFragment dnFrag = ((DomainNavigationFragment) frag);
            domainId = dnFrag.getCurrentDomain().getDomainId();
            uid = dnFrag.getCurrentDomain().getUniqueCode();
        } else {
            uid = Integer.valueOf("0");
            domainId = 1;
        }

        String detail = ProfileManager.getInstance().getActiveProfile().getHeader().getPrimaryCode();
        int opt = 3;
        // Request option 3 is used when the primary code contains the domain separator at position
        // 1 or later. If the separator is missing (indexOf returns -1) or is at position 0, option
        // 300 is sent instead.
        if (detail.indexOf(AppConstants.domainSeparator) < 1) opt = 300;
        long tmpTime = System.currentTimeMillis();
        String timestamp = Long.toString(ProfileManager.getInstance().getActiveProfile().getTimestamp());
        String syncVal = Long.toString(tmpTime);
        String syncReq = Integer.toString(opt);
        String pData = Integer.toString(domainId);
        String extraData = AppConstants.dataDetail;
        String dataVal;
        String addData;
        // Ordinary queries send the app's version code with ParData "NA". Kinds 3 and 6 send an
        // encrypted phrase built from the domain code, key block and level, keyed by the profile
        // token, with the kind itself as ParData. An empty encryption result aborts before any
        // connection is opened.
        if (requestKind != 3 && requestKind != 6) {
            addData = Integer.toString(AppRegistry.getInstance().getSettings().getVersionCode());
            dataVal = "NA";
        } else {
            // Phrase validation and reinstall code requests carry an encrypted payload
            addData = CryptoUtils.encrypt(LegacyFacade.generateDalmevioPhrase(uid,
                    ProfileManager.getInstance().getActiveProfile().getKeyBlock().getPublicKey(),
                    ProfileManager.getInstance().getActiveProfile().getKeyBlock().getSerial(),
                    AppRegistry.getInstance().getSettings().getLevel()),
                    ProfileManager.getInstance().getActiveProfile().getToken());
            if (ResponseParser.safeLength(addData) < 1) return false;
            dataVal = "" + requestKind;
        }
        if (!startConnection("Stsini1_ServletStsIni",
                4,
                0,
                7,
                7,
                timestamp,
                "Aguarde, efetuando comunicação com os servidores Contoso Keypass...")) {
            return false;
        }
        // The timestamp sent as ParIdSession is the value parseSyncResponse later expects to see
        // echoed in IDSESSAO.
        connection.addParam("ParIdSession", timestamp);
        connection.addParam("ParIdRequest", syncReq);
        connection.addParam("ParIdentity", identity);
        connection.addParam("ParIdentityDetail", detail);
        connection.addParam("ParData", dataVal);
        connection.addParam("ParDataSinc", syncVal);
        connection.addParam("ParDataDetail", extraData);
        connection.addParam("ParDataAdic", addData);
        connection.addParam("ParDataInfo", pData);

        operationStartTime = System.currentTimeMillis();
        boolean ok = authenticate(AppConstants.statusUrl);
        // Only an idle start is promoted to 100; states 3 and 6 are kept so the reply takes the
        // special branches in parseSyncResponse.
        if (ok && commState == 0) {
            commState = 100;
            AppConstants.alertMessage = "Buscando autorizações e informações adicionais...";
        }
        return ok;
    }


    /**
     * Code 10 tells the content fragment the settings changed, and code 11 tells it the data was
     * reloaded. Any other code, or a fragment that does not implement DomainNavigationListener, is
     * ignored.
     */
    private void notifyFragmentCommand(final int commCode) {
        Fragment frag = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (frag == null || !(frag instanceof DomainNavigationListener)) return;
        DomainNavigationListener listener = (DomainNavigationListener) frag;
        switch (commCode) {
            case 10:
                listener.onSettingsChanged();
                break;
            case 11:
                listener.onDataReloaded();
                break;
        }
    }


    /**
     * A two-tap edit. The first tap enables the fields, removes the menu icon and retitles the
     * item as send. The second tap finds the icon gone and saves the changes. Both taps re-enable
     * the fields.
     */
    private void editProfileAction(final MenuItem mnuItem) {
        Fragment frag = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (frag instanceof ProfileEditFragment) {
            ProfileEditFragment profFrag = (ProfileEditFragment) frag;
            profFrag.enableFields();
            Drawable icon = mnuItem.getIcon();
            if (icon == null) {
                profFrag.saveChanges();
            } else {
                mnuItem.setIcon(null);
                mnuItem.setTitle(R.string.send_button_text);
            }
        }
    }


    private void openDataDecodeFromFragment() {
        Fragment frag = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (frag instanceof DomainNavigationFragment) {
            DomainModel model = ((DomainNavigationFragment) frag).getCurrentDomain();
            openAccessCodeActivity(model);
        }
    }

    /**
     * The prompt is built in crypto mode 2 with the key held in the settings. On success,
     * BiometricCallback receives a Cipher that it uses to decrypt the stored token.
     */
    private void showBiometricPrompt() {
        biometricPrompt = new BiometricAuthenticator.Builder(this)
                .setTitle("Acesso restrito").setSubtitle("Segurança adicional por identificação biométrica")
                .setDescription(getString(R.string.biometric_description))
                .setNegativeButtonText(getString(R.string.biometric_negative_button_text))
                .setCryptoMode(2)
                .setKey(AppRegistry.getInstance().getSettings().getKey())
                .build();

        biometricPrompt.authenticate(new BiometricCallback());
    }


    /**
     * Public so fragments can open the communicator for a given domain. It applies the same
     * biometric-preference and server-option gates as the menu path, but does not check commState.
     * The domain travels as the "domainitem" extra, and lock is called before the activity starts.
     */
    public void openComunicador(final DomainModel model) {
        AppPreferences prefs = new AppPreferences(this);
        if (!prefs.isUseFingerprint()) {
            showAlert("Esta funcionalidade requer o uso da autenticação biométrica");
            return;
        }
        if (prefs.getSrvOptStatus(AppConstants.featureCodeAccess) == 0) {
            showAlertOnUiThread("Esta opção estará disponível após a atualização de nossos servidores, para os usuários identificados e com acesso confirmado nos domínios cadastrados.");
            return;
        }
        Intent intent = new Intent(this, ComunicadorActivity.class);
        intent.putExtra("domainitem", model);
        lock();
        startActivity(intent);
    }


    /**
     * Passes the domain as the "domainitem" extra, the key used by every domain launcher here, and
     * calls lock before starting the activity.
     */
    public void openDataSecure(final DomainModel model) {
        Intent intent = new Intent(this, DataSecureActivity.class);
        intent.putExtra("domainitem", model);
        lock();
        startActivity(intent);
    }


    public void openDigitalSignature(final DomainModel model) {
        Intent intent = new Intent(this, DigitalSignatureActivity.class);
        intent.putExtra("domainitem", model);
        lock();
        startActivity(intent);
    }


    /**
     * Also reached from incoming transactions, from the -1 status outcome and from
     * checkOperationTimeout once the activity is idle.
     */
    public void openTransactionAuthorizer(final DomainModel model) {
        Intent intent = new Intent(this, TransactionAuthorizerActivity.class);
        intent.putExtra("domainitem", model);
        lock();
        startActivity(intent);
    }


    /**
     * commState is cleared before the base class handles the failure, so the drawer, menu and back
     * key accept input again.
     */
    @Override
    public void onFailure(String interfName, String message) {
        commState = 0;
        super.onFailure(interfName, message);
    }


    /**
     * Receives the reply text of each named step and dispatches on the interface name. The Sinc
     * steps either send the next request, keeping commState at 8, or end by resetting it to 0 and
     * passing a message to the base class. The status reply is interpreted through
     * parseSyncResponse. Any exception thrown along the way resets the state and shows a local
     * error with the exception's hash code.
     */
    @Override
    public void onRejected(String interfName, String message) {
        String err = null;
        try {
            // A non-zero R in the envelope, or a non-null result from applySyncData, ends the
            // clock sync as a failure. Otherwise a success message is shown. In every case
            // commState returns to 0.
            if (interfName.compareTo("SClock1_SyncTimeWithServer") == 0) {
                ResponseMobileWS responseWS = MobileSyncService.parseResponseEnvelope(message);
                if (responseWS.getR() != 0) {
                    commState = 0;
                    setDisplayType(7);
                    super.onRejected(interfName, "Falha ao efetuar o sincronismo de horário." + AppConstants.errorSuffix
                            + " Detalhes : " + responseWS.getD());
                    return;
                }
                //Primeiro passo apenas para teste de conexão e sincronismos de hora
                String coloredMessage = MobileSyncService.applySyncData(responseWS.getD(), syncStartTime);
                if (coloredMessage != null) {
                    commState = 0;
                    setDisplayType(7);
                    super.onRejected(interfName, "Falha ao efetuar o sincronismo de horário." + AppConstants.errorSuffix);
                    return;
                }
                commState = 0;
                super.onRejected(interfName, "Sincronismo de horário efetuado");
                return;
            } else if (interfName.compareTo("Sinc1_SyncTimeWithServer") == 0) {
                ResponseMobileWS responseWS = MobileSyncService.parseResponseEnvelope(message);
                if (responseWS.getR() != 0) {
                    commState = 0;
                    super.onRejected(interfName, responseWS.getD());
                    return;
                }
                String coloredMessage = MobileSyncService.applySyncData(responseWS.getD(), syncStartTime);
                if (coloredMessage != null) {
                    commState = 0;
                    setDisplayType(4);
                    super.onRejected(interfName, "Falha ao efetuar o sincronismo de horário." + AppConstants.errorSuffix);
                    return;
                }
                // continueSession must run before the write, because the write fills the
                // connection for the newly named step.
                continueSession("Sinc2_synchronizeSessionData");
                String description = new AppPreferences(this).getDomainConfigurationId();
                boolean ok = MobileSyncService.writeSynchronizeSessionData(connection,
                        ProfileManager.getInstance().getActiveProfile().getTimestamp(),
                        ProfileManager.getInstance().getActiveProfile().getToken(),
                        description, null);

                if (ok) {
                    ok = authenticate(AppConstants.authUrl);
                }
                if (!ok) {
                    commState = 0;
                    super.onRejected("Sinc2_synchronizeSessionData",
                            "Erro na recuperação dos dados do usuário." + AppConstants.errorSuffix);
                }
                return;
            } else if (interfName.compareTo("Sinc2_synchronizeSessionData") == 0) {
                // Sinc2 parses the returned profile, copies it into the active profile, saves it,
                // and refreshes the header and content before sending Sinc3.
                ResponseMobileWS responseWS = MobileSyncService.parseResponseEnvelope(message);
                if (responseWS.getR() != 0) {
                    commState = 0;
                    super.onRejected(interfName, responseWS.getD());
                    return;
                }
                AppPreferences prefs = new AppPreferences(this);
                String description = prefs.getDomainConfigurationId();
                currentProfile = MobileSyncService.parseUserProfileSync(responseWS.getD(),
                        ProfileManager.getInstance().getActiveProfile().getTimestamp(),
                        ProfileManager.getInstance().getActiveProfile().getToken(),
                        description, null);

                if (currentProfile == null) {
                    commState = 0;
                    super.onRejected("Sinc2_synchronizeSessionData",
                            "Erro na gravação dos dados do usuário." + AppConstants.errorSuffix);
                    return;
                }

                ProfileManager.getInstance().copyProfile(currentProfile,
                        ProfileManager.getInstance().getActiveProfile(), false);
                ProfileManager.getInstance().saveProfile(ProfileManager.getInstance()
                        .getActiveProfile());
                refreshAfterSync();

                // The stored id may be the literal text "null", which is skipped. Otherwise it is
                // parsed as an int, and every domain with that id has its configuration saved. A
                // non-numeric id throws and ends in the generic catch below.
                if (description != null && !"null".equals(description)) {
                    for (DomainModel dom : currentProfile.getItems()) {
                        if (dom.getDomainId() == Integer.parseInt(description)) {
                            prefs.saveDomainConfigurations(dom);
                        }
                    }
                }
                // The device request is sent with all five information fields empty.
                String netName = "";
                String gpsInfo = "";
                String locInfo = "";
                String opsInfo = "";
                String sensInfo = "";

                continueSession("Sinc3_synchronizeWithDevice");
                boolean ok = MobileSyncService.writeSynchronizeWithDevice(connection,
                        netName, gpsInfo, locInfo, opsInfo, sensInfo);

                if (ok) {
                    ok = authenticate(AppConstants.authUrl);
                }
                if (!ok) {
                    commState = 0;
                    super.onRejected("Sinc3_synchronizeWithDevice",
                            "Erro na geração dos dados de envio da aplicação." + AppConstants.errorSuffix);
                }
                return;
            } else if (interfName.compareTo("Sinc3_synchronizeWithDevice") == 0) {
                ResponseMobileWS responseWS = MobileSyncService.parseResponseEnvelope(message);
                int code = responseWS.getR();
                // Sinc3 treats -1000 as success as well as 0. It then also requires
                // MobileSyncService.isSyncAvailable before asking the server to validate the
                // profile (Sinc4).
                if (code != 0 && code != -1000) {
                    commState = 0;
                    super.onRejected(interfName, responseWS.getD());
                    return;
                }
                if (!MobileSyncService.isSyncAvailable()) {
                    commState = 0;
                    super.onRejected("Sinc3_synchronizeWithDevice",
                            "Erro na gravação dos dados da aplicação." + AppConstants.errorSuffix);
                    return;
                }
                continueSession("Sinc4_validateProfile");
                boolean ok = MobileSyncService.writeValidateProfile(connection,
                        ProfileManager.getInstance().getActiveProfile());
                if (ok) {
                    ok = authenticate(AppConstants.authUrl);
                }
                if (!ok) {
                    commState = 0;
                    super.onRejected("Sinc4_validateProfile",
                            "Erro na checagem dos dados do perfil criado." + AppConstants.errorSuffix);
                }
                return;
            } else if (interfName.compareTo("Sinc4_validateProfile") == 0) {
                ResponseMobileWS responseWS = MobileSyncService.parseResponseEnvelope(message);
                int code = responseWS.getR();
                // Sinc4 success (0 or -1000) ends the chain at once. Any other code starts the
                // token renewal (Sinc5) while keeping commState at 8, and a progress event warns
                // the user to keep the app open.
                if (code != 0 && code != -1000) {
                    //Next step
                    String detailMsg = "Não feche a aplicação, verificando se o problema foi corrigido. Esta operação possui tempo estimado de 30 segundos.";
                    super.onProgressEvent(1, "Sinc4_validateProfile", detailMsg);
                    continueSession("Sinc5_dalmevioTokenRenewal");
                    SessionMessage session = ProfileManager.getInstance().getActiveProfile();

                    boolean ok = MobileSyncService.writeDalmevioTokenRenewal(connection,
                            session);
                    if (ok) {
                        ok = authenticate(AppConstants.authUrl);
                    }
                    if (!ok) {
                        commState = 0;
                        super.onRejected("Sinc5_dalmevioTokenRenewal",
                                "Erro na checagem dos dados do perfil criado." + AppConstants.errorSuffix);
                    }
                    return;
                }
                commState = 0;
                setDisplayType(4);
                super.onRejected(interfName, "Sincronização efetuada com sucesso! Frase verificada, aguarde uma nova frase antes de utilizar seu Keypass.");
                return;
            } else if (interfName.compareTo("Sinc5_dalmevioTokenRenewal") == 0) {
                // Unlike the other steps, this reply is read with parseResponseData, and only code
                // 0 counts as success.
                ResponseMobileWS responseWS = MobileSyncService.parseResponseData(message);
                int code = responseWS.getR();
                if (code != 0) {
                    commState = 0;
                    super.onRejected(interfName, responseWS.getD());
                    return;
                }
                ActivatedTokenDTO dto = MobileSyncService.parseActivatedToken(responseWS.getD());
                if (dto == null) {
                    commState = 0;
                    super.onRejected("Sinc5_dalmevioTokenRenewal",
                            "Erro na gravação dos dados da aplicação." + AppConstants.errorSuffix);
                    return;
                }
                // The renewed token hook replaces the active profile's public key, and the key
                // store saves the key for the profile parsed in Sinc2.
                ProfileManager.getInstance().getActiveProfile()
                        .getKeyBlock().setPublicKey(dto.getTokenHook());
                new ProfileKeyStore().saveKey(currentProfile);
                //Try to validate again, after the wait, off the UI thread's back
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                continueSession("Sinc6_validateProfile");
                boolean ok = MobileSyncService.writeValidateProfile(connection,
                        ProfileManager.getInstance().getActiveProfile());
                if (ok) {
                    ok = authenticate(AppConstants.authUrl);
                }
                if (!ok) {
                    commState = 0;
                    MainActivity.super.onRejected("Sinc6_validateProfile",
                            "Erro na checagem dos dados do perfil criado." + AppConstants.errorSuffix);
                }
                    }
                }, 3600 * 10);
                return;
            } else if (interfName.compareTo("Sinc6_validateProfile") == 0) {
                // Sinc6 is the last step: both outcomes reset the state, with a success message
                // for 0 or -1000 and reinstall guidance otherwise.
                ResponseMobileWS responseWS = MobileSyncService.parseResponseEnvelope(message);
                int code = responseWS.getR();
                if (code != 0 && code != -1000) {
                    commState = 0;
                    setDisplayType(4);
                    super.onRejected(interfName, "Não foi possivel identificar a causa do problema, reinstale a aplicação e utilize o procedimento de recuperação via email ou Help Desk.");
                } else {
                    commState = 0;
                    setDisplayType(4);
                    super.onRejected(interfName, "Sincronização efetuada com sucesso! Frase verificada, aguarde uma nova frase antes de utilizar seu Keypass.");
                }
                return;
            } else if (interfName.compareTo("Stsini1_ServletStsIni") == 0) {
                String result = parseSyncResponse(message);
                // A negative state is the outcome recorded by parseSyncResponse
                if (commState < 0) {
                    if (commState == -3 || commState == -6) {
                        commState = 0;
                        setDisplayType(4);
                        super.onRejected(interfName, result);
                        return;
                    }
                    if (commState == -1) {
                        commState = 0;
                        setDisplayType(0);
                        super.onRejected(interfName, null);
                        openTransactionAuthorizerFromFragment();
                        return;
                    }
                    // -2 sets the needsValidation flag and shows a 30-second snackbar. Its action
                    // swaps the content to the activation fragment through
                    // FragmentSwapClickListener.
                    if (commState == -2) {
                        commState = 0;
                        setDisplayType(0);
                        super.onRejected(interfName, null);
                        AppConstants.needsValidation = 1;
                        commState = 0;
                        final Snackbar warnBar = Snackbar.make(
                                findViewById(android.R.id.content),
                                "O domínio do email cadastrado neste dalmevio requer a validação do usuário de rede",
                                30000);
                        warnBar.setActionTextColor(Color.YELLOW);
                        warnBar.setAction(R.string.validation_button_text, new FragmentSwapClickListener());
                        warnBar.show();
                        return;
                    }
                    if (ResponseParser.safeLength(result) > 0) {
                        commState = 0;
                        setDisplayType(7);
                        super.onRejected(interfName, result);
                        return;
                    }
                    commState = 0;
                } else {
                    commState = 0;
                    if (result != null) {
                        setDisplayType(7);
                        super.onRejected(interfName, result);
                        return;
                    }
                }
                setDisplayType(7);
                super.onRejected(interfName, "Não existem novas solicitações");
            } else {
                Snackbar.make(
                        findViewById(android.R.id.content),
                        "DESCONHECIDO: " + interfName,
                        5000
                ).show();
            }
        } catch (Exception ex) {
            commState = 0;
            err = "Erro local ao processar o retorno, código (" + ex.hashCode() + ")";
        }
        if (err != null) {
            Snackbar.make(
                    findViewById(android.R.id.content),
                    err,
                    8000
            ).show();
        }
    }

    @Override
    public void showProgressDialog(final String interfaceName) {
        super.showProgressDialog(interfaceName);
    }


    @Override
    public void onProgressEvent(int state, String interfName, String message) {
        super.onProgressEvent(state, interfName, message);
    }

    /**
     * Returning true marks the item as handled even while busy. In that case the drawer stays open
     * and the selection does not change.
     */
    @Override
    public boolean onNavigationItemSelected(final MenuItem menuItem) {
        if (commState != 0) {
            return true;
        }
        selectDrawerItem(menuItem.getItemId());
        drawerLayout.closeDrawer(GravityCompat.START);
        // Invalidating rebuilds the options menu, so configureOptionsMenu sees the newly stored
        // drawer tag.
        supportInvalidateOptionsMenu();
        return true;
    }

    /**
     * Request 90 is the settings screen. Its result codes ask for: 100 a return to login, 150 a
     * settings refresh, 461 a clock sync, 463 a full sync, 462 phrase validation, 464 a reinstall
     * code, and 465 clearing the reinstall request flag. Request 12 with RESULT_OK also returns to
     * login and expects non-null data.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 90) {
            long curTime = System.currentTimeMillis();
            if (resultCode == 100) {
                goToLogin(data != null ? data.getExtras() : null);
            } else if (resultCode == 150) {
                notifyFragmentCommand(10);
            } else if (resultCode == 461) {
                // Clock syncs are throttled to one per 20 minutes (1200000 ms). For example, a
                // request 15 minutes after the last one gives 900000 < 1200000, so only the wait
                // toast is shown. The timestamp is updated before starting, so a start that then
                // fails still counts.
                if ((curTime - AppConstants.lastClockSyncMillis) >= 1200000L
                        && commState == 0) {
                    AppConstants.lastClockSyncMillis = curTime;
                    operationStartTime = System.currentTimeMillis();
                    if (!startClockSync(2, 4)) {
                        Toast.makeText(this, "Não foi possível iniciar a sincronia de horário."
                                        + AppConstants.errorSuffix
                                , Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(this, R.string.info_aguarde_m,
                            Toast.LENGTH_LONG).show();
                }
            } else if (resultCode == 463) {
                // Full syncs are throttled to one per 10 minutes, measured from lastSyncMillis,
                // which phrase validation also updates.
                if ((curTime - AppConstants.lastSyncMillis) >= 600000L
                        && commState == 0) {
                    AppConstants.lastSyncMillis = curTime;
                    operationStartTime = System.currentTimeMillis();
                    startFullSync();
                } else {
                    Toast.makeText(this, R.string.info_aguarde_m,
                            Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == 462) {
                AppPreferences prefs = new AppPreferences(this);
                // Phrase validation needs server option 3 and at least 5 minutes (300000 ms) since
                // the last sync. commState is set to 3 before startStatusSync so the reply takes
                // the phrase branch. lastSyncMillis is updated only when the query actually
                // starts.
                int accessOk = prefs.getSrvOptStatus(3);
                if (accessOk == 0) {
                    Toast.makeText(this, "Esta opção estará disponível após a atualização de nossos servidores", Toast.LENGTH_LONG).show();
                } else if ((curTime - AppConstants.lastSyncMillis) >= 300000L
                        && commState == 0) {
                    commState = 3;
                    operationStartTime = System.currentTimeMillis();
                    if (!startStatusSync(3)) {
                        commState = 0;
                        Toast.makeText(this, "Não foi possível efetuar a operação", Toast.LENGTH_LONG).show();
                    } else {
                        AppConstants.lastSyncMillis = curTime;
                    }
                } else {
                    Toast.makeText(this, R.string.info_aguarde_m,
                            Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == 464) {
                AppPreferences prefs = new AppPreferences(this);
                // The reinstall request flag is cleared first, whatever the outcome. The flow
                // needs server option 6, an idle activity and biometrics enabled. It then records
                // operation 2504 and restarts login for the active profile, and the request
                // continues from there.
                prefs.setSolCodrec(false);
                int accessOk = prefs.getSrvOptStatus(6);
                if (accessOk == 0) {
                    Toast.makeText(this, "Esta opção estará disponível após a próxima atualização do aplicativo Keypass Contoso", Toast.LENGTH_LONG).show();
                } else if (commState != 0) {
                    Toast.makeText(this, R.string.info_aguarde_s, Toast.LENGTH_SHORT).show();
                } else if (!prefs.isUseFingerprint()) {
                    Toast.makeText(this, "Esta funcionalidade requer o uso da autenticação biométrica", Toast.LENGTH_LONG).show();
                } else {
                    commState = 0;
                    AppConstants.setPendingMessage(null);
                    prefs.setTmpOperation(2504);
                    finish();
                    Bundle args = new Bundle();
                    args.putInt("profileid", ProfileManager.getInstance().getActiveProfile().getID());
                    goToLogin(args);
                }
            } else if (resultCode == 465) {
                new AppPreferences(this).setSolCodrec(false);
            }
        } else if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            goToLogin(data.getExtras());
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while busy, then closes an open drawer, and only after that counts
        // toward the two-press exit.
        if (commState != 0) {
            Toast.makeText(this, R.string.aguarde_comm_srv, Toast.LENGTH_SHORT).show();
        } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (exitPending) {
                finishWithGoodbye();
                return;
            }
            exitPending = true;
            Toast qToast = Toast.makeText(this,
                    R.string.double_back_quit_confirmation_message,
                    Toast.LENGTH_SHORT);
            qToast.show();
            // Runs on the main looper two seconds later, ending the window in which a second press
            // quits.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    exitPending = false;
                }
            }, 2000);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navMode = AppConstants.defaultNavMode;
        // The screen is built only on a fresh start that has both a session and an active profile.
        // A recreated activity (non-null saved state) or a missing session or profile goes
        // straight to login with the launch extras.
        if (savedInstanceState == null && SessionManager.getSession() != null
                && ProfileManager.getInstance().getActiveProfile() != null) {
            commState = 0;
            setContentView(R.layout.activity_main);
            // The server URL and support text are loaded from the saved settings into AppConstants
            // before anything can contact the server.
            AppConstants.setServerUrl(AppRegistry.getInstance().getSettings().getUrl());
            AppConstants.setSupportText(AppRegistry.getInstance().getSettings().getSupportText());
            final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this,
                    drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
            navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
            View headerLayout = navigationView.getHeaderView(0);
            tokenIdText = (TextView) headerLayout.findViewById(R.id.tvTokenID);
            profileNameText = (TextView) headerLayout.findViewById(R.id.tvDrawerProfileName);
            emailText = (TextView) headerLayout.findViewById(R.id.tvDrawerEmailAddress);
            // On settings older than version 96, the active profile is saved again here, and a
            // full sync is started below; onResume repeats that start, but startFullSync's idle
            // check absorbs it.
            if (AppRegistry.getInstance().getSettings().getVersionCode() < 96) {
                ProfileManager.getInstance().saveProfile(ProfileManager.getInstance().getActiveProfile());
            }
            updateProfileHeader();
            // Selecting the home item here also sets the drawer tag that configureOptionsMenu
            // reads.
            selectDrawerItem(R.id.drawer_item_dalmevio);// Dalmevio selected by default

            active = true;
            waitNoticeCount = 0;

            StartupChecker startupCheck = new StartupChecker(this);
            startupCheck.check();

            // Notification channels exist only from API 26 (O), so the channel is created only
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = getSystemService(NotificationManager.class);
                manager.createNotificationChannel(NotificationChannelHelper.createChannel("default_channel",
                        "KeypassContoso",
                        NotificationManager.IMPORTANCE_LOW));
            }


            if (commState == 0) {
                if (AppRegistry.getInstance().getSettings().getVersionCode() < 96) {
                    startFullSync();
                } else {
                    // A pending action from the previous screen is cleared before it runs, so it
                    // runs only once. Action 6 requests a reinstall code under commState 6.
                    // Actions 7 to 12 reset the AppConstants state and start an ordinary status
                    // query with their own toast. Any other value starts an ordinary query.
                    if (AppConstants.pendingAction == 6) {
                        AppConstants.setPendingAction(0);
                        commState = 6;
                        Toast.makeText(this, "Iniciando comunicação para solicitar o código de reinstalação", Toast.LENGTH_SHORT).show();
                        if (!startStatusSync(6)) {
                            commState = 0;
                            Toast.makeText(this, "Não foi possível efetuar a operação para obtencao do código de reinstalação", Toast.LENGTH_LONG).show();
                        }
                    } else if (AppConstants.pendingAction == 7) {
                        AppConstants.setPendingAction(0);
                        AppConstants.resetState();
                        Toast.makeText(this, AppConstants.getPendingText(3) + ", iniciando comunicação em busca de solicitações de autorização", Toast.LENGTH_SHORT).show();
                        if (!startStatusSync(0)) {
                            commState = 0;
                            Toast.makeText(this, "Não foi possível iniciar a sincronia dos dados com os servidores Contoso Keypass :"
                                            + AppConstants.lastErrorMessage
                                    , Toast.LENGTH_LONG).show();
                        }
                    } else if (AppConstants.pendingAction == 8) {
                        AppConstants.setPendingAction(0);
                        AppConstants.resetState();
                        Toast.makeText(this, AppConstants.getPendingText(3) + ", caso necessário solicite a ativação desta funcionalidade junto aos gestores do Sistema Contoso Keypass.", Toast.LENGTH_SHORT).show();
                        if (!startStatusSync(0)) {
                            commState = 0;
                            Toast.makeText(this, "Não foi possível iniciar a sincronia dos dados com os servidores Contoso Keypass :"
                                            + AppConstants.lastErrorMessage
                                    , Toast.LENGTH_LONG).show();
                        }
                    } else if (AppConstants.pendingAction == 9) {
                        AppConstants.setPendingAction(0);
                        AppConstants.resetState();
                        Toast.makeText(this, AppConstants.getPendingText(3) + ", caso necessário solicite a ativação desta funcionalidade junto aos gestores do Sistema Contoso Keypass.", Toast.LENGTH_SHORT).show();
                        if (!startStatusSync(0)) {
                            commState = 0;
                            Toast.makeText(this, "Não foi possível iniciar a sincronia dos dados com os servidores Contoso Keypass :"
                                            + AppConstants.lastErrorMessage
                                    , Toast.LENGTH_LONG).show();
                        }
                    } else if (AppConstants.pendingAction == 10) {
                        AppConstants.setPendingAction(0);
                        // The pending text is read before resetState, so the toast can still
                        // include it.
                        String aut = AppConstants.getPendingText(3);
                        AppConstants.resetState();
                        Toast.makeText(this, aut + ", caso necessário solicite a ativação desta funcionalidade junto aos gestores do Sistema Contoso Keypass.", Toast.LENGTH_SHORT).show();
                        if (!startStatusSync(0)) {
                            commState = 0;
                            Toast.makeText(this, "Não foi possível iniciar a sincronia dos dados com os servidores Contoso Keypass :"
                                            + AppConstants.lastErrorMessage
                                    , Toast.LENGTH_LONG).show();
                        }
                    } else if (AppConstants.pendingAction == 11) {
                        AppConstants.setPendingAction(0);
                        AppConstants.getPendingText(3);
                        AppConstants.resetState();
                        Toast.makeText(this, "Aguarde, verificando a existência de informações.", Toast.LENGTH_SHORT).show();
                        if (!startStatusSync(0)) {
                            commState = 0;
                            Toast.makeText(this, "Não foi possível iniciar a sincronia dos dados com os servidores Contoso Keypass :"
                                            + AppConstants.lastErrorMessage
                                    , Toast.LENGTH_LONG).show();
                        }
                    } else if (AppConstants.pendingAction == 12) {
                        AppConstants.setPendingAction(0);
                        String aut = AppConstants.getPendingText(3);
                        AppConstants.resetState();
                        Toast.makeText(this, aut + ", caso necessário solicite a ativação desta funcionalidade junto aos gestores do Sistema Contoso Keypass.", Toast.LENGTH_SHORT).show();
                        if (!startStatusSync(0)) {
                            commState = 0;
                            Toast.makeText(this, "Não foi possível iniciar a sincronia dos dados com os servidores Contoso Keypass :"
                                            + AppConstants.lastErrorMessage
                                    , Toast.LENGTH_LONG).show();
                        }
                    } else {
                        AppConstants.setPendingAction(0);
                        Toast.makeText(this, "Iniciando comunicação em busca de solicitações de autorização", Toast.LENGTH_SHORT).show();
                        if (!startStatusSync(0)) {
                            commState = 0;
                            Toast.makeText(this, "Não foi possível iniciar a sincronia dos dados com os servidores Contoso Keypass :"
                                            + AppConstants.lastErrorMessage
                                    , Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

        } else {
            goToLogin(getIntent().getExtras());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        configureOptionsMenu(menu);
        return true;
    }


    /**
     * Unregistering here pairs with the registration in onResume. The active profile is then
     * cleared from ProfileManager.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = false;
        unregisterReceivers();
        ProfileManager.getInstance().clearActiveProfile();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The matching exit call is in the finally block, so it runs on every return path,
        // including the early busy return.
        ClickTracer.onMenuItemClickEnter(item);
        try {
            if (commState != 0) {
                Toast.makeText(this, R.string.aguarde_comm_srv, Toast.LENGTH_SHORT).show();
                return true;
            }
            switch (item.getItemId()) {
                case R.id.action_profile_edit:
                    if (commState == 0) {
                        editProfileAction(item);
                    } else {
                        Toast.makeText(this, R.string.aguarde_comm_srv, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                case R.id.action_data_decode:
                    if (commState == 0) {
                        openDataDecodeFromFragment();
                    } else {
                        Toast.makeText(this, R.string.aguarde_comm_srv, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                case R.id.action_data_comunic:
                    if (commState == 0) {
                        openComunicadorWithBiometric();
                    } else {
                        Toast.makeText(this, R.string.aguarde_comm_srv, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                case R.id.action_data_secure:
                    if (commState == 0) {
                        openDataSecureFromFragment();
                    } else {
                        Toast.makeText(this, R.string.aguarde_comm_srv, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                // On settings older than version 96 this starts a full sync instead of opening the
                // domain-creation dialog.
                case R.id.action_domain_add:
                    if (AppRegistry.getInstance().getSettings().getVersionCode() < 96) {
                        startFullSync();
                    } else {
                        new DomainCreateDialogFragment().show(getSupportFragmentManager(), DomainCreateDialogFragment.TAG);
                    }

                    return true;
                case R.id.action_domain_digital_signature:
                    if (commState == 0) {
                        openDigitalSignatureFromFragment();
                    } else {
                        Toast.makeText(this, R.string.aguarde_comm_srv, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                case R.id.action_domain_transaction_authorizer:
                    if (commState == 0) {
                        openTransactionAuthorizerFromFragment();
                    } else {
                        Toast.makeText(this, R.string.aguarde_comm_srv, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                // Despite the item name, this shows only the help text and starts no sync.
                case R.id.action_synchronize:
                    showUserHelp();
                    return true;
            }
            return super.onOptionsItemSelected(item);

        } finally {
            ClickTracer.onMenuItemClickExit();
        }
    }


    /**
     * Runs on every resume: it shows any dialog DialogFactory has pending, re-registers the
     * receivers, handles a transaction passed in the launching intent, applies the one-time legacy
     * reset and resends the push registration.
     */
    @Override
    protected void onResume() {
        super.onResume();
        DialogFactory factory = new DialogFactory(this);
        factory.show();
        registerReceivers();

        handleTransactionIntent();

        resetLegacyPreferences();

        registerPush();

        if (AppRegistry.getInstance().getSettings().getVersionCode() < 96) {
            startFullSync();
        }
    }

    /**
     * Atualiza o conteudo da tela atual
     */
    public void refreshAfterSync() {
        updateProfileHeader();
        notifyFragmentCommand(11);
    }

    /**
     * Opens the access-code screen for the domain, using the same "domainitem" extra and lock
     * order as the other launchers.
     */
    public void openAccessCodeActivity(final DomainModel model) {
        Intent interf = new Intent(this, AcessoCodActivity.class);
        interf.putExtra("domainitem", model);
        lock();
        startActivity(interf);
    }

    /**
     * Show a toast after a while if the operation should have finished....
     */
    public void checkOperationTimeout() {
        try {
            if (commState != 0) {
                long duration = System.currentTimeMillis() - operationStartTime;
                if (duration > 20000L) {
                    if (isProgressShowing()) {
                        Toast.makeText(this,
                                "O tempo de resposta para iniciar a conexão está levando mais tempo que o esperado, verifique se ao desligar/ligar o modo de conexão Wi-Fi o problema persiste....",
                                Toast.LENGTH_LONG).show();
                    } else {
                        showAlert("O início da comunicação está levando mais tempo que o esperado, desligue a Wi-Fi e verifique se o problema persiste....");
                    }
                    return;
                }

                if ((waitNoticeCount * 1000) < duration) {
                    ++waitNoticeCount;
                    Toast.makeText(this,
                            "Operação em andamento, por favor aguarde...",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                waitNoticeCount = 0;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openTransactionAuthorizerFromFragment();
                    }
                });
            }
        } catch (Exception ex) {
            //ignored
        }
    }

    /**
     * Action of the validation snackbar. It wraps the fragment swap in ClickTracer enter and exit
     * calls, with the exit in a finally block.
     */
    class FragmentSwapClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            try {
                openHelpFragment();
            } finally {
                ClickTracer.onClickExit();
            }
        }


        /**
         * The activation fragment is stored under ActivationFragment.TAG, not FRAGMENT_TAG, and is
         * not added to the back stack.
         */
        private void openHelpFragment() {
            ActivationFragment helpFragment = new ActivationFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, helpFragment, ActivationFragment.TAG);
            ft.commit();
        }
    }

    /**
     * Receives the outcome of the prompt built in showBiometricPrompt. Only success leads to
     * further work. Error and failure callbacks do nothing, and the remaining callbacks show a
     * toast.
     */
    private class BiometricCallback implements biometric.BiometricCallback {

        @Override
        public void onBiometricAuthenticated(int i, Cipher cipher) {
            Toast.makeText(getApplicationContext(), getString(R.string.biometric_success), Toast.LENGTH_SHORT).show();
            //Decrypt the stored password, since the biometric is ok
            int profileId = ProfileManager.getInstance().getActiveProfile().getID();
            try {
                // The stored token is decrypted with the cipher from the prompt. The communicator
                // opens only if ProfileManager accepts the result as the profile's password and
                // the content is the navigation fragment. Any exception is reported with a toast.
                byte[] encToken = AppRegistry.getInstance().getSettings().getToken();
                String decToken = CryptoUtils.decryptFinal(cipher, encToken);
                if (ProfileManager.getInstance().setPassword(profileId, decToken)) {
                    Fragment frag = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                    if (frag instanceof DomainNavigationFragment) {
                        DomainModel model = ((DomainNavigationFragment) frag).getCurrentDomain();
                        AppConstants.requestKind = 2504;
                        openComunicador(model);
                    }
                }
            } catch (Exception e) {
                Toast.makeText(MainActivity.this, "Erro ao finalizar a validação da autenticação biométrica", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onBiometricError(int i, CharSequence string) {

        }

        @Override
        public void onBiometricHelp(int i, CharSequence string) {
            Toast helpToast = Toast.makeText(getApplicationContext(), string, Toast.LENGTH_LONG);
            helpToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            helpToast.show();
        }

        @Override
        public void onBiometricNotSupported() {
            Toast.makeText(getApplicationContext(), getString(R.string.biometric_error_sdk_not_supported), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onBiometricPermissionDenied() {
            Toast.makeText(getApplicationContext(), getString(R.string.biometric_error_permission_not_granted), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onBiometricHardwareUnavailable() {
            Toast.makeText(getApplicationContext(), getString(R.string.biometric_error_hardware_not_supported), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onBiometricInternalError(final String error) {
            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onBiometricUnavailable() {
            Toast.makeText(getApplicationContext(), getString(R.string.biometric_error_fingerprint_not_available), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onBiometricCancelled(int i) {
            Toast.makeText(getApplicationContext(), getString(R.string.biometric_cancelled), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onBiometricFailed() {
        }
    }
}
