/*
 * Runs a fingerprint scan on API 23 and up, tied to a cipher prepared by CipherHelper, while a
 * BiometricDialog is on screen. authenticate initializes the cipher, starts the scan with a fresh
 * cancellation signal, then shows the dialog. The scan callbacks pass errors, failures, help text
 * and success to the dialog and the caller's BiometricCallback. Dismissing the dialog cancels the
 * pending scan through the shared cancellationSignal.
 */
package app.biometric;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

@TargetApi(23)
public class FingerprintAuthenticator {

    protected Context context;
    protected String title;
    protected String subtitle;
    protected String description;
    protected String negativeButtonText;

    private FingerprintManagerCompat.CryptoObject cryptoObject;
    private BiometricDialog dialog;
    private CancellationSignal cancellationSignal;

    private void showDialog(BiometricCallback authCallback) {
        dialog = new BiometricDialog(context, authCallback);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The null check covers a dialog dismissed before authenticate has created a
                // signal.
                if (cancellationSignal != null) {
                    cancellationSignal.cancel();
                }
            }
        });
        dialog.setTitleText(title);
        dialog.setDescriptionText(subtitle);
        dialog.setSubtitleText(description);
        dialog.setCancelButtonText(negativeButtonText);
        dialog.show();
    }

    /**
     * Help text is dropped when no dialog has been created yet.
     */
    private void updateStatus(String status) {
        if (dialog != null) {
            dialog.setStatusText(status);
        }
    }

    public void authenticate(final BiometricCallback authCallback, final int mode, byte[] iv) {
        // When cipher setup fails, nothing happens: no scan, no dialog and no callback to the
        // caller.
        if (CipherHelper.initCipher(mode, iv)) {
            cryptoObject = new FingerprintManagerCompat.CryptoObject(CipherHelper.cipher);
            cancellationSignal = new CancellationSignal();
            FingerprintManagerCompat.from(context).authenticate(cryptoObject, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int i, CharSequence charSequence) {
                    super.onAuthenticationError(i, charSequence);

                    // The platform's cancel message is replaced with the app's own string
                    // resource.
                    if(i == FingerprintManager.FINGERPRINT_ERROR_CANCELED)
                        charSequence = context.getString(StringRes.stringCanceled);

                    dialog.notifyError(i, String.valueOf(charSequence));
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    dialog.notifyFailed(context.getString(StringRes.stringNotRecognized));
                }

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                    super.onAuthenticationHelp(helpMsgId, helpString);
                    updateStatus(String.valueOf(helpString));

                    authCallback.onHelp(helpMsgId, helpString);
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    dialog.showSuccess();

                    // The mode is handed back with the authenticated cipher, so the caller can
                    // tell which operation the cipher was initialized for.
                    authCallback.onSucceeded(mode, result.getCryptoObject().getCipher());
                    // Dismissing also fires the dismiss listener, which cancels the signal after
                    // the scan has already finished.
                    dialog.dismiss();
                }
            }, null);
            // The dialog field is assigned here, after the scan has started, and the error,
            // failure and success callbacks rely on it.
            showDialog(authCallback);
        }
    }
}
