/*
 * Runs the login screen that unlocks the stored profile, either with a password typed on an
 * embedded keypad fragment or with a biometric prompt that decrypts a saved password. onCreate
 * copies preferences into AppConstants, loads the profiles and reads any pending transaction
 * request from the launching intent. It then hosts the keypad fragment, whose callbacks lead into
 * processProfileLogin. A correct password resets the wrong-try count and may offer biometric
 * activation before MainActivity starts. Each distinct wrong password is recorded as a SHA-256
 * digest, and the profile is deleted once the count reaches the autodestroy preference;
 * isAshThRunning keeps the delayed wizard runnable from being started twice.
 */
package br.com.dalmevio.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import br.com.dalmevio.android.business.ApplicationBLL;
import br.com.dalmevio.android.business.ProfileBLL;
import br.com.dalmevio.android.business.helper.ApplicationHelper;
import br.com.dalmevio.android.controller.AppVersionController;
import br.com.dalmevio.android.dialog.SecurePasswordDialogFragment;
import br.com.dalmevio.android.exception.DalmevioException;
import br.com.dalmevio.android.model.ApplicationItem;
import br.com.dalmevio.android.model.ProfileItem;
import br.com.dalmevio.android.profilewizard.ProfileWizardActivity;
import br.com.dalmevio.android.util.AshUtil;
import app.soap.AppConstants;
import br.com.dalmevio.android.util.CryptoUtil;
import br.com.dalmevio.android.util.EnvironmentUtil;
import br.com.dalmevio.android.util.SharedPreferenceUtil;
import br.com.dalmevio.biometricauth.BiometricCallback;
import br.com.dalmevio.biometricauth.BiometricManager;
import br.com.dalmevio.biometricauth.BiometricUtils;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

public class LoginActivity extends AppCompatActivity implements SecurePasswordDialogFragment.SecurePasswordDialogListener {
    public static final String TAG = "LoginActivity";
    public static final int ACTION_CREATE_PROFILE = 10;
    /**
     * Extra key read by loadProfileId; when present, it replaces the default first-profile id as
     * the profile to log in.
     */
    public static final String ARG_PROFILE_ID = "argprofile_ID";
    /**
     * Extra key holding a long token id, looked up through getProfileByTokenId only when
     * transact_req_key equals 745.
     */
    public static final String ARG_TOKEN_ID = "token_ID";
    /**
     * Sent to the wizard as the "callId" extra; the request code used is this value plus one, 12,
     * which onActivityResult checks.
     */
    public static final int SPLASH_REQUEST_CODE = 11;
    /**
     * Counts consecutive blank submissions and is reset to 0 by any non-blank password; once it
     * exceeds 5, the next blank submission starts the help flow.
     */
    private int itotclickblank = 0;
    Unbinder unbinder;
    /**
     * Profile cache filled lazily by getProfies, which fetches again while it is null or empty.
     */
    private List<ProfileItem> lstProfies;
    /**
     * Created with the activity and placed in flPasswordKeyboard; biometric activation also reads
     * the password it still holds.
     */
    SecurePasswordDialogFragment securePasswordDialogFragment = new SecurePasswordDialogFragment();
    /**
     * Profile used for password login; loadProfileId sets it to the first available profile unless
     * an extra or token overrides it.
     */
    private int mProfileID = 0;
    /**
     * 0 when idle and 1 while a ThreadAshLogin is pending; every path that starts that runnable
     * checks or sets it first.
     */
    private int isAshThRunning = 0;
    /**
     * True only while processProfileLogin runs on a biometrically decrypted password, so the
     * biometric offer test can tell that case apart.
     */
    private boolean bIsFromBio = false;
    private ImageView dalmevio_logo = null;

    public static final int BIOMETRIC_ACTIVATION = 2;
    public static final int BIOMETRIC_AUTHENTICATION = 3;
    /**
     * Holds the most recently built manager, because the success callback reads getOperation from
     * it to choose between encrypting and decrypting.
     */
    private BiometricManager mBiometricManager;
    /********
     * Methods to create activity and manage intent requests
     ********/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        // Binds the help button click to btnDificultEntering_Click; the returned Unbinder is
        // released in onDestroy.
        unbinder = ButterKnife.bind(this);
        itotclickblank = 0;
        dalmevio_logo = (ImageView) this.findViewById(R.id.dalmevio_logo);
        bIsFromBio = false;
        isAshThRunning = 0;

        ApplicationHelper.setContext(getApplicationContext());
        setApplicationLanguage();


        // With no profile there is nothing to log into, so the user is warned and the wizard is
        // scheduled; otherwise the intent is parsed for a profile id and a pending transaction.
        if (getProfies().size() <= 0) {
            Toast.makeText(this, R.string.app_without_user_warning_message, Toast.LENGTH_LONG).show();
            if (isAshThRunning == 0) {
                isAshThRunning = 1;
                new Thread(new ThreadAshLogin()).start();
            }
        } else {
             loadProfileId(getIntent());
        }


        // Set the initial fragment
        securePasswordDialogFragment.setSecurePasswordDialogListener(this);

        // The listener is set before the fragment is attached, so typed passwords come back to
        // onTypedSecurePassword.
        getSupportFragmentManager().beginTransaction().replace(R.id.flPasswordKeyboard, securePasswordDialogFragment).commit();
        // The biometric prompt opens at once only when biometric login is enabled and its auto-use
        // flag is also set.
        SharedPreferenceUtil prefs = new SharedPreferenceUtil(this);
        // Operação 2: autenticação biométrica
        if (prefs.getUseBiometricAuth() && prefs.getAutoUseBiometricAuth())
            openBiometricBottomSheet(2);
    }

    /**
     * Called from ThreadAshLogin's worker thread after its delay; it clears isAshThRunning and
     * opens ProfileWizardActivity with callId 11 and request code 12.
     */
    private void openEnteringHelpFlow() {

        this.isAshThRunning = 0;
        Intent intent = new Intent(this, ProfileWizardActivity.class);
        intent.putExtra("callId", LoginActivity.SPLASH_REQUEST_CODE);

        this.startActivityForResult(intent, SPLASH_REQUEST_CODE+1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A wizard that returns RESULT_CANCELED (0) while still no profile exists leaves nothing
        // to log into, so the screen closes.
        if (requestCode == (SPLASH_REQUEST_CODE + 1) && resultCode == 0
                && ProfileBLL.getInstance().getAvailableProfiles().size() == 0)
            finish();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        // Applies to the newly delivered intent the same no-profile check and parsing that
        // onCreate applies.
        if (getProfies().size() <= 0) {
            Toast.makeText(this, R.string.app_without_user_warning_message, Toast.LENGTH_LONG).show();
            if (isAshThRunning == 0) {
                isAshThRunning = 1;
                new Thread(new ThreadAshLogin()).start();
            }
        } else {
            loadProfileId(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on each resume so that a stale flag cannot suppress the biometric offer after a
        // password login.
        bIsFromBio = false;
        if (dalmevio_logo != null)
            YoYo.with(Techniques.ZoomIn)
                    .delay(250).interpolate(new AnticipateOvershootInterpolator())
                    .playOn(dalmevio_logo);

        // The app version is checked every time the screen returns to the foreground, not only on
        // creation.
        new AppVersionController(this).checkAppVersion();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the help button listener that was wired in onCreate.
        unbinder.unbind();
    }

    /********
     * Profile loading
     ********/

    private void loadProfileId(Intent intent) {
        // Without cached profiles, mProfileID keeps its current value and no transaction is read.
        if (lstProfies == null || lstProfies.isEmpty())
            return;

        // Defaults to the first profile, matching the single-profile prompt shown in
        // EntrarHelpFlow.
        mProfileID = lstProfies.get(0).getID();
        String info = null;
        String oper = null;
        String token = null;


        // An intent without data makes getData return null; the resulting exception is swallowed,
        // so token, info and oper all stay null and the extras are checked instead.
        try {
                Uri data = intent.getData();
                token = data.getQueryParameter("token");
                info = data.getQueryParameter("info");
                oper = data.getQueryParameter("oper");
        } catch (Exception ex) {
        }

        // No URI token was found, so the profile id and transaction fields must come from the
        // extras; without extras, nothing more is done.
        if (token == null) {
            if (intent.getExtras() == null)
                return;

            if (intent.getExtras().containsKey(ARG_PROFILE_ID))
                mProfileID = intent.getExtras().getInt(ARG_PROFILE_ID, 0);


            // A transaction request with key 745 only selects the profile matching the token id
            // and returns, leaving no pending action.
            if (intent.getExtras().containsKey("transact_req_key") && intent.getExtras().getInt("transact_req_key") == 745){
                long ID = intent.getLongExtra( ARG_TOKEN_ID, 0);
                ProfileBLL bll = ProfileBLL.getInstance();
                ProfileItem profileItem = bll.getProfileByTokenId(ID);


                if (profileItem != null){
                    mProfileID = profileItem.getID();
                }

                return;
            } else //Tenta a transação
                if (intent.getExtras().containsKey("info") && intent.getExtras().containsKey("oper") && intent.getExtras().containsKey("token")) {
                    token = intent.getExtras().getString("token","0");
                    info = intent.getExtras().getString("info","Solicitação de autorização");
                    oper = intent.getExtras().getString("oper","1");
                } else
                    return;

            }

            // Each of token, oper and info must score at least 1 from AshUtil.checkStr, or no
            // transaction is stored.
            if (AshUtil.checkStr(token) < 1 || AshUtil.checkStr(oper) < 1 || AshUtil.checkStr(info) < 1)
                return;

            // The token and authorization text are stored before the pending action, so all three
            // are set together for MainActivity.
            AppConstants.setTransportToken(token);
            AppConstants.storeAuthorization(info,  3);
            // oper "1" through "6" maps to pending actions 7 through 12; any other value, such as
            // "9", falls back to 7.
            if      (oper.compareTo("1") == 0)  AppConstants.setPendingAction(7) ;
            else if (oper.compareTo("2") == 0)  AppConstants.setPendingAction(8);
            else if (oper.compareTo("3") == 0)  AppConstants.setPendingAction(9);
            else if (oper.compareTo("4") == 0)  AppConstants.setPendingAction(10);
            else if (oper.compareTo("5") == 0)  AppConstants.setPendingAction(11);
            else if (oper.compareTo("6") == 0)  AppConstants.setPendingAction(12);
            else                                AppConstants.setPendingAction(7) ;
    }


    /********
     * Profile Login
     ********/
    private void setApplicationLanguage() {
        // Besides the locale, copies the hardware id and the timeout preferences into AppConstants
        // and resets initState and strValorTmp for a fresh session.
        String deviceID = EnvironmentUtil.getHardwareID(this.getApplicationContext());


        // A null hardware id leaves any earlier DEVICE_ID in place.
        if (deviceID != null)
            AppConstants.DEVICE_ID = deviceID;

        SharedPreferenceUtil pref = new SharedPreferenceUtil(getBaseContext());
        AppConstants.setHeartbeatInterval(pref.getLockTimeout());
        AppConstants.setCurrentTimeout(pref.getTimeoutConn());

        // The maximum and minimum communication timeouts are narrowed to int by the cast.
        AppConstants.setTimeoutMax((int)pref.getCommMaxTimeout());
        AppConstants.setTimeoutMin((int)pref.getCommMinTimeout());
        AppConstants.initState = 0;

        ApplicationBLL.getInstance().getApplication().strValorTmp = "";
        // Falls back to the resource default when no language preference was saved.
        String applicationLanguage = pref.getStringValue(
                "pref_key_application_Language",
                getString(R.string.setting_language_default_value)
        );
        EnvironmentUtil.setApplicationLocale(getBaseContext(), applicationLanguage);
    }

    private List<ProfileItem> getProfies(){
        // An empty cache is fetched again, so a profile created in the wizard is picked up on the
        // next call.
        if ((lstProfies == null) || (lstProfies != null && lstProfies.isEmpty()))
            lstProfies = ProfileBLL.getInstance().getAvailableProfiles();

        return lstProfies;
    }




    /**
     * Ends the login screen: clears the login-required flag, forwards the launching intent's
     * extras to MainActivity and finishes so Back does not return here.
     */
    private void startMainApplication() {
        AppConstants.setLoginRequired(false);

        SharedPreferenceUtil prefs = new SharedPreferenceUtil(getBaseContext());

        // Option 2504 is consumed once: it is reset to 0 and turned into pending action 6.
        if(prefs.getOptOperacao() == 2504) {
            prefs.setOptOperacao(0);
            AppConstants.setPendingAction( 6 );
        }

        Intent intent = new Intent(this, MainActivity.class);
        if (this.getIntent().getExtras() != null) {
            Bundle extras = this.getIntent().getExtras();
            intent.putExtras(extras);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Returns true only when a profile exists and the password is non-blank and at least
     * MIN_PASSWORD_LENGTH long. For blanks, a counter of 0 shows the warning toast and becomes 1;
     * values 1 to 5 only increment, and the call that finds 6 resets it and starts ThreadAshLogin.
     */
    private boolean validateLogin(String password) {
        ProfileBLL bll = ProfileBLL.getInstance();

        if (bll.getAvailableProfiles().size() > 0 ) {
            if (StringUtils.isNotBlank(password)) {
                // A non-blank entry restarts the blank count before the length check.
                itotclickblank = 0;
                if (password.length() < AppConstants.MIN_PASSWORD_LENGTH) {
                    Toast.makeText(this, R.string.validation_short_password, Toast.LENGTH_LONG).show();
                    return false;
                }
            } else {
                if (itotclickblank > 5) {
                    itotclickblank = 0;
                    if (isAshThRunning == 0) {
                        isAshThRunning = 1;
                        new Thread(new ThreadAshLogin()).start();
                    }
                    return false;
                } else {
                    if (itotclickblank == 0)
                        Toast.makeText(this, "Ao entrar 6 vezes com a senha em branco você será redirecionado para a tela de criação e recuperação de usuário", Toast.LENGTH_LONG).show();
                itotclickblank++;
                }
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Shared by typed and biometric logins: validates, trims, attempts the login for mProfileID,
     * then either offers biometric activation or starts MainActivity, or records the wrong try.
     */
    private void processProfileLogin(String securePassword) {
        // Valida a senha informada
        if (validateLogin(securePassword)) {
            // Trimming happens after validation, so the length check counts surrounding spaces.
            securePassword = securePassword.trim();
            ProfileBLL profileBLL = ProfileBLL.getInstance();

            // Tenta fazer o login do usuário com a senha informada
            if (profileBLL.performUserProfileLogin(mProfileID, securePassword)) {

                // Login feito com sucesso
                processCorrectPasswordTry();

                // Verifica se deve perguntar se quer ativar a autenticação por biometria em dispositivos compatíveis
                Date currentDate = new Date();
                SharedPreferenceUtil prefs = new SharedPreferenceUtil(this);
                // Because && binds tighter than ||, this reads as (not from biometrics and
                // biometrics off, or now not past the last offer) and (auto-use on and now past
                // the next-ask date, or now not past the last offer).
                if ((!bIsFromBio && !prefs.getUseBiometricAuth() || currentDate.getTime() <= prefs.getUseBiometricAuthLastOffered().getTime())
                        && (prefs.getAutoUseBiometricAuth() && currentDate.getTime() > prefs.getUseBiometricNextAsk().getTime()
                        || currentDate.getTime() <= prefs.getUseBiometricAuthLastOffered().getTime())
                        ) {

                    // On an unsupported SDK, no offer is made and the app starts directly.
                    if (BiometricUtils.isSdkVersionSupported()) {
                        offerFingerPrint(
                                (dialog, which) -> {
                                    // Se permitido usar o finterprint então abra a bottomsheet de ativação
                                    openBiometricBottomSheet(1);
                                },
                                (dialog, which) -> {
                                    // Se recusou encaminhar para a aplicação
                                    startMainApplication();
                                });
                        // Both dates are saved as soon as the dialog is shown, before the user
                        // answers, so it is not asked again for two days either way.
                        prefs.setUseBiometricAuthLastOffered(new Date()); // Atualiza a data da última oferta para configurar a biometria
                        prefs.setUseBiometricAuthNextAsk(DateUtils.addDays(new Date(), 2)); // Seta para ser a próxima pergunta daqui 2 dias
                    }
                    else
                        startMainApplication();
                }
                else startMainApplication();
            } else {
                // Hmmm, não conseguiu fazer o login...
                processWrongPasswordTry(securePassword);
            }
        }
    }

    /**********
     * Zera as tentativas erradas do perfil logado
     */
    private void processCorrectPasswordTry()
    {
        ProfileBLL profileBLL = ProfileBLL.getInstance();
        ProfileItem profile = profileBLL.getLoggedProfile();

        if (profile != null && profile.getPasswordWrongTries() != 0) {
            profile.setPasswordWrongTries((short) 0);
            profile.getPasswordWrongTryCache().clear();
            profile.setPasswordWrongTryCache(profile.getPasswordWrongTryCache());

            profileBLL.saveProfile(profile);
        }

    }

    /**
     * A wrong password already in the profile's digest cache shows a repeat message without
     * counting again. A new one is added and counted; reaching the autodestroy preference deletes
     * the profile. For example, with autodestroy 5 and four earlier distinct misses, the fifth
     * distinct miss deletes it.
     */
    private void processWrongPasswordTry(String securePassword) {
        ProfileBLL profileBLL = ProfileBLL.getInstance();
        ProfileItem profile = profileBLL.getProfile(mProfileID);
        if (profile != null) {
            // Processa as tentativas com erro registradas na cache
            // dependendo do número de tentativas que não se encaixa na cache, ele vai autodestruir tudo
            String message = null;
            String wrongTryDigest = digestWrongTry(String.valueOf(profile.getID()), securePassword);
            if (profile.getPasswordWrongTryCache().contains(wrongTryDigest)) {
                // Essa sequência de senha já foi usada entabilisando assim uma cache com
                // a futura possibilidade de saber se usuário está realmente tentando acertar a senha
                message = getString(R.string.dialog_wrong_pawword_already_used_sequence);
                showWrongPasswordDialog(profile, message);
            } else {
                profile.getPasswordWrongTryCache().add(wrongTryDigest);
                profile.setPasswordWrongTries((short) (profile.getPasswordWrongTries() + 1));
                profileBLL.saveProfile(profile);

                SharedPreferenceUtil prefs = new SharedPreferenceUtil(this);
                short autodestroy = prefs.getPropertyAutodestroy();
                if (profile.getPasswordWrongTries() >= autodestroy) {
                    destroyProfile(profile);
                } else {
                    message = getString(
                            R.string.dialog_wrong_password_message,
                            profile.getPasswordWrongTries(),
                            autodestroy
                    );
                    showWrongPasswordDialog(profile, message);
                }
            }
            // The keypad is cleared on every branch where the profile exists, including deletion.
            securePasswordDialogFragment.clearSecurePassword();
        } else {
            Log.i(TAG, "Não foi possível obter o perfil.");
        }
    }

    /**
     * Hashes the UTF-8 bytes of the profile key followed by the password with SHA-256. Each of the
     * 32 hash bytes is written as two lowercase hex digits, giving 64 characters, so only digests
     * are stored.
     */
    private static String digestWrongTry(String profileKey, String password) {
        try {
            Charset utf8 = Charset.forName("UTF-8");
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(profileKey.getBytes(utf8));
            byte[] hash = md.digest(password.getBytes(utf8));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash)
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is required on every Java platform; its absence is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Deletes the profile, turns biometrics off and sets the last-offer date a year ahead, then
     * finishes and shows a centered notice.
     */
    private void destroyProfile(ProfileItem profileItem) {
        ProfileBLL profileBLL = ProfileBLL.getInstance();
        profileBLL.deleteProfile(profileItem);
        SharedPreferenceUtil prefs = new SharedPreferenceUtil(this);
        prefs.setUseBiometricAuth(false);
        prefs.setUseBiometricAuthLastOffered(DateUtils.addYears(new Date(), 1));
        this.finish();
        Toast toast = Toast.makeText(
                this,
                this.getResources().getString(R.string.invalid_password_tries_exceeded_profile_exclution_message),
                Toast.LENGTH_LONG
        );
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    /**
     * The OK button has no listener and only dismisses the dialog.
     */
    private void showWrongPasswordDialog(ProfileItem profileItem, String message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        dialogBuilder.setTitle(getString(R.string.dialog_wrong_password_title));
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(
                R.string.ok_button_text,
                null
        );

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    // Aqui que é JOGADO de fato a senha!!!
    @Override
    public void onTypedSecurePassword(DialogInterface dialog, String securePassword) {
        if (StringUtils.isNotBlank(securePassword)) {
            itotclickblank = 0;
            processProfileLogin(securePassword);
        } else {
            if (itotclickblank > 5){
                itotclickblank = 0;
                if (isAshThRunning == 0){
                    EntrarHelpFlow();
                }
            }
            else itotclickblank++;
        }
    }

    @Override
    public void onBiometricLogin(DialogInterface dialog, String securePassword) {
        SharedPreferenceUtil prefs = new SharedPreferenceUtil(this);
        if (prefs.getUseBiometricAuth() && securePassword.trim().isEmpty())
        {
            openBiometricBottomSheet(2);
        } else
        if (securePassword.isEmpty())
        {
            prefs.setUseBiometricAuthNextAsk(DateUtils.addDays(new Date(), -2));
            Toast.makeText(this, R.string.biometric_invalid_password_validation_message, Toast.LENGTH_LONG).show();
            return;
        } else {
            if (prefs.getUseBiometricAuth())
                openBiometricBottomSheet(2);
            else
            // Valida a senha informada
            if (validateLogin(securePassword)) {
                // Tenta fazer o login do usuário com a senha informada
                if (ProfileBLL.getInstance().performUserProfileLogin(mProfileID, securePassword)) {
                    // Login feito com sucesso
                    processCorrectPasswordTry();
                    // MainActivity is not started here; it starts only after activation succeeds
                    // in onAuthenticationSuccessful.
                    openBiometricBottomSheet(1);
                } else {
                    // Hmmm, não conseguiu fazer o login...
                    processWrongPasswordTry(securePassword);
                }
            }
        }
    }

    @Override
    public void onCancelTypeInSecurePassword(DialogInterface dialog) {
    }

    @OnClick(R.id.btnDificultEntering)
    void btnDificultEntering_Click() {
        EntrarHelpFlow();
    }

    /**
     * Does nothing while a ThreadAshLogin is pending. With an existing profile, it asks for
     * confirmation before scheduling the wizard, because the app keeps one profile per
     * installation; with none, it schedules the wizard at once.
     */
    private void EntrarHelpFlow() {

        if (isAshThRunning == 1)
            return;

        if (getProfies().size() > 0) {


                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                alertDialogBuilder.setMessage("ATENÇÃO : O app Dalmevio BRA mantém um perfil por instalação, deseja realmente criar ou recuperar outro usuário ?");
                alertDialogBuilder.setPositiveButton(R.string.dialog_button_yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                isAshThRunning = 1;
                                new Thread(new ThreadAshLogin()).start();
                            }
                        });

                alertDialogBuilder.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
        } else {
            if (isAshThRunning == 0) {
                isAshThRunning = 1;
                new Thread(new ThreadAshLogin()).start();
            }
        }

    }

    /**
     * Runs on a new thread, not the main thread: it waits 1.5 seconds, opens the wizard, then
     * resets isAshThRunning even when the sleep is interrupted and the wizard is skipped.
     */
    class ThreadAshLogin implements Runnable {
        @Override
        public void run() {
            try {
                Thread.sleep(1500);
                openEnteringHelpFlow();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            isAshThRunning = 0;
        }

    }

    /********
     * Biometric Authenticator
     ********/

    private void openBiometricBottomSheet(int operation) {
        mBiometricManager = new BiometricManager.BiometricBuilder(LoginActivity.this)
                .setTitle(getString(R.string.biometric_title))
                .setSubtitle(getString(R.string.biometric_subtitle))
                .setDescription(getString(R.string.biometric_description))
                .setNegativeButtonText(getString(R.string.biometric_negative_button_text))
                .setOperationMode(operation)
                .setIV(ApplicationBLL.getInstance().getApplication().getBiometricPassKeyIV())
                .build();

        //Start authentication
        mBiometricManager.authenticate(new BiometricCallbackImpl());
    }

    /**
     * Most failures only show a toast; an internal error also disables biometrics and pushes the
     * last-offer date a year ahead.
     */
    private class BiometricCallbackImpl implements BiometricCallback {
        @Override
        public void onSdkVersionNotSupported() {
            Toast.makeText(getApplicationContext(), getString(R.string.biometric_error_sdk_not_supported), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onBiometricAuthenticationNotSupported() {
            Toast.makeText(getApplicationContext(), getString(R.string.biometric_error_hardware_not_supported), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onBiometricAuthenticationNotAvailable() {
            Toast.makeText(getApplicationContext(), getString(R.string.biometric_error_fingerprint_not_available), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onBiometricAuthenticationPermissionNotGranted() {
            Toast.makeText(getApplicationContext(), getString(R.string.biometric_error_permission_not_granted), Toast.LENGTH_LONG).show();
        }

        /**
         * After an internal error, biometrics stay off until re-enabled, and the future last-offer
         * date keeps the offer test's "now not past the last offer" terms true.
         */
        @Override
        public void onBiometricAuthenticationInternalError(String error) {
            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();

            SharedPreferenceUtil prefs = new SharedPreferenceUtil(LoginActivity.this);
            prefs.setUseBiometricAuth(false);
            prefs.setUseBiometricAuthLastOffered(DateUtils.addYears(new Date(), 1));
        }

        @Override
        public void onAuthenticationFailed() {

        }

        @Override
        public void onAuthenticationCancelled() {
            Toast.makeText(getApplicationContext(), getString(R.string.biometric_cancelled), Toast.LENGTH_LONG).show();
        }

        /**
         * The operation recorded in mBiometricManager decides the path, so the manager field must
         * match the prompt being answered.
         */
        @Override
        public void onAuthenticationSuccessful(Cipher cipher) {
            Toast.makeText(getApplicationContext(), getString(R.string.biometric_success), Toast.LENGTH_SHORT).show();

            // Operação 1: ativação (cifra a senha); operação 2: autenticação (decifra a senha)
            if (mBiometricManager.getOperation() == 1)
            {
                // Reads the password still held by the keypad, which was not cleared because the
                // login that led here succeeded.
                String passwordKey = securePasswordDialogFragment.getSecurePassword();
                if (!passwordKey.isEmpty()) {
                    byte[] passwordKeyEncrypted = CryptoUtil.CipherEncrypt(cipher, passwordKey);
                    ApplicationItem application = ApplicationBLL.getInstance().getApplication();
                    application.setBiometricEncryptedPassKey(passwordKeyEncrypted);
                    // The IV produced by this encryption is saved next to the ciphertext and later
                    // passed to setIV for decryption.
                    application.setBiometricPassKeyIV(cipher.getIV());
                    ApplicationBLL.getInstance().saveApplication(application);
                    SharedPreferenceUtil prefs = new SharedPreferenceUtil(LoginActivity.this);
                    prefs.setUseBiometricAuth(true);
                    prefs.setUseBiometricAuthLastOffered(new Date());
                    startMainApplication();
                } else Toast.makeText(LoginActivity.this, R.string.validation_wrong_invalid_password, Toast.LENGTH_SHORT).show();
            }
            else
            if (mBiometricManager.getOperation() == 2)
                try {
                    // A DalmevioException from decryption disables biometrics instead of recording
                    // a wrong password try.
                    String password = CryptoUtil.CipherDecrypt(cipher, ApplicationBLL.getInstance().getApplication().getBiometricEncryptedPassKey());

                    // Set only for the duration of this call, so the offer test sees it as a
                    // biometric login.
                    bIsFromBio = true;
                    processProfileLogin(password);
                    bIsFromBio = false;
                } catch (DalmevioException ex) {
                    SharedPreferenceUtil prefs = new SharedPreferenceUtil(LoginActivity.this);
                    prefs.setUseBiometricAuth(false);
                    prefs.setUseBiometricAuthLastOffered(DateUtils.addYears(new Date(), 1));
                    Toast.makeText(LoginActivity.this, R.string.biometric_key_user_not_authenticated, Toast.LENGTH_LONG).show();
                }
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            // Help hints are shown centered, like the profile deletion notice.
            Toast toast = Toast.makeText(getApplicationContext(), helpString, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {

        }
    }



    private void offerFingerPrint(DialogInterface.OnClickListener onPositiveButtonClickListener, DialogInterface.OnClickListener onNegativeButtonClickListener) {
        // mutate keeps the tint from changing other users of the same fingerprint drawable.
        Drawable drawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_fingerprint)).mutate();
        DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.colorPrimary));
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setTitle(R.string.biometric_title)
                .setIcon(drawable)
                .setMessage(R.string.biometric_description_offer)
                .setPositiveButton(R.string.dialog_button_yes, onPositiveButtonClickListener)
                .setNegativeButton(R.string.dialog_button_no, onNegativeButtonClickListener);

        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }
}
