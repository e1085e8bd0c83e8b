/*
 * Carries download events from the service back to a client listener over Binder, the reverse
 * direction of the command interface. The Proxy, on the sending side, writes the token, a
 * flag-prefixed parcelable or raw values, and any callback binder, then sends a transaction and
 * waits. The Stub on the listener side checks the token, rebuilds the arguments in the same order
 * and calls the event method. Two events carry a callback binder, which the Stub resolves to the
 * local object when it lives in the same process and otherwise wraps in a proxy, so the listener
 * can call back through it. asInterface applies the same resolution to the listener binder itself.
 */
package com.sysazo.downloader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * There are seven event methods and none returns a value. Because the Proxy sends with flags 0,
 * each call blocks the sender until the listener's Stub has run the method.
 */
public interface DownloadListener2 extends IInterface {
    void onDownloadAddConfirm(DownloadRequest request, AddConfirmCallback result) throws RemoteException;
    void onDownloadAdded(long uid, int id) throws RemoteException;
    void onDownloadListLoaded(DownloadQuery query, List<DownloadBean> list) throws RemoteException;
    void onDownloadProgressChanged(DownloadBean bean) throws RemoteException;
    void onDownloadStatusChanged(DownloadBean bean) throws RemoteException;
    void onDownloadNetworkConfirm(DownloadBean bean, DownloadConfirmResult result) throws RemoteException;
    void unbind() throws RemoteException;

    public abstract static class Stub extends Binder implements DownloadListener2 {
        /**
         * Must match the token the Proxy writes, or enforceInterface in each case refuses the
         * parcel. The callback descriptors queried below are separate strings; if they differ from
         * those of their own stubs, a same-process callback is wrapped in a proxy instead of being
         * returned directly.
         */
        private static final String DESCRIPTOR = "com.sysazo.downloader.IDownloadListener";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != INTERFACE_TRANSACTION) {
                // Codes run from 1 to 7: FIRST_CALL_TRANSACTION is 1, so FIRST_CALL_TRANSACTION +
                // 3 is 4 and FIRST_CALL_TRANSACTION + 5 is 6, and each code pairs with the Proxy
                // method that sends it.
                switch(code) {
                    case FIRST_CALL_TRANSACTION:
                        data.enforceInterface(DESCRIPTOR);
                        DownloadRequest request;
                        if (0 != data.readInt()) {
                            request = DownloadRequest.CREATOR.createFromParcel(data);
                        } else {
                            request = null;
                        }
                        AddConfirmCallback result = null;
                        // The callback binder follows the request in the parcel, so it must be
                        // read after the request; a null binder leaves result null.
                        IBinder binder = data.readStrongBinder();
                        IInterface iin;
                        if (binder != null) {
                            // queryLocalInterface returns the object itself when the callback
                            // lives in this process, so calls skip marshalling. A remote binder
                            // yields null and is wrapped in a proxy.
                            iin = binder.queryLocalInterface("com.sysazo.downloader.IDownloadAddConfirmResult");
                            result = iin != null && iin instanceof AddConfirmCallback
                                    ? (AddConfirmCallback) iin : new AddConfirmCallback.AddConfirmCallbackStub.Proxy(binder);
                        }
                        this.onDownloadAddConfirm(request, result);
                        reply.writeNoException();
                        return true;
                    case 2:
                        data.enforceInterface(DESCRIPTOR);
                        DownloadQuery query;
                        if (0 != data.readInt()) {
                            query = DownloadQuery.CREATOR.createFromParcel(data);
                        } else {
                            query = null;
                        }
                        // Reads the list written by writeTypedList as a count, then each bean
                        // behind a presence marker. A null list comes back as null, and a null
                        // element comes back as a null entry.
                        List<DownloadBean> list = data.createTypedArrayList(DownloadBean.CREATOR);
                        this.onDownloadListLoaded(query, list);
                        reply.writeNoException();
                        return true;
                    case 3:
                        data.enforceInterface(DESCRIPTOR);
                        DownloadBean bean;
                        if (0 != data.readInt()) {
                            bean = DownloadBean.CREATOR.createFromParcel(data);
                        } else {
                            bean = null;
                        }
                        // Code 3 is the status event and code 4 the progress event; changing
                        // either number on one side only would deliver each event to the other
                        // handler.
                        this.onDownloadStatusChanged(bean);
                        reply.writeNoException();
                        return true;
                    case FIRST_CALL_TRANSACTION + 3:
                        data.enforceInterface(DESCRIPTOR);
                        if (0 != data.readInt()) {
                            bean = DownloadBean.CREATOR.createFromParcel(data);
                        } else {
                            bean = null;
                        }
                        this.onDownloadProgressChanged(bean);
                        reply.writeNoException();
                        return true;
                    case 5:
                        data.enforceInterface(DESCRIPTOR);
                        // uid is read as a long before the int id, the same order in which the
                        // Proxy's onDownloadAdded writes them.
                        long uid = data.readLong();
                        int id = data.readInt();
                        this.onDownloadAdded(uid, id);
                        reply.writeNoException();
                        return true;
                    case FIRST_CALL_TRANSACTION + 5:
                        data.enforceInterface(DESCRIPTOR);
                        if (0 != data.readInt() ) {
                            bean = DownloadBean.CREATOR.createFromParcel(data);
                        } else {
                            bean = null;
                        }
                        DownloadConfirmResult confirmResult = null;
                        binder = data.readStrongBinder();
                        if (binder != null) {
                            // Same resolution as the add-confirm callback, under the
                            // confirm-result descriptor. A null binder leaves confirmResult null.
                            iin = binder.queryLocalInterface("com.sysazo.downloader.IDownloadConfirmResult");
                            confirmResult = iin != null && iin instanceof DownloadConfirmResult
                                    ? (DownloadConfirmResult) iin : new DownloadConfirmResult.NetworkConfirmCallbackStub.Proxy(binder);
                        }
                        this.onDownloadNetworkConfirm(bean, confirmResult);
                        reply.writeNoException();
                        return true;
                    case 7:
                        data.enforceInterface(DESCRIPTOR);
                        // The unbind event carries no arguments beyond the token.
                        this.unbind();
                        reply.writeNoException();
                        return true;
                }
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            // Other codes go to Binder's default handling, which returns false for codes it does
            // not serve.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns null for a null binder and the local listener itself when the binder belongs to
         * this process. Any other binder, or a local object of another type, gets a Proxy that
         * forwards each call across processes.
         */
        public static DownloadListener2 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface call = obj.queryLocalInterface(DESCRIPTOR);
                if (call != null && call instanceof DownloadListener2) {
                    return (DownloadListener2)call;
                } else {
                    return new Proxy(obj);
                }
            }
        }

        /**
         * Sending-side wrapper. Every method obtains two parcels, writes the token and arguments,
         * transacts with flags 0 and waits. readException rethrows any exception the listener side
         * wrote, and finally recycles both parcels.
         */
        public static class Proxy implements DownloadListener2 {
            public IBinder remote;
            public Proxy(IBinder remote) {
                this.remote = remote;
            }
            @Override
            public IBinder asBinder() {
                // Returns the remote binder so this Proxy can be written into another parcel as
                // the same remote object.
                return this.remote;
            }

            @Override
            public void onDownloadAddConfirm(DownloadRequest request, AddConfirmCallback result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (request != null) {
                        data.writeInt(1);
                        request.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A null callback becomes a null binder, which the receiving Stub leaves as a
                    // null result.
                    data.writeStrongBinder(result != null ? result.asBinder() : null);
                    remote.transact(FIRST_CALL_TRANSACTION, data, reply, 0);

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDownloadAdded(long uid, int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(uid);
                    data.writeInt(id);
                    // The receiving Stub reads the long and then the int for code 5, so these two
                    // writes must keep this order.
                    remote.transact(5, data, reply, 0);

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDownloadListLoaded(DownloadQuery query, List<DownloadBean> list) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (query != null) {
                        data.writeInt(1);
                        query.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The list comes after the query flag, matching the Stub's read order, and a
                    // null list is written as a null marker.
                    data.writeTypedList(list);
                    remote.transact(2, data, reply, 0);

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDownloadProgressChanged(DownloadBean bean) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (bean != null) {
                        data.writeInt(1);
                        bean.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FIRST_CALL_TRANSACTION + 3 is code 4, the Stub's progress case, while the
                    // status event uses code 3.
                    remote.transact(FIRST_CALL_TRANSACTION + 3, data, reply, 0);

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDownloadStatusChanged(DownloadBean bean) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (bean != null) {
                        data.writeInt(1);
                        bean.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(3, data, reply, 0);

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDownloadNetworkConfirm(DownloadBean bean, DownloadConfirmResult result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (bean != null) {
                        data.writeInt(1);
                        bean.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(result != null ? result.asBinder() : null);
                    // FIRST_CALL_TRANSACTION + 5 is code 6, where the Stub reads the bean first
                    // and then this binder.
                    remote.transact(FIRST_CALL_TRANSACTION + 5, data, reply, 0);

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unbind() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Code 7 carries only the token.
                    remote.transact(7, data, reply, 0);

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
