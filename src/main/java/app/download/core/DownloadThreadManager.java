/*
 * Runs multi-slice downloads: startDownload reloads the row from the database, restores or creates
 * the slice list, starts one worker thread per unfinished slice and records the bean, slices and
 * workers under the download id. Workers post messages that a handler handles on a dedicated
 * "work" thread. A progress message (what 2) sums slice offsets into the bean and saves it. A
 * status message (what 1) folds all workers' statuses into one bean status, saves it, merges slice
 * files on success, notifies the listener and drops the id once it stops running. What 3 cancels.
 * The shared maps are guarded by synchronizing on sharedInstance, so a null value makes those
 * blocks throw NullPointerException.
 */
package app.download.core;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.sysazo.downloader.DownloadBean;
import com.sysazo.downloader.DownloadQuery;
import com.sysazo.downloader.DownloadService;
import com.sysazo.downloader.DownloadManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ads.AdManager;
import common.AppHelper;
import common.Logger;

public class DownloadThreadManager implements DownloadController {
    /**
     * The lock object for every synchronized block in this class, in both the caller's thread and
     * the work thread.
     */
    public static DownloadThreadManager sharedInstance;
    public final DownloadContext context;
    public HandlerThread workThread;
    public Handler workHandler;
    /**
     * The three maps are keyed by download id. startDownload fills all three together at its end,
     * and clearTaskState removes the id from all three.
     */
    public Map<Integer, List<DownloadWorker>> sliceThreads = new HashMap<>();
    public Map<Integer, DownloadBean> beans = new HashMap<>();
    public Map<Integer, List<SliceInfo>> slices = new HashMap<>();

    public DownloadThreadManager(DownloadContext context) {
        this.context = context;

        workThread = new HandlerThread("work");
        workThread.start();
        // Binding the handler to the work thread's looper makes messageCallback handle messages
        // one at a time, in the order they were posted.
        workHandler = new Handler(workThread.getLooper(), messageCallback);
    }

    public Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Worker messages carry a DownloadTask in obj (2 for progress, 1 for a status change),
            // while 3 carries the DownloadBean to cancel.
            switch (message.what) {
                // a slice thread reported progress
                case 2:
                    int tid = ((DownloadTask) message.obj).slice.index;
                    Log.d("DownloadThreadManager", "thread " + tid + " notify progress change");
                    // The lock is taken because startDownload and cancelDownload change the same
                    // maps from other threads.
                    synchronized (sharedInstance) {
                        onSliceProgress(((DownloadTask) message.obj));
                    }
                    break;
                // a slice thread changed its status
                case 1:
                    int sliceId = ((DownloadTask) message.obj).slice.index;
                    int status = ((DownloadTask) message.obj).status;

                    Log.d("DownloadThreadManager", "thread " + sliceId + " notify status change " + statusToString(status));

                    synchronized (sharedInstance) {
                        int id = ((DownloadTask) message.obj).downloadId;

                        DownloadBean bean = getBean(id);

                        // A missing bean means the id's state was already cleared, either by
                        // cancelDownload or by an earlier status that left running, so late
                        // messages for it are dropped.
                        if (bean == null) {
                            Log.d("DownloadThreadManager", "bean does not exist already finished?");
                            break;
                        }

                        if (!sliceThreads.containsKey(bean.id)) {
                            break;
                        }

                        // A worker reporting the status the bean already has causes no recompute,
                        // no database write and no listener call.
                        if (bean.status == status) {
                            break;
                        }

                        // The bean status is recomputed from every worker of this download, not
                        // only from the one that posted the message.
                        updateBeanStatus(bean, sliceThreads.get(bean.id));
                        // Only RUNNING (192) and WAITING_FOR_RETRY (194) count as running. Any
                        // other combined status stamps lastModified and, further down, clears the
                        // in-memory state.
                        boolean isRunning = bean.status == 192 || bean.status == 194;
                        boolean finished = bean.status == 200;
                        if (!isRunning) {
                            bean.lastModified = System.currentTimeMillis();
                        }
                        boolean failed = bean.status == 400;
                        // A failed download is saved through markFailed with its reason. Every
                        // other status is saved through updateStatus.
                        if (!failed) {
                            ((DownloadService) context).dbHelper.updateStatus(new int[]{bean.id}, bean.status);
                        } else {
                            ((DownloadService) context).dbHelper.markFailed(new int[]{bean.id}, bean.reason);
                        }

                        if (finished) {
                            List<SliceInfo> sliceInfos = slices.get(bean.id);

                            // A single slice with a length of 0 or less (size unknown at start) is
                            // not merged, and only the total size may need filling in.
                            boolean doNotNeedToMerge = sliceInfos.size() == 1 && sliceInfos.get(0) != null &&
                                    sliceInfos.get(0).length <= 0;

                            if (doNotNeedToMerge) {
                                Log.d("DownloadThreadManager", "only have one slice, do not need to merge");
                                // An unknown total (-1) is replaced by the bytes downloaded. For
                                // example, a slice offset of 5,242,880 makes totalBytes 5,242,880.
                                if (bean.totalBytes == -1) {
                                    if (DownloadHelpers.isM3u8Url(bean.url)) {
                                        bean.totalBytes = sumDownloaded(sliceInfos);
                                    } else {
                                        bean.totalBytes = sumDownloaded(sliceInfos); // the slice length is unknown (<= 0) here
                                    }
                                    ((DownloadService) context).dbHelper.updateSize(bean);
                                }
                            } else {
                                // Index -1 gives the path without a suffix, which is the merge
                                // target. Slice files get "." plus their index, so "/d/a.bin" has
                                // slice files "/d/a.bin.0", "/d/a.bin.1" and so on.
                                File file = getDownloadFile(bean.localUri, -1);
                                ArrayList<File> blockFiles = new ArrayList<>(sliceInfos.size());
                                boolean successful = true;
                                for (SliceInfo info : sliceInfos) {
                                    File src = getDownloadFile(bean.localUri, info.index);
                                    blockFiles.add(src);
                                    // Slices are copied in list order, each at its own start
                                    // offset. The first failed copy stops the loop.
                                    successful = mergeSlice(file, src, info);
                                    if (!successful) {
                                        break;
                                    }
                                }
                                // Slice files are deleted only after every slice has merged. A
                                // failed merge keeps them on disk and turns the download into
                                // FAILED (400), which updateStatus then saves.
                                if (successful) {
                                    Log.d("DownloadThreadManager", "all the files are merged");

                                    for (File blockFile : blockFiles) {
                                        //noinspection ResultOfMethodCallIgnored
                                        blockFile.delete();
                                    }
                                } else {
                                    bean.status = 400;
                                }

                                ((DownloadService) context).dbHelper.updateStatus(new int[]{bean.id}, bean.status);
                            }

                            // After a successful finish, progress is recomputed from the slices.
                            // The progress state and playlist come from the task whose message
                            // finished the download.
                            bean.currentBytes = sumDownloaded(sliceInfos);
                            bean.sliceStatus = SliceInfo.joinSlices(sliceInfos);
                            bean.progressStatus = ((DownloadTask) message.obj).progressState;
                            bean.progressInfo = ((DownloadTask) message.obj).playlist;
                            ((DownloadService) context).dbHelper.updateProgress(bean);
                        }

                        Logger.e("manager currentBytes=" + bean.currentBytes + ", total=" + bean.totalBytes);

                        // A RemoteException from the listener is only printed, so the cleanup
                        // below still runs.
                        if (((DownloadService) context).forwardingListener != null) {
                            try {
                                ((DownloadService) context).forwardingListener.onDownloadStatusChanged(bean);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                        // Once the id is cleared, later messages from its remaining workers take
                        // the null-bean branch.
                        if (!isRunning) {
                            clearTaskState(bean.id);
                        }
                    }
                    break;
                // cancel request
                case 3:
                    cancelDownload((DownloadBean) message.obj);
                    break;
            }
            // Returning false lets the Handler go on to its own handleMessage after this callback.
            return false;
        }
    };

    /**
     * Forgets a download in memory only. The database row and any files stay as they are.
     */
    public final void clearTaskState(int id) {
        if (beans.containsKey(id)) {
            beans.remove(id);
        }

        if (slices.containsKey(id)) {
            slices.remove(id);
        }
        if (sliceThreads.containsKey(id)) {
            sliceThreads.remove(id);
        }
    }

    // Higher value wins when combining the states of all slice threads.
    public final int statusPriority(int status) {
        // Unlisted codes, including the -1 that updateBeanStatus starts from, get -1, so they can
        // never win.
        switch (status) {
            case 200:
                return 0;
            case 400:
                return 3;
            case 192:
            case 194:
                return 4;
            case 190:
            case 191:
            case 193:
                return 1;
            case 195:
            case 196:
                return 2;
            default:
                return -1;
        }
    }

    /**
     * Folds the statuses of all workers into bean.status, and also copies mime type, title and
     * reason from them.
     */
    public final void updateBeanStatus(DownloadBean bean, List<DownloadWorker> list) {
        int priorityStatus = -1;
        String lastMimeType = bean.mimeType;
        String lastFilename = bean.title;
        // Example: workers reporting 200, 195 and 192 have priorities 0, 2 and 4, so the bean
        // becomes RUNNING. All 200 gives SUCCESSFUL, and a single 400 among 200s gives FAILED.
        for (DownloadWorker worker : list) {
            DownloadTask task = worker.task;

            // Both checks compare with the bean's values from before the loop, so among several
            // workers the last one whose value differs sets the bean's value.
            if (lastMimeType == null || !lastMimeType.equals(task.mimeType)) {
                bean.mimeType = task.mimeType;
            }

            if (lastFilename == null || !lastFilename.equals(task.fileName)) {
                bean.title = task.fileName;
            }

            int status = task.status;
            Log.d("DownloadThreadManager", "thread " + task.slice.index + " status " + statusToString(status));

            // The reason comes from a worker waiting for network or screen-on, or from a failed
            // one. The last such worker in the list supplies it.
            if (status == 195 ||
                    status == 196 ||
                    status == 400) {
                bean.reason = worker.task.reason;
            }

            // The status of the highest priority found so far wins. bean.status keeps its old
            // value when no worker reports a known status.
            if (statusPriority(status) > statusPriority(priorityStatus)) {
                bean.status = status;
                priorityStatus = status;
            }
        }

        Log.d("DownloadThreadManager", "final status " + statusToString(bean.status));
    }

    public boolean isScreenOn() {
        return ((DownloadService) context).screenOn;
    }

    /**
     * Copies the whole of src into mainFile starting at sliceInfo.start, in 1024-byte chunks. It
     * returns false for a null file or any IOException, and both files are closed in every case.
     */
    public final boolean mergeSlice(File mainFile, File src, SliceInfo sliceInfo) {
        boolean successfully = true;
        if (mainFile == null || src == null) {
            return false;
        }

        RandomAccessFile mfRandomAccess = null;
        RandomAccessFile blockRandomAccess = null;
        try {
            Log.d("DownloadThreadManager", "merge file " + src.getPath());
            Log.d("DownloadThreadManager", "available count " + src.length() + " slice total count " + sliceInfo.length);
            blockRandomAccess = new RandomAccessFile(src, "r");
            mfRandomAccess = new RandomAccessFile(mainFile, "rw");
            FileChannel blockFileChannel = blockRandomAccess.getChannel();
            FileChannel mfFileChannel = mfRandomAccess.getChannel();
            // The channel shares the RandomAccessFile's file pointer, so seeking here makes the
            // channel writes start at the slice start, for example byte 1,048,576 for a slice
            // starting there.
            mfRandomAccess.seek(sliceInfo.start);
            ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
            int len;
            int readCount = 0;
            while (true) {
                byteBuffer.clear();
                len = blockFileChannel.read(byteBuffer);
                if (len == -1) {
                    break;
                }
                readCount += len;
                // Setting the limit to the bytes just read and the position to 0 makes the write
                // send only this chunk.
                byteBuffer.limit(byteBuffer.position());
                byteBuffer.position(0);
                mfFileChannel.write(byteBuffer);
            }
            Log.d("DownloadThreadManager", "read count " + readCount);
        } catch (IOException e) {
            successfully = false;
            Log.e("DownloadThreadManager", "write slice " + sliceInfo.index + " error", e);
        } finally {
            if (blockRandomAccess != null) {
                try {
                    blockRandomAccess.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (mfRandomAccess != null) {
                try {
                    mfRandomAccess.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return successfully;
    }

    /**
     * Starts workers for a download unless its id is already tracked. The passed bean is used only
     * for its id, and the rest comes from the database row.
     */
    public void startDownload(DownloadBean bean) {
        List<SliceInfo> sliceInfos = null;
        synchronized (sharedInstance) {
            if (beans.containsKey(bean.id)) {
                return;
            }
            boolean canStart = false;

            DownloadQuery query = new DownloadQuery();
            query.ids = new int[]{bean.id};
            // Reloading the row picks up status and slice changes made since the caller read it.
            // An empty result means the row was deleted.
            List<DownloadBean> queryBeans = ((DownloadService) context).dbHelper.queryDownloads(query, false);

            if (queryBeans.size() == 0) {
                Log.i("DownloadThreadManager", "id=" + bean.id + ", deleted");
                return;
            }

            bean = queryBeans.get(0);

            // Only downloads the scheduler holds as running (190, 192, 194) start: a row paused,
            // failed, waiting or finished since the scheduler read it does not. The others wait
            // one second, with the lock released, and return without creating workers.
            if (bean.status == 190 || bean.status == 192 || bean.status == 194) {
                canStart = true;
            }

            if (!canStart) {
                try {
                    sharedInstance.wait(1000);
                    Log.i("DownloadThreadManager", "too fast, sleep 1000 seconds");
                } catch (InterruptedException e) {
                }
                return;
            }

            // A saved slice status is a ";"-separated list that SliceInfo parses back, so a
            // resumed download keeps its earlier slices and offsets.
            if (!TextUtils.isEmpty(bean.sliceStatus)) {
                sliceInfos = new ArrayList<>();
                String[] split = bean.sliceStatus.split(";");
                for (String s : split) {
                    sliceInfos.add(new SliceInfo(s));
                }
            }

            Log.d("DownloadThreadManager", "start download id " + bean.id + " slice status " + bean.sliceStatus);

            if (sliceInfos == null || sliceInfos.isEmpty()) {
                // A non-playlist URL goes through a size probe first, and bean.totalBytes is read
                // afterwards. A playlist URL is marked unknown-size with a total of -1, and that
                // is saved.
                if (!DownloadHelpers.isM3u8Url(bean.url)) {
                    SizeProbeTask probe = new SizeProbeTask(bean, context);
                    probe.probe();
                } else {
                    bean.unknownSize = true;
                    bean.totalBytes = -1;
                    ((DownloadService) context).dbHelper.updateSize(bean);
                }

                Log.d("DownloadThreadManager", "slice is empty, a new download");
                if (sliceInfos == null) {
                    sliceInfos = new ArrayList<>();
                }
                long offset = 0;
                long total = bean.totalBytes;

                if (total > 1024 * 1024 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        ActivityManager activityManager = (ActivityManager) DownloadManager.appContext.getSystemService(Context.ACTIVITY_SERVICE);
                        activityManager.isLowRamDevice();
                    } catch (Exception e) {
                        Logger.d(e);
                    }
                }

                // A new download gets exactly one slice, index 0, built from offset 0 and the
                // bean's total, which may be -1.
                SliceInfo sliceInfo = new SliceInfo(0, offset, 0, total);
                sliceInfos.add(sliceInfo);
                Log.d("DownloadThreadManager", "only one slice " + sliceInfo);
            }

            // The first slice layout is saved, so a later start resumes from it instead of
            // starting again.
            if (TextUtils.isEmpty(bean.sliceStatus)) {
                bean.sliceStatus = SliceInfo.joinSlices(sliceInfos);
                ((DownloadService) context).dbHelper.updateProgress(bean);
            }

            List<DownloadWorker> threads = new ArrayList<>();
            for (SliceInfo info : sliceInfos) {
                // A slice with a known length whose offset has reached that length gets no worker.
                // For example, length 1000 with offset 1000 is skipped, and a length of -1 never
                // counts as complete.
                boolean complete = info.length != -1 && info.offset == info.length;
                if (complete) {
                    continue;
                }
                DownloadTask task = new DownloadTask(bean, info);
                Thread thread;
                // Playlist URLs get M3u8DownloadThread and others get HttpSliceThread. Both are
                // kept as DownloadWorker.
                if (DownloadHelpers.isM3u8Url(bean.url)) {

                    thread = new M3u8DownloadThread(
                            task, this);
                } else {
                    thread = new HttpSliceThread(task, this);
                }
                threads.add((DownloadWorker) thread);
                thread.start();
            }

            // The state is recorded after the workers start but while the lock is still held.
            // Their first messages wait on the same lock in the handler, so they find the id
            // already recorded.
            beans.put(bean.id, bean);

            this.slices.put(bean.id, sliceInfos);

            this.sliceThreads.put(bean.id, threads);
        }
    }

    /**
     * Sets the cancelled flag on each worker of the download and forgets the id. Unknown ids do
     * nothing.
     */
    public void cancelDownload(final DownloadBean bean) {
        synchronized (sharedInstance) {
            Log.d("DownloadThreadManager", "cancel download id " + bean.id + " slice status " + bean.sliceStatus);
            if (sliceThreads.containsKey(bean.id)) {
                List<DownloadWorker> threads = sliceThreads.get(bean.id);
                if (threads == null) {
                    return;
                }
                for (DownloadWorker thread : threads) {
                    thread.cancelled = true;
                }

                clearTaskState(bean.id);

                // A bean that is FAILED with reason 7 shows the string resource
                // msg_no_enough_space, at most once every 10,000 ms across all downloads.
                if (bean.status == 400 && bean.reason == 7) {
                    try {
                        if (System.currentTimeMillis() - lastNoSpaceToastTime >= 10000) {
                            AdManager.showToast(AppHelper.getString(AppHelper.getResources().getIdentifier("msg_no_enough_space", "string", DownloadManager.appContext.getPackageName()))); //NON-NLS
                            lastNoSpaceToastTime = System.currentTimeMillis();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Time in milliseconds of the last space toast. It starts at 0, so the first qualifying cancel
     * shows one.
     */
    public long lastNoSpaceToastTime;

    /**
     * Runs under the lock from the handler. Progress is saved and forwarded only when it grows: a
     * sum of 3000 against a stored 2500 is written, while an equal or smaller sum is ignored.
     */
    public void onSliceProgress(DownloadTask taskInfo) {
        int downloadId = taskInfo.downloadId;
        DownloadBean bean = getBean(downloadId);

        if (bean == null) {
            return;
        }

        List<SliceInfo> sliceInfos = slices.get(downloadId);

        long currProgress = bean.currentBytes;
        long newProgress = sumDownloaded(sliceInfos);

        if (currProgress < newProgress) {
            bean.currentBytes = newProgress;
            bean.sliceStatus = SliceInfo.joinSlices(sliceInfos);
            bean.progressInfo = taskInfo.playlist;
            bean.progressStatus = taskInfo.progressState;
            Log.i("DownloadThreadManager", "currentBytes, status=" + bean.progressStatus);
            ((DownloadService) context).dbHelper.updateProgress(bean);
            Log.d("DownloadThreadManager", "update progress " + bean.sliceStatus);
            if (((DownloadService) context).forwardingListener != null) {
                try {
                    ((DownloadService) context).forwardingListener.onDownloadProgressChanged(bean);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds up every slice's offset. For example, offsets of 400 and 600 give 1000, and an empty
     * list gives 0.
     */
    public final long sumDownloaded(List<SliceInfo> slices) {
        long currProgress = 0;
        for (SliceInfo slice : slices) {
            currProgress += slice.offset;
        }
        return currProgress;
    }

    public final DownloadBean getBean(int id) {
        if (beans.containsKey(id)) {
            return beans.get(id);
        }
        return null;
    }

    /**
     * A negative sliceIndex means the main file. A "file" URI uses its path as given, and other
     * URIs are resolved under the configured download path. A missing file is created empty, and
     * null comes back if creating it fails or throws.
     */
    public final File getDownloadFile(String localUri, int sliceIndex) {
        File file = null;

        try {
            String suffix = sliceIndex < 0 ? "" : "." + Integer.toString(sliceIndex);
            Uri uri = Uri.parse(localUri);
            if ("file".equals(uri.getScheme())) {
                file = new File(uri.getPath() + suffix);
            } else {
                file = new File(DownloadManager.getInstance().config.path, uri.getPath() + suffix);
            }

            if (!file.exists()) {
                if (!file.createNewFile()) {
                    Log.e("DownloadThreadManager", "cant create download file");
                    return null;
                }
            }

        } catch (IOException e) {
            Log.e("DownloadThreadManager", "get download file error", e);
            return null;
        }

        return file;
    }

    /**
     * Names status codes for the log lines here. Any code not listed gives "UNKNOWN".
     */
    public final String statusToString(int status) {
        switch (status) {
            case 190:
                return "PENDING";
            case 192:
                return "RUNNING";
            case 200:
                return "SUCCESSFUL";
            case 400:
                return "FAILED";
            case 191:
                return "WAITING_FOR_QUEUE";
            case 195:
                return "WAITING_FOR_NETWORK";
            case 194:
                return "WAITING_FOR_RETRY";
            case 193:
                return "PAUSED";
            case 196:
                return "WAITING_FOR_SCREEN_ON";
            default:
                return "UNKNOWN";
        }
    }
}
