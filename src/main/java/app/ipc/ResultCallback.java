/*
 * Defines a one-method binder interface whose transaction code 1 carries an int result code and an
 * optional Bundle. Stub registers itself under a descriptor string and turns incoming transactions
 * into onResult calls. asInterface gives callers the local stub when the binder lives in the same
 * process and a Proxy wrapper otherwise.
 */
package app.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ResultCallback extends IInterface {

    class ParcelUtils {
        /**
         * Reads a presence flag first: zero means null was written, and any other value means the
         * object's fields follow.
         */
        private static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }
    }

    abstract class Stub extends Binder implements ResultCallback {

        private static class Proxy implements ResultCallback {
            private IBinder binder;

            Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public void onResult(int resultCode, Bundle resultData) {
            }

        }

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object for in-process
            // callers.
            this.attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        /**
         * A null binder yields null rather than a proxy.
         */
        public static ResultCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface("android.support.v4.os.IResultReceiver");
            if (iInterface != null && (iInterface instanceof ResultCallback)) {
                return (ResultCallback) iInterface;
            }

            return new ResultCallback.Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int i1)
                throws RemoteException {
            // This range matches Binder's FIRST_CALL_TRANSACTION through LAST_CALL_TRANSACTION.
            // For these codes, enforceInterface checks the descriptor the caller wrote and throws
            // SecurityException on a mismatch.
            if (i >= 1 && i <= 16777215) {
                parcel.enforceInterface("android.support.v4.os.IResultReceiver");
            }
            switch (i) {
                case INTERFACE_TRANSACTION:
                    // Answers the standard descriptor query without a header check, since this
                    // code lies outside the range above.
                    parcel1.writeString("android.support.v4.os.IResultReceiver");
                    return true;
                case 1:
                    // Reads fields in the sender's order: the int code, then the flagged Bundle.
                    // No reply is written.
                    onResult(parcel.readInt(), (Bundle) ParcelUtils.readParcelable(parcel, Bundle.CREATOR));
                    return true;
                default:
                    // Binder's own handling covers the remaining system codes and returns false
                    // for unknown ones.
                    return super.onTransact(i, parcel, parcel1, i1);
            }
        }
    }

    void onResult(int resultCode, Bundle resultData);
}
