package br.com.dalmevio.android.task;

import android.content.Context;
import android.os.AsyncTask;

import br.com.dalmevio.android.exception.ExceptionError;
import br.com.dalmevio.android.exception.DalmevioException;
import br.com.dalmevio.android.type.ProcessingStatus;
import br.com.dalmevio.android.util.CommunicationUtil;

import com.google.common.base.Preconditions;

/**
 * Abstract task for all asynchronous dalmevio interaction via an AsyncTask.
 *
 * @param <Params>   AsyncTask input parameters.
 * @param <Progress> AsyncTask progress parameters.
 * @param <Result>   AsyncTask result parameters.
 */
public abstract class DalmevioBaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Task listener.
     */
  public interface DalmevioBaseTaskListener<Result> {

        /**
         * Sends results back.
         *
         * @param result          task result
         * @param processingError error raised during processing, or null
         */
        public void onDalmevioBaseTaskFinished( Result result, Exception processingError);
    }

    protected Context                mContext;
    protected Exception              processingError;
    protected DalmevioBaseTaskListener mListener;

    /**
     * Constructor.
     *
     * @param context  base context
     * @param listener task listener (optional)
     */
    public DalmevioBaseTask(Context context, DalmevioBaseTaskListener<Result> listener) {
        // A null context is rejected at construction, because validatePreconditions reads strings
        // and checks connectivity through it.
        Preconditions.checkNotNull(context);

        mContext = context;
        mListener = listener;
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);

        if (mListener != null) {
            // The listener is optional. processingError is set by the subclass during background
            // work and handed over here on the thread that runs onPostExecute.
            mListener.onDalmevioBaseTaskFinished(result, getProcessingError());
        }
    }

    /**
     * Checks that a network connection is available.
     *
     * @throws br.com.dalmevio.android.exception.DalmevioException if there is no network connection
     */
    protected void validatePreconditions() throws DalmevioException {
        if (!CommunicationUtil.checkNetworkConnection(mContext)) {
            // Throws before any request is made, with ExceptionError.NO_INTERNET_CONNECTION and
            // the localized message.
            String message = mContext.getString(ProcessingStatus.NO_INTERNET_CONNECTION.getMessageResId());
            throw new DalmevioException(message, ExceptionError.NO_INTERNET_CONNECTION);
        }
    }

    public Exception getProcessingError() {
        return processingError;
    }

    /**
     * Returns null when no error was recorded.
     */
    protected String getProcessingErrorMessage() {
        if(processingError != null) {
            return processingError.getMessage();
        }

        return null;
    }

}
