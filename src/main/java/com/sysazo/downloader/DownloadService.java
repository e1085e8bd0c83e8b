/*
 * Runs downloads as an Android service that both clients and start intents can drive, keeping the
 * work in a SQLite downloads table through DownloadDao. Commands arrive as ServiceBinder calls or
 * as an "action" extra read by onStartCommand; each one changes rows and then reports through
 * forwardingListener, which also updates the notifier and stops transfer threads for certain
 * statuses. Add, resume, restart and query calls that arrive before a client registers a listener
 * are held in the pending lists, and registerListener replays them. UpdateThread moves rows
 * between statuses, holds the running count at config.simultaneousTasks and hands running rows to
 * the thread manager. HolderThread stops the service after a long stretch in which neither the
 * loop runs nor any row waits.
 */
package com.sysazo.downloader;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import app.download.core.DownloadContext;
import app.download.core.DownloadDao;
import app.download.core.DownloadHelpers;
import app.download.core.DownloadNotifier;
import app.download.core.DownloadThreadManager;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadService extends Service implements DownloadContext {
    /**
     * Passed as both flags and startId whenever the service calls its own onStartCommand.
     */
    public static final int DEFAULT_FLAGS = 0;

    /**
     * Built in onCreate over the same DownloadDao; every progress and status event reaches its
     * update before the client sees it.
     */
    public DownloadNotifier notifier;
    /**
     * Taken from DownloadThreadManager.sharedInstance, which onCreate creates only when it is
     * still null, so the same manager is reused by later instances in the process.
     */
    public DownloadThreadManager taskManager;
    /**
     * Created in onCreate. Every method here that runs raw SQL synchronizes on this object, so new
     * direct database code should take the same lock.
     */
    public DownloadDao dbHelper = null;
    /**
     * Set by onStartCommand before it starts an UpdateThread, and cleared by that thread under the
     * DownloadService.class lock when no row is running. HolderThread treats the service as busy
     * while it is true.
     */
    public boolean updateRunning = false;
    /**
     * Recomputed on each update pass; true when a row is waiting for the network or for the
     * screen, which keeps HolderThread from counting idle ticks even after the loop ends.
     */
    public boolean waitingForResource = false;
    /**
     * These four lists hold work received while listener is null; registerListener replays each
     * list in turn and then clears it.
     */
    public List<DownloadRequest> pendingRequests = new ArrayList<>();
    public List<Integer> pendingResumeIds = new ArrayList<>();
    public List<Integer> pendingRestartIds = new ArrayList<>();
    public List<DownloadQuery> pendingQueries = new ArrayList<>();
    /**
     * Written only by screenReceiver and false at creation, so rows waiting on the screen stay
     * waiting until a screen-on broadcast arrives.
     */
    public boolean screenOn = false;
    /**
     * The one remote client. The service calls it only through forwardingListener, whose methods
     * pass each event on when it is set, log when it is null, and log a RemoteException instead of
     * throwing it.
     */
    public DownloadListener2 listener = null;

    //将回调转发出去
    public DownloadListener2 forwardingListener = new DownloadListener2() {
        // Returns no binder, because the service calls this object directly.
        public IBinder asBinder() {
            return null;
        }

        public void onDownloadListLoaded(DownloadQuery query, List<DownloadBean> list) {
            if (listener != null) {
                Log.i("DownloadService", "listener onDownloadListLoaded");
                try {
                    listener.onDownloadListLoaded(query, list);
                } catch (RemoteException e) {
                    Log.e("DownloadService", "onDownloadListLoaded error", e);
                }
            } else {
                Log.e("DownloadService", "listener onDownloadListLoaded, download listener is null");
            }
        }

        // Progress reaches DownloadManager and the notifier before the null check, so progress
        // notifications keep updating even when no client is registered.
        public void onDownloadProgressChanged(DownloadBean bean) {
            DownloadManager.getInstance().updateProgress(bean);
            notifier.update(bean);
            try {
                if (listener != null) {
                    listener.onDownloadProgressChanged(bean);
                }
            } catch (RemoteException e2) {
                Log.e("DownloadService", "onDownloadProgressChanged error", e2);
            }
        }

        public void onDownloadAdded(long uid, int id) {
            if (listener != null) {
                Log.i("DownloadService", "olistener nDownloadAdded, uid=" + uid + ", id=" + id);
                try {
                    listener.onDownloadAdded(uid, id);
                } catch (RemoteException e2) {
                    Log.e("DownloadService", "onDownloadAdded error", e2);
                }
            } else {
                Log.e("DownloadService", "listener onDownloadAdded, download listener is null");
            }
        }

        public void onDownloadAddConfirm(DownloadRequest request, AddConfirmCallback callback) {
            if (listener != null) {
                Log.i("DownloadService", "listener onDownloadConfirm, request=" + request.url);
                try {
                    listener.onDownloadAddConfirm(request, callback);
                } catch (RemoteException e2) {
                    Log.e("DownloadService", "onDownloadAddConfirm error", e2);
                }
            } else {
                Log.e("DownloadService", "listener onDownloadConfirm, download listener is null");
            }
        }

        // The notifier is updated first. For statuses 193, 195, 196, 200 and 400 the row's
        // transfer thread is cancelled before the client is told, so every path that reports one
        // of these statuses also stops the transfer.
        public void onDownloadStatusChanged(DownloadBean bean) {
            notifier.update(bean);
            switch (bean.status) {
                case 193:
                case 195:
                case 196:
                case 200:
                case 400:
                    taskManager.cancelDownload(bean);
                    Log.i("DownloadService", "cancel download thread, id=" + bean.id);
                    break;
            }
            if (listener != null) {
                Log.i("DownloadService", "listener onDownloadStatusChanged, id=" + bean.id + ",status=" + bean.status);
                try {
                    listener.onDownloadStatusChanged(bean);
                } catch (RemoteException e) {
                    Log.e("DownloadService", "onDownloadAddConfirm error", e);
                }
            } else {
                Log.e("DownloadService", "listener onDownloadStatusChanged, download listener is null");
            }
        }

        // Lets the client decide whether a row may use mobile data; the callback given by
        // resumeDownloads resumes the row on proceed and does nothing on cancel.
        public void onDownloadNetworkConfirm(DownloadBean bean, DownloadConfirmResult confirmResult) {
            if (listener != null) {
                Log.i("DownloadService", "listener onDownloadNetworkConfirm, id=" + bean.id);
                try {
                    listener.onDownloadNetworkConfirm(bean, confirmResult);
                } catch (RemoteException e) {
                    Log.e("DownloadService", "onDownloadNetworkConfirm error", e);
                }
            } else {
                Log.e("DownloadService", "listener onDownloadNetworkConfirm, download listener is null");
            }
        }

        // Asks the client to unbind; HolderThread calls this just before stopSelf.
        public void unbind() {
            if (listener != null) {
                Log.i("DownloadService", "listener unbind");
                try {
                    listener.unbind();
                } catch (RemoteException e) {
                    Log.e("DownloadService", "unbind error", e);
                }
            } else {
                Log.e("DownloadService", "listener unbind, download listener is null");
            }
        }
    };

    /**
     * The same instance is returned from every onBind.
     */
    public final ServiceBinder binder = new ServiceBinder();

    /** The binder clients get; DownloadHandler.Stub reaches the service through its service field. */
    public class ServiceBinder extends DownloadHandler.Stub {
        public final DownloadService service = DownloadService.this;

        public void resumeDownloads(int[] ids) {
            DownloadService.this.resumeDownloads(ids);
        }

        public void queryDownloads(DownloadQuery query) {
            DownloadService.this.queryDownloads(query);
        }

        public void restartDownloads(int[] ids) {
            DownloadService.this.restartDownloads(ids);
        }

        public void pauseDownloads(int[] ids) {
            DownloadService.this.pauseDownloads(ids);
        }

        public void removeDownloads(int[] ids) {
            // The binder's remove call maps to deleteDownloads.
            DownloadService.this.deleteDownloads(ids);
        }

        public void addDownload(DownloadRequest request) {
            DownloadService.this.addRequest(request);
        }

        /**
         * Replaces the shared config without reinitialising. The update loop reads
         * simultaneousTasks on every pass, so a new limit applies from its next pass.
         */
        public void setConfig(DownloadConfig config) {
            DownloadManager.getInstance().config = config;
            Log.i("DownloadService", "update config");
        }

        /**
         * The listener is set before the replay, so each replayed call acts at once instead of
         * appending to the list that is being iterated. Replay order is adds, resumes, restarts,
         * then queries.
         */
        public void registerListener(DownloadListener2 listener) {
            Log.i("DownloadService", "addGlobalDownloadListener");
            DownloadService.this.listener = listener;
            if (pendingRequests.size() > 0) {
                for (DownloadRequest request : pendingRequests) {
                    addDownload(request);
                }
                pendingRequests.clear();
            }
            if (pendingResumeIds.size() > 0) {
                for (Integer ids : pendingResumeIds) {
                    // Each queued id is replayed as its own one-element array, so ids 4 and 7
                    // queued earlier become resumeDownloads([4]) and then resumeDownloads([7]).
                    int[] resumeIds = new int[]{ids};
                    resumeDownloads(resumeIds);
                }
                pendingResumeIds.clear();
            }
            if (pendingRestartIds.size() > 0) {
                for (Integer ids : pendingRestartIds) {
                    int[] resumeIds = new int[]{ids};
                    restartDownloads(resumeIds);
                }
                pendingRestartIds.clear();
            }
            if (pendingQueries.size() > 0) {
                for (DownloadQuery query : pendingQueries) {
                    queryDownloads(query);
                }
                pendingQueries.clear();
            }
        }
    }

    /**
     * Any message re-enters onStartCommand on the main thread with an empty Intent. Its extras are
     * null, so no config or action is applied, and the only effect is starting UpdateThread when
     * updateRunning is false.
     */
    public Handler commandHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onStartCommand(new Intent(), DEFAULT_FLAGS, DEFAULT_FLAGS);
        }
    };

    /**
     * Registered in onCreate for screen on, screen off and connectivity changes. A connectivity
     * broadcast leaves screenOn unchanged but still posts the message, so a network change wakes
     * the loop to re-check rows waiting for the network.
     */
    public BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                DownloadService.this.screenOn = true;
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                DownloadService.this.screenOn = false;
            }
            DownloadService.this.commandHandler.sendEmptyMessage(0);
        }
    };

    /**
     * Goes through startService, so onStartCommand starts the loop on the main thread. The check
     * takes the pass lock: a loop that is ending clears updateRunning under it, and one that goes
     * on sees the new work in its next pass.
     */
    public final void ensureUpdateThread() {
        synchronized (DownloadService.class) {
            if (!this.updateRunning) {
                Log.i("DownloadService", "restart update thread");
                startService(new Intent(this, DownloadService.class));
            }
        }
    }

    /**
     * Ensures the request has a MIME type, a file path and a title before the client confirms it.
     * Without a type, the URL decides: an unknown type hands the request to MimeTypeThread, which
     * fills both in and calls back here, while a known type with a usable name sets both and
     * recurses once, now with a type set. Generic types from the caller are replaced by a guess
     * from the URL, then from the file path. With no listener the request is queued unchanged.
     */
    public final void addRequest(final DownloadRequest request) {
        if (TextUtils.isEmpty(request.mimeType)) {
            String mimeType = DownloadHelpers.getMimeType(request.url);
            if ("application/unknown".equals(mimeType)) {
                new MimeTypeThread(request).start();
                return;
            }
            String filename = DownloadHelpers.resolveFileName(request.url, null, mimeType);
            // A null name or a ".bin" name leaves the type empty, and the request goes on with
            // whatever filePath the caller set.
            if (filename != null && !filename.endsWith(".bin")) {
                request.mimeType = mimeType;
                if (TextUtils.isEmpty(request.filePath)) {
                    request.filePath = DownloadHelpers.getUniqueFilePath(filename);
                }
                addRequest(request);
                return;
            }
        } else if ("text/plain".equalsIgnoreCase(request.mimeType) || "application/octet-stream".equalsIgnoreCase(request.mimeType) || "application/x-download".equalsIgnoreCase(request.mimeType)) {
            // Runs only for the three generic types above; a type found from the URL wins, then
            // one from the path, and the caller's type stays when both are unknown.
            String mimeType2 = DownloadHelpers.getMimeType(request.url);
            if ("application/unknown".equals(mimeType2)) {
                mimeType2 = DownloadHelpers.getMimeType(request.filePath);
            }
            if (!"application/unknown".equalsIgnoreCase(mimeType2)) {
                request.mimeType = mimeType2;
            }
        }
        // A request without a path is dropped with only a log line, because confirm builds
        // local_uri from it.
        if (request.filePath == null) {
            Log.i("DownloadService", "destination cant be null");
            return;
        }
        File dest = new File(request.filePath);
        if (TextUtils.isEmpty(request.title)) {
            // The title defaults to the last path segment, so "/sdcard/a/movie.mp4" gives
            // "movie.mp4".
            request.title = dest.getName();
        }
        Log.i("DownloadService", "action add request");
        if (this.listener != null) {
            try {
                // The row is written only when the client calls confirm; cancel only logs, so a
                // cancelled request leaves no trace in the table.
                forwardingListener.onDownloadAddConfirm(request, new AddConfirmCallback.AddConfirmCallbackStub() {
                    public void cancel() {
                        Log.i("DownloadService", "download cancel");
                    }

                    // Returns -1 when overwrite is off and a non-deleted row already uses the same
                    // local file, -2 when the insert failed because the database is full, and 1
                    // otherwise, including when the insert failed for another reason and no id was
                    // read.
                    public int confirm(DownloadRequest request) throws RemoteException {
                        int result = 1;
                        int lastId = -1;
                        if (!request.overwrite) {
                            DownloadDao downloadDao = DownloadService.this.dbHelper;
                            String localUri = Uri.fromFile(new File(request.filePath)).toString();
                            boolean exists;
                            synchronized (downloadDao) {
                                Cursor cursor = null;
                                try {
                                    cursor = downloadDao.getReadableDatabase().rawQuery("SELECT * FROM downloads WHERE deleted=0 AND local_uri=?", new String[]{localUri});
                                    // A failed lookup counts as no duplicate, so the add goes
                                    // ahead.
                                    exists = cursor.getCount() > 0;
                                } catch (Exception ex) {
                                    Log.e("DownloadDBHelper", "check url downloaded failed");
                                    exists = false;
                                } finally {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                            }
                            if (exists) {
                                return -1;
                            }
                        }
                        // With overwrite, rows already flagged as deleted are purged first, then
                        // the first row with the same local_uri (column 0 taken as its id) is
                        // deleted, its thread cancelled and its notification removed, so the new
                        // row takes its place.
                        if (request.overwrite) {
                            DownloadService.this.dbHelper.clearDeletedDownloads();
                            Cursor cursor = DownloadService.this.dbHelper.getReadableDatabase().rawQuery("SELECT * FROM downloads WHERE local_uri=?", new String[]{Uri.fromFile(new File(request.filePath)).toString()});
                            if (cursor != null && cursor.moveToFirst()) {
                                int itemId = cursor.getInt(0);
                                DownloadService.this.dbHelper.deleteDownloads(new int[]{itemId});
                                DownloadBean bean = new DownloadBean();
                                bean.id = itemId;
                                DownloadService.this.taskManager.cancelDownload(bean);
                                DownloadService.this.notifier.notificationManager.cancel(itemId);
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        DownloadDao downloadDBHelper = DownloadService.this.dbHelper;
                        synchronized (downloadDBHelper) {
                            try {
                                SQLiteDatabase insertDatabase = downloadDBHelper.getWritableDatabase();
                                // Eleven values in the column order of the INSERT. Text columns
                                // get "" in place of null, but the cookie is bound as it is. Every
                                // new row starts at 191, the status the update loop takes queued
                                // rows from.
                                Object[] insertValArgs = new Object[11];
                                insertValArgs[0] = request.title == null ? "" : request.title;
                                insertValArgs[1] = request.description == null ? "" : request.description;
                                insertValArgs[2] = System.currentTimeMillis();
                                insertValArgs[3] = request.mimeType == null ? "" : request.mimeType;
                                insertValArgs[4] = request.url == null ? "" : request.url;
                                insertValArgs[5] = request.referer == null ? "" : request.referer;
                                insertValArgs[6] = 191;
                                insertValArgs[7] = request.cookie;
                                String fileUri = Uri.fromFile(new File(request.filePath)).toString();
                                insertValArgs[8] = fileUri == null ? "" : fileUri;
                                insertValArgs[9] = request.extra == null ? "" : request.extra;
                                // Records the network at add time: 2 with Wi-Fi, otherwise 1 when
                                // isNetworkAllowed is true, otherwise 0.
                                insertValArgs[10] = DownloadHelpers.isWifiConnected() ? 2 : DownloadHelpers.isNetworkAllowed() ? 1 : 0;
                                insertDatabase.execSQL("INSERT INTO downloads(title,description,lastmod,mimetype,uri,referer_v2,status,cookie_v2,local_uri,extra,connection_type) VALUES (?,?,?,?,?,?,?,?,?,?,?)", insertValArgs);
                                // Runs on the same database object inside the dao lock, so the
                                // rowid is the one just inserted. Every row of this select carries
                                // the same value, so the first one is enough.
                                Cursor idCursor = insertDatabase.rawQuery("SELECT LAST_INSERT_ROWID() FROM downloads", null);
                                if (idCursor.moveToFirst()) {
                                    lastId = idCursor.getInt(0);
                                }
                                idCursor.close();
                            } catch (Exception ex) {
                                Log.e("DownloadDBHelper", "add request error", ex);
                                if (ex instanceof SQLiteFullException) {
                                    // -2 is turned into the return value below; any other failure
                                    // leaves lastId at -1.
                                    lastId = -2;
                                }
                            }
                        }
                        Log.i("DownloadService", "download confirmAndOverwrite, id=" + lastId);
                        try {
                            // The client gets the id even when it is -1 or -2, together with the
                            // caller's uid so it can match the result to its request.
                            DownloadService.this.forwardingListener.onDownloadAdded(request.uid, lastId);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        // Wakes the scheduler so the new queued row can get a slot.
                        DownloadService.this.ensureUpdateThread();
                        if (lastId > 0) {
                            try {
                                DownloadDao downloadDao = DownloadService.this.dbHelper;
                                DownloadQuery query = new DownloadQuery();
                                query.ids = new int[]{lastId};
                                // Reads the stored row back so the client's first status event
                                // carries the values as the table holds them.
                                DownloadBean downloadBean = downloadDao.queryDownloads(query, false).get(0);
                                forwardingListener.onDownloadStatusChanged(downloadBean);
                            } catch (RemoteException e2) {
                                Log.e("DownloadService", "add request failed", e2);
                            }
                        } else if (lastId == -2) {
                            result = -2;
                        }
                        return result;
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            this.pendingRequests.add(request);
            Log.i("DownloadService", "waiting to add request later");
        }
    }

    /**
     * Handles each id on its own. Ids with no matching row are skipped. For a found row the
     * notification may be cancelled, the row is deleted through the dao, and the bean, flagged as
     * deleted, has its thread cancelled and is reported so the client can drop it.
     */
    public final void deleteDownloads(int[] ids) {
        Log.i("DownloadService", "action delete");
        if (ids != null) {
            for (int id : ids) {
                DownloadDao downloadDao = this.dbHelper;
                DownloadQuery downloadQuery = new DownloadQuery();
                downloadQuery.ids = new int[]{id};
                List<DownloadBean> deleteList = downloadDao.queryDownloads(downloadQuery, true);
                if (deleteList.size() > 0) {
                    DownloadBean bean = deleteList.get(0);
                    int currentStatus = bean.status;
                    switch (currentStatus) {
                        // Only these statuses have their notification cancelled here; for the
                        // others the bean still reaches notifier.update through the status event
                        // below.
                        case 193:
                        case 200:
                        case 400:
                            notifier.notificationManager.cancel(bean.id);
                            break;
                    }
                    this.dbHelper.deleteDownloads(new int[]{id});
                    bean.deleted = true;
                    try {
                        taskManager.cancelDownload(bean);
                        forwardingListener.onDownloadStatusChanged(bean);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * One UPDATE moves every listed id to 193, except rows already at 200. The rows are then read
     * back, and only those now at 193 are cancelled and reported; pausing [3, 5] with row 5 at 200
     * changes and reports only row 3. Pause is not queued when no listener is set.
     */
    public final void pauseDownloads(int[] ids) {
        Log.i("DownloadService", "action pause");
        if (ids != null) {
            DownloadDao downloadDao = this.dbHelper;
            boolean changed;
            synchronized (downloadDao) {
                try {
                    // The lastmod written here changes where the row falls in the update loop's
                    // lastmod ordering.
                    downloadDao.getWritableDatabase().execSQL("UPDATE downloads SET status=193, lastmod=" + System.currentTimeMillis()
                            + " WHERE (" + downloadDao.buildIdWhereClause(ids) + ") AND status <> 200; ");
                    changed = true;
                } catch (Exception e) {
                    Log.e("DownloadDBHelper", "pause download error", e);
                    changed = false;
                }
            }
            // If the UPDATE threw, nothing is cancelled or reported, so the rows go on as before.
            if (changed) {
                DownloadQuery query = new DownloadQuery();
                query.ids = ids;
                for (DownloadBean bean : downloadDao.queryDownloads(query, false)) {
                    try {
                        if (bean.status == 193) {
                            taskManager.cancelDownload(bean);
                            forwardingListener.onDownloadStatusChanged(bean);
                        } else {
                            Log.i("DownloadService", "not paused, id=" + bean.id + ", status=" + bean.status + ", url=" + bean.url);
                        }
                    } catch (RemoteException e2) {
                        Log.e("DownloadService", "pause download error", e2);
                    }
                }
            }
        }
    }

    /**
     * With no listener, the ids are queued. Otherwise a row resumes at once when its
     * connectionType is 1 or when isOnMobileNetworkAllowed is false. In every other case the
     * client is asked first; proceed stores connection_type 1 and resumes, and cancel leaves the
     * row as it was.
     */
    public final void resumeDownloads(int[] ids) {
        Log.i("DownloadService", "action resume");
        if (ids != null) {
            if (this.listener != null) {
                DownloadDao downloadDao = this.dbHelper;
                DownloadQuery query = new DownloadQuery();
                query.ids = ids;
                for (final DownloadBean bean : downloadDao.queryDownloads(query, false)) {
                    // A row added over Wi-Fi has connectionType 2, so while mobile use is allowed
                    // the client must confirm before it resumes; a row with 1 resumes without
                    // asking.
                    if (bean.connectionType == 1 || !DownloadHelpers.isOnMobileNetworkAllowed()) {
                        resumeDownload(bean);
                    } else {
                        try {
                            forwardingListener.onDownloadNetworkConfirm(bean, new DownloadConfirmResult.NetworkConfirmCallbackStub() {
                                public void proceed() {
                                    DownloadDao downloadDao = dbHelper;
                                    int downloadId = bean.id;
                                    synchronized (downloadDao) {
                                        try {
                                            // Storing 1 lets later resumes skip the prompt, and
                                            // lets the update loop requeue this row from 195 on
                                            // mobile data.
                                            downloadDao.getWritableDatabase().execSQL("UPDATE downloads SET connection_type=1 WHERE _id=" + downloadId);
                                        } catch (Exception e) {
                                            Log.e("DownloadDBHelper", "clear delete download error", e);
                                        }
                                    }
                                    resumeDownload(bean);
                                }

                                public void cancel() {
                                }
                            });
                        } catch (RemoteException e3) {
                            e3.printStackTrace();
                        }
                    }
                }
            } else {
                for (int id : ids) {
                    this.pendingResumeIds.add(Integer.valueOf(id));
                }
                Log.i("DownloadService", "waiting to resume later");
            }
        }
    }

    /**
     * The list goes back with the same query object, so the client can match answers to requests;
     * with no listener the query is queued.
     */
    public final void queryDownloads(DownloadQuery query) {
        Log.i("DownloadService", "action query");
        if (this.listener != null) {
            List<DownloadBean> list = this.dbHelper.queryDownloads(query, false);
            try {
                forwardingListener.onDownloadListLoaded(query, list);
            } catch (RemoteException e) {
                Log.e("DownloadService", "on download list loaded error", e);
            }
        } else {
            this.pendingQueries.add(query);
            Log.i("DownloadService", "waiting to query later");
        }
    }

    /**
     * Like resumeDownloads but with no network confirmation; restartDownload decides per row
     * whether a restart is allowed.
     */
    public final void restartDownloads(int[] ids) {
        Log.i("DownloadService", "action restart");
        if (ids != null) {
            if (this.listener != null) {
                DownloadDao downloads = this.dbHelper;
                DownloadQuery downloadQuery = new DownloadQuery();
                downloadQuery.ids = ids;
                List<DownloadBean> beans = downloads.queryDownloads(downloadQuery, false);
                for (DownloadBean bean : beans) {
                    restartDownload(bean);
                }
                // The return keeps ids from being queued when the restart ran.
                return;
            }
            for (int id : ids) {
                this.pendingRestartIds.add(Integer.valueOf(id));
            }
            Log.i("DownloadService", "waiting to restart later");
        }
    }

    /**
     * Rows that are not resumable fall back to a full restart. A resumable row at 193, 195 or 400
     * goes back to 191 with its progress kept, and the WHERE checks the status again in the table.
     * Other statuses are only logged. ensureUpdateThread runs on every path so the loop picks up
     * requeued rows.
     */
    public final void resumeDownload(DownloadBean bean) {
        if (!bean.resumable) {
            restartDownload(bean);
            return;
        }
        Log.i("DownloadService", "resumeDownloadToDB");
        switch (bean.status) {
            case 193:
            case 195:
            case 400:
                DownloadDao downloadDao = this.dbHelper;
                int[] ids = {bean.id};
                synchronized (downloadDao) {
                    try {
                        downloadDao.getWritableDatabase().execSQL("UPDATE downloads SET status=191, has_notify_complete=0, lastmod="
                                + System.currentTimeMillis() + " WHERE (" + downloadDao.buildIdWhereClause(ids)
                                + ") AND (status=193 OR status=195 OR status=400); ");
                    } catch (Exception e) {
                        Log.e("DownloadDBHelper", "resume download error", e);
                    }
                }
                try {
                    // The event is built from the bean, set to 191 here, and not read back from
                    // the table.
                    bean.status = 191;
                    forwardingListener.onDownloadStatusChanged(bean);
                } catch (RemoteException e2) {
                    e2.printStackTrace();
                }
                break;
            default:
                Log.i("DownloadService", "resumeDownloadToDB failed, status=" + DownloadHelpers.getStatusText(bean.status));
                break;
        }
        ensureUpdateThread();
    }

    /**
     * Allowed for 193 and for any status of 200 or more, so 200 and 400 restart while 190, 191 or
     * 195 are only logged. An allowed row goes to 191 with its byte counts, etag, failure count,
     * slice and m3u8 state cleared and connection_type worked out again; its local file and
     * numbered part files are deleted.
     */
    public final void restartDownload(DownloadBean bean) {
        Log.i("DownloadService", "restartDownloadToDB");
        int currentStatus = bean.status;
        if (currentStatus != 193 && currentStatus < 200) {
            Log.i("DownloadService", "restartDownloadToDB failed, status=" + DownloadHelpers.getStatusText(bean.status));
        } else {
            DownloadDao downloadDao = this.dbHelper;
            int[] ids = {bean.id};
            synchronized (downloadDao) {
                try {
                    downloadDao.getWritableDatabase().execSQL("UPDATE downloads SET status=191, current_bytes=0, total_bytes=0, etag= NULL, numfailed=0, slice_status= NULL, m3u8_status= NULL, m3u8_info= NULL, has_notify_complete=0, connection_type="
                            + (DownloadHelpers.isWifiConnected() ? 2 : DownloadHelpers.isNetworkAllowed() ? 1 : 0)
                            + ", lastmod=" + System.currentTimeMillis() + " WHERE (" + downloadDao.buildIdWhereClause(ids)
                            + ") AND (status=193 OR status>=200); ");
                } catch (Exception e) {
                    Log.e("DownloadDBHelper", "resume download error", e);
                }
            }
            try {
                File partialFile;
                Uri uri = Uri.parse(bean.localUri);
                if ("file".equals(uri.getScheme())) {
                    partialFile = new File(uri.getPath());
                } else {
                    partialFile = new File(DownloadManager.getInstance().config.path, uri.getPath());
                }
                partialFile.delete();
                // Also removes the siblings ".0" to ".3", such as "a.zip.0" through "a.zip.3";
                // File.delete returns false for a missing file, so files that are absent are
                // skipped without error.
                for (int i = 0; i < 4; i++) {
                    new File(partialFile.getAbsolutePath() + "." + Integer.toString(i)).delete();
                }
                bean.currentBytes = 0;
                bean.totalBytes = 0;
                bean.status = 191;
                // The bean is set to the values just written to the table, so the reported event
                // matches the row.
                bean.connectionType = DownloadHelpers.isWifiConnected() ? 2 : DownloadHelpers.isNetworkAllowed() ? 1 : 0;
                forwardingListener.onDownloadStatusChanged(bean);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Runs whether or not the restart was allowed.
        ensureUpdateThread();
    }

    /**
     * The bind intent goes through onStartCommand first, so it can carry a config and an action,
     * and binding also starts the update loop.
     */
    public IBinder onBind(Intent intent) {
        Log.i("DownloadService", "onBind");
        onStartCommand(intent, DEFAULT_FLAGS, DEFAULT_FLAGS);
        return this.binder;
    }

    /**
     * DownloadDao and notifier belong to this instance, while the thread manager is shared.
     * HolderThread starts here and is what later stops the service.
     */
    public void onCreate() {
        super.onCreate();
        Log.i("DownloadService", "onCreate");
        this.dbHelper = new DownloadDao(this);
        this.notifier = new DownloadNotifier(this, this.dbHelper);
        if (DownloadThreadManager.sharedInstance == null) {
            DownloadThreadManager.sharedInstance = new DownloadThreadManager(this);
        }
        this.taskManager = DownloadThreadManager.sharedInstance;
        new HolderThread().start();
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Connectivity changes go to the same receiver so that network changes also wake the loop.
        screenFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(screenReceiver, screenFilter);
    }

    public void onDestroy() {
        super.onDestroy();
        Log.i("DownloadService", "onDestroy");
        unregisterReceiver(this.screenReceiver);
        // Ends the whole process after unregistering, so UpdateThread, HolderThread and static
        // state such as DownloadThreadManager.sharedInstance go with it.
        System.exit(0);
    }

    /**
     * A "download_config" extra initialises DownloadManager before the action runs, so one intent
     * can carry both. Actions 1 to 6 map to add, pause, resume, restart, delete and query; other
     * values are ignored. Any exception is logged, including the one from a null intent, and then
     * the update thread is not started on that call. START_NOT_STICKY means the system does not
     * recreate the service after killing it unless start intents are still pending.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("DownloadService", "onStartCommand");
        try {
            Bundle data = intent.getExtras();
            if (data != null && data.containsKey("download_config")) {
                DownloadManager.init(this, (DownloadConfig) data.getParcelable("download_config"));
            }
            if (data != null && data.containsKey("action")) {
                switch (data.getInt("action")) {
                    case 1:
                        addRequest((DownloadRequest) data.getParcelable("download_request"));
                        break;
                    case 2:
                        pauseDownloads(data.getIntArray("download_ids"));
                        break;
                    case 3:
                        resumeDownloads(data.getIntArray("download_ids"));
                        break;
                    case 4:
                        restartDownloads(data.getIntArray("download_ids"));
                        break;
                    case 5:
                        deleteDownloads(data.getIntArray("download_ids"));
                        break;
                    case 6:
                        queryDownloads((DownloadQuery) data.getParcelable("download_query"));
                        break;
                    default:
                        break;
                }
            }
            // Every command that gets this far also starts the scheduler when it has stopped, so
            // the new rows are scheduled.
            if (!this.updateRunning) {
                this.updateRunning = true;
                new UpdateThread().start();
            }
        } catch (Exception e) {
            Log.e("DownloadService", "onStartCommand", e);
        }
        return START_NOT_STICKY;
    }

    /**
     * Checks every six seconds. The idle count goes back to zero while updateRunning or
     * waitingForResource is true. After 50 idle ticks, about 300 seconds of sleeps, it asks the
     * client to unbind, waits one second and stops the service.
     */
    public class HolderThread extends Thread {
        public HolderThread() {
            setName("DownloadService_HolderThread");
        }

        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            int idleTicks = 0;
            while (true) {
                Log.i("DownloadService", "holder ticks =" + idleTicks);
                if (updateRunning || waitingForResource) {
                    idleTicks = 0;
                } else {
                    // stop the service after a long stretch with nothing to do
                    if (idleTicks >= 50) {
                        Log.i("DownloadService", "no downloads, unbind self");
                        try {
                            forwardingListener.unbind();
                            sleep(1000);
                            stopSelf();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    idleTicks++;
                }
                try {
                    sleep(6000);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Works out a type and file name for a request whose URL gave no known type, then re-enters
     * addRequest with both set. The class-wide lock lets only one instance run its resolution at a
     * time.
     */
    public class MimeTypeThread extends Thread {
        public final DownloadRequest request;

        public MimeTypeThread(DownloadRequest request) {
            super();
            this.request = request;
            setName("DownloadService_MimeTypeThread");
        }

        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            synchronized (MimeTypeThread.class) {
                String mimeType = null;
                String contentDisposition = null;
                // For a URL that starts with "data", the type sits between the first ':' and the
                // first ';', so "data:image/png;base64,..." gives "image/png". With no ';' after
                // the ':' the request is dropped with only a log line.
                if (this.request.url.startsWith("data")) {
                    int start = this.request.url.indexOf(":") + 1;
                    int end = this.request.url.indexOf(";");
                    if (end < start) {
                        Log.i("DownloadService", "unknown data type");
                        return;
                    }
                    String mimeType2 = this.request.url.substring(start, end);
                    if (mimeType2 == null) {
                        Log.i("DownloadService", "unknown data type");
                        return;
                    }
                    mimeType = mimeType2.trim();
                } else {
                    // Other URLs get a connection with five-second connect and read timeouts, the
                    // caller's cookie and the helpers' user agent. Headers are read only on HTTP
                    // 200; on any other code or any failure both values stay null and the name
                    // comes from the URL alone.
                    HttpURLConnection httpConn = null;
                    try {
                        URL url = new URL(request.url);
                        httpConn = (HttpURLConnection) url.openConnection();
                        httpConn.setConnectTimeout(5000);
                        httpConn.setReadTimeout(5000);
                        if (!TextUtils.isEmpty(request.cookie)) {
                            httpConn.addRequestProperty("Cookie", request.cookie);
                        }
                        httpConn.setRequestProperty("User-Agent", DownloadHelpers.getUserAgent());
                        httpConn.connect();
                        if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            String mime = httpConn.getHeaderField("Content-Type");
                            if (mime != null) {
                                // Parameters are cut off, e.g. "text/html; charset=utf-8"
                                // becomes "text/html".
                                int pos = mime.indexOf(';');
                                if (pos != -1) {
                                    mime = mime.substring(0, pos);
                                }
                            }
                            mimeType = mime;
                            String cd = httpConn.getHeaderField("Content-Disposition");
                            if (cd != null) {
                                contentDisposition = cd;
                            }
                        }
                    } catch (Exception e) {
                        Log.e("DownloadService", "add request error", e);
                    } finally {
                        if (httpConn != null) {
                            httpConn.disconnect();
                        }
                    }
                }
                // Generic server types are replaced by a guess from the URL, as addRequest does
                // for caller-supplied types.
                if ("text/plain".equalsIgnoreCase(mimeType) || "application/octet-stream".equalsIgnoreCase(mimeType) || "application/x-download".equalsIgnoreCase(mimeType)) {
                    mimeType = DownloadHelpers.getMimeType(this.request.url);
                }
                // Replaces any filePath the caller set. When the server sent Content-Disposition,
                // resolveFileName also gets that header.
                this.request.filePath = DownloadHelpers.getUniqueFilePath(DownloadHelpers.resolveFileName(this.request.url, contentDisposition, mimeType));
                // Last fallback: a guess from the resolved file path.
                if (mimeType == null || "application/unknown".equals(mimeType)) {
                    mimeType = DownloadHelpers.getMimeType(this.request.filePath);
                }
                this.request.mimeType = mimeType;
                // Re-enters addRequest on this thread, which runs the path and title checks and
                // asks the client to confirm.
                addRequest(this.request);
            }
        }
    }

    /**
     * Does a one-time cleanup when it starts, then runs a scheduling loop until no row is running.
     */
    public class UpdateThread extends Thread {
        public UpdateThread() {
            setName("DownloadService_UpdateThread");
        }

        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // Rows flagged as deleted are purged before the trim, so they do not count toward the
            // limit.
            DownloadService.this.dbHelper.clearDeletedDownloads();
            DownloadDao downloadDao = DownloadService.this.dbHelper;
            // keep at most 1000 finished downloads, dropping the oldest first
            synchronized (downloadDao) {
                try {
                    Log.i("DownloadDBHelper", "trim database");
                    SQLiteDatabase db = downloadDao.getReadableDatabase();
                    Cursor c = db.rawQuery("SELECT * FROM downloads WHERE status=200 ORDER BY lastmod asc", null);
                    if (c == null) {
                        Log.e("DownloadDBHelper", "null cursor in trimdatabase");
                    }
                    if (c.moveToFirst()) {
                        // With 1004 finished rows toTrim is 4, so the four rows with the oldest
                        // lastmod are deleted; with 1000 or fewer the loop body never runs.
                        int toTrim = c.getCount() - 1000;
                        int idIndex = c.getColumnIndex("_id");
                        for (; toTrim > 0; toTrim--) {
                            downloadDao.deleteDownloads(new int[]{c.getInt(idIndex)});
                            if (!c.moveToNext()) {
                                break;
                            }
                        }
                    }
                    c.close();
                } catch (Exception e) {
                    Log.e("DownloadDBHelper", "trim database error", e);
                }
            }
            downloadDao = DownloadService.this.dbHelper;
            synchronized (downloadDao) {
                try {
                    // Every row sitting at 196 when the thread starts goes back to 191.
                    downloadDao.getWritableDatabase().execSQL("UPDATE downloads SET status=191 WHERE status = 196");
                } catch (Exception e2) {
                    Log.e("DownloadDBHelper", "restart download error", e2);
                }
            }
            // Each pass holds the DownloadService.class lock, the same lock ensureUpdateThread
            // takes, and passes follow each other with no pause.
            while (true) {
                synchronized (DownloadService.class) {
                    // Cleared at the start of each pass and set again below by any row that still
                    // has to wait.
                    waitingForResource = false;
                    DownloadDao downloadDao2 = DownloadService.this.dbHelper;
                    DownloadQuery downloadQuery = new DownloadQuery();
                    downloadQuery.statuses = new int[]{195, 196};
                    downloadQuery.orderBy = "lastmod";
                    downloadQuery.sortOrder = 1;
                    List<DownloadBean> networkPausedBeans = downloadDao2.queryDownloads(downloadQuery, false);
                    for (DownloadBean bean : networkPausedBeans) {
                        switch (bean.status) {
                            case 195:
                                // A 195 row is requeued on Wi-Fi, or on mobile when its
                                // connectionType is 1 and mobile use is allowed; otherwise it
                                // stays and marks the service as waiting.
                                if (DownloadHelpers.isWifiConnected() || (bean.connectionType == 1 && DownloadHelpers.isOnMobileNetworkAllowed())) {
                                    DownloadService.this.dbHelper.updateStatus(new int[]{bean.id}, 191);
                                    Log.i("DownloadService", "network avaiable pending download task, id=" + bean.id);
                                    break;
                                }
                                DownloadService.this.waitingForResource = true;
                                Log.i("DownloadService", "waiting network error task, id=" + bean.id);
                                break;
                            case 196:
                                // A 196 row is requeued only while the screen is on; otherwise it
                                // waits.
                                if (!DownloadService.this.screenOn) {
                                    DownloadService.this.waitingForResource = true;
                                    Log.i("DownloadService", "waiting screen on, id=" + bean.id);
                                    break;
                                }
                                DownloadService.this.dbHelper.updateStatus(new int[]{bean.id}, 191);
                                Log.i("DownloadService", "screen on pending download task, id=" + bean.id);
                                break;
                        }
                    }
                    downloadDao2 = DownloadService.this.dbHelper;
                    downloadQuery = new DownloadQuery();
                    downloadQuery.statuses = new int[]{190, 192, 194};
                    downloadQuery.orderBy = "lastmod";
                    downloadQuery.sortOrder = 1;
                    List<DownloadBean> downloadingBeans = downloadDao2.queryDownloads(downloadQuery, false);
                    // Over the limit, the last row in query order is cancelled, set back to 191 in
                    // the table and the bean, and reported, until the count equals the limit; a
                    // limit of 2 with 3 running requeues one row.
                    while (downloadingBeans.size() > DownloadManager.getInstance().config.simultaneousTasks) {
                        DownloadBean bean2 = downloadingBeans.get(downloadingBeans.size() - 1);
                        DownloadService.this.taskManager.cancelDownload(bean2);
                        DownloadService.this.dbHelper.updateStatus(new int[]{bean2.id}, 191);
                        downloadingBeans.remove(bean2);
                        try {
                            Log.i("DownloadService", "force to make download waiting, id=" + bean2.id + ", status=" + bean2.status);
                            bean2.status = 191;
                            forwardingListener.onDownloadStatusChanged(bean2);
                        } catch (RemoteException e3) {
                            e3.printStackTrace();
                        }
                    }
                    // Queued rows are promoted only when slots are free, and each promoted bean
                    // joins downloadingBeans so it is started later in this same pass.
                    if (downloadingBeans.size() < DownloadManager.getInstance().config.simultaneousTasks) {
                        downloadDao2 = DownloadService.this.dbHelper;
                        downloadQuery = new DownloadQuery();
                        downloadQuery.statuses = new int[]{191};
                        downloadQuery.orderBy = "lastmod";
                        downloadQuery.sortOrder = 1;
                        List<DownloadBean> waitingBeans = downloadDao2.queryDownloads(downloadQuery, false);
                        // Worked numbers: with a limit of 3 and one running row, freeSlots is 2.
                        // The first two queued rows are set to 190 in the row, the bean and the
                        // running list, and the loop also stops early if fewer are queued.
                        int freeSlots = DownloadManager.getInstance().config.simultaneousTasks - downloadingBeans.size();
                        while (freeSlots > 0 && waitingBeans.size() != 0) {
                            DownloadBean bean2 = waitingBeans.get(0);
                            bean2.status = 190;
                            downloadingBeans.add(bean2);
                            DownloadService.this.dbHelper.updateStatus(new int[]{bean2.id}, 190);
                            waitingBeans.remove(0);
                            freeSlots--;
                            try {
                                Log.i("DownloadService", "idle task exist, pending download, id=" + bean2.id);
                                forwardingListener.onDownloadStatusChanged(bean2);
                            } catch (RemoteException e4) {
                                e4.printStackTrace();
                            }
                        }
                    }
                    // The loop ends only when nothing is running or was just promoted. Rows
                    // waiting on the network or screen do not keep it alive; a broadcast or any
                    // later command starts a new thread through onStartCommand.
                    if (downloadingBeans.size() == 0) {
                        Log.i("DownloadService", "no download task existed, exit thread");
                        DownloadService.this.updateRunning = false;
                        return;
                    }
                    // Nothing is started while no client is registered. Each running row is handed
                    // to startDownload again on every pass, so the thread manager sees the same
                    // rows many times.
                    if (DownloadService.this.listener != null) {
                        for (DownloadBean bean2 : downloadingBeans) {
                            taskManager.startDownload(bean2);
                        }
                    }
                }
            }
        }
    }
}
