/*
 * Drives the paste-and-download screen. The user fills et_url by hand or from the clipboard, and
 * tapping download runs requestDownload, which asks for storage permission, rejects unusable
 * links, and loads the link in a web view extractor; an ExtractorListener takes the result while a
 * 20-second TimeoutTask waits on the app-wide main handler. Events arriving in onEvent trigger
 * interstitial ads, reveal the check dialog's content and report success. initGuideAndAd shows
 * either the usage guide or a rate-limited banner, and onDestroy releases the extractor, banner,
 * task view listener and pending handler work.
 */
package pin.pinterest.downloader.activities.ins;

import android.content.Intent;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import butterknife.Bind;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.sysazo.downloader.DownloadBean;
import com.sysazo.downloader.DownloadManager;
import com.mobile.utils.SPUtils;

import s4.AdRequestFactory;
import app.config.RemoteConfigManager;
import core.AppState;
import common.AppHelper;
import helpers.ClipboardHelper;
import home.AdLoadListener;
import home.ExtractorListener;
import home.TimeoutTask;
import app.ads.InterstitialAdManager;
import app.launch.AppLaunchTracker;
import ads.AdManager;
import videoparser.VideoParserManager;
import app.webview.InviteUrlClient;
import app.webview.LoggingChromeClient;
import app.webview.PinVideoExtractor;
import pin.pinterest.downloader.AppApplication;
import pin.pinterest.downloader.activities.MainActivity;
import pin.pinterest.downloader.activities.settings.HowToUseActivity;
import pin.pinterest.downloader.analyze.AnalyticsUtil;
import pin.pinterest.downloader.base.PBaseFragment;
import pin.pinterest.downloader.bean.DownloadItem;
import pin.pinterest.downloader.bean.EventInfo;
import pin.pinterest.downloader.constant.EventConstants;
import pin.pinterest.downloader.dialog.ADLoadingDialog;
import pin.pinterest.downloader.dialog.PCheckVideoDialog;
import pin.pinterest.downloader.dialog.PCustomDialog;
import pin.pinterest.downloader.utils.EventUtil;
import pin.pinterest.downloader.utils.PermissionUtil;
import pin.pinterest.downloader.widget.XToast;
import pin.pinterest.video.downloader.pinterest.downloader.R;

public class DownloadFragment extends PBaseFragment {
    /**
     * The report button sits in the hosting activity's layout, not in this fragment's root, so
     * initView finds it through getActivity.
     */
    public View reportView;
    @Bind(R.id.ll_download_button)
    public LinearLayout ll_download_button;
    @Bind(R.id.btn_download)
    public LinearLayout btn_download;
    @Bind(R.id.ll_download)
    public LinearLayout ll_download;
    @Bind(R.id.spin_kit)
    public SpinKitView spin_kit;
    @Bind(R.id.et_url)
    public EditText et_url;
    @Bind(R.id.ll_download_guide)
    public LinearLayout ll_download_guide;
    @Bind(R.id.fl_ad_container)
    public FrameLayout fl_ad_container;
    @Bind(R.id.fl_web_container)
    public FrameLayout fl_web_container;

    /**
     * Not among the bound ids, so initView finds it directly from the root view; onDestroy
     * unregisters its download listener from the DownloadManager singleton.
     */
    public PinDownloadTaskView taskView;
    /**
     * Created on the first accepted request and reused for every later one, hosted inside
     * fl_web_container.
     */
    public PinVideoExtractor webParser; // 网页解析
    /**
     * Reset to false at the start of each accepted request.
     */
    public boolean isDownloading = false;
    /**
     * onEvent checks it and its content view for null before revealing the content, so it may stay
     * unset.
     */
    public PCheckVideoDialog checkVideoDialog = null; // 解析视频对话框
    /**
     * Created only on the ad path of initGuideAndAd; onDestroy destroys it and sets it back to
     * null.
     */
    public AdView adView = null;
    @Bind(R.id.tv_how_use)
    public TextView tv_how_use;
    @Bind(R.id.iv_input_clear)
    public ImageView iv_input_clear;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_download;
    }

    @Override
    public void initView(View mRootView) {
        taskView = mRootView.findViewById(R.id.download_task_view);
        // Needs the bound fields already set, since it writes to tv_how_use, ll_download_guide and
        // fl_ad_container.
        initGuideAndAd();
        et_url.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so input made only of spaces counts as empty and hides the
                // clear icon.
                String input = et_url.getText().toString().trim();
                if (TextUtils.isEmpty(input)) {
                    iv_input_clear.setVisibility(View.GONE);
                } else {
                    iv_input_clear.setVisibility(View.VISIBLE);
                }
            }
        });
        reportView = getActivity().findViewById(R.id.fl_report);
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                PCustomDialog dialog = new PCustomDialog();
                dialog.context = activity;
                dialog.titleText = AppHelper.getString(R.string.no_video_resource_title);

                // Confirming logs the current input under an error_url event, skipping the log
                // when the box is empty, then closes the dialog; cancelling only closes it.
                dialog.confirmListener =
                        dialog1 -> {
                            String url = et_url.getText().toString();
                            if (!TextUtils.isEmpty(url)) {
                                AnalyticsUtil.logEvent("error_url", "error_url", url);
                            }
                            dialog1.dismiss();
                        };
                dialog.confirmText = AppHelper.getString(R.string.report_to_us);
                dialog.cancelListener = dialog1 -> {
                    dialog1.dismiss();
                };
                dialog.cancelText = AppHelper.getString(R.string.pin_base_cancel);
                dialog.showInContext();
            }
        });
    }

    public void clearHandlerCallbacks() {
        // A null token removes every pending callback and message on the app-wide handler,
        // including the 20-second TimeoutTask posted by requestDownload, as well as anything else
        // posted there.
        AppApplication.mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * All work runs inside the storage permission grant. The input is rejected in order as empty,
     * as already in the downloaded list (which also clears the box), or as failing
     * AdManager.isValidUrl, and only a link passing all three hides the download button, disables
     * the download area and starts extraction.
     */
    public final void requestDownload(String url) {
        PermissionUtil.requestPermission(getActivity(), PermissionUtil.PERMISSION_STORAGE, new PermissionUtil.PermissionListener() {
            @Override
            public void onGranted() {
                if (TextUtils.isEmpty(url)) {
                    XToast.showToast(R.string.input_cannot_null);
                } else if (hasDownloaded(url)) {
                    XToast.showToast(R.string.has_downloaded);
                    et_url.setText("");
                } else if (!AdManager.isValidUrl(url)) {
                    XToast.showToast(R.string.link_check_message);
                } else {
                    isDownloading = false;
                    btn_download.setVisibility(View.GONE);
                    ll_download.setEnabled(false);
                    AnalyticsUtil.logEvent("download_checking");
                    // One extractor serves every request, and hasParsed is cleared for each new
                    // link.
                    if (webParser == null) {
                        webParser = new PinVideoExtractor(getActivity(), fl_web_container);
                    }
                    webParser.hasParsed = false;
                    if (webParser.webView != null) {
                        // Clears any callback left in the shared VideoParserManager and installs
                        // fresh web clients bound to this extractor before the page is loaded.
                        VideoParserManager.getInstance().setCallback(null);
                        webParser.webView.setWebChromeClient(new LoggingChromeClient(webParser));
                        webParser.webView.setWebViewClient(new InviteUrlClient(webParser));
                        // The remote flag new_parse_engine picks between the extractor's fetchPage
                        // and a plain loadUrl on its web view.
                        if (RemoteConfigManager.getInstance().getBoolean("new_parse_engine")) {
                            webParser.fetchPage(url);
                        } else {
                            webParser.webView.loadUrl(url);
                        }
                        webParser.url = "";
                    }
                    //监听执行解析
                    webParser.listener = new ExtractorListener(DownloadFragment.this, url);

                    //超时机制
                    AppApplication.mainHandler.postDelayed(new TimeoutTask(DownloadFragment.this), 20000);
                }
            }

            @Override
            public void onDenied() {
                // One toast stored in AdManager.toast is reused, so repeated denials update a
                // single message instead of queueing several.
                if (AdManager.toast == null) {
                    AdManager.toast = Toast.makeText(AppLaunchTracker.getInstance().context, R.string.permission_request_ask_tip, Toast.LENGTH_SHORT);
                } else {
                    AdManager.toast.setText(R.string.permission_request_ask_tip);
                    AdManager.toast.setDuration(Toast.LENGTH_SHORT);
                }
                AdManager.toast.show();
            }
        });
    }

    //截取从 https:// 开始的链接
    public String extractUrl(String content) {
        try {
            return content.substring(content.indexOf("https://"));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Compares url exactly with the url stored in each downloaded item's JSON extra, taking the
     * list from page 1 of MainActivity's pager adapter. Any exception yields false, including a
     * null adapter leaving the file list unset or an extra that does not parse.
     */
    public boolean hasDownloaded(String url) {
        try {
            HomePageAdapter adapter = ((MainActivity) getActivity()).pagerAdapter;
            MyFileListFragment myFileListFragment = null;
            if (adapter != null) {
                myFileListFragment = (MyFileListFragment) adapter.fragments.get(1);
            }
            for (DownloadBean bean : myFileListFragment.downloadList) {
                if (JSON.parseObject(bean.extra, DownloadItem.class).url.equals(url)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public final void initGuideAndAd() {
        tv_how_use.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_how_use.getPaint().setAntiAlias(true);

        // The download_guide preference defaults to true, so the guide shows and no banner is
        // requested until that flag has been stored as false.
        boolean isShow = SPUtils.getBoolean("download_guide", true);
        if (isShow) {
            ll_download_guide.setVisibility(View.VISIBLE);
        } else {
            ll_download_guide.setVisibility(View.GONE);
            //新手用户不展现首页广告
            boolean show = RemoteConfigManager.getInstance().getBoolean("home_ad_switch");
            if (!show) {
                return;
            }
            AnalyticsUtil.logEvent("download_ad", "ad_request");
            //超两分钟后，清计数
            if (System.currentTimeMillis() - AppState.getLong("ad_home_show_time") > 120000) {
                AppState.remove("ad_home_show_time");
            }
            // With a limit of 2 for this key, a positive check ends the method without building a
            // banner; otherwise the key is incremented before the request.
            if (AppState.checkCount("ad_home_show_time", 2)) {
                AnalyticsUtil.logEvent("download_ad", "ad_request_none");
                return;
            }
            AppState.increment("ad_home_show_time");
            AnalyticsUtil.logEvent("download_ad", "ad_request");
            // A medium rectangle banner is placed in fl_ad_container, and AdLoadListener receives
            // its load results.
            adView = new AdView(getContext());
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            fl_ad_container.addView(adView);
            AdRequest adRequest = AdRequestFactory.create();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdLoadListener(this));
        }
    }

    /**
     * A loaded InterstitialAdManager.ad is preferred and is shown through showAdLogic when the
     * loading dialog closes. Failing that, AppState's interstitial is shown on dismiss only if
     * AppState reports it ready, and with neither nothing appears.
     */
    public final void showInterstitialAd() {
        if (InterstitialAdManager.ad != null) {
            ADLoadingDialog dialog = new ADLoadingDialog();
            dialog.dismissListener = this::showAdLogic;
            dialog.showSafely(getContext(), "ADLoadingDialog");
        } else {
            if (AppState.isInterstitialReady()) {
                ADLoadingDialog dialog = new ADLoadingDialog();
                dialog.dismissListener = () -> {
                    AppState.showInterstitial(getActivity());
                };
                dialog.showSafely(getContext(), "ADLoadingDialog");
            }
        }
    }

    private void showAdLogic() {
        FragmentActivity activity = getActivity();

        // The ad is read again at dismiss time, so one cleared while the dialog was open is
        // skipped rather than shown.
        InterstitialAd ad = InterstitialAdManager.ad;
        if (ad != null) {
            ad.show(activity);
        }
    }

    @OnClick({R.id.btn_download, R.id.btn_parse, R.id.iv_input_clear, R.id.tv_how_use})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download:
                String url = et_url.getText().toString();
                requestDownload(url);

                break;
            case R.id.btn_parse:
                if (!TextUtils.isEmpty(ClipboardHelper.getClipboardText())) {
                    et_url.setText(extractUrl(ClipboardHelper.getClipboardText()));
                    et_url.setSelection(et_url.getText().length());
                }
                break;
            case R.id.iv_input_clear:
                et_url.setText("");
                break;
            case R.id.tv_how_use:
                startActivity(new Intent(getActivity(), HowToUseActivity.class));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the task view's listener from the DownloadManager singleton stops it receiving
        // download updates after the fragment is gone.
        if (taskView != null) {
            DownloadManager.getInstance().removeListener(taskView.downloadListener);
            taskView.clearAll();
        }
        // The extractor's listener is dropped before its web view is destroyed, and the shared
        // parser callback is cleared so no late result reaches this fragment.
        if (webParser != null) {
            if (webParser.listener != null) webParser.listener = null;
            webParser.webView.destroy();
            VideoParserManager.getInstance().setCallback(null);
        }
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        // Also removes the pending timeout so it cannot run against a destroyed fragment.
        clearHandlerCallbacks();
    }

    @Override
    public void onEvent(EventInfo event) {
        switch (event.getId()) {
            case EventConstants.EVT_DOWNLOAD_START:
                showInterstitialAd();
                break;
            case EventConstants.AD_CONTENT_LOADED:
            case EventConstants.AD_CONTENT_FAILED:
                // The 1500 ms delay postpones showing the check dialog's content after ad content
                // loads or fails; the null checks cover a dialog that was never opened or has no
                // content view.
                getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (checkVideoDialog != null && checkVideoDialog.ll_dialog_content != null) {
                            checkVideoDialog.ll_dialog_content.setVisibility(View.VISIBLE);
                        }
                    }
                }, 1500);
                break;
            // On success the input is cleared, a rate prompt event is posted for other listeners,
            // an interstitial may follow, and a download_success event is logged.
            case EventConstants.EVT_DOWNLOAD_SUCCESS:
                XToast.showToast(R.string.download_success);
                et_url.setText("");
                EventUtil.post(EventConstants.EVT_RATE_STAR);
                showInterstitialAd();
                AnalyticsUtil.logEvent("download_success");
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs a download_pv page view each time the pager reports this page as visible to the
        // user.
        if (isVisibleToUser) {
            AnalyticsUtil.logEvent("download_pv");
        }
    }
}
