/*
 * Handles a tap on one entry of the long-press menu that WebViewHandler builds, choosing an action
 * on the pressed image or link by matching the tapped label against localized menu strings. The
 * constructor captures four things: the handler, which leads back to the MixedWebView; the labels
 * in the order the menu shows them; and the image and link URLs taken from the href reply. The two
 * tab actions lock the TabManager singleton while they insert a BrowserTab and move saved tab
 * state up one slot, then post events so other code refreshes the tab UI. Each matched branch ends
 * by logging an analytics event named after the action.
 */
package pin.pinterest.downloader.webcore;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.mobile.utils.SPUtils;

import app.webtab.BrowserTab;
import app.webtab.TabManager;

import java.io.File;
import java.util.List;

import files.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pin.pinterest.downloader.analyze.AnalyticsUtil;
import pin.pinterest.downloader.utils.CommonUtil;
import pin.pinterest.downloader.constant.EventConstants;
import pin.pinterest.downloader.utils.EventUtil;
import pin.pinterest.downloader.utils.PermissionUtil;
import pin.pinterest.downloader.widget.XToast;
import pin.pinterest.video.downloader.pinterest.downloader.R;

import app.launch.AppLaunchTracker;

import common.AppHelper;
import common.Logger;

public class MenuItemClickListener implements AdapterView.OnItemClickListener {
    public final WebViewHandler handler;
    /**
     * Labels in the order the menu adapter shows them; onItemClick reads the label at the tapped
     * position, so this list and the adapter must hold the same entries in the same order.
     */
    public final List items;
    /**
     * Image URL from the href reply's "src" value, or the hit-result URL when the reply carried
     * none.
     */
    public final String imageSrc;
    public final String linkUrl;

    public MenuItemClickListener(WebViewHandler handler, List items, String imgUrl, String linkUrl) {
        this.handler = handler;
        this.items = items;
        this.imageSrc = imgUrl;
        this.linkUrl = linkUrl;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Matching is by label text rather than by position, so one listener serves menus holding
        // image entries, link entries or both; a label that matches no branch does nothing.
        String name = (String) items.get(position);
        if (name.equals(AppHelper.getString(R.string.web_menu_open_image))) {
            // Skips the load when the image is already the page in view, so the same URL is not
            // loaded again.
            if (!TextUtils.equals(imageSrc, handler.webView.getUrl())) {
                EventUtil.post(EventConstants.EVT_PAGE_LOAD_URL, imageSrc);
            }
            AnalyticsUtil.logEvent("web_menu_open_image");
        } else if (name.equals(AppHelper.getString(R.string.web_menu_save_image))) {
            // The view's context is cast to Activity for the permission request; the download
            // itself starts only in SaveImagePermissionListener.onGranted, after storage access is
            // given.
            PermissionUtil.requestPermission((Activity) handler.webView.getContext(), PermissionUtil.PERMISSION_STORAGE,
                new SaveImagePermissionListener(this));
            AnalyticsUtil.logEvent("web_menu_save_image");
        } else if (name.equals(AppHelper.getString(R.string.web_menu_share_image))) {
            CommonUtil.shareText(handler.webView.getContext(), imageSrc);
            AnalyticsUtil.logEvent("web_menu_share_image");
        } else if (name.equals(AppHelper.getString(R.string.web_menu_open_in_background))) {
            TabManager tabManager = TabManager.getInstance(handler.webView.getContext());
            String url = linkUrl;
            // Holding the TabManager lock keeps the size check, the file moves and the insertion
            // together, so other code synchronizing on the same manager cannot change the tab list
            // in between.
            synchronized (tabManager) {
                // At 16 tabs nothing is added and a limit toast is shown instead.
                if (tabManager.tabs.size() < 16) {
                    BrowserTab tab = new BrowserTab(tabManager.context, url);
                    // Saved state files of the later tabs without a live view move up one index.
                    for (int index = tabManager.tabs.size() - 1; index > tabManager.currentIndex; index--) {
                        File file = tabManager.getTabCacheFile(index);
                        if (tabManager.tabs.get(index).webView == null && file.exists() && FileUtils.copyFile(file, tabManager.getTabCacheFile(index + 1))) {
                            FileUtils.deleteFile(file);
                        }
                    }
                    // The new tab goes right after the current one and currentIndex is left as it
                    // is, so the page in view stays selected; with tabs 0..3 and currentIndex 1,
                    // the new tab lands at 2 and the old tabs 2 and 3 become 3 and 4.
                    tabManager.tabs.add(tabManager.currentIndex + 1, tab);
                    EventUtil.post(EventConstants.EVT_FUNCTION_TAB_SELECT);
                    EventUtil.post(EventConstants.EVT_FUNCTION_ADD_BACKGROUND_TAB);
                } else {
                    XToast.showToast(R.string.tab_max_window_limit);
                }
            }
            AnalyticsUtil.logEvent("web_menu_open_in_background");
        } else if (name.equals(AppHelper.getString(R.string.web_menu_open_new_window))) {
            TabManager tabManager = TabManager.getInstance(handler.webView.getContext());
            String url = linkUrl;
            synchronized (tabManager) {
                if (tabManager.tabs.size() < 16) {
                    BrowserTab tab = new BrowserTab(tabManager.context, url);
                    // With currentIndex at -1 there is nothing to shift, and the insertion below
                    // places the tab at index 0.
                    if (tabManager.currentIndex >= 0) {
                        // For tabs without a live view, from the last tab down to the one after
                        // currentIndex, saved state files and titles move up one index to match
                        // the positions after insertion. Walking from the end means each file is
                        // moved before its slot is overwritten.
                        for (int index = tabManager.tabs.size() - 1; index > tabManager.currentIndex; index--) {
                            if (tabManager.tabs.get(index).webView == null) {
                                // Saved state files move only while TabManager.historyCacheFile
                                // exists; the title shift below runs either way.
                                if (TabManager.historyCacheFile.exists()) {
                                    File file = tabManager.getTabCacheFile(index);
                                    if (file.exists() && FileUtils.copyFile(file, tabManager.getTabCacheFile(index + 1))) {
                                        FileUtils.deleteFile(file);
                                    }
                                }
                                try {
                                    // restore_title is rewritten once for each such tab; the slot
                                    // left behind takes the link until a lower tab moves into it.
                                    // Malformed JSON is logged and leaves the stored value untouched.
                                    JSONArray array = new JSONArray(SPUtils.getString("restore_title"));
                                    // An index past the end of the stored array leaves the array
                                    // as it is, and it is written back unchanged.
                                    if (index < array.length()) {
                                        array.put(index + 1, array.get(index));
                                        array.put(index, url);
                                    }
                                    SPUtils.put("restore_title", array.toString());
                                } catch (JSONException e) {
                                    Logger.error(e);
                                }
                            }
                        }
                    }
                    // Unlike the background case, currentIndex advances to the new tab so it
                    // becomes the selected one; with currentIndex 2, the tab is inserted at 3 and
                    // currentIndex becomes 3.
                    int newIndex = tabManager.currentIndex + 1;
                    tabManager.currentIndex = newIndex;
                    tabManager.tabs.add(newIndex == -1 ? 0 : newIndex, tab);
                    // EVT_PAGE_DESK_SWITCH is posted instead of the background-tab events, so
                    // listeners switch the display to the newly selected tab.
                    EventUtil.post(EventConstants.EVT_PAGE_DESK_SWITCH);
                } else {
                    XToast.showToast(R.string.tab_max_window_limit);
                }
            }
            AnalyticsUtil.logEvent("web_menu_open_new_window");
        } else if (name.equals(AppHelper.getString(R.string.web_menu_copy_link))) {
            ((ClipboardManager) AppLaunchTracker.getInstance().context.getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("text", linkUrl));
            XToast.showToast(R.string.download_copy_success);
            AnalyticsUtil.logEvent("web_menu_copy_link");
        } else if (name.equals(AppHelper.getString(R.string.web_menu_share_link))) {
            CommonUtil.shareText(handler.webView.getContext(), linkUrl);
            AnalyticsUtil.logEvent("web_menu_share_link");
        } else if (name.equals(AppHelper.getString(R.string.pin_settings_ad_block))) {
            // The URL comes from a fresh hit result, while type and touchY are the values the menu
            // handler stored when it built the menu; type and touchY are numbers turned into text,
            // so plain quotes are enough around them.
            String currentUrl = handler.webView.getHitResult().url;
            String type = String.valueOf(handler.webView.menuHitType);
            String touchY = String.valueOf(handler.webView.lastTouchY);
            Log.i(MixedWebView.TAG, "AD  url: " + currentUrl + "\ntype: " + type + "\ntouchY: " + touchY);
            // the url comes from the page, so it is quoted as a string literal before it goes into the script
            handler.webView.evaluateJavascript("removeAdElementAndSaveInfo(" + JSONObject.quote(String.valueOf(currentUrl)) + ",\"" + type + "\",\"" + touchY + "\")");
            AnalyticsUtil.logEvent("web_menu_ad_block");
        }
    }
}
