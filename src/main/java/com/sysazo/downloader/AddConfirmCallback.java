/*
 * Binder interface through which the service takes a client's answer to an add-download
 * confirmation, either confirm with a request or cancel. The Stub runs in the process that owns
 * the callback and turns transaction codes back into those calls. The Proxy, used by the other
 * side, writes the interface token, parcels the request and reads back confirm's int. Both sides
 * must agree on the descriptor, the codes and the parcel order: a presence int, then the request.
 */
package com.sysazo.downloader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The service's answer handle for onDownloadAddConfirm. confirm inserts the request and returns
 * 1, or -1 when the file is already taken (and overwrite is off), or -2 when storage is full.
 */
public interface AddConfirmCallback extends IInterface {
    int confirm(DownloadRequest request) throws RemoteException;
    void cancel() throws RemoteException;

    /**
     * Service-side dispatcher. Codes: 1 confirm, 2 cancel.
     */
    public static abstract class AddConfirmCallbackStub extends Binder implements AddConfirmCallback {
        private static final String DESCRIPTOR = "com.sysazo.downloader.IDownloadAddConfirmResult";

        public AddConfirmCallbackStub() {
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
                    // Answers descriptor queries from the framework.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case FIRST_CALL_TRANSACTION: {
                    // Throws SecurityException when the caller's interface token differs from this
                    // descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    // A presence int of 0 passes a null request to confirm. Otherwise the request
                    // is read with its CREATOR, which must match writeToParcel field for field.
                    DownloadRequest request = 0 != data.readInt() ? DownloadRequest.CREATOR.createFromParcel(data) : null;
                    int result = this.confirm(request);
                    // The exception marker goes before the result, so the Proxy's readException
                    // and then readInt line up.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case FIRST_CALL_TRANSACTION + 1:
                    data.enforceInterface(DESCRIPTOR);
                    this.cancel();
                    reply.writeNoException();
                    return true;
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side stub for a callback that lives in the service's process.
         */
        public static class Proxy implements AddConfirmCallback {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public int confirm(DownloadRequest request) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Mirrors the Stub's presence flag, so a null request arrives as null.
                    if (request != null) {
                        data.writeInt(1);
                        request.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 make the call synchronous: it blocks until the other side returns.
                    remote.transact(FIRST_CALL_TRANSACTION, data, reply, 0);
                    // Rethrows an exception the other side wrote into the reply.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
