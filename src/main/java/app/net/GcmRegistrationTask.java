package app.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.unipassbra.android.R;

import br.com.dalmevio.android.type.ProcessingStatus;
import com.google.android.gms.tasks.Tasks;
import com.google.common.base.Preconditions;
import com.google.firebase.messaging.FirebaseMessaging;
import org.apache.commons.lang3.StringUtils;
import app.soap.AppPreferences;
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

        Preconditions.checkNotNull(context);

        this.context = context;
        this.showProgress = showProgress;
    }

    @Override
    protected Boolean doInBackground(String... ps) {
        try {
            // Check if internet is available
            Preconditions.checkArgument(CodeBuilder.isConnected(context), context.getString(ProcessingStatus.NO_INTERNET_CONNECTION.getMessageResId()));

            // Register with GCM
            this.registrationId = Tasks.await(FirebaseMessaging.getInstance().getToken());

            Preconditions.checkState(StringUtils.isNotBlank(this.registrationId));
            AppConstants.setRegistrationId(this.registrationId);

            // Store the GCM registration ID
            new AppPreferences(context).setRegistrationId(this.registrationId);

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
