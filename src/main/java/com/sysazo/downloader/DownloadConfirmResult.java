/*
 * Binder interface for the answer to a mobile-network confirmation: proceed and cancel take no
 * arguments and return nothing. The Stub, in the process that owns the result, maps the two
 * transaction codes back to those calls. The Proxy sends each call as a transaction carrying only
 * the interface token, through one shared helper.
 */
package com.sysazo.downloader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The service's answer handle for onDownloadNetworkConfirm: proceed resumes the download on the
 * mobile network, cancel leaves it as it is.
 */
public interface DownloadConfirmResult extends IInterface {
    void proceed() throws RemoteException;
    void cancel() throws RemoteException;

    /**
     * Service-side dispatcher. Codes: 1 proceed, 2 cancel.
     */
    public static abstract class NetworkConfirmCallbackStub extends Binder implements DownloadConfirmResult {
        private static final String DESCRIPTOR = "com.sysazo.downloader.IDownloadConfirmResult";

        public NetworkConfirmCallbackStub() {
            // Lets queryLocalInterface return this object within one process, so calls skip
            // parcelling.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case FIRST_CALL_TRANSACTION:
                    // Throws SecurityException when the token differs from this descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    this.proceed();
                    // An empty exception marker lets the Proxy's readException pass.
                    reply.writeNoException();
                    return true;
                case FIRST_CALL_TRANSACTION + 1:
                    data.enforceInterface(DESCRIPTOR);
                    this.cancel();
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side stub for a result that lives in the service's process.
         */
        public static class Proxy implements DownloadConfirmResult {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void proceed() throws RemoteException {
                call(FIRST_CALL_TRANSACTION);
            }

            @Override
            public void cancel() throws RemoteException {
                call(FIRST_CALL_TRANSACTION + 1);
            }

            /**
             * Both calls differ only in code, FIRST_CALL_TRANSACTION for proceed and the next one
             * for cancel. These must match the Stub's switch.
             */
            private void call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Synchronous: blocks until the owning side has handled the call.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
