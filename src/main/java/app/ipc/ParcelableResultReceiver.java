/*
 * Carries a result callback across a Parcel as a binder. The sending side writes a ReceiverStub
 * binder, created on first write and reused for later writes. Calls that arrive on that stub go to
 * onReceiveResult, either posted to mHandler or run directly. The receiving side rebuilds the
 * object from the parcel and keeps the ResultCallback that asInterface returns for the binder it
 * reads.
 */
package app.ipc;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("BanParcelableUsage")
public class ParcelableResultReceiver implements Parcelable {

    public static final Parcelable.Creator<ParcelableResultReceiver> CREATOR = new Parcelable.Creator<ParcelableResultReceiver>() {
        @Override
        public ParcelableResultReceiver createFromParcel(Parcel parcel) {
            return new ParcelableResultReceiver(parcel);
        }

        @Override
        public ParcelableResultReceiver[] newArray(int i) {
            return new ParcelableResultReceiver[i];
        }
    };

    final Handler mHandler;
    final boolean isLocal;

    ResultCallback mReceiver;

    /**
     * Hook for subclasses; the base version ignores the result.
     */
    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The lock makes concurrent writes create a single stub, so each parcel carries the same
        // binder.
        synchronized (this) {
            if (mReceiver == null) {
                mReceiver = new ReceiverStub();
            }
            parcel.writeStrongBinder(mReceiver.asBinder());
        }
    }

    class DeliverResultTask implements Runnable {
        final int resultCode;
        final Bundle resultData;

        DeliverResultTask(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            onReceiveResult(resultCode, resultData);
        }
    }

    class ReceiverStub extends ResultCallback.Stub {
        @Override
        public void onResult(int resultCode, Bundle resultData) {
            // With a handler, delivery runs on that handler's thread; without one, onReceiveResult
            // runs on the thread that called onResult.
            Handler handler = mHandler;
            if (handler != null) {
                handler.post(new DeliverResultTask(resultCode, resultData));
            } else {
                onReceiveResult(resultCode, resultData);
            }
        }
    }

    ParcelableResultReceiver(Parcel parcel) {
        this.isLocal = false;
        this.mHandler = null;
        // For a binder from this process, asInterface returns the stub object itself rather than a
        // proxy.
        this.mReceiver = ResultCallback.Stub.asInterface(parcel.readStrongBinder());
    }
}
