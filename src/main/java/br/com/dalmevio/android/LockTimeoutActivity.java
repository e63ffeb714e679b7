/*
 * Logs the user out when the app comes back after a stop longer than the chosen timeout on a
 * device without a secure lock screen. onStop records the stop time unless the activity is locked.
 * onResume checks the elapsed time, then clears the lock flag. Logout sends a local kill broadcast
 * unless the target activity is the main one; in that case it goes to login with the active
 * profile ID.
 */
package br.com.dalmevio.android;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.dalmevio.android.login.LoginActivity;

import app.profile.ProfileManager;

public class LockTimeoutActivity extends DalmevioActivity {

    /**
     * Timeouts in milliseconds: SHORT is 60000 (one minute), LONG is 90000 (ninety seconds).
     */
    public enum TimeoutDuration {
        SHORT(60 * 1000),
        LONG(90 * 1000);

        private int timeoutMillis;

        TimeoutDuration(int timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
        }

        public int getTimeoutMillis() {
            return timeoutMillis;
        }
    }

    private Activity activity = this;

    KeyguardManager keyguardManager;
    private long lastPauseTime;
    private boolean locked = false;
    private TimeoutDuration timeoutDuration = TimeoutDuration.SHORT;

    public LockTimeoutActivity(Activity activity) {
        this.activity = activity;
    }

    public LockTimeoutActivity() {
    }

    private void navigateToLogin(Bundle bundle) {
        Intent intent = new Intent(activity, LoginActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        finish();
        startActivity(intent);
        // Setting locked makes recordPauseTime skip the next stop, so coming back does not trigger
        // the timeout check again.
        lock();
    }

    public void logout() {
        Context appContext = activity.getApplicationContext();
        activity.finish();
        if (!(activity instanceof MainActivity)) {
            Intent killIntent = new Intent("br.com.dalmevio.android.KILL_MAIN");
            LocalBroadcastManager localBroadcast = LocalBroadcastManager.getInstance(appContext);
            localBroadcast.sendBroadcast(killIntent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("profileid", ProfileManager.getInstance().getActiveProfile().getID());
            navigateToLogin(bundle);
        }
    }

    public boolean isLocked() {
        return locked;
    }

    protected void checkLockTimeout() {
        long now = System.currentTimeMillis();

        // Zero means no stop has been recorded, so the first resume never logs out. A stop at 1000
        // ms and a resume at 62000 ms give 61000, which is over SHORT's 60000.
        if (lastPauseTime > 0) {
            if ((now - lastPauseTime) > timeoutDuration.getTimeoutMillis()) {
                // Logout needs a known keyguard and a device without a secure lock; with a null
                // manager nothing happens.
                if (keyguardManager != null && !keyguardManager.isDeviceSecure()) {
                    logout();
                }
            }
        }

        if (isLocked()) {
            unlock();
        }
    }

    protected void recordPauseTime() {
        if (!isLocked()) {
            lastPauseTime = System.currentTimeMillis();
        }
    }

    public void unlock() {
        locked = false;
    }

    public void lock() {
        locked = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.keyguardManager == null) {
            try {
                this.keyguardManager = activity.getSystemService(KeyguardManager.class);
            } catch (Throwable t) {
                this.keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
            }
        }

        checkLockTimeout();
    }

    @Override
    protected void onStop() {
        super.onStop();

        recordPauseTime();
    }
}
