/*
 * Registers the device for push messaging off the UI thread. doInBackground checks the network and
 * asks GoogleCloudMessagingUtil for a registration id, rejecting a blank one. It then saves the id
 * in AppConstants and through storeRegistrationId. When feedback is on, a cancelable progress
 * dialog shows before the work and is dismissed after it, then the listener gets the success flag
 * and the id. A failure returns false and keeps its message for getProcessingErrorMessage.
 */
package br.com.dalmevio.android.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.unipassbra.android.R;
import br.com.dalmevio.android.gcm.GoogleCloudMessagingUtil;
import br.com.dalmevio.android.type.ProcessingStatus;
import br.com.dalmevio.android.util.CommunicationUtil;
import app.soap.AppConstants;

import com.google.common.base.Preconditions;

import org.apache.commons.lang3.StringUtils;

public class GoogleCloudMessagingRegistrationTask extends AsyncTask<String, Void, Boolean> {

	private Context mContext;
	private ProgressDialog pd;
	private boolean mShowFeedback;
	
	private GoogleCloudMessagingRegistrationTaskListener mListener;
	private String mRegistrationId;
	private String processingErrorMessage;
	
	public interface GoogleCloudMessagingRegistrationTaskListener {
		void onGoogleCloudMessagingRegistrationTaskFinished(boolean b, String registerId);
	}
	
	public GoogleCloudMessagingRegistrationTask(Context context, boolean showFeedback, GoogleCloudMessagingRegistrationTaskListener listener) {
		
		Preconditions.checkNotNull(context);
		this.mContext = context;
		this.mListener = listener;
		this.mShowFeedback = showFeedback;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(mShowFeedback){
			// The true, true arguments make the dialog indeterminate and cancelable.
			pd = ProgressDialog.show(mContext, null, mContext.getString(R.string.registering_gcm_progressdialog_message), true, true);
		}
	}
	
	@Override
	protected void onPostExecute(Boolean b) {
		super.onPostExecute(b);
		if(mShowFeedback){
			pd.dismiss();
		}
		if(mListener != null){
			// On failure the id passed may be null, or the blank value that failed the check.
			mListener.onGoogleCloudMessagingRegistrationTaskFinished(b, mRegistrationId);
		}
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		try {
			// checkState throws an IllegalStateException carrying the no-connection text, and the
			// catch below turns it into the processing error message.
			Preconditions.checkState(CommunicationUtil.checkNetworkConnection(mContext), 
					mContext.getString(ProcessingStatus.NO_INTERNET_CONNECTION.getMessageResId()));
			
			mRegistrationId = GoogleCloudMessagingUtil.registerWithGCMServers(mContext);
			
			Preconditions.checkState(StringUtils.isNotBlank(mRegistrationId));
			// The id is saved only after it passed the non-blank check, so a failed registration
			// never overwrites a stored one.
			AppConstants.setRegistrationId(mRegistrationId);
			GoogleCloudMessagingUtil.storeRegistrationId(mContext, mRegistrationId);
			
		} catch (Exception e) {
			e.printStackTrace();
			processingErrorMessage = e.getMessage();
			return false;
		}
		return true;
	}
	
	public String getProcessingErrorMessage(){
		return processingErrorMessage;
	}

}
