package app.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.unipassbra.android.R;

import n1.GcmRegistrar;
import sa.StringChecks;
import v1.ResultStatus;
import app.soap.CodeBuilder;
import app.soap.AppConstants;

/**
 * Registra o dispositivo no GCM.
 */
public class GcmRegistrationTask extends AsyncTask<String, Void, Boolean> {

    public interface Listener {
    
    }

    private String errorMessage;
    private Context context;
    private boolean showProgress;
    private ProgressDialog progressDialog;
    private String registrationId;
    
    
    public GcmRegistrationTask(Context context, boolean showProgress,Listener listener) {

        l6.Checks.checkNotNull(context);

        this.context = context;
        this.showProgress = showProgress;
    }

    @Override
    protected Boolean doInBackground(String... ps) {
        try {
            // Check if internet is available
            l6.Checks.checkArgument(CodeBuilder.isConnected(context), context.getString(ResultStatus.NO_INTERNET_CONNECTION.getResId()));

            // Register with GCM
            this.registrationId = GcmRegistrar.register(context);

            l6.Checks.checkState(StringChecks.hasText(this.registrationId));
            AppConstants.setRegistrationId(this.registrationId);

            // Store the GCM registration ID
            GcmRegistrar.storeRegistrationId(context, this.registrationId);

            return Boolean.TRUE;

        } catch (Exception e) {
            e.printStackTrace();
            this.errorMessage = e.getMessage();
            return Boolean.FALSE;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (this.showProgress) {
            this.progressDialog.dismiss();
        }       
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (this.showProgress) {
            this.progressDialog = ProgressDialog.show(this.context, null, this.context.getString(R.string.registering_gcm_progressdialog_message), true, true);
        }
    }

}
