package com.mobile.adx;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

import ads.AdItem;
import app.config.RemoteConfigManager;
import common.Logger;

/**
 * Vertical list of promoted apps. The items come from the remote config key
 * "adx_dialog_content" ({"array":[{title, dec, icon, icon64, packageName}]}); the host adds one row
 * per item and keeps the last row's views in the view fields.
 */
public class AdxListView extends LinearLayout {
    public List<AdItem> adItems = new ArrayList<>();
    public ImageView iconView;
    public TextView titleView;
    public TextView descView;
    public Button actionButton;

    public AdxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        try {
            String json = RemoteConfigManager.getInstance().getString("adx_dialog_content");
            if (!TextUtils.isEmpty(json)) {
                JSONArray array = JSON.parseObject(json).getJSONArray("array");
                if (array != null) {
                    adItems.addAll(array.toJavaList(AdItem.class));
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }
}
