/*
 * Runs the login screen: it hosts a password keypad fragment beside a progress view and turns the
 * results of keypad, dialog and biometric callbacks into calls on LoginViewModel. The view model's
 * state returns through LoginStateCollector, which calls back into the internal methods here to
 * show progress, dialogs and toasts, start biometric prompts, or leave the screen. Biometric
 * enrolment runs the prompt in encrypt mode using the password currently typed on the keypad, and
 * biometric login runs it in decrypt mode. Each error kind ends as a toast, a wrong-password
 * dialog, or the critical-error screen, which finishes this activity.
 */
package br.com.dalmevio.android.login

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import auth.result.AuthResult
import auth.result.AuthState
import auth.result.BiometricHint
import auth.result.BiometricSignal
import auth.result.BlankValue
import auth.result.CryptoMode
import auth.result.ErrorCode
import auth.result.NoAuthEvent
import app.profile.AppRegistry
import app.profile.ProfileManager
import app.soap.AppConstants
import app.soap.AppPreferences
import biometric.BiometricAuthenticator
import biometric.BiometricCallback
import br.com.dalmevio.android.MainActivity
import br.com.dalmevio.android.criticalerror.CriticalErrorDalmevioActivity
import br.com.dalmevio.android.dialog.SecurePasswordDialogFragment
import br.com.dalmevio.android.faq.FaqActivity
import br.com.unipassbra.android.R
import javax.crypto.Cipher
import kotlinx.coroutines.launch

class LoginActivity : HiltLoginActivity(), SecurePasswordDialogFragment.SecurePasswordListener, BiometricCallback {

    /**
     * Shared with LoginStateCollector, which calls lockBiometry, clearHint and sessionIdValidation
     * on it while it renders state.
     */
    internal val viewModel by viewModels<LoginViewModel>()
    private lateinit var loginContent: Group
    private lateinit var progressGroup: Group
    private lateinit var difficultyEntering: Button
    private lateinit var faq: TextView
    /**
     * Null until the first startBiometricAuth call, and replaced by a newly built prompt on each
     * later call.
     */
    private var biometricPrompt: BiometricAuthenticator? = null
    /**
     * Built along with the activity and placed in flPasswordKeyboard by setupPasswordFragment. The
     * collector turns its biometric button on and off, and onBiometricAuthenticated reads the
     * typed password from it.
     */
    val passwordDialog = SecurePasswordDialogFragment()

    private val requestCode = 1000


    /**
     * The collector launches this when the state reports no profile, and the wizard's Boolean
     * result goes to onLoginCancelled.
     */
    internal val resultLauncher = registerForActivityResult(ProfileWizardContract()) {
        onLoginCancelled(it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        loginContent = findViewById(R.id.loginContent)
        progressGroup = findViewById(R.id.progressGroup)
        setupPasswordFragment()
        difficultyEntering = findViewById(R.id.btnDificultEntering)
        difficultyEntering.setOnClickListener { onDifficultyButtonClick(it) }
        faq = findViewById(R.id.tvFAQ)
        // The underline flag is OR-ed into the existing paint flags, so the other flags are kept.
        faq.paintFlags = faq.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        faq.setOnClickListener { onFaqButtonClick(it) }
    }

    // the state is collected once the keypad's view exists (its fragment's view is made as the activity starts)
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        lifecycleScope.launch {
            // Collection runs while the activity is at least CREATED, so states that arrive while
            // it is stopped are still rendered, and it is cancelled on destroy.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.uiState.collect(LoginStateCollector(this@LoginActivity))
            }
        }
    }

    private fun onDifficultyButtonClick(view: View) {
        onDifficultyButtonClicked(view)
    }

    private fun onDifficultyButtonClicked(view: View) {
        showCreateProfileDialog()
    }

    private fun onFaqButtonClick(view: View) {
        onFaqClicked(view)
    }

    private fun onFaqClicked(view: View) {
        openFaq()
    }

    /**
     * A false result does nothing. A true result closes login when no profile is left to log into,
     * and otherwise reloads the profile.
     */
    private fun onLoginCancelled(cancelled: Boolean) {
        if (cancelled) {
            if (ProfileManager.getInstance().listProfiles().isEmpty()) {
                finish()
            } else
                viewModel.loadProfile()
        }
    }

    private fun openFaq() {
        val intent = Intent(this, FaqActivity::class.java)
        startActivity(intent)
    }

    private fun showCreateProfileDialog() {
        val builder = AlertDialog.Builder(this)
        val message =
            "ATENÇÃO : O app Acesso Exemplo mantém um perfil por instalação, deseja realmente criar ou recuperar outro usuário ?"
        // Yes asks the view model for a new profile. No goes to ignoreDialogClick, so the dialog
        // only closes.
        builder.setMessage(message).setPositiveButton(R.string.dialog_button_yes) { dialog, which ->
            viewModel.createNewProfile()
        }.setNegativeButton(R.string.dialog_button_no, this::ignoreDialogClick)
        builder.create().show()
    }

    override fun onLogin(dialog: DialogInterface?, password: String?) {
        // A null password from the keypad is dropped without reaching the view model.
        password?.let { viewModel.processProfileLogin(it, false) }
    }

    override fun onCancel(dialog: DialogInterface?) {
    }

    override fun onBioLogin(dialog: DialogInterface?, password: String) {
        viewModel.biometricLoginAction(password)
    }

    private fun ignoreDialogClick(dialog: DialogInterface, which: Int) {
    }

    /**
     * The two groups always swap, so only one of them is visible: true shows progress and hides
     * the login content.
     */
    internal fun setLoginProgressVisible(visible: Boolean) {
        if (visible) {
            loginContent.visibility = View.GONE
            progressGroup.visibility = View.VISIBLE
        } else {
            loginContent.visibility = View.VISIBLE
            progressGroup.visibility = View.GONE
        }
    }

    private fun showWrongPasswordDialog(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        builder.setTitle(getString(R.string.dialog_wrong_password_title))
        builder.setMessage(message)
        builder.setPositiveButton(R.string.ok_button_text, null)
        builder.create().show()
    }

    private fun setupPasswordFragment() {
        passwordDialog.setListener(this)
        val transaction = supportFragmentManager.beginTransaction()
        // replace puts the keypad into flPasswordKeyboard and removes any fragment already there.
        // The commit runs asynchronously, which is why state collection waits for onPostCreate.
        transaction.replace(R.id.flPasswordKeyboard, passwordDialog)
        transaction.commit()
    }

    @Suppress("SameParameterValue")
    internal fun launchCriticalErrorActivity(errorStatus: ErrorCode, gmsErrorCode: Int = 0) {
        val intent = Intent(this, CriticalErrorDalmevioActivity::class.java)
        intent.putExtra("ERROR_CODE", errorStatus.code)
        intent.putExtra("ERROR_EXTRA_CODE", gmsErrorCode)
        startActivity(intent)
        finish()
    }

    internal fun navigateToMain() {
        // The pending-login flag is cleared before leaving for the main screen.
        AppConstants.setLoginPending(false)
        val preferences = AppPreferences(baseContext)
        val tipoMenu = preferences.getTmpOperation()
        // The stored temporary operation is used only once: it is reset to 0 here, so the menu
        // type is set to 6 only on this login.
        if (tipoMenu == 2504) {
            preferences.setTmpOperation(0)
            AppConstants.setMenuType(6)
        }
        // Extras are read from the intent that started login before the local intent declared next
        // shadows that name, and they are forwarded to MainActivity.
        val extras = intent.extras
        val intent = Intent(this, MainActivity::class.java)
        if (extras != null) intent.putExtras(extras)
        startActivity(intent)
        finish()
    }

    internal fun showToast(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show()
    }

    override fun onBiometricFailed() {
        val biometricStateMessage = getString(R.string.biometric_failure)
        showToast(biometricStateMessage)
    }

    override fun onBiometricHardwareUnavailable() {
        val biometricStateMessage = getString(R.string.biometric_error_hardware_not_supported)
        showToast(biometricStateMessage)
        viewModel.hideBiometricOffer()
    }

    override fun onBiometricHelp(helpMsgId: Int, help: CharSequence?) {
    }

    override fun onBiometricInternalError(s: String?) {
        showToast(s ?: "Erro interno biometria")
        viewModel.hideBiometricOffer()
    }

    override fun onBiometricError(errorCode: Int, errString: CharSequence) {
        viewModel.hideBiometricOffer()
    }

    /**
     * ENCRYPT_MODE means enrolment, so the typed keypad password is handed over with the cipher to
     * be stored. Any other mode is treated as a biometric login with the decrypting cipher.
     */
    override fun onBiometricAuthenticated(mode: Int, cipher: Cipher) {
        val biometricStateMessage = getString(R.string.biometric_success)
        showToast(biometricStateMessage)
        val password = passwordDialog.getPassword()
        if (mode == Cipher.ENCRYPT_MODE) {
            viewModel.enableBiometricLogin(cipher, password)
        } else
            viewModel.processBiometricLogin(cipher)
    }

    override fun onBiometricUnavailable() {
        val biometricStateMessage = getString(R.string.biometric_error_fingerprint_not_available)
        showToast(biometricStateMessage)
        viewModel.hideBiometricOffer()
    }

    override fun onBiometricCancelled(mode: Int) {
        val biometricStateMessage = getString(R.string.biometric_cancelled)
        showToast(biometricStateMessage)
        // Cancelling enrolment withdraws the offer. Cancelling a decrypt login only shows the
        // toast.
        if (mode == Cipher.ENCRYPT_MODE) {
            viewModel.hideBiometricOffer()
        }
    }

    override fun onBiometricNotSupported() {
        val biometricStateMessage = getString(R.string.biometric_error_sdk_not_supported)
        showToast(biometricStateMessage)
        val biometricStatusMessage = getString(R.string.biometric_failure)
    }

    override fun onBiometricPermissionDenied() {
        val biometricStateMessage = getString(R.string.biometric_error_permission_not_granted)
        showToast(biometricStateMessage)
        viewModel.hideBiometricOffer()
    }

    internal fun showBiometricOfferDialog() {
        val drawable = ResourcesCompat.getDrawable(
            this.resources,
            R.drawable.ic_fingerprint,
            null
        )
        // mutate is called before tinting so the colour does not spread to other users of the same
        // fingerprint drawable.
        val wrappedDrawable = DrawableCompat
            .wrap(drawable!!.mutate()).also {
                DrawableCompat.setTint(it, ContextCompat.getColor(this, R.color.colorPrimary))
            }

        // Yes starts an encrypt-mode prompt for enrolment, and No withdraws the offer in the view
        // model.
        AlertDialog.Builder(this)
            .setTitle(R.string.biometric_title)
            .setIcon(wrappedDrawable)
            .setMessage(R.string.biometric_description_offer)
            .setPositiveButton(R.string.dialog_button_yes) { dialog, whichButton ->
                startBiometricAuth(CryptoMode.ENCRYPT)
            }
            .setNegativeButton(R.string.dialog_button_no) { dialog, whichButton ->
                viewModel.hideBiometricOffer()
            }
            .create().show()
    }

    /**
     * Each call builds a new prompt with the key from the AppRegistry settings and the mode code
     * taken from cryptoMode. The outcome arrives through the BiometricCallback methods of this
     * activity.
     */
    internal fun startBiometricAuth(cryptoMode: CryptoMode) {
        biometricPrompt = BiometricAuthenticator.Builder(this).setTitle(getString(R.string.biometric_title))
            .setSubtitle(getString(R.string.biometric_subtitle))
            .setDescription(getString(R.string.biometric_description))
            .setNegativeButtonText(getString(R.string.biometric_negative_button_text))
            .setCryptoMode(cryptoMode.code)
            .setKey(AppRegistry.getInstance().getSettings().getKey())
            .build()
        biometricPrompt?.authenticate(this)
    }

    /**
     * Every AuthResult variant ends as a toast. Failure shows its cause message, or the word
     * "exception" when there is no cause.
     */
    internal fun showAuthError(authResult: AuthResult) {
        when (authResult) {
            is AuthResult.Failure -> {
                val message = authResult.cause?.message ?: "exception"
                showToast("Error: $message")
            }
            AuthResult.UnknownResult -> {
                showToast("Biometria não disponível inesperadok")
            }
            is BlankValue -> {
                showToast("${authResult.value} is blank")
            }
            NoAuthEvent -> {
                showToast("Error inesperado")
            }
        }
    }

    /**
     * Every security hint finishes login through the critical-error screen, each with its own
     * error code.
     */
    internal fun handleSecurityStatus(status: BiometricHint) {
        when (status) {
            BiometricHint.DeveloperMode -> launchCriticalErrorActivity(ErrorCode.DEVELOPER_MODE_ON)
            BiometricHint.RootedDevice -> launchCriticalErrorActivity(ErrorCode.DEVICE_IS_ROOTED)
            BiometricHint.PlayServicesUnavailable -> launchCriticalErrorActivity(ErrorCode.GOOGLEPLAY_SERVICES_ERROR)
            BiometricHint.InvalidSession -> launchCriticalErrorActivity(ErrorCode.INVALID_SESSION_ID)
            BiometricHint.Emulator -> launchCriticalErrorActivity(ErrorCode.RUNNING_IN_EMULATOR)
        }
    }

    /**
     * A WrongPassword error puts its tries and total into the dialog text, so tries 2 and total 5
     * fill both placeholders of dialog_wrong_password_message. LockoutNone closes the login
     * screen.
     */
    internal fun handleLoginError(authError: AuthState) {
        when (authError) {
            is BlankValue -> {
                showToast("${authError.value} is blank")
            }
            NoAuthEvent -> {
                showToast("Error inesperado")
            }
            AuthState.LockoutNone -> {
                val message =
                    resources.getString(R.string.invalid_password_tries_exceeded_profile_exclution_message)
                finish()
            }
            AuthState.LockoutTimed -> {
                showToast("Profile not found")
            }
            is AuthState.WrongPassword -> {
                val message = getString(
                    R.string.dialog_wrong_password_message,
                    authError.tries,
                    authError.total
                )
                showWrongPasswordDialog(message)
            }
            AuthState.LockoutPermanent -> {
                val message = getString(R.string.dialog_wrong_pawword_already_used_sequence)
                showWrongPasswordDialog(message)
            }
        }
    }

    /**
     * An invalid session first resets the stored state through resetDalmevio, then opens the
     * critical-error screen. Any other signal opens it with UNKNOWN_ERROR.
     */
    internal fun handleAppState(appState: BiometricSignal) {
        when (appState) {
            BiometricSignal.InvalidSessionId -> {
                viewModel.resetDalmevio()
                launchCriticalErrorActivity(ErrorCode.INVALID_SESSION_ID)
            }
            NoAuthEvent -> {
                launchCriticalErrorActivity(ErrorCode.UNKNOWN_ERROR)
            }
        }
    }

    companion object
}
