/*
 * Drives one WebServiceClient call at a time and mirrors its progress and outcome on screen.
 * startConnection stores the call's settings in shared fields: stage picks the waiting UI
 * (nothing, a progress dialog or a toast), displayType picks how the final user message is shown,
 * and mode picks the request body that authenticate builds before sending. The client reports back
 * through onStatus, which routes four event codes to showProgressDialog, onProgressEvent,
 * onRejected and onFailure, either directly or posted to the UI thread. Most UI steps swallow
 * exceptions and fall back to a dialog posted on the UI thread or to a Snackbar.
 */
package br.com.dalmevio.android;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.unipassbra.android.R;

import com.google.android.material.snackbar.Snackbar;

import app.soap.WebServiceClient;

public class DalmevioActivity extends AppCompatActivity
    implements WebServiceClient.StatusListener
{

    /**
     * Client shared by every call: created in onCreate or startConnection, registered with this
     * activity as listener again on reuse, and released and nulled in onDestroy.
     */
    public WebServiceClient connection;
    /**
     * Set by startConnection; authenticate uses it to choose the default envelope (0 or 1) or
     * buildBody (any other value).
     */
    private int mode;
    /**
     * UI style for the wait, kept in 0..7 by startConnection: 0 none, 1 and 4 spinner dialog, 2
     * and 3 horizontal bar dialog, 5 and 6 toast at the top, 7 toast at the bottom.
     */
    private int stage;
    /**
     * How showResult presents the final message: 0 hides it, 1-4 alert dialog, 5-7 toast placed by
     * stage, 8 centred toast; any other value shows nothing.
     */
    private int displayType;
    private String Token;
    private String tituloProgress;
    private String mensagemProgress;
    /**
     * Starts at 1 and grows by one on each continueSession; once above 1 it adds 7*step to every
     * value computeProgress maps.
     */
    private int step;
    /**
     * Upper bound for computed progress and the bar maximum in stage 2; startConnection sets both
     * this and progressCur to maxStep.
     */
    private int progressStep;
    /**
     * Bar maximum in stage 3; stays 100 until startConnection sets it.
     */
    private int progressCur;
    private int radix;
    /**
     * Client error text stored when authenticate fails, left for callers to read.
     */
    public String lastError;
    /**
     * Progress dialog for stages 1-4; null means none is held, which is exactly what
     * isProgressShowing reports.
     */
    public ProgressDialog declaredUI;
    /**
     * Last toast created, kept so later status text can replace its text and showResult or
     * startConnection can cancel it.
     */
    public Toast monToast;
    /**
     * When true, onStatus handles every event on the calling thread instead of posting it.
     */
    private boolean declaredStep = false;

    public DalmevioActivity()
    {
        connection = null;
        mode = 0;
        stage = 0;
        displayType = 0;
        Token = null;
        tituloProgress = null;
        mensagemProgress = null;
        step = 1;
        progressStep = 0;
        progressCur = 100;
        radix = 0;
        lastError = null;
        declaredUI = null;
        monToast = null;
        declaredStep = false;
    }

    /**
     * Maps a raw client progress value onto the dialog bar. Zero becomes 1, later sessions add
     * 7*step, stage 3 turns the value into a percent of progressStep, and the result is capped at
     * progressStep. Example: step 2, stage 2, progressStep 50 and progress 20 give 20 + 14 = 34;
     * stage 3 with step 1, progressStep 200 and progress 50 gives 50*100/200 = 25.
     */
    private int computeProgress(int progress)
    {
        if(progress == 0)
            progress = 1;
        if(step > 1)
            progress += 7 * step;
        // Repeated because adding 7*step can bring a negative input back to zero, as with -14 at
        // step 2.
        if(progress == 0)
            progress = 1;
        // The guard yields 0 instead of dividing by zero when no positive maximum was given.
        if(stage == 3)
            progress = progressStep > 0 ? progress * 100 / progressStep : 0;
        // Cap: with progressStep 100, a computed 130 is shown as 100.
        if(progress > progressStep)
            progress = progressStep;
        return progress;
    }

    public String getDialogTitle()
    {
        return tituloProgress;
    }

    public boolean isProgressShowing()
    {
        return declaredUI != null;
    }

    /**
     * Repeats onProgressEvent's display logic and runs only from that method's fallback, posted to
     * the UI thread; any exception here is dropped, so a second failure shows nothing.
     */
    private void updateStatus(int progress, String message, String status)
    {
        try
        {
        	// 2504 is handled apart from real progress: it only puts up the fixed connection
        	// message, as the dialog text, as an alert when no dialog exists, or as a centred
        	// toast for stages 5-7.
        	if (progress == 2504) {
            	if (this.stage >= 1 && this.stage <= 4) {
                    if (this.declaredUI != null)
                        this.declaredUI.setMessage("Conectado...Iniciando comunicação com os servidores Banco Exemplo.");
                    else
                        showAlert("Conectado...Iniciando comunicação com os servidores Banco Exemplo.");
                } else if (this.stage != 0) {
                    this.monToast = Toast.makeText(this, "Conectado...Iniciando comunicação com os servidores Banco Exemplo.",
                                                   Toast.LENGTH_LONG);
                    this.monToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    this.monToast.show();
                }
            }
            else if(stage >= 1 && stage <= 4)
            {
                // A status string takes precedence over the number, and CONECTADO is replaced by
                // the longer connection text; numeric progress only moves the bar in stages 2 and
                // 3, since 1 and 4 use an indeterminate spinner.
                if(status != null)
                {
                    if(status.compareTo("CONECTADO") == 0)
                        declaredUI.setMessage("Conectado...Iniciando comunicação com os servidores Banco Exemplo.");
                    else
                        declaredUI.setMessage(status);
                } else
                if(stage == 2)
                    declaredUI.setProgress(computeProgress(progress));
                else
                if(stage == 3)
                    declaredUI.setProgress(computeProgress(progress));
            } else
            if(monToast != null && status != null)
                monToast.setText(status);
        }
        catch(Exception exception) { }
    }

    /**
     * Ends the wait UI, then presents the final user message. The dialog and toast are cleared
     * first, even when displayType 0, a null message or CANCELADO means nothing else is shown. If
     * presenting throws, the message goes to a Snackbar on the content view for 5000 ms instead.
     */
    private void showResult(String callback)
    {
        boolean isNull = false;
        try
        {
            if(declaredUI != null)
            {
                declaredUI.dismiss();
                declaredUI = null;
            }
            if(monToast != null)
            {
                monToast.cancel();
                monToast = null;
            }
            if(displayType == 0)
                return;
            if(callback == null || callback.compareTo("CANCELADO") == 0)
                return;
            if(displayType == 8)
            {
                monToast = Toast.makeText(this, callback, Toast.LENGTH_LONG);
                monToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                monToast.show();
                return;
            }
            if(displayType >= 1 && displayType <= 4)
            {
                showAlert(callback);
            } else
            if(displayType >= 5 && displayType <= 7)
            {
                monToast = Toast.makeText(this, callback, Toast.LENGTH_LONG);
                // Stage 0 puts the result toast near the top, 200 px down; every other stage
                // centres it.
                if(stage == 0)
                    monToast.setGravity(Gravity.TOP, 0, 200);
                else
                    monToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                monToast.show();
            }
        }
        catch(Exception exception)
        {
            // isNull is true when there is text to show, which arms the Snackbar fallback below.
            isNull = callback != null;
        }
        if(isNull)
            try
            {
                Snackbar.make(findViewById(android.R.id.content), callback, 5000).show();
            }
            catch(Exception e2) {}
    }

    /**
     * Shows the message in an OK-only alert; if building or showing it throws, it tries again
     * through showAlertOnUiThread. That retry ends in showDialog, which has no further fallback,
     * so a second failure is dropped rather than looping.
     */
    public void showAlert(String message)
    {
        if(message == null)
            return;
        boolean fallToActivity = true;
        try
        {
            android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);
            alertDialog.setMessage(message);
            alertDialog.setPositiveButton(R.string.dialog_button_ok, null);
            android.app.AlertDialog showingAlert = alertDialog.create();
            showingAlert.show();
            fallToActivity = false;
        }
        catch(Exception e) {}
        if(fallToActivity)
            showAlertOnUiThread(message);
    }

    /**
     * Same alert as showAlert but with no fallback; null is ignored and failures are dropped.
     */
    public void showDialog(String message)
    {
        if(message == null)
            return;
        try
        {
            android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);
            alertDialog.setMessage(message);
            alertDialog.setPositiveButton(R.string.dialog_button_ok, null);
            android.app.AlertDialog alert = alertDialog.create();
            alert.show();
        }
        catch(Exception e) {}
    }

    /**
     * Posts showDialog to the UI thread; a null message is ignored before anything is posted.
     */
    public void showAlertOnUiThread(final String message)
    {
        if(message == null)
            return;
        try
        {
            runOnUiThread(new Runnable() {

                public void run()
                {
                    showDialog(message);
                }
            });
        }
        catch(Exception exception) { }
    }

    /**
     * Opens the waiting UI for the current stage, with the title and text stored by
     * startConnection. Stages 5-7 get a toast, 1-4 the progress dialog, 0 nothing. The early
     * returns leave the method outright, so the Snackbar with sf appears only when something in
     * the try throws.
     */
    public void showProgressDialog(String message)
    {
        String sf = "Não foi possível atualizar a informação";
        try
        {
            if(stage == 0)
                return;
            if(stage == 7)
            {
                monToast = Toast.makeText(this, mensagemProgress, Toast.LENGTH_LONG);
                monToast.setGravity(Gravity.BOTTOM, 0, 0);
                monToast.show();
                return;
            }
            if(stage >= 5 && stage <= 6)
            {
                monToast = Toast.makeText(this, mensagemProgress, Toast.LENGTH_LONG);
                monToast.setGravity(Gravity.TOP, 0, 0);
                monToast.show();
                return;
            }
            // Reuses the dialog that startConnection creates for stages 1-4.
            if(declaredUI == null)
            {
                declaredUI = new ProgressDialog(this);
                declaredUI.setCancelable(false);
            }
            declaredUI.setTitle(tituloProgress);
            declaredUI.setMessage(mensagemProgress);
            declaredUI.setCancelable(false);
            // Stages 1 and 4 get an indeterminate spinner, which is why progress numbers only move
            // the bar in stages 2 and 3.
            if(stage == 1 || stage == 4)
            {
                declaredUI.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                declaredUI.setMax(0);
                declaredUI.setProgress(0);
                declaredUI.setIndeterminate(true);
            } else
            {
                declaredUI.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Stage 2's bar runs to progressStep and stage 3's to progressCur; both equal
                // maxStep after startConnection.
                if(stage == 2)
                {
                    declaredUI.setIndeterminate(false);
                    declaredUI.setMax(progressStep);
                    declaredUI.setProgress(0);
                } else
                {
                    declaredUI.setIndeterminate(false);
                    declaredUI.setMax(progressCur);
                    declaredUI.setProgress(0);
                }
            }
            declaredUI.show();
            // Reached only once the dialog is shown, which disarms the Snackbar fallback.
            sf = null;
        }
        catch(Exception exception) { }
        if(sf != null)
            try
            {
                Snackbar.make(findViewById(android.R.id.content), sf, 4000).show();
            }
            catch(Exception exception1) { }
    }

    /**
     * Prepares the client for one call and returns the client's configure result. It returns false
     * while an earlier call is still running; otherwise it resets or creates the client and stores
     * every setting the display methods read later. A stage outside 0..7 is stored as 0, while
     * configure still receives the caller's stage and maxStep unchanged. Example: stage 9 gives no
     * waiting UI here, and displayType alone decides how the result appears.
     */
    public boolean startConnection(String token, int mode, int stage, int displayType, int maxStep, String dialogTitle, String dialogMessage)
    {
        if(connection != null)
        {
            if(!connection.isIdle())
                return false;
            // A reused client is reset and registered again as listener before the new settings
            // are stored.
            connection.reset();
            connection.setListener(this);
        } else
        {
            connection = new WebServiceClient(getBaseContext());
            connection.setListener(this);
        }
        radix = 1;
        Token = token;
        this.mode = mode;
        if(stage >= 0 && stage < 8)
            this.stage = stage;
        else
            this.stage = 0;
        this.displayType = displayType;
        progressStep = maxStep;
        progressCur = maxStep;
        tituloProgress = dialogTitle;
        mensagemProgress = dialogMessage;
        // Toast stages need no dialog, so any open one is closed and dropped.
        if(this.stage >= 5 && this.stage <= 7)
        {
            if(declaredUI != null)
                declaredUI.dismiss();
            declaredUI = null;
        } else
        if(this.stage >= 1 && this.stage <= 4)
        {
            // Dialog stages create the dialog now, before it is shown, and cancel any toast left
            // from an earlier call.
            if(declaredUI == null)
            {
                declaredUI = new ProgressDialog(this);
                declaredUI.setCancelable(false);
            }
            if(monToast != null)
                monToast.cancel();
            monToast = null;
        } else
        {
            // Stage 0 clears both kinds of waiting UI.
            if(declaredUI != null)
                declaredUI.dismiss();
            declaredUI = null;
            if(monToast != null)
                monToast.cancel();
            monToast = null;
        }
        return connection.configure(token, stage, maxStep, dialogTitle, dialogMessage);
    }

    /**
     * Moves on to the next step of the same connection with a new token; the higher step raises
     * the offset in computeProgress. Does nothing when there is no client.
     */
    public void continueSession(String token)
    {
        if(connection == null)
            return;
        Token = token;
        step++;
        connection.resetToMode(token);
    }

    /**
     * Builds the request for the current mode, then sends it with the token: mode 0 or 1 uses the
     * default envelope, every other mode buildBody. If building fails the send is skipped; on
     * either failure the result is false and the client's error text goes to lastError. Needs a
     * client, which onCreate or startConnection provides.
     */
    public boolean authenticate(String token)
    {
        boolean handleAuth = false;
        if(mode == 2 || mode == 3 || mode == 4)
            handleAuth = connection.buildBody();
        else
        if(mode == 0 || mode == 1)
            handleAuth = connection.buildDefaultEnvelope();
        else
            handleAuth = connection.buildBody();
        if(handleAuth)
            handleAuth = connection.send(token);
        if(!handleAuth)
            lastError = connection.getErrorMessage();
        return handleAuth;
    }

    /**
     * Listener entry from the client: event 0 opens the waiting UI, 1 reports progress, 2 a
     * rejection and 3 a failure; other codes are ignored. When isNeedToRunOnMainThread and
     * declaredStep are both false the handling is posted with runOnUiThread; otherwise it runs on
     * the calling thread.
     */
    @Override
    public void onStatus(boolean isNeedToRunOnMainThread, final int event, final String message, final int progress, final String detail)
    {
        if(!isNeedToRunOnMainThread && !declaredStep)
            try
            {
                runOnUiThread(new Runnable() {

                    public void run()
                    {
                        if(event == 0)
                            showProgressDialog(message);
                        else
                        if(event == 1)
                            onProgressEvent(progress, message, detail);
                        else
                        if(event == 2)
                            onRejected(message, detail);
                        else
                        if(event == 3)
                            onFailure(message, detail);
                    }

                });
            }
            catch(Exception exc) { }
        else
        if(event == 0)
            showProgressDialog(message);
        else
        if(event == 1)
            onProgressEvent(progress, message, detail);
        else
        if(event == 2)
            onRejected(message, detail);
        else
        if(event == 3)
            onFailure(message, detail);
    }

    /**
     * Shows a progress report: 2504 puts up the fixed connection message, a status string replaces
     * the dialog message (or the toast text outside stages 1-4), and otherwise the number moves
     * the bar in stages 2 and 3 through computeProgress. If any step throws, the same work is
     * tried once more through updateStatus, posted to the UI thread.
     */
    public void onProgressEvent(int progress, String message, String status)
    {
        boolean fallbackMode = false;
        try
        {
            if(progress == 2504)
            {
                if(stage >= 1 && stage <= 4)
                {
                    if(declaredUI != null)
                        declaredUI.setMessage("Conectado...Iniciando comunicação com os servidores Banco Exemplo.");
                    else
                        showAlert("Conectado...Iniciando comunicação com os servidores Banco Exemplo.");
                } else
                if(stage != 0)
                {
                    monToast = Toast.makeText(this, "Conectado...Iniciando comunicação com os servidores Banco Exemplo.", Toast.LENGTH_LONG);
                    monToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    monToast.show();
                }
                return;
            }
            if(stage >= 1 && stage <= 4)
            {
                if(status != null)
                {
                    if(status.compareTo("CONECTADO") == 0)
                        declaredUI.setMessage("Conectado...Iniciando comunicação com os servidores Banco Exemplo.");
                    else
                        declaredUI.setMessage(status);
                } else
                if(stage == 2)
                    declaredUI.setProgress(computeProgress(progress));
                else
                if(stage == 3)
                    declaredUI.setProgress(computeProgress(progress));
            } else
            if(monToast != null && status != null)
                monToast.setText(status);
        }
        catch(Exception exc1)
        {
            fallbackMode = true;
        }
        if(fallbackMode)
            runOnUiThread(new Runnable() {

                public void run()
                {
                    updateStatus(progress, message, status);
                }
            });
    }

    /**
     * Shows userMessage through showResult, which also closes the waiting UI.
     */
    public void onRejected(String message, String userMessage)
    {
        showResult(userMessage);
    }

    /**
     * Handled exactly like a rejection.
     */
    public void onFailure(String message, String userMessage)
    {
        showResult(userMessage);
    }

    /**
     * Changes how the next showResult presents its message, even during a call; startConnection
     * overwrites it.
     */
    public void setDisplayType(int value)
    {
        displayType = value;
    }

    /**
     * Makes sure a client exists and reports to this activity before any call is made.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(connection == null)
            connection = new WebServiceClient(getBaseContext());
        connection.setListener(this);
    }

    /**
     * Releases the client, then clears the field after the superclass teardown, so continueSession
     * becomes a no-op.
     */
    @Override
    protected void onDestroy()
    {
        if(connection != null)
            connection.release();
        super.onDestroy();
        connection = null;
    }
}
