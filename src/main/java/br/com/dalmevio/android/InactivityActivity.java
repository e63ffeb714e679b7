/*
 * Forces a new login when the app comes back after being stopped longer than a timeout on a device
 * with no secure lock screen. onStop records the stop time, and onResume compares the elapsed time
 * with the chosen Timeout before closing. A non-main activity finishes and broadcasts KILL_MAIN,
 * while MainActivity sends the user to LoginActivity with the logged profile id. The
 * calledInternal flag marks the code's own navigation so that stop is not timed, and the next
 * resume clears it.
 */
package br.com.dalmevio.android;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.dalmevio.android.business.ProfileBLL;
import br.com.dalmevio.android.login.LoginActivity;

/**
 * Ao voltar para a aplicação depois de ficar parada (onStop) por mais tempo que o timeout,
 * se o dispositivo não tiver bloqueio de tela seguro, o usuário será forçado a logar novamente.
 * <p>
 * Extensão do activity já implementa um mecanismo para notificação de que o redirecionamento
 * foi por código interno. Além de poder utilizar um timeout específico.
 */
public class InactivityActivity extends ActivityBaseComm {
    private static final int INACTIVITY_DELAY_MILLIS = 60000;
    private static final int INACTIVITY_LONG_DELAY_MILLIS = 90000;

    /**
     * When true, onStop skips recording the time; setNotifyCalledInternal sets it and the end of
     * the next onResumeInactivity clears it.
     */
    private boolean calledInternal = false;
    private Timeout timeout = Timeout.SHORT;

    KeyguardManager mKeyguardManager;
    /**
     * Stays zero until the first timed stop, so a resume before any such stop never closes.
     */
    private long timeStamp;
    /**
     * Activity whose system services, finish and context are used; the no-argument constructor
     * points it at this instance.
     */
    private Activity activity;

    public InactivityActivity() {
        activity = this;
    }

    public InactivityActivity(Activity activity) {
        this.activity = activity;
    }

    public boolean isCalledInternal() {
        return calledInternal;
    }

    public Timeout getTimeout() {
        return timeout;
    }

    public void setTimeout(Timeout timeout) {
        this.timeout = timeout;
    }

    public void setNotifyCalledInternal() {
        this.calledInternal = true;
    }

    public void setCancelCalledInternal() {
        this.calledInternal = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        onStopInactivity();
    }

    protected void onStopInactivity() {
        if (!isCalledInternal()) {
            timeStamp = System.currentTimeMillis();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resolved once and cached; the class-based lookup exists from API 23, and older releases
        // fall back to the service-name lookup when it throws.
        if (mKeyguardManager == null) {
            try { //Android api >= 23
                mKeyguardManager = activity.getSystemService(KeyguardManager.class);
            } catch (Throwable ex) { //Android api <= 22
                mKeyguardManager = (KeyguardManager) activity.getSystemService(Activity.KEYGUARD_SERVICE);
            }
        }

        onResumeInactivity();
    }

    protected void onResumeInactivity() {
        long timeInterval = System.currentTimeMillis() - timeStamp;

        // With SHORT, a stop at 1000 and a resume at 62000 give 61000 > 60000, so the activity
        // closes unless a secure lock is set; LONG needs more than 90000.
        if (timeStamp > 0 && timeInterval > timeout.getMilliSeconds() && mKeyguardManager != null) {
            // Below API 23 isKeyguardSecure decides; from API 23 isDeviceSecure is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (!mKeyguardManager.isKeyguardSecure()) {
                    closeActivity();
                }
            } else {
                if (!mKeyguardManager.isDeviceSecure()) {
                    closeActivity();
                }
            }
        }

        if (isCalledInternal()) {
            setCancelCalledInternal();
        }
    }

    public void closeActivity() {
        final Context context = activity.getApplicationContext();
        activity.finish();
        // Other activities only finish and signal the main activity through a local broadcast;
        // MainActivity itself sends the user to login.
        if (!(activity instanceof MainActivity)) {
            Intent intent = new Intent("br.com.dalmevio.android.KILL_MAIN");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("argprofile_ID", ProfileBLL.getInstance().getLoggedProfile().getID());
            redirectForLogin(bundle);
        }
    }

    private void redirectForLogin(Bundle bundle) {
        Intent intent = new Intent(activity, LoginActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The internal flag is set after login starts, so the stop caused by this navigation is
        // not timed.
        finish();
        startActivity(intent);
        setNotifyCalledInternal();
    }

    /**
     * SHORT is 60000 ms and LONG 90000 ms; setTimeout picks the one that onResumeInactivity
     * compares against.
     */
    public enum Timeout {
        SHORT(INACTIVITY_DELAY_MILLIS),
        LONG(INACTIVITY_LONG_DELAY_MILLIS);

        private int milliSeconds;

        Timeout(int milliSeconds) {
            this.milliSeconds = milliSeconds;
        }

        public int getMilliSeconds() {
            return milliSeconds;
        }
    }
}
