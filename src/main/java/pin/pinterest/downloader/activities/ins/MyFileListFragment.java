/*
 * Shows downloaded files in a list, keeps that list in step with DownloadManager callbacks and can
 * show a native ad beside it. initView registers downloadListener and starts a query;
 * onDownloadListLoaded fills downloadList with beans of status 200, and status changes add beans
 * that newly reach status 200 at the top. DownloadListAdapter renders downloadList, and a row tap
 * either toggles selection or pauses, resumes or opens the download depending on its status.
 * selectionMode is shared by the adapter, the tap handler and onBackPressed, which leaves the mode
 * before exiting. onDestroyView unregisters the listener and releases the ad that
 * setUserVisibleHint requested.
 */
package pin.pinterest.downloader.activities.ins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.sysazo.downloader.DownloadBean;
import com.sysazo.downloader.DownloadManager;
import com.sysazo.downloader.DownloadQuery;
import com.mobile.ads.AdContainerView;

import app.download.core.DownloadHelpers;
import app.download.core.DownloadListenerStub;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import pin.pinterest.downloader.activities.ExitActivity;
import pin.pinterest.downloader.analyze.AnalyticsUtil;
import pin.pinterest.downloader.base.PBaseFragment;
import pin.pinterest.downloader.bean.DownloadItem;
import pin.pinterest.downloader.bean.EventInfo;
import pin.pinterest.downloader.constant.EventConstants;
import pin.pinterest.downloader.dialog.PCustomDialog;
import pin.pinterest.downloader.dialog.PMenuDialog;
import pin.pinterest.downloader.utils.DownloadUtil;
import pin.pinterest.downloader.utils.FileUtil;
import pin.pinterest.downloader.utils.ImageUtil;
import pin.pinterest.downloader.widget.CustomViewPager;
import pin.pinterest.video.downloader.pinterest.downloader.R;

import nativeads.AdLoadListener;
import nativeads.NativeAdHolder;
import nativeads.NativeAdLoadListener;

import listeners.AdRefreshListener;
import listeners.ShareMenuListener;

import common.AppHelper;
import common.Logger;

import core.AppState;
import s4.AdRequestFactory;

import app.config.RemoteConfigManager;
import app.launch.AppLaunchTracker;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

public class MyFileListFragment extends PBaseFragment {

    /**
     * Looked up from the host activity in initView; onBackPressed turns paging back on with
     * setCanScroll(true) when it leaves selection mode.
     */
    public CustomViewPager viewPager;
    public DownloadListAdapter adapter;
    public RelativeLayout multiSelectBar;
    public LinearLayout bottomBar;

    @Bind(R.id.lv_download_list)
    public ListView lv_download_list;

    /**
     * In this class entries come from two places only: the filtered query result in
     * onDownloadListLoaded and the status-200 beans that onDownloadStatusChanged adds. The
     * adapter, the tap handlers and back handling all read this one list.
     */
    public ArrayList<DownloadBean> downloadList = new ArrayList<>();
    /**
     * While true, rows show their selection icon, taps toggle bean.selected instead of acting on
     * the download, and back clears every selection.
     */
    public boolean selectionMode = false;

    @Bind(R.id.v_download_empty)
    public View v_download_empty;

    public long lastAdLoadTime = 0;
    @Bind(R.id.fl_ad_container)
    public AdContainerView fl_ad_container;
    /**
     * Null until setUserVisibleHint requests an ad, and null again after onDestroyView; while it
     * is non-null no further ad is requested.
     */
    public NativeAdHolder nativeAdHolder = null;

    /**
     * Registered in initView and removed in onDestroyView. The list-load and status-change
     * callbacks both rewrite downloadList and refresh the adapter.
     */
    public final DownloadListenerStub downloadListener = new DownloadListenerStub() {
        @Override
        public void onDownloadListLoaded(DownloadQuery query, List<DownloadBean> result) {
            super.onDownloadListLoaded(query, result);
            Log.i("DownloadListActivity", "list loaded, size=" + result.size());
            // The list is rebuilt from scratch. For example, a result whose statuses are 200, 192
            // and 200 leaves two entries, hides the empty view and refreshes the rows.
            downloadList.clear();
            for (DownloadBean bean : result) {
                if (bean.status == 200) {
                    downloadList.add(bean);
                }
            }
            if (downloadList.size() > 0) {
                v_download_empty.setVisibility(View.GONE);
            } else {
                v_download_empty.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
            if (downloadList != null) {
                for (DownloadBean bean : downloadList) {
                    if (bean.status == 193
                            || bean.status == 400
                            || bean.status == 200) {
                        continue;
                    }
                    DownloadManager.getInstance().setDownloadListener(bean.id, DownloadUtil.getGlobalDownloadListener(getActivity()));
                }
            }
        }

        @Override
        public void onDownloadProgressChanged(DownloadBean bean) {
            super.onDownloadProgressChanged(bean);
            if (downloadList != null) {
                // Matches entries by id and copies the byte counts and pauseConfirmed into each
                // one that matches; the list is neither reordered nor resized.
                for (DownloadBean info : downloadList) {
                    if (bean.id == info.id) {
                        info.currentBytes = bean.currentBytes;
                        info.totalBytes = bean.totalBytes;
                        info.pauseConfirmed = bean.pauseConfirmed;
                    }
                }
            }
        }

        @Override
        public void onDownloadStatusChanged(DownloadBean bean) {
            super.onDownloadStatusChanged(bean);
            if (downloadList != null) {
                // A bean is inserted only when no entry has its id, its status is 200 and it is
                // not deleted. For example, list [A] plus a new bean B at 200 gives [B, A]. An
                // entry that is already present keeps its old fields, and the adapter is refreshed
                // either way.
                boolean exists = false;
                for (DownloadBean info : downloadList) {
                    if (bean.id == info.id) {
                        exists = true;
                        break;
                    }
                }
                if (!exists && bean.status == 200 && !bean.deleted) {
                    downloadList.add(0, bean);
                    v_download_empty.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }
        }
    };
    public static void shareFiles(Context context, List<DownloadBean> beans) {
        try {
            if (beans.size() != 0) {
                Intent intent = new Intent(Intent.ACTION_SEND);

                final ArrayList<Uri> files = new ArrayList<Uri>();

                for (DownloadBean bean : beans) {
                    // localUri is parsed as a java.net.URI and turned into an absolute file path
                    // before FileUtil converts it to the Uri placed in the intent.
                    Uri uri = FileUtil.file2Uri(new File(new URI(bean.localUri)).getAbsolutePath());
                    files.add(uri);
                }
                // With two or more files the action becomes ACTION_SEND_MULTIPLE and the whole Uri
                // list is attached. A single file stays ACTION_SEND with one EXTRA_STREAM.
                if (files.size() > 1) {
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                } else {
                    intent.putExtra(Intent.EXTRA_STREAM, files.get(0));
                }
                intent.setType("video/*");

                context.startActivity(Intent.createChooser(intent, ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds downloadList to the list view. Each row is recycled through the DownloadHolder stored
     * in its tag.
     */
    public class DownloadListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Zero rows when the list is null or empty, so getView is never asked for a position
            // in that case.
            return downloadList == null || downloadList.size() == 0 ? 0 : downloadList.size();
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
            // Positions serve as ids, so an id changes when onDownloadStatusChanged inserts a bean
            // at the top.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DownloadHolder holder;
            // A new row is inflated and bound once; a recycled row reuses the holder kept in its
            // tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download_list_item, parent,
                        false);
                holder = new DownloadHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (DownloadHolder) convertView.getTag();
            }
            DownloadBean bean = downloadList.get(position);
            // Cleared first, so a recycled row keeps nothing of the bean it showed before.
            holder.tv_username.setText("");
            holder.tv_content.setText("");
            Glide.clear(holder.riv_download_item);
            try {
                // extraJson holds a DownloadItem. If it is null or fails to parse, the title, size
                // and thumbnail stay empty for this row.
                DownloadItem item = JSON.parseObject(bean.extra, DownloadItem.class);
                if (item != null) {
                    holder.tv_username.setText(item.title);
                    holder.tv_content.setText(DownloadHelpers.formatFileSize(bean.currentBytes));
                    // A remote poster URL is preferred. Without one, Glide loads the thumbnail
                    // from the downloaded file's own localUri, using the same color as
                    // placeholder.
                    if (!TextUtils.isEmpty(item.poster)) {
                        ImageUtil.loadUrl(holder.riv_download_item, item.poster,R.color.gallery_text_color);
                    }else {
                        DrawableTypeRequest request = Glide.with(holder.riv_download_item.getContext())
                                .load(Uri.parse(bean.localUri));
                        request.placeholder(R.color.gallery_text_color);
                        request.into(holder.riv_download_item);
                    }
                    if (selectionMode) {
                        holder.iv_download_list_item.setVisibility(View.VISIBLE);
                        holder.iv_download_list_item.setSelected(bean.selected);
                    } else {
                        holder.iv_download_list_item.setVisibility(View.GONE);
                    }
                    // The status icon is hidden only for a non-empty source that lacks ".mp4". For
                    // example, "a.jpg" hides it, while "b.mp4" or an empty source shows it.
                    if (!TextUtils.isEmpty(item.source) && !item.source.contains(".mp4")) {
                        holder.iv_status.setVisibility(View.GONE);
                    } else {
                        holder.iv_status.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The bean is stored as the selection icon's tag, and its selected state is applied
            // whether or not the extra JSON parsed.
            holder.iv_download_list_item.setTag(bean);
            holder.iv_download_list_item.setSelected(bean.selected);
            // The menu offers play, share and delete in that order. ShareMenuListener gets that
            // same list and the bean read at this row's position at the moment of the tap.
            holder.iv_my_file_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    DownloadBean bean = downloadList.get(position);
                    PMenuDialog dialog = new PMenuDialog(getContext());
                    ArrayList<String> items = new ArrayList<String>();
                    items.add(getString(R.string.my_file_item_play));
                    items.add(getString(R.string.share));
                    items.add(getString(R.string.pin_delete));
                    dialog.showMenu(v, items, new ShareMenuListener(MyFileListFragment.this, items, bean));
                }
            });
            if (selectionMode) {
                holder.iv_download_list_item.setVisibility(View.VISIBLE);
                holder.iv_download_list_item.setSelected(bean.selected);
            } else {
                holder.iv_download_list_item.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Back first leaves selection mode if it is on; only when the mode is off does it hand over to
     * ExitActivity.
     */
    @Override
    public void onBackPressed() {
        // With no list at all, the host activity is simply finished.
        if (downloadList == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }

        if (selectionMode) {
            // Every bean loses its selected flag, so no old selection carries into the next
            // selection mode. multiSelectBar and bottomBar must be non-null at this point.
            for (DownloadBean bean : downloadList) {
                bean.selected = false;
            }
            selectionMode = false;
            adapter.notifyDataSetChanged();
            multiSelectBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            viewPager.setCanScroll(true);
        } else {
            Activity activity = getActivity();
            // ExitActivity receives the current activity through its static exitActivity field
            // before it starts, and the zero transition arguments suppress the switch animation.
            ExitActivity.exitActivity = activity;
            Intent i = new Intent(activity, ExitActivity.class);
            activity.startActivity(i);
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public void initView(View view) {
        AppHelper.getDimension(R.dimen.bh_function_bar_height);
        hasPosted = true;
        viewPager = getActivity().findViewById(R.id.viewpager);
        // The listener is tagged with the context's hash code and added before queryDownloads, so
        // the query's result reaches onDownloadListLoaded, which fills downloadList.
        downloadListener.setTag(String.valueOf(getContext().hashCode()));
        DownloadManager.getInstance().addListener(downloadListener);
        DownloadManager.getInstance().queryDownloads(new DownloadQuery());
        adapter = new DownloadListAdapter();
        new RelativeLayout(getContext());
        lv_download_list.setAdapter(adapter);
        // Taps read the DownloadHolder from the row's tag. In selection mode they only toggle
        // selection; otherwise they act on the bean's status.
        lv_download_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                DownloadHolder holder = (DownloadHolder) view.getTag();
                final DownloadBean b = downloadList.get(position);
                if (b == null || holder == null) {
                    return;
                }

                if (selectionMode) {
                    ImageView iv = holder.iv_download_list_item;
                    // Flips and stores the flag on the bean in one step. For example, selected
                    // false becomes true and the icon switches to its selected state.
                    boolean selected = b.selected = !b.selected;
                    if (iv == null) {
                        return;
                    }
                    iv.setSelected(selected);

                    if (downloadList == null || !selectionMode) {
                        return;
                    }
                    // scans for an unselected and a selected item; the results are not used
                    boolean never = true;
                    for (DownloadBean bean : downloadList) {
                        if (!bean.selected) {
                            never = false;
                            break;
                        }
                    }
                    for (DownloadBean bean : downloadList) {
                        if (bean.selected) {
                            never = false;
                            break;
                        }
                    }
                    return;
                }

                // Outside selection mode, every tap first sets the global listener for the bean and
                // then acts on its status.
                DownloadManager.getInstance().setDownloadListener(b.id, DownloadUtil.getGlobalDownloadListener(getActivity()));

                // Statuses 190, 191, 192, 194 and 196 lead to a pause, 193, 195 and 400 lead to a
                // resume, and 200 opens the file; any other status is ignored.
                switch (b.status) {
                    case 190:
                    case 191:
                    case 192:
                    case 194:
                    case 196:
                        // Pausing asks for confirmation in a dialog unless bean.pauseConfirmed is
                        // set, in which case it pauses at once. Cancel only dismisses the dialog.
                        if (!b.pauseConfirmed) {
                            Context ctx = getContext();
                            PCustomDialog pauseDialog = new PCustomDialog();
                            pauseDialog.context = ctx;
                            pauseDialog.messageText = AppHelper.getString(R.string.download_pause_confirm);
                            PCustomDialog.ClickCallback okCallback = new PCustomDialog.ClickCallback() {
                                @Override
                                public void onClick(PCustomDialog dialog) {
                                    Log.i("DownloadListActivity", "status running, pause download");
                                    DownloadManager.getInstance().pauseDownload(b.id);
                                    dialog.dismiss();
                                }
                            };
                            pauseDialog.confirmListener = okCallback;
                            pauseDialog.confirmText = AppHelper.getString(R.string.pin_base_ok);
                            PCustomDialog.ClickCallback cancelCallback = new PCustomDialog.ClickCallback() {
                                @Override
                                public void onClick(PCustomDialog dialog) {
                                    dialog.dismiss();
                                }
                            };
                            pauseDialog.cancelListener = cancelCallback;
                            pauseDialog.cancelText = AppHelper.getString(R.string.pin_base_cancel);
                            pauseDialog.showInContext();
                        } else {
                            Log.i("DownloadListActivity", "status running, pause download");
                            DownloadManager.getInstance().pauseDownload(b.id);
                        }
                        break;
                    case 193:
                    case 195:
                    case 400:
                        Log.i("DownloadListActivity", "status paused or failed, resume download");
                        DownloadManager.getInstance().resumeDownload(b.id);
                        break;
                    case 200:
                        String mimeType = b.mimeType;
                        // "image" is matched anywhere in the MIME type, "audio/" only with its
                        // slash. An image opens the gallery screen with the whole list and the
                        // tapped bean's index; for example, the third row passes position 2.
                        if (mimeType != null && mimeType.contains("image")) {
                            Intent intent = new Intent("pin.pinterest.video.downloader.pinterest.downloader.gallery");
                            intent.putParcelableArrayListExtra("info", downloadList);
                            intent.putExtra("position", downloadList.indexOf(b));
                            startActivity(intent);
                        } else if (mimeType != null && mimeType.contains("audio/")) {
                            // audio files are not opened from here
                        } else {
                            // A null MIME type, or any type that is neither image nor audio, is
                            // handed to DownloadHelpers.openDownloadedFile and counted as a
                            // myfile_play event.
                            DownloadHelpers.openDownloadedFile(view.getContext(), b);
                            AnalyticsUtil.logEvent("myfile_play");
                        }

                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.a_activity_download_list;
    }

    /**
     * Unregisters the download listener and destroys the native ad. The holder's ad, view,
     * container and listener references are dropped so nothing reaches this view after it is gone
     * (an ad that arrives later is destroyed), and the holder itself so the next view requests one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DownloadManager.getInstance().removeListener(downloadListener);
        NativeAdHolder holder = nativeAdHolder;
        if (holder != null) {
            NativeAd nativeAd = holder.nativeAd;
            if (nativeAd != null) {
                nativeAd.destroy();
                holder.nativeAd = null;
                holder.adView = null;
            }
            holder.listener = null;
            holder.container = null;
            nativeAdHolder = null;
        }

    }

    /**
     * Holds one row's views. The constructor fills the fields through the generated view binder,
     * so the inflated row must contain every bound id.
     */
    public static class DownloadHolder {

        @Bind(R.id.ll_download_list)
        public LinearLayout ll_download_list;

        @Bind(R.id.iv_download_list_item)
        public ImageView iv_download_list_item;

        @Bind(R.id.riv_download_item)
        public ImageView riv_download_item;

        @Bind(R.id.tv_username)
        public TextView tv_username;

        @Bind(R.id.tv_content)
        public TextView tv_content;
        @Bind(R.id.iv_my_file_more)
        public ImageView iv_my_file_more;
        @Bind(R.id.iv_status)
        public ImageView iv_status;

        public DownloadHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * A rename or a global delete triggers a fresh full query, whose result rebuilds downloadList
     * through onDownloadListLoaded; any other event id is ignored.
     */
    @Override
    public void onEvent(EventInfo eventInfo) {
        int eventId = eventInfo.getId();
        switch (eventId) {
            case EventConstants.EVT_PAGE_DOWNLOAD_RENAME:
                DownloadManager.getInstance().queryDownloads(new DownloadQuery());
                break;
            case EventConstants.EVT_GLOBAL_DOWNLOAD_LIST_DELETE:
                DownloadManager.getInstance().queryDownloads(new DownloadQuery());
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Each time the page becomes visible a page view is logged. An ad is then requested only if
     * myfile_ad_switch is on, the list is non-empty and no holder exists yet.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            AnalyticsUtil.logEvent("myfile_pv");
            if (!RemoteConfigManager.getInstance().getBoolean("myfile_ad_switch")) {
                return;
            }
            if (downloadList != null && downloadList.size() > 0) {
                if (nativeAdHolder == null) {
                    AnalyticsUtil.logEvent("myfile_list_ad", "ad_request");
                    // The entry stored under myfile_list_show_time is removed once more than 5 *
                    // 60 * 1000 = 300000 ms separate the current time from the long read from that
                    // key.
                    if ((System.currentTimeMillis() - AppState.getLong("myfile_list_show_time")) > 5 * 60 * 1000) {
                        AppState.remove("myfile_list_show_time");
                    }
                    // When checkCount reports false for the limit 2, the counter is incremented
                    // and an ad is requested; otherwise only ad_request_none is logged.
                    if (!AppState.checkCount("myfile_list_show_time", 2L)) {
                        AppState.increment("myfile_list_show_time");
                        Logger.d("load loadAdView...");
                        fl_ad_container.removeAllViews();
                        // The holder is stored in the field before the load, so a later visible
                        // call finds it non-null and does not request a second ad. Both load
                        // listeners receive this same holder.
                        final NativeAdHolder holder = new NativeAdHolder();
                        nativeAdHolder = holder;
                        AdLoader.Builder builder = new AdLoader.Builder(AppLaunchTracker.getInstance().context, "ca-app-pub-0000000000000000/0000000000");
                        builder.forNativeAd(new NativeAdLoadListener(holder));
                        // Video inside the native ad starts muted.
                        VideoOptions videoOptions = new VideoOptions.Builder()
                                .setStartMuted(true)
                                .build();

                        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                                .setVideoOptions(videoOptions)
                                .build();

                        builder.withNativeAdOptions(adOptions);
                        AdLoader adLoader = builder.withAdListener(new AdLoadListener(holder)).build();
                        // loadAd is asynchronous in the Google Mobile Ads SDK. The container and
                        // the AdRefreshListener are set on the holder after the request is sent.
                        adLoader.loadAd(AdRequestFactory.create());
                        holder.container = fl_ad_container;
                        // If the holder already has an ad, its view is detached from any previous
                        // parent and placed as the only child of fl_ad_container.
                        if (nativeAdHolder.nativeAd != null) {
                            if (nativeAdHolder.adView.getParent() != null) {
                                ((ViewGroup) nativeAdHolder.adView.getParent()).removeAllViews();
                            }
                            fl_ad_container.removeAllViews();
                            fl_ad_container.addView(nativeAdHolder.adView);
                        }

                        nativeAdHolder.listener = new AdRefreshListener(this);

                    } else {
                        AnalyticsUtil.logEvent("myfile_list_ad", "ad_request_none");
                    }

                }

            }
        }
    }
}
