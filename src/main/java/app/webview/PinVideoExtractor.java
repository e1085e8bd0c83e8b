/*
 * Extracts downloadable video and image links from a pin page. The constructor puts a configured
 * WebView into the container and exposes this object to page scripts as phoenix. InviteUrlClient
 * calls fetchPage, which has VideoParserManager load the page HTML and feeds it to extractItems.
 * extractItems pulls the relay JSON embedded in a script tag through parseRelayJson, then reads
 * either one video or image or each story page, using extractVideo for video blocks. Results are
 * named from their source URL and passed to listener as one item or a list.
 */
package app.webview;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import app.download.core.DownloadHelpers;

import java.util.ArrayList;
import java.util.Set;

import pin.pinterest.downloader.bean.DownloadItem;

import videoparser.VideoParseRequest;
import videoparser.VideoParserManager;

import common.Logger;

import result.ParseResultHandler;

/**
 * 解析视频
 */

public class PinVideoExtractor {

    public final Context context;
    public WebView webView;
    public ViewGroup container;
    /**
     * The fetch callback calls this without a null check, so it has to be set before a result
     * arrives; an exception there is caught and printed.
     */
    public ParseResultHandler listener = null;
    /**
     * Set by InviteUrlClient to the matched link cut before /sent.
     */
    public String url = "";
    /**
     * Set to true by InviteUrlClient on the first matching link, so only one fetch starts per
     * extractor.
     */
    public boolean hasParsed = false;

    public PinVideoExtractor(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        // Clearing the container first leaves the new WebView as its only child.
        this.container.removeAllViews();
        webView = new WebView(context);
        this.container.addView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings webSetting = webView.getSettings();
        // Page scripts, and with them the phoenix interface, only run with JavaScript enabled.
        webSetting.setJavaScriptEnabled(true);

        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setNeedInitialFocus(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setEnableSmoothTransition(true);
        webSetting.setPluginState(WebSettings.PluginState.ON);
        webSetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSetting.setDisplayZoomControls(false);
        webSetting.setAllowContentAccess(true);
        webSetting.setAllowFileAccess(true);

        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // Web database files go to the app-private db directory.
        webSetting.setDatabasePath(webView.getContext().getDir("db", Context.MODE_PRIVATE).getPath());
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebContentsDebuggingEnabled(false);
        // Page JavaScript can reach methods of this object marked @JavascriptInterface, here only
        // OnVideoFound, under the name phoenix.
        webView.addJavascriptInterface(this, "phoenix");
    }

    @JavascriptInterface
    public void OnVideoFound(String url) {
        Logger.debug("OnVideoFound ==" + url);
    }

    /**
     * Searches the relay script tags from last to first: it takes the last tag, and if its body
     * lacks .mp4 it recurses on the HTML before that tag. With three tags where only the first
     * holds .mp4, it recurses twice and parses the first. Returns null when no tag holds .mp4 or
     * parsing throws.
     */
    public final JSONObject parseRelayJson(String html) {
        try {
            // 找到 JSON 数据的开始和结束位置
            String startTag = "<script data-relay-response=\"true\" type=\"application/json\">";
            int startIndex = html.lastIndexOf(startTag);
            // When the start tag is missing, startIndex is -1 and indexOf searches from 0, so the
            // check below rejects the case instead of throwing.
            int endIndex = html.indexOf("</script>", startIndex);

            if (startIndex != -1 && endIndex != -1) {
                // 提取 JSON 数据
                String jsonString = html.substring(startIndex + startTag.length(), endIndex);
                if (!jsonString.contains(".mp4")) {
                    // Cutting at startIndex removes this tag, so lastIndexOf finds the one before
                    // it; the string shrinks on each call, so the recursion ends.
                    return parseRelayJson(html.substring(0, startIndex));
                }
                // 使用 Fastjson 解析 JSON 数据
                return JSON.parseObject(jsonString, Feature.OrderedField);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Always returns a list, empty when nothing is found or any step throws, because every
     * exception is caught and printed.
     */
    public final ArrayList<DownloadItem> extractItems(String html) {
        ArrayList<DownloadItem> downloadItems = new ArrayList<>();
            //# Parse the HTML
        try {
            JSONObject data = null;
            try {
                data = parseRelayJson(html);
                // Without a tag mentioning .mp4, the last relay tag is parsed whatever it holds,
                // which covers image-only pins.
                if (data == null) {
                    // 找到 JSON 数据的开始和结束位置
                    String startTag = "<script data-relay-response=\"true\" type=\"application/json\">";
                    int startIndex = html.lastIndexOf(startTag);
                    int endIndex = html.indexOf("</script>", startIndex);
                    if (startIndex != -1 && endIndex != -1) {
                        // 提取 JSON 数据
                        String jsonString = html.substring(startIndex + startTag.length(), endIndex);
                        data = JSON.parseObject(jsonString, Feature.OrderedField);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The pin data sits under response.data.v3GetPinQuery.data; a missing level throws and
            // ends with an empty list.
            JSONObject jsonObject = data.getJSONObject("response").getJSONObject("data")
                    .getJSONObject("v3GetPinQuery").getJSONObject("data");
            // 没有 storyPinData 时按单个视频或图片处理，否则逐页解析
            JSONObject storyPinData = jsonObject.getJSONObject("storyPinData");
            if (storyPinData == null || storyPinData.isEmpty()) {
                DownloadItem downloadItem = new DownloadItem();
                JSONObject videos = jsonObject.getJSONObject("videos");
                if (videos != null) {
                    JSONObject video = videos.getJSONObject("videoList");
                    // A plain video is taken only from its v720P entry; without it nothing is
                    // added.
                    if (video.containsKey("v720P")) {
                        downloadItem.source = video.getJSONObject("v720P").getString("url");
                        downloadItem.poster = video.getJSONObject("v720P").getString("thumbnail");
                        downloadItems.add(downloadItem);
                    }
                } else if (jsonObject.containsKey("imageSpec_orig")) {
                    downloadItem.source = jsonObject.getJSONObject("imageSpec_orig").getString("url");
                    downloadItems.add(downloadItem);
                }
            } else {
                JSONArray pages = storyPinData.getJSONArray("pages");
                if (pages.size() > 0) {
                    for (int i = 0; i < pages.size(); i++) {
                        DownloadItem downloadItem = new DownloadItem();
                        JSONObject page = pages.getJSONObject(i);
                        JSONArray blocks = page.getJSONArray("blocks");
                        // Only the first block of each story page is read.
                        JSONObject block = blocks.getJSONObject(0);
                        JSONObject video = block.getJSONObject("videoData");
                        if (video != null) {
                            // 解析视频
                            downloadItem = extractVideo(video);
                        } else {
                            String blockJson = block.toJSONString();
                            String key = "imageSpec_750x"; // Default key

                            try {
                                JSONObject orderedBlock = (JSONObject) JSON.parse(blockJson, Feature.OrderedField);
                                Set<String> orderedKeys = orderedBlock.keySet();
                                ArrayList<String> keysList = new ArrayList<>(orderedKeys);
                                // Takes the second-to-last key of the block in document order, so
                                // with four keys the third is used. A block with one key makes
                                // get(-1) throw, which is caught and keeps the default key.
                                key = keysList.get(keysList.size() - 2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // If the chosen key holds no object, the failure reaches the outer
                            // catch: later pages are skipped but items already added are returned.
                            JSONObject imageSpec = block.getJSONObject(key);
                            downloadItem.source = imageSpec.getString("url");
                        }
                        // Pages with no source, such as a video block with none of the known
                        // rendition lists, are left out.
                        if (!TextUtils.isEmpty(downloadItem.source)){
                            downloadItems.add(downloadItem);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return downloadItems;
    }

    /**
     * Tries rendition lists in fixed order, videoListEXP3 through videoListEXP7 and then
     * videoList720P, taking url and thumbnail from the first one present. When none is present the
     * item is returned with neither field set, and extractItems then drops it.
     */
    public final DownloadItem extractVideo(JSONObject data) {
        DownloadItem item = new DownloadItem();
        try {
            if (data.getJSONObject("videoListEXP3") != null) {
                item.source = data.getJSONObject("videoListEXP3").getJSONObject("vEXP3").getString("url");
                item.poster = data.getJSONObject("videoListEXP3").getJSONObject("vEXP3").getString("thumbnail");
            } else if (data.getJSONObject("videoListEXP4") != null) {
                item.source = data.getJSONObject("videoListEXP4").getJSONObject("vEXP4").getString("url");
                item.poster = data.getJSONObject("videoListEXP4").getJSONObject("vEXP4").getString("thumbnail");
            } else if (data.getJSONObject("videoListEXP5") != null) {
                item.source = data.getJSONObject("videoListEXP5").getJSONObject("vEXP5").getString("url");
                item.poster = data.getJSONObject("videoListEXP5").getJSONObject("vEXP5").getString("thumbnail");
            } else if (data.getJSONObject("videoListEXP6") != null) {
                item.source = data.getJSONObject("videoListEXP6").getJSONObject("vEXP6").getString("url");
                item.poster = data.getJSONObject("videoListEXP6").getJSONObject("vEXP6").getString("thumbnail");
            } else if (data.getJSONObject("videoListEXP7") != null) {
                item.source = data.getJSONObject("videoListEXP7").getJSONObject("vEXP7").getString("url");
                item.poster = data.getJSONObject("videoListEXP7").getJSONObject("vEXP7").getString("thumbnail");
            } else if (data.getJSONObject("videoList720P") != null) {
                item.source = data.getJSONObject("videoList720P").getJSONObject("v720P").getString("url");
                item.poster = data.getJSONObject("videoList720P").getJSONObject("v720P").getString("thumbnail");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    public void fetchPage(String url) {
        // A null or empty URL starts no request.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        VideoParserManager manager = VideoParserManager.getInstance();
        VideoParseRequest.VideoParseCallback callback = new VideoParseRequest.VideoParseCallback() {
            @Override
            public void onResult(boolean isOK, String html) {
                try {
                    ArrayList<DownloadItem> downloadItems = extractItems(html);
                    for (DownloadItem downloadItem : downloadItems) {
                        // Titles come from the source URL alone; the two other arguments are
                        // passed as null.
                        downloadItem.title = DownloadHelpers.resolveFileName(downloadItem.source, null, null);
                    }
                    // One item and several items go to different handler methods.
                    if (downloadItems.size() == 1) {
                        listener.onSingleResult(downloadItems.get(0));
                    } else if (downloadItems.size() > 1) {
                        listener.onMultipleResults(downloadItems);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        VideoParseRequest request = new VideoParseRequest();
        request.url = url;
        // The request carries no post data, headers or cookie, only the URL and the callback.
        request.postData = null;
        request.callback = callback;
        request.headers = null;
        request.cookie = null;
        manager.parse(request);
    }

}
