/*
 * Shows downloads that are not finished and keeps them in sync with the shared DownloadManager.
 * The constructor inflates the layout, registers a listener tagged with the context's hash and
 * queries all downloads. The loaded result keeps only beans whose status is not 200, and later
 * progress and status callbacks update those beans in place before refreshing the adapter. A bean
 * reaching 200 is copied to the system album on newer Android versions, dropped from the list and
 * announced through EventUtil. Row buttons pause, resume or open a download by status, and
 * bindItemView turns byte counts and status into progress bars, size text and a button icon.
 */
package pin.pinterest.downloader.activities.ins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.sysazo.downloader.DownloadBean;
import com.sysazo.downloader.DownloadManager;
import com.sysazo.downloader.DownloadQuery;

import app.download.core.DownloadHelpers;
import app.download.core.DownloadListenerStub;
import app.launch.AppLaunchTracker;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import files.FileUtils;

import pin.pinterest.downloader.AppApplication;
import pin.pinterest.downloader.constant.EventConstants;
import pin.pinterest.downloader.utils.DownloadUtil;
import pin.pinterest.downloader.utils.EventUtil;
import pin.pinterest.downloader.utils.FileUtil;
import pin.pinterest.video.downloader.pinterest.downloader.R;

import common.ActivityUtil;
import common.AppHelper;
import common.Logger;

public class PinDownloadTaskView extends FrameLayout {

    public ListView listView;
    public DownloadAdapter adapter;
    public ArrayList<DownloadBean> downloadList = new ArrayList<>();
    /**
     * Time in ms of the last progress-driven refresh; one value for all beans, so updates for
     * different downloads are throttled together.
     */
    public long lastUpdateTime = 0;

    /**
     * Any message just refreshes the whole adapter on the main looper. The message what is the
     * download id, so removeMessages can drop a pending refresh for one download.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * List-loaded and status callbacks call notifyDataSetChanged directly. Progress callbacks
     * refresh only through uiHandler, at most once per throttle window.
     */
    public final DownloadListenerStub downloadListener = new DownloadListenerStub() {

        @Override
        public void onDownloadListLoaded(DownloadQuery query, List<DownloadBean> beans) {
            super.onDownloadListLoaded(query, beans);
            Log.i("DownloadTaskView", "list loaded, size=" + beans.size());
            // The list is cleared and refilled in place rather than replaced, so the adapter keeps
            // reading the same object.
            downloadList.clear();
            for (DownloadBean bean : beans) {
                // 200: finished downloads are not shown here
                if (bean.status != 200) {
                    downloadList.add(bean);
                }
            }
            adapter.notifyDataSetChanged();
            // on list loaded, attach the global listener to every unfinished task that is not paused or failed
            if (downloadList != null) {
                for (DownloadBean info : downloadList) {
                    // Codes 193, 400 and 200 are skipped and every other status gets the global
                    // listener for its id; 200 cannot appear here because those beans were
                    // filtered out above.
                    switch (info.status) {
                        case 193:
                        case 400:
                        case 200:
                            break;
                        default:
                            DownloadManager.getInstance().setDownloadListener(info.id, DownloadUtil.getGlobalDownloadListener(PinDownloadTaskView.this.getContext()));
                            break;
                    }
                }
            }
        }

        @Override
        public void onDownloadProgressChanged(DownloadBean info) {
            super.onDownloadProgressChanged(info);
            if (downloadList != null) {
                for (DownloadBean m : downloadList) {
                    // The loop does not stop at a match, so every entry with this id is updated.
                    // Example of the throttle: after a refresh at 0 ms, updates at 600 and 1200 ms
                    // only post a refresh at 1200 (1200 > 1000). The 600 ms numbers stay in the
                    // bean until then.
                    if (info.id == m.id) {
                        m.currentBytes = info.currentBytes;
                        m.totalBytes = info.totalBytes;
                        m.speed = info.speed;
                        // refresh the list at most once per second
                        if (System.currentTimeMillis() - lastUpdateTime > 1000) {
                            uiHandler.sendEmptyMessage(m.id);
                            lastUpdateTime = System.currentTimeMillis();
                        }
                    }
                }
            }
        }

        @Override
        public void onDownloadStatusChanged(DownloadBean info) {
            super.onDownloadStatusChanged(info);
            if (downloadList != null) {
                //check if the info is already in the list
                boolean existInList = false;
                for (DownloadBean m : downloadList) {
                    if (info.id == m.id) {
                        existInList = true;
                        break;
                    }
                }

                // An unknown bean is appended only at status 191; an unknown bean with any other
                // status is ignored, because the loop below finds no entry with its id.
                if (!existInList && info.status == 191) {
                    Log.i("DownloadTaskView", "not exist in list, add bean");
                    downloadList.add(info);
                } else {
                    for (DownloadBean m : downloadList) {
                        if (info.id == m.id) {
                            m.reason = info.reason;
                            m.status = info.status;
                            m.speed = info.speed;
                            // The callback's total is copied only at status 200 and only when the
                            // stored total is not positive; other totals come from progress
                            // callbacks.
                            if (m.status == 200
                                    && (m.totalBytes <= 0)) {
                                m.totalBytes = info.totalBytes;
                            } else if (m.status == 191
                                    && info.totalBytes == 0
                                    && info.currentBytes == 0) {
                                //when restart should clear progress number
                                m.totalBytes = 0;
                                // With status 191 and zero bytes reported, the stored counts and
                                // startTime are reset, so the row starts again from an empty bar.
                                m.currentBytes = 0;
                                m.startTime = System.currentTimeMillis();
                            }
                        }
                    }
                }


                // The bean is removed inside the for-each, and the break right after keeps the
                // iterator from advancing over the changed list.
                for (DownloadBean m : downloadList) {
                    if (info.status == 200 && m.id == info.id) {
                        try {
                            // The album copy runs only above Android 10 (API 29); a failure there
                            // is printed and does not stop the removal below.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                File file = new File(new URI(info.localUri));
                                FileUtil.copyPrivateToSystemAlbum(AppLaunchTracker.getInstance().context, file.getAbsolutePath(), file.getName(), m);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        downloadList.remove(m);
                        Logger.info("download success");
                        EventUtil.post(EventConstants.EVT_DOWNLOAD_SUCCESS);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                // The adapter was just refreshed, so any pending throttled refresh for this id is
                // no longer needed and is dropped.
                uiHandler.removeMessages(info.id);
            }
        }
    };

    public PinDownloadTaskView(Context context) {
        this(context, null);
    }

    public PinDownloadTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.downloading_task_view, this);
        listView = findViewById(R.id.lv_task);
        adapter = new DownloadAdapter();
        listView.setAdapter(adapter);

        // Tags the listener with the hosting context's hash code as a string before registering
        // it.
        downloadListener.setTag(String.valueOf(getContext().hashCode()));

        // The listener is added before queryDownloads, so the list-loaded callback for that query
        // has a receiver.
        DownloadManager.getInstance().addListener(downloadListener);

        DownloadManager.getInstance().queryDownloads(new DownloadQuery());
    }

    /**
     * Adapter over the outer downloadList; taskView exposes the owning view so menu listeners can
     * reach its context and adapter.
     */
    public class DownloadAdapter extends BaseAdapter {

        // the view that owns this adapter, used by the menu listeners
        public final PinDownloadTaskView taskView = PinDownloadTaskView.this;

        @Override
        public int getCount() {
            if (downloadList == null || downloadList.size() == 0) {
                return 0;
            }
            return downloadList.size();
        }

        @Override
        public Object getItem(int position) {
            if (downloadList == null) {
                return null;
            }
            return downloadList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are positions, so they change whenever an earlier entry is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DownloadHolder holder = null;
            final DownloadHolder boundHolder;
            // A recycled row reuses the holder stored in its tag, so view lookup happens once per
            // inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.downloading_task_item_view, parent, false);
                holder = new DownloadHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (DownloadHolder) convertView.getTag();
            }
            DownloadBean bean = downloadList.get(position);

            holder.tv_download_file.setText(TextUtils.isEmpty(bean.title) ? AppHelper.getString(R.string.download_missing_title) : bean.title);
            holder.iv_download_btn.setVisibility(View.VISIBLE);
            holder.pb_download.setVisibility(View.VISIBLE);
            // Both widgets are reset to VISIBLE first because a recycled row may have been hidden
            // by an earlier status-200 bean.
            bindItemView(PinDownloadTaskView.this, holder, bean);

            // The click handler reads downloadList at the captured position when tapped, so it
            // acts on whatever bean sits there at click time.
            boundHolder = holder;
            holder.iv_download_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadBean bean = downloadList.get(position);
                    if (bean == null || boundHolder == null) {
                        return;
                    }
                    DownloadManager.getInstance().setDownloadListener(bean.id, DownloadUtil.getGlobalDownloadListener(PinDownloadTaskView.this.getContext()));
                    // Codes 190, 191, 192, 194 and 196 pause, 193, 195 and 400 resume, and 200
                    // opens. Any other code only rebinds the row.
                    switch (bean.status) {
                        case 190:
                        case 191:
                        case 192:
                        case 194:
                        case 196: {
                            Log.i("DownloadTaskView", "status running, pause download");
                            DownloadManager.getInstance().pauseDownload(bean.id);
                            break;
                        }

                        case 193:
                        case 195:
                        case 400: {
                            Log.i("DownloadTaskView", "status paused or failed, resume download");
                            DownloadManager.getInstance().resumeDownload(bean.id);
                            break;
                        }
                        case 200: {
                            // A MIME type containing image starts the gallery action with the
                            // whole list and this bean's index. Any other type opens the file only
                            // if the path behind localUri exists, and a malformed URI is printed
                            // and skipped.
                            String type = bean.mimeType;
                            if (type != null && type.contains("image")) {
                                Intent intent = new Intent("pin.pinterest.video.downloader.pinterest.downloader.gallery");
                                intent.putParcelableArrayListExtra("info", downloadList);
                                intent.putExtra("position", downloadList.indexOf(bean));
                                getContext().startActivity(intent);
                            } else {
                                try {
                                    File file = new File(new URI(bean.localUri));
                                    if (file.exists()) {
                                        DownloadHelpers.openDownloadedFile(v.getContext(), bean);
                                    }
                                } catch (URISyntaxException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }
                    }
                    // Rebinds with the bean's current status; the pause or resume result shows
                    // once a status callback updates the bean and refreshes the adapter.
                    bindItemView(PinDownloadTaskView.this, boundHolder, bean);
                }
            });

            // A new listener on each bind ties the more menu to the bean now at this position.
            holder.iv_download_more.setOnClickListener(new MoreMenuClickListener(this, bean));
            return convertView;
        }
    }

    public static class DownloadHolder {

        @Bind(R.id.iv_download_btn)
        public ImageView iv_download_btn;
        @Bind(R.id.iv_download_more)
        public ImageView iv_download_more;
        @Bind(R.id.iv_download_type)
        public ImageView iv_download_type;
        @Bind(R.id.ll_download_list)
        public LinearLayout ll_download_list;
        @Bind(R.id.pb_download)
        public ProgressBar pb_download;
        @Bind(R.id.tv_download_bytes)
        public TextView tv_download_bytes;
        @Bind(R.id.tv_download_file)
        public TextView tv_download_file;

        public DownloadHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public static void bindItemView(PinDownloadTaskView pinDownloadTaskView, DownloadHolder holder, DownloadBean bean) {
        // A total that is not positive means the size is unknown, so both progress values are
        // zeroed instead of dividing by it.
        if (bean.totalBytes <= 0) {
            holder.pb_download.setProgress(0);
            holder.pb_download.setSecondaryProgress(0);
        } else {
            int secondaryOffset = 10;
            // With 400 of 1000 bytes, the primary progress is 400*100/1000 = 40, and the secondary
            // is (400-10)*100/1000 = 39.
            holder.pb_download.setProgress((int) (bean.currentBytes * 100L / bean.totalBytes));
            // Multiplying by 100L forces long arithmetic, so large byte counts times 100 do not
            // overflow int before the division. The offset can make the secondary value negative:
            // 5 of 100 bytes gives (5-10)*100/100 = -5.
            holder.pb_download.setSecondaryProgress((int) ((bean.currentBytes - secondaryOffset) * 100L / bean.totalBytes));
        }

        String fileSize = "";
        // With an unknown total, zero bytes shows the missing-title string and otherwise the bytes
        // so far. With a known total, status 200 shows only the total and other statuses show
        // current and total. For example, 400 of 1000 bytes shows the two formatted sizes joined
        // by " | ".
        if (bean.totalBytes <= 0) {
            if (bean.currentBytes == 0)
                fileSize = AppHelper.getString(R.string.download_missing_title);
            else
                fileSize = DownloadHelpers.formatFileSize(bean.currentBytes);
        } else {
            if (bean.status == 200)
                fileSize = DownloadHelpers.formatFileSize(bean.totalBytes);
            else {
                fileSize = DownloadHelpers.formatFileSize(bean.currentBytes) + " | " + DownloadHelpers.formatFileSize(bean.totalBytes);
            }
        }
        holder.tv_download_bytes.setText(fileSize);
        // Code 400 gets the reload icon, 190, 191, 192, 194 and 196 the pause icon, and 193 and
        // 195 the start icon. 200 hides the button and the progress bar. Any other code logs and
        // keeps whatever icon the recycled row already had.
        switch (bean.status) {
            case 400:
                holder.iv_download_btn.setVisibility(VISIBLE);
                holder.iv_download_btn.setImageResource(R.drawable.ic_download_reload);
                break;

            case 190:
            case 192:
            case 194:
                holder.iv_download_btn.setVisibility(VISIBLE);
                holder.iv_download_btn.setImageResource(R.drawable.ic_download_pause);
                break;

            case 191:
            case 196:
                holder.iv_download_btn.setVisibility(VISIBLE);
                holder.iv_download_btn.setImageResource(R.drawable.ic_download_pause);
                break;
            case 193:
            case 195:
                holder.iv_download_btn.setVisibility(VISIBLE);
                holder.iv_download_btn.setImageResource(R.drawable.ic_download_start);
                break;

            case 200:
                holder.iv_download_btn.setVisibility(View.INVISIBLE);
                holder.pb_download.setVisibility(View.GONE);
                break;

            default:
                Logger.error("unknown type");
                holder.iv_download_btn.setVisibility(VISIBLE);
                break;
        }
    }


    /**
     * Deletes every listed download record and any local file, rescanning each path. The list is
     * emptied only if the hosting activity is still alive, and a failure on one file is logged
     * without stopping the loop.
     */
    public void clearAll() {
        try {
            for (DownloadBean bean : downloadList) {
                DownloadManager.getInstance().deleteDownload(bean.id);
                if (!TextUtils.isEmpty(bean.localUri)) {
                    try {
                        Uri uri = Uri.parse(bean.localUri);
                        if (uri != null) {
                            FileUtils.deleteFile(new File(uri.getPath()));
                            MediaScannerConnection.scanFile(AppApplication.getAppContext(), new String[]{uri.getPath()}, null, null);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
            // The cast needs an Activity context; a failure here or in the manager lands in the
            // outer catch and leaves downloadList untouched.
            if (ActivityUtil.isAlive((Activity) getContext())) {
                downloadList.clear();
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
