/*
 * Builds a screen listing every remote-config key found in the activated or default cache, with
 * one collapsible row per key. initView first maps each key to a value, taking the activated value
 * over the default value over an empty string. It then adds a header, a hidden value line and a
 * 1-pixel divider to ll_remote_config for each entry, and tapping a row shows or hides its value.
 * The back button finishes the activity.
 */
package pin.pinterest.downloader.activities;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import remote.RemoteConfigManager;

import butterknife.Bind;
import butterknife.OnClick;

import store.ParameterResolver;

import configvalue.RemoteConfigValue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import pin.pinterest.downloader.base.PBaseActivity;
import pin.pinterest.downloader.bean.EventInfo;
import pin.pinterest.video.downloader.pinterest.downloader.R;

import common.AppHelper;
import w4.ScreenHelper;

public class RemoteConfigActivity extends PBaseActivity {

    @Bind(R.id.tv_title)
    public TextView tv_title;
    @Bind(R.id.ll_remote_config)
    public LinearLayout ll_remote_config;

    @Override
    public void initView(View rootView) {
        tv_title.setText("Remote-Config");

        RemoteConfigManager remoteConfigManager = RemoteConfigManager.getInstance();
        ParameterResolver resolver = remoteConfigManager.parameterResolver;

        // Merge activated and default values for every known key
        HashSet<String> keys = new HashSet<>();
        // The set removes duplicates when a key is in both caches. Rows follow HashMap iteration
        // order, so they are not sorted.
        keys.addAll(ParameterResolver.getKeys(resolver.activatedCache));
        keys.addAll(ParameterResolver.getKeys(resolver.defaultsCache));
        HashMap<String, RemoteConfigValue> map = new HashMap<>();
        for (String key : keys) {
            String activatedValue = ParameterResolver.getCachedString(resolver.activatedCache, key);
            RemoteConfigValue value;
            // The second constructor argument records where the value came from: 2 means
            // activated, 1 means default, 0 means missing. For example, a key found only in the
            // defaults gets its default string and source 1.
            if (activatedValue != null) {
                // onValueRead is reported only when the activated value is the one used.
                resolver.onValueRead(key, ParameterResolver.getContainer(resolver.activatedCache));
                value = new RemoteConfigValue(activatedValue, 2);
            } else {
                String defaultValue = ParameterResolver.getCachedString(resolver.defaultsCache, key);
                if (defaultValue != null) {
                    value = new RemoteConfigValue(defaultValue, 1);
                } else {
                    // A key with neither value is logged as missing and gets an empty string.
                    ParameterResolver.logMissing(key, "FirebaseRemoteConfigValue");
                    value = new RemoteConfigValue("", 0);
                }
            }
            map.put(key, value);
        }

        Iterator<Map.Entry<String, RemoteConfigValue>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<String, RemoteConfigValue> entry = iterator.next();

            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            TextView keyView = new TextView(this);
            keyView.setText(entry.getKey());
            keyView.setGravity(Gravity.CENTER_VERTICAL);
            keyView.setBackgroundColor(AppHelper.getColor(R.color.global_pressed_color));
            // The header is full width and 40 dp tall; the pixel size comes from
            // ScreenHelper.dpToPx.
            linearLayout.addView(keyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenHelper.dpToPx(40.0f)));

            final TextView valueView = new TextView(this);
            // The padding is 20 raw pixels above and below, not dp.
            valueView.setPadding(0, 20, 0, 20);
            // The text shown comes from remoteConfigManager.getString for the key.
            valueView.setText(remoteConfigManager.getString(entry.getKey()));
            linearLayout.addView(valueView);
            // Each value starts hidden until its row is tapped.
            valueView.setVisibility(View.GONE);

            ll_remote_config.addView(linearLayout);
            View view = new View(this);
            view.setBackgroundColor(AppHelper.getColor(R.color.base_line_bg));
            // The divider is full width and exactly 1 pixel high.
            ll_remote_config.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap flips the visibility of the value line captured for that row.
                    if (valueView.getVisibility() == View.VISIBLE) {
                        valueView.setVisibility(View.GONE);
                    } else {
                        valueView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @OnClick({R.id.iv_back})
    public void onClick(View v) {
        // Only iv_back has an action; any other id does nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();

                break;
            default:
                break;
        }
    }

    @Override
    public void onEvent(EventInfo eventInfo) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.a_activity_remote_config;
    }
}
