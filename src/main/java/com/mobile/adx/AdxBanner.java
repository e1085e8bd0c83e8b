/*
 * Builds a one-row promotion banner from remote config. load parses the "adx_dialog_content" JSON
 * and picks the first entry whose packageName is set and differs from this app's own package. show
 * then builds an icon-and-text row whose tap opens that package's store page. Because load clears
 * old views first, calling it again replaces the banner rather than stacking a second one. An
 * empty key, a parse failure or no qualifying entry leaves the banner empty.
 */
package com.mobile.adx;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import app.config.RemoteConfigManager;
import common.Logger;
import pin.pinterest.downloader.analyze.AnalyticsUtil;

/**
 * In-house cross-promotion banner: shows the first promoted app from the remote
 * "adx_dialog_content" list (other than this app) and opens its store page when tapped. With no
 * such entry it stays empty.
 */
public class AdxBanner extends FrameLayout {

    public AdxBanner(Context context) {
        super(context);
    }

    public void load() {
        // Views are cleared before anything can fail, so an error or missing entry leaves nothing
        // stale on screen.
        removeAllViews();
        try {
            String json = RemoteConfigManager.getInstance().getString("adx_dialog_content");
            if (TextUtils.isEmpty(json)) {
                return;
            }
            // A missing "array" gives null, which ends the loop at once; malformed JSON throws
            // into the catch.
            JSONArray array = JSON.parseObject(json).getJSONArray("array");
            for (int i = 0; array != null && i < array.size(); i++) {
                JSONObject item = array.getJSONObject(i);
                String packageName = item.getString("packageName");
                if (!TextUtils.isEmpty(packageName) && !packageName.equals(getContext().getPackageName())) {
                    show(item.getString("title"), item.getString("dec"), item.getString("icon"), packageName);
                    // Returning after the first match keeps the banner to at most one row.
                    return;
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public final void show(String title, String desc, String icon, String packageName) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        ImageView iconView = new ImageView(getContext());
        try {
            // The icon is a Base64-encoded image. A null or bad string is only logged, and the row
            // is still shown with a blank icon.
            byte[] bytes = Base64.decode(icon, Base64.DEFAULT);
            iconView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        } catch (Exception e) {
            Logger.logException(e);
        }
        // Converts 48 dp to pixels; at density 2.0 the icon is 96 by 96 px.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        row.addView(iconView, new LinearLayout.LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(getContext());
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        TextView descView = new TextView(getContext());
        descView.setText(desc);
        texts.addView(titleView);
        texts.addView(descView);
        row.addView(texts);
        addView(row);
        row.setOnClickListener(v -> {
            try {
                // The referrer parameter carries this app's package as utm_source, so the store
                // can tell where the install came from.
                String url = "https://play.google.com/store/apps/details?id=" + packageName + "&referrer=utm_source%3D" + getContext().getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The intent is limited to that one package. If it is not installed, startActivity
                // throws, and the error event is logged instead of the click event.
                intent.setPackage("com.android.vending");
                // NEW_TASK is needed when the view's context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                AnalyticsUtil.logEvent("adx_banner_click", "packageName", packageName);
            } catch (Exception e) {
                Logger.logException(e);
                AnalyticsUtil.logEvent("adx_banner_click_error");
            }
        });
    }
}
