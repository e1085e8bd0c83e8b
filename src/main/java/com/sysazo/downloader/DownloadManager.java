package com.sysazo.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.download.core.DownloadListenerStub;

/**
 * The client side of the download engine (one per process). In the app's process init binds
 * DownloadService and registers one DownloadListener2 that hands every callback to the client
 * listeners on the main thread. Commands go through the bound handler on the executor; while it
 * is not bound they go as start commands (the "action" extras DownloadService.onStartCommand
 * reads). In the service's process init only keeps the context and the config.
 */
public class DownloadManager {
    public static final String TAG = "DownloadManager";
    public static final String HANDLER_DESCRIPTOR = "com.sysazo.downloader.IDownloadHandler";

    public static DownloadManager instance;
    public static Context appContext;

    /** Defaults until init hands in the app's (the service reads it from its first pass on). */
    public DownloadConfig config = new DownloadConfig();
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** The service's command interface; null while unbound. */
    public volatile DownloadHandler handler;
    public boolean binding;
    /** Listeners that see every download. */
    public final List<DownloadListenerStub> listeners = new CopyOnWriteArrayList<>();
    /** Listeners of one row id. */
    public final Map<Integer, DownloadListenerStub> listenersById = new ConcurrentHashMap<>();
    /** Listeners of one request (DownloadRequest.uid) until its row id is known. */
    public final Map<Long, DownloadListenerStub> listenersByTaskId = new ConcurrentHashMap<>();
    /** Answers confirmations that have no listener of their own: add, and go on the mobile network. */
    public final DownloadListenerStub defaultListener = new DownloadListenerStub();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Service side: last bytes and time per row, for the speed. */
    public final Map<Integer, long[]> progressSamples = new HashMap<>();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public static void init(Context context, DownloadConfig config) {
        DownloadManager manager = getInstance();
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        manager.config = config != null ? config : new DownloadConfig();
        if (context instanceof DownloadService) {
            return;
        }
        manager.bindService();
    }

    public synchronized void bindService() {
        if (handler != null || binding || appContext == null) {
            return;
        }
        Intent intent = new Intent(appContext, DownloadService.class);
        intent.putExtra("download_config", config);
        binding = appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        Log.i(TAG, "bind download service, " + binding);
    }

    public final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            IInterface local = binder.queryLocalInterface(HANDLER_DESCRIPTOR);
            DownloadHandler connected = local instanceof DownloadHandler
                    ? (DownloadHandler) local : new DownloadHandler.Stub.Proxy(binder);
            try {
                connected.registerListener(serviceListener);
                handler = connected;
            } catch (RemoteException e) {
                Log.e(TAG, "register listener error", e);
            }
            binding = false;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            handler = null;
            binding = false;
        }
    };

    /**
     * The one listener the service calls. Each callback is handed to the client listeners on the
     * main thread, with a copy of the bean as it was when the service sent it.
     */
    public final DownloadListener2.Stub serviceListener = new DownloadListener2.Stub() {
        @Override
        public void onDownloadAddConfirm(final DownloadRequest request, final AddConfirmCallback result) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    DownloadListenerStub listener = request == null ? null : listenersByTaskId.get(request.uid);
                    (listener != null ? listener : defaultListener).onDownloadAddConfirm(request, result);
                }
            });
        }

        // A row id moves the request's listener to that row. -1 (the file is taken) keeps it for
        // the retry with overwrite; -2 (no space) drops it.
        @Override
        public void onDownloadAdded(final long uid, final int id) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (id == -1) {
                        return;
                    }
                    DownloadListenerStub listener = listenersByTaskId.remove(uid);
                    if (id > 0 && listener != null) {
                        listenersById.put(id, listener);
                    } else if (id == -2 && appContext != null) {
                        Toast.makeText(appContext, R.string.msg_no_enough_space, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public void onDownloadListLoaded(final DownloadQuery query, final List<DownloadBean> list) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (DownloadListenerStub listener : listeners) {
                        listener.onDownloadListLoaded(query, list);
                    }
                }
            });
        }

        @Override
        public void onDownloadProgressChanged(DownloadBean bean) {
            final DownloadBean copy = copyOf(bean);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (DownloadListenerStub listener : listenersOf(copy.id)) {
                        listener.onDownloadProgressChanged(copy);
                    }
                }
            });
        }

        @Override
        public void onDownloadStatusChanged(DownloadBean bean) {
            final DownloadBean copy = copyOf(bean);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (DownloadListenerStub listener : listenersOf(copy.id)) {
                        listener.onDownloadStatusChanged(copy);
                    }
                    if (copy.deleted) {
                        listenersById.remove(copy.id);
                    }
                }
            });
        }

        @Override
        public void onDownloadNetworkConfirm(final DownloadBean bean, final DownloadConfirmResult result) {
            final DownloadBean copy = copyOf(bean);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    DownloadListenerStub listener = listenersById.get(copy.id);
                    (listener != null ? listener : defaultListener).onDownloadNetworkConfirm(copy, result);
                }
            });
        }

        // The service is about to stop itself.
        @Override
        public void unbind() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler = null;
                    try {
                        appContext.unbindService(connection);
                    } catch (Exception e) {
                        Log.e(TAG, "unbind error", e);
                    }
                }
            });
        }
    };

    public final List<DownloadListenerStub> listenersOf(int id) {
        List<DownloadListenerStub> result = new CopyOnWriteArrayList<>(listeners);
        DownloadListenerStub listener = listenersById.get(id);
        if (listener != null && !result.contains(listener)) {
            result.add(listener);
        }
        return result;
    }

    public static DownloadBean copyOf(DownloadBean bean) {
        Parcel parcel = Parcel.obtain();
        try {
            bean.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return DownloadBean.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    public void addListener(DownloadListenerStub listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListenerStub listener) {
        listeners.remove(listener);
        listenersById.values().removeAll(Collections.singleton(listener));
        listenersByTaskId.values().removeAll(Collections.singleton(listener));
    }

    /**
     * Sets the listener of one row (it also answers that row's network confirmation).
     */
    public void setDownloadListener(int id, DownloadListenerStub listener) {
        if (listener != null) {
            listenersById.put(id, listener);
        }
    }

    public void enqueue(final DownloadRequest request) {
        if (request.listener != null) {
            listenersByTaskId.put(request.uid, request.listener);
        }
        Bundle command = new Bundle();
        command.putInt("action", 1);
        command.putParcelable("download_request", request);
        send(command, new Call() {
            @Override
            public void run(DownloadHandler handler) throws RemoteException {
                handler.addDownload(request);
            }
        });
    }

    public void queryDownloads(final DownloadQuery query) {
        Bundle command = new Bundle();
        command.putInt("action", 6);
        command.putParcelable("download_query", query);
        send(command, new Call() {
            @Override
            public void run(DownloadHandler handler) throws RemoteException {
                handler.queryDownloads(query);
            }
        });
    }

    public void pauseDownload(int id) {
        final int[] ids = {id};
        send(idsCommand(2, ids), new Call() {
            @Override
            public void run(DownloadHandler handler) throws RemoteException {
                handler.pauseDownloads(ids);
            }
        });
    }

    public void resumeDownload(int id) {
        final int[] ids = {id};
        send(idsCommand(3, ids), new Call() {
            @Override
            public void run(DownloadHandler handler) throws RemoteException {
                handler.resumeDownloads(ids);
            }
        });
    }

    /**
     * Marks the row deleted; its listeners get the bean with deleted set. The file stays: the
     * caller deletes it when asked to.
     */
    public void deleteDownload(int id) {
        final int[] ids = {id};
        send(idsCommand(5, ids), new Call() {
            @Override
            public void run(DownloadHandler handler) throws RemoteException {
                handler.removeDownloads(ids);
            }
        });
    }

    public final Bundle idsCommand(int action, int[] ids) {
        Bundle command = new Bundle();
        command.putInt("action", action);
        command.putIntArray("download_ids", ids);
        return command;
    }

    public interface Call {
        void run(DownloadHandler handler) throws RemoteException;
    }

    /**
     * Runs the call on the executor through the bound handler; unbound, or when the binder has
     * died, the command is started on the service instead (and the binding is made again).
     */
    public final void send(final Bundle command, final Call call) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                DownloadHandler current = handler;
                if (current != null) {
                    try {
                        call.run(current);
                        return;
                    } catch (RemoteException e) {
                        Log.e(TAG, "download service call error", e);
                        handler = null;
                    }
                }
                sendServiceCommand(command);
                bindService();
            }
        });
    }

    /**
     * Starts the service with the command's extras (see DownloadService.onStartCommand).
     */
    public void sendServiceCommand(Bundle command) {
        if (appContext == null) {
            Log.e(TAG, "not initialised, command dropped");
            return;
        }
        Intent intent = new Intent(appContext, DownloadService.class);
        intent.putExtras(command);
        if (config != null) {
            intent.putExtra("download_config", config);
        }
        appContext.startService(intent);
    }

    /**
     * Service side: sets the bean's speed (bytes per second) from the bytes and time of its last
     * report.
     */
    public synchronized void updateProgress(DownloadBean bean) {
        long now = System.currentTimeMillis();
        long[] last = progressSamples.get(bean.id);
        if (last != null && now > last[1] && bean.currentBytes >= last[0]) {
            bean.speed = (bean.currentBytes - last[0]) * 1000 / (now - last[1]);
        }
        progressSamples.put(bean.id, new long[]{bean.currentBytes, now});
    }
}
