/*
 * Shows a full-screen pager of images, either the image downloads passed in an intent extra or a
 * single image handed in by another app, with share and delete actions for the current page.
 * initView asks for storage permission first, and only when it is granted are the click listeners,
 * the GalleryPagerAdapter and the page listener set up and the intent loaded, so pagerAdapter
 * stays null until then and later callbacks check it. handleIntent fills downloadList and copies
 * it into the adapter, and a pager position indexes that list for the title, share and delete.
 * Tapping a page slides the top and bottom bars out or back, and onStop logs how long the screen
 * was shown.
 */
package pin.pinterest.downloader.activities.gallery;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;

import com.sysazo.downloader.DownloadBean;
import com.mobile.swipe.SwipeBackLayout;

import f6.CheckToggleListener;
import f6.DeleteConfirmListener;

import java.util.ArrayList;
import java.util.List;

import pin.pinterest.downloader.activities.gallery.adapter.GalleryPagerAdapter;
import pin.pinterest.downloader.activities.gallery.view.GalleryViewPager;
import pin.pinterest.downloader.analyze.AnalyticsUtil;
import pin.pinterest.downloader.base.PBaseActivity;
import pin.pinterest.downloader.bean.EventInfo;
import pin.pinterest.downloader.constant.EventConstants;
import pin.pinterest.downloader.dialog.PCustomDialog;
import pin.pinterest.downloader.utils.CommonUtil;
import pin.pinterest.downloader.utils.EventUtil;
import pin.pinterest.downloader.utils.PermissionUtil;
import pin.pinterest.video.downloader.pinterest.downloader.R;

import common.AppHelper;

public class GalleryActivity extends PBaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, GalleryPagerAdapter.OnGalleryClickListener {

    /**
     * Starts at 0 and afterwards holds either DRAGGING or the first state seen after a drag.
     */
    public int pageScrollState;
    /**
     * Read only in onStop, where true makes it post the global download-list delete event.
     */
    public boolean shouldPostEvent;

    @Bind(R.id.vp_gallery)
    public GalleryViewPager mGalleryViewPager;
    @Bind(R.id.iv_gallery_tool_bar_left)
    public ImageView mToolBarLeft;
    @Bind(R.id.tv_gallery_title)
    public TextView mTitle;
    @Bind(R.id.fl_gallery_title_bar)
    public FrameLayout mToolBar;
    @Bind(R.id.iv_gallery_bottom_bar_left)
    public ImageView mBottomBarLeft;
    @Bind(R.id.iv_gallery_bottom_bar_right)
    public ImageView mBottomBarRight;
    @Bind(R.id.fl_gallery_bottom_bar)
    public View mBottomBar;

    /**
     * Wall-clock time of the latest onResume, which onStop uses to compute how long the screen was
     * visible.
     */
    public long resumeTime;

    // Set when the image comes from an external intent rather than the download list
    public boolean isLocalSource;

    /**
     * Null until storage permission is granted, which is why onNewIntent and onDestroy test it
     * before use.
     */
    public GalleryPagerAdapter pagerAdapter;
    /**
     * After handleIntent this holds the same items in the same order as the adapter's dataList, so
     * a pager position is also an index into this list.
     */
    public final List<DownloadBean> downloadList = new ArrayList<>();

    @Override
    public int getBackgroundColor() {
        return AppHelper.getColor(android.R.color.black);
    }

    @Override
    public int getLayoutId() {
        return R.layout.a_activity_gallery;
    }

    @Override
    public void initView(View v) {
        // Turns off the swipe-back gesture for this screen.
        SwipeBackLayout swipeBackLayout = (SwipeBackLayout) swipeHolder.swipeLayout;
        swipeBackLayout.setEnableGesture(false);
        PermissionUtil.requestPermission(this, PermissionUtil.PERMISSION_STORAGE, new PermissionUtil.PermissionListener() {

            @Override
            public void onGranted() {
                // The grant can arrive after the activity is destroyed, and in that case wiring
                // the views and loading data is skipped.
                if (isDestroyed()){
                    return;
                }
                mToolBarLeft.setOnClickListener(GalleryActivity.this);
                mBottomBarLeft.setOnClickListener(GalleryActivity.this);
                mBottomBarRight.setOnClickListener(GalleryActivity.this);

                pagerAdapter = new GalleryPagerAdapter(GalleryActivity.this);
                pagerAdapter.clickListener = GalleryActivity.this;
                mGalleryViewPager.setAdapter(pagerAdapter);
                // Registered only after the adapter is set, and onDestroy removes it under the
                // same pagerAdapter != null check.
                setPageListener(true);
                // Reads either the launching intent or the latest one that onNewIntent stored
                // while the request was pending.
                handleIntent(getIntent());
                if (isLocalSource) {
                    mBottomBarRight.setVisibility(View.GONE);
                }
                AnalyticsUtil.logEvent("gallery_enter");
            }

            @Override
            public void onDenied() {
                finish();
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // While the permission request is pending there is no adapter yet; onGranted then handles
        // this intent through getIntent().
        setIntent(intent);
        if (pagerAdapter != null) {
            handleIntent(intent);
            // handleIntent may switch between a download list and an external image, so the delete
            // button's visibility is set both ways here.
            mBottomBarRight.setVisibility(isLocalSource ? View.GONE : View.VISIBLE);
        }
    }

    public final void handleIntent(Intent intent) {
        if (intent != null) {
            // A non-null "info" list means the caller passed download entries; otherwise the
            // intent is treated as a single external image.
            ArrayList<DownloadBean> source = intent.getParcelableArrayListExtra("info");
            int position = intent.getIntExtra("position", 0);
            downloadList.clear();
            if (source != null) {
                isLocalSource = false;
                // position must be a valid index into the unfiltered list or get throws; the entry
                // is kept so the same item can be found again after filtering.
                DownloadBean current = source.get(position);
                for (int i = 0; i < source.size(); i++) {
                    DownloadBean info = source.get(i);
                    // Keeps only entries whose mimeType starts with "image" and whose status equals 200.
                    if (info.mimeType != null && info.mimeType.startsWith("image") && info.status == 200) {
                        downloadList.add(info);
                    }
                }
                // Maps the old position into the filtered list. With 5 entries, position 3, and
                // entries 0 and 2 not images, downloadList holds 1, 3 and 4 and the pager starts
                // at index 1. If the chosen entry was filtered out, indexOf gives -1 and the pager
                // starts at 0.
                position = Math.max(downloadList.indexOf(current), 0);
            } else {
                // Set for each intent: true here, false for a download list.
                isLocalSource = true;
                DownloadBean bean = new DownloadBean();
                // EXTRA_STREAM, as sent by a share action, takes priority over the intent's data
                // URI.
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                String type = intent.getType();
                // The type is kept only if it names an image; otherwise the bean's mimeType keeps
                // its default.
                if (type != null && type.contains("image/")) {
                    bean.mimeType = type;
                }
                if (uri == null) {
                    uri = intent.getData();
                }
                // With no URI at all the list stays empty and the title reads 0/0.
                if (uri != null) {
                    bean.localUri = uri.toString();
                    downloadList.add(bean);
                }
            }
            if (pagerAdapter != null) {
                // The adapter is refreshed before setCurrentItem, so the new position is checked
                // against the new count.
                pagerAdapter.dataList.clear();
                pagerAdapter.dataList.addAll(downloadList);
                pagerAdapter.notifyDataSetChanged();
            }
            mGalleryViewPager.setCurrentItem(position);
            updatePageTitle(position);
        }
    }

    @Override
    public void onEvent(EventInfo event) {

    }

    @Override
    public void onClick(View v) {
        // Read before the switch, so share and delete act on the page shown at click time; the
        // size checks guard against an empty or shorter list.
        int currentItem = mGalleryViewPager.getCurrentItem();
        switch (v.getId()) {
            case R.id.iv_gallery_tool_bar_left:
                onBackPressed();
                break;
            case R.id.iv_gallery_bottom_bar_left:
                if (downloadList.size() != 0 && downloadList.size() > currentItem) {
                    DownloadBean bean = downloadList.get(currentItem);
                    // External items pass localUri unchanged; downloaded items pass only the path part
                    // of localUri parsed as a URI.
                    if (isLocalSource) {
                        CommonUtil.shareImage(this, "", bean.localUri);
                    } else {
                        CommonUtil.shareImage(this, "", Uri.parse(bean.localUri).getPath());
                    }
                }
                break;
            case R.id.iv_gallery_bottom_bar_right:
                if (downloadList.size() != 0 && downloadList.size() > currentItem) {
                    final DownloadBean bean = downloadList.get(currentItem);
                    View contentView = View.inflate(GalleryActivity.this, R.layout.d_dialog_download_delete, null);
                    final View check = contentView.findViewById(R.id.v_check);
                    // The checkbox starts selected, and clicks anywhere on the dialog content go
                    // to CheckToggleListener together with the check view.
                    check.setSelected(true);
                    contentView.setOnClickListener(new CheckToggleListener(GalleryActivity.this, check));
                    PCustomDialog dialog = new PCustomDialog();
                    dialog.context = GalleryActivity.this;
                    dialog.titleText = AppHelper.getString(R.string.download_list_delete_selected_tasks);
                    dialog.customView = contentView;
                    // The confirm listener gets the current bean and the check view, and cancel
                    // has no listener.
                    dialog.confirmListener = new DeleteConfirmListener(GalleryActivity.this, bean, check);
                    dialog.confirmText = AppHelper.getString(R.string.pin_base_ok);
                    dialog.cancelListener = null;
                    dialog.cancelText = AppHelper.getString(R.string.pin_base_cancel);
                    dialog.showInContext();
                }
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void setPageListener(boolean set) {
        if (set) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mGalleryViewPager.addOnPageChangeListener(this);
            } else {
                mGalleryViewPager.setOnPageChangeListener(this);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mGalleryViewPager.removeOnPageChangeListener(this);
            } else {
                mGalleryViewPager.setOnPageChangeListener(null);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Refresh the title once a drag gesture has finished
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            pageScrollState = state;
        }
        // Trace: DRAGGING is stored first. The next state, usually SETTLING, refreshes the title
        // and replaces the stored state, so the IDLE that follows does not refresh it again. Page
        // changes made by setCurrentItem never pass through DRAGGING, which is why handleIntent
        // sets the title itself.
        if (pageScrollState == ViewPager.SCROLL_STATE_DRAGGING && state != ViewPager.SCROLL_STATE_DRAGGING) {
            int position = mGalleryViewPager.getCurrentItem();
            updatePageTitle(position);
            pageScrollState = state;
        }
    }

    /**
     * Needs pagerAdapter to be set. Shows a 1-based page number, so position 0 of 3 gives 1/3. A
     * position at or past the count is clamped, so 3 of 3 gives 3/3 and an empty list gives 0/0.
     */
    public final void updatePageTitle(int position) {
        if (position >= pagerAdapter.getCount()) {
            position = pagerAdapter.getCount();
        } else {
            position = position + 1;
        }
        mTitle.setText(position + "/" + pagerAdapter.getCount());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // The adapter and the page listener are both created in onGranted, so with no adapter
        // there is no listener to detach.
        if (pagerAdapter != null) {
            setPageListener(false);
            pagerAdapter.viewCache.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onGalleryClick(View view) {
        if (mBottomBar == null || mToolBar == null) {
            return;
        }
        // Any nonzero offset of the bottom bar counts as hidden, so a tap during a running
        // animation starts the show animation from the full offset.
        boolean hidden = mBottomBar.getTranslationY() != 0;
        if (hidden) {
            // Both bars move by their own height over 250 ms. A 120 px toolbar goes from -120 to
            // 0, and the bottom bar comes up from plus its height to 0.
            ObjectAnimator.ofFloat(mToolBar, "translationY", -mToolBar.getHeight(), 0).setDuration(250).start();
            ObjectAnimator.ofFloat(mBottomBar, "translationY", mBottomBar.getHeight(), 0).setDuration(250).start();
        } else {
            ObjectAnimator.ofFloat(mToolBar, "translationY", 0, -mToolBar.getHeight()).setDuration(250).start();
            ObjectAnimator.ofFloat(mBottomBar, "translationY", 0, mBottomBar.getHeight()).setDuration(250).start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
    }

    @Override
    public void onStop() {
        if (shouldPostEvent) {
            EventUtil.post(EventConstants.EVT_GLOBAL_DOWNLOAD_LIST_DELETE);
        }
        // Time since the last onResume, rounded to whole seconds, so 2600 ms is logged as 3.
        AnalyticsUtil.logEvent("gallery_show_time", "gallery_time", String.valueOf(Math.round((System.currentTimeMillis() - resumeTime) / 1000.0f)));
        super.onStop();
    }
}
