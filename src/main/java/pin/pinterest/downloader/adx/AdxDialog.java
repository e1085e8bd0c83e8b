/*
 * Shows a centered, non-cancelable list of promoted apps built from the remote config value
 * "adx_dialog_content". initView parses that JSON into AdItem objects held in adxItems. The inner
 * AdxAdapter then renders each item with a base64-encoded icon and an action button that opens the
 * app's Play Store page. Closing through dismiss records a per-user flag in SPUtils.
 */
package pin.pinterest.downloader.adx;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mobile.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;

import app.config.RemoteConfigManager;
import core.AppState;
import pin.pinterest.downloader.analyze.AnalyticsUtil;
import pin.pinterest.downloader.base.PBaseDialog;
import pin.pinterest.video.downloader.pinterest.downloader.R;

import ads.AdItem;

public class AdxDialog extends PBaseDialog {
    @Bind(R.id.adx_list)
    public ListView adx_list;

    /**
     * initView fills this list and the adapter reads it by position. It is cleared first, so a
     * second initView does not duplicate rows.
     */
    public List<AdItem> adxItems = new ArrayList<>();

    @Override
    public void dismiss() {
        super.dismiss();
        SPUtils.put("adx_has_show_" + AppState.uid, true);
    }

    @Override
    public void initView(View mRootView) {
        // Back presses and outside touches do not close it. Within this class, only the close icon
        // and the action buttons call dismiss.
        setCancelable(false);
        adxItems.clear();
        String json = RemoteConfigManager.getInstance().getString("adx_dialog_content");
        JSONObject root = JSON.parseObject(json);
        JSONArray jsonArray = root == null ? null : root.getJSONArray("array");
        for (int i = 0; jsonArray != null && i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            AdItem adItem = new AdItem();
            adItem.title = jsonObject.getString("title");
            adItem.dec = jsonObject.getString("dec");
            adItem.icon = jsonObject.getString("icon");
            adItem.packageName = jsonObject.getString("packageName");
            adxItems.add(adItem);
        }

        adx_list.setAdapter(new AdxAdapter());
    }

    @OnClick({R.id.iv_ad_close})
    public void onClick(View view) {
        if (view.getId() == R.id.iv_ad_close) {
            dismiss();
        }
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
            float mDimAmount = 0.39999998F;
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.dimAmount = mDimAmount;
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_adx_view;
    }

    /**
     * Caches a row's child views in the row's tag, so a recycled row skips findViewById.
     */
    public class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView description;
        public Button actionButton;
    }

    public class AdxAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null or empty list yields 0 rows, so getView is never asked for a position.
            return adxItems == null || adxItems.size() <= 0 ? 0 : adxItems.size();
        }

        @Override
        public Object getItem(int position) {
            return adxItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            final AdItem item = adxItems.get(position);
            // Views are inflated and looked up only for a new row. A recycled convertView reuses
            // the holder stored in its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.adx_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.icon = convertView.findViewById(R.id.image_view_icon_view);
                viewHolder.title = convertView.findViewById(R.id.native_ad_title);
                viewHolder.description = convertView.findViewById(R.id.native_ad_social_context);
                viewHolder.actionButton = convertView.findViewById(R.id.native_ad_call_to_action);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.title.setText(item.title);
            viewHolder.description.setText(item.dec);
            // The listener is set again on every bind, so a recycled row opens the item now at
            // this position rather than the one it first showed.
            viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Dismisses first, so the dialog closes even if the store page cannot be
                        // opened.
                        dismiss();
                        // For example, packageName com.example.app in host package a.b gives
                        // details?id=com.example.app&referrer=utm_source%3Da.b. Here %3D is an
                        // encoded "=", so utm_source stays inside the referrer value.
                        String url = "https://play.google.com/store/apps/details?id=" + item.packageName + "&referrer=utm_source%3D" + getContext().getPackageName();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // Restricts the intent to the Play Store app. If that app is absent,
                        // startActivity throws and the catch logs adx_banner_click_error instead
                        // of the click event.
                        intent.setPackage("com.android.vending");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                        AnalyticsUtil.logEvent("adx_banner_click", "packageName", item.packageName);
                    } catch (Exception e) {
                        e.printStackTrace();
                        AnalyticsUtil.logEvent("adx_banner_click_error");
                    }
                }
            });
            try {
                // The icon field holds image bytes in base64. A decode or load failure is caught,
                // and the row is still returned with its icon view left unchanged.
                byte[] iconByte = Base64.decode(item.icon, Base64.DEFAULT);
                Glide.with(getContext())
                        .load(iconByte)
                        .asBitmap()
                        .into(viewHolder.icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
