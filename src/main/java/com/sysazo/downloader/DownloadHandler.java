/*
 * Carries download commands across a Binder boundary between a client and a download service. The
 * Proxy turns each interface call into a parcel holding the interface token, an optional payload
 * and a numeric transaction code, then sends it and waits for the reply. The Stub's onTransact
 * reads the same code, checks the token, rebuilds the arguments in the same order and calls the
 * matching method on the service side. The code numbers in Proxy and Stub must stay paired, since
 * nothing else links a call to its handler. Two codes, one that clears the service's listener and
 * one that renames a download in its database, are handled only by the Stub and have no Proxy
 * method.
 */
package com.sysazo.downloader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import app.download.core.DownloadDao;

import java.util.ArrayList;

/**
 * None of the eight methods returns a value, so a call reports failure only by throwing
 * RemoteException.
 */
public interface DownloadHandler extends IInterface {
    void addDownload(DownloadRequest request) throws RemoteException;
    void registerListener(DownloadListener2 listener) throws RemoteException;
    void queryDownloads(DownloadQuery query) throws RemoteException;
    void removeDownloads(int[] ids) throws RemoteException;
    void restartDownloads(int[] ids) throws RemoteException;
    void pauseDownloads(int[] ids) throws RemoteException;
    void resumeDownloads(int[] ids) throws RemoteException;
    void setConfig(DownloadConfig config) throws RemoteException;

    /**
     * Service-side base class that subclasses extend to supply the eight methods. The
     * constructor's attachInterface makes a same-process queryLocalInterface on this descriptor
     * return this object itself.
     */
    public static abstract class Stub extends Binder implements DownloadHandler{
        /**
         * Every Proxy call writes this string as its token, and enforceInterface checks it in
         * every handled case, so it must be identical on both sides or the call is refused.
         */
        private static final String DESCRIPTOR = "com.sysazo.downloader.IDownloadHandler";
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's descriptor query; it is answered with the
            // descriptor string and skips the switch entirely.
            if (code != INTERFACE_TRANSACTION) {
                int[] ids;
                switch(code) {
                    // FIRST_CALL_TRANSACTION is 1, so the labels mix constant and literal forms of
                    // one sequence: FIRST_CALL_TRANSACTION + 3 is code 4 and
                    // FIRST_CALL_TRANSACTION + 5 is code 6, giving codes 1 through 10.
                    case FIRST_CALL_TRANSACTION:
                        data.enforceInterface(DESCRIPTOR);
                        // A null binder yields a null listener from asInterface; a binder from
                        // this process resolves to the local object, and any other binder is
                        // wrapped in a Proxy.
                        DownloadListener2 listener = DownloadListener2.Stub.asInterface(data.readStrongBinder());
                        this.registerListener(listener);
                        reply.writeNoException();
                        return true;
                    case 2:
                        data.enforceInterface(DESCRIPTOR);
                        // The binder is resolved into a listener, but the next step sets the
                        // service's field to null whatever listener the caller sent. The cast
                        // requires this Stub to be a DownloadService.ServiceBinder, or a
                        // ClassCastException is thrown.
                        listener = DownloadListener2.Stub.asInterface(data.readStrongBinder());
                        // Clears the listener registered with the service
                        ((DownloadService.ServiceBinder) this).service.listener = null;
                        reply.writeNoException();
                        return true;
                    case 3:
                        data.enforceInterface(DESCRIPTOR);
                        DownloadRequest request;
                        // Nullable parcelables travel behind a flag int: 1 followed by the
                        // object's fields, or 0 alone. This matches what Proxy.addDownload writes,
                        // and the query and config cases use the same scheme.
                        if (0 != data.readInt()) {
                            request = DownloadRequest.CREATOR.createFromParcel(data);
                        } else {
                            request = null;
                        }

                        this.addDownload(request);
                        reply.writeNoException();
                        return true;
                    case FIRST_CALL_TRANSACTION + 3:
                        data.enforceInterface(DESCRIPTOR);
                        DownloadQuery query;
                        if (0 != data.readInt()) {
                            query = DownloadQuery.CREATOR.createFromParcel(data);
                        } else {
                            query = null;
                        }
                        this.queryDownloads(query);
                        reply.writeNoException();
                        return true;
                    case 5:
                        data.enforceInterface(DESCRIPTOR);
                        // createIntArray reads the length and elements written by writeIntArray,
                        // and an array the caller wrote as null arrives here as null.
                        ids = data.createIntArray();
                        this.pauseDownloads(ids);
                        reply.writeNoException();
                        return true;
                    case FIRST_CALL_TRANSACTION + 5:
                        data.enforceInterface(DESCRIPTOR);
                        ids = data.createIntArray();
                        this.resumeDownloads(ids);
                        reply.writeNoException();
                        return true;
                    case 7:
                        data.enforceInterface(DESCRIPTOR);
                        ids = data.createIntArray();
                        this.removeDownloads(ids);
                        reply.writeNoException();
                        return true;
                    case 8:
                        data.enforceInterface(DESCRIPTOR);
                        ids = data.createIntArray();
                        this.restartDownloads(ids);
                        reply.writeNoException();
                        return true;
                    case 9: {
                        // Renames a download's title and, if requested, the file name in its local URI
                        data.enforceInterface(DESCRIPTOR);
                        // The parcel must hold, in this order, an int id, a string title and an
                        // int flag, where any nonzero flag means the file name in the URI is
                        // replaced too.
                        int id = data.readInt();
                        String title = data.readString();
                        boolean renameFile = data.readInt() != 0;
                        // The rename works on the service's dao directly rather than through an
                        // interface method, so it needs this Stub to be a
                        // DownloadService.ServiceBinder.
                        DownloadService service = ((DownloadService.ServiceBinder) this).service;
                        Log.i("DownloadService", "action rename");
                        // Nothing happens unless the title is non-empty and the id is nonzero, and
                        // a title meant as a file name must also pass isPlainFileName. A rejected
                        // request still gets a normal reply, so the caller sees no difference from
                        // a success.
                        if (!TextUtils.isEmpty(title) && id != 0 && (!renameFile || isPlainFileName(title))) {
                            DownloadDao dao = service.dbHelper;
                            DownloadQuery renameQuery = new DownloadQuery();
                            renameQuery.ids = new int[]{id};
                            // Looks the row up through the dao with a query for this one id; an
                            // empty result, such as for an unknown id, skips the update.
                            ArrayList<DownloadBean> list = (ArrayList) dao.queryDownloads(renameQuery, true);
                            if (list.size() > 0) {
                                DownloadBean bean = list.get(0);
                                String localUri = bean.localUri;
                                if (renameFile) {
                                    // Keeps everything up to and including the last slash and
                                    // appends the title, so 'dir/a.apk' with title 'b.apk' becomes
                                    // 'dir/b.apk'. With no slash, lastIndexOf gives -1, the prefix
                                    // is empty and the URI becomes the bare title. Only the stored
                                    // string changes; this code performs no file operation.
                                    localUri = localUri.substring(0, localUri.lastIndexOf("/") + 1) + title;
                                }
                                boolean updated = false;
                                // Holds the dao's monitor during the write, so it cannot
                                // interleave with any other block synchronized on the same dao
                                // object.
                                synchronized (dao) {
                                    try {
                                        // When the file is not renamed, local_uri is written back
                                        // unchanged, so one statement covers both cases.
                                        dao.getWritableDatabase()
                                                .execSQL("UPDATE downloads SET title=?, local_uri=?  WHERE _id=?",
                                                        new Object[]{title, localUri, id});
                                        updated = true;
                                    } catch (Exception e) {
                                        // A failure is only logged and leaves updated false, and
                                        // the reply below still reports success to the caller.
                                        Log.e("DownloadDBHelper", "delete download error", e);
                                    }
                                }
                                // The bean's title changes only after the database write
                                // succeeded, so the in-memory bean never shows a title the row
                                // lacks.
                                if (updated) {
                                    bean.title = title;
                                }
                            }
                        }
                        reply.writeNoException();
                        return true;
                    }
                    case 10:
                        data.enforceInterface(DESCRIPTOR);
                        DownloadConfig config;
                        if (0 != data.readInt()) {
                            config = DownloadConfig.CREATOR.createFromParcel(data);
                        } else {
                            config = null;
                        }
                        this.setConfig(config);
                        reply.writeNoException();
                        return true;
                }
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            // Any other code goes to Binder's default handling, which serves framework-reserved
            // codes and returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Accepts a name only if it contains no forward slash, backslash or NUL character and is
         * neither '.' nor '..', so the appended name stays a single path segment. The caller
         * checks emptiness first, so name is never null here.
         */
        private static boolean isPlainFileName(String name) {
            return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0
                    && !".".equals(name) && !"..".equals(name);
        }

        /**
         * Client-side wrapper around a remote binder. Each call obtains a data and a reply parcel,
         * writes the token and arguments, and transacts with flags 0 so it blocks until the
         * service replies. readException rethrows any exception the service wrote, and finally
         * recycles both parcels even when the call fails.
         */
        public static class Proxy implements DownloadHandler {
            public IBinder remote;
            public Proxy(IBinder remote) {
                this.remote = remote;
            }
            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder rather than this object, so the binder itself
                // can be passed along in another parcel.
                return this.remote;
            }

            @Override
            public void addDownload(DownloadRequest request) throws RemoteException {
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
                    // FIRST_CALL_TRANSACTION + 2 is code 3, which the Stub dispatches to
                    // addDownload.
                    remote.transact(FIRST_CALL_TRANSACTION + 2, data, reply, 0);

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerListener(DownloadListener2 listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder, which the Stub's asInterface turns
                    // back into a null listener.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(FIRST_CALL_TRANSACTION, data, reply, 0);

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void queryDownloads(DownloadQuery query) throws RemoteException {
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
                    remote.transact(4, data, reply, 0);

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeDownloads(int[] ids) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeIntArray(ids);
                    remote.transact(7, data, reply, 0);

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void restartDownloads(int[] ids) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeIntArray(ids);
                    // FIRST_CALL_TRANSACTION + 7 is code 8, the Stub's restartDownloads case.
                    remote.transact(FIRST_CALL_TRANSACTION + 7, data, reply, 0);

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pauseDownloads(int[] ids) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeIntArray(ids);
                    remote.transact(5, data, reply, 0);

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void resumeDownloads(int[] ids) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeIntArray(ids);
                    // FIRST_CALL_TRANSACTION + 5 is code 6, the Stub's resumeDownloads case.
                    remote.transact(FIRST_CALL_TRANSACTION + 5, data, reply, 0);

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setConfig(DownloadConfig config) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (config!= null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Code 10 is the setConfig case, and a null config is sent as the 0 flag
                    // alone.
                    remote.transact(10, data, reply, 0);

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
