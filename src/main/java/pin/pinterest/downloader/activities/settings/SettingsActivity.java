/*
 * Settings screen that shows the app version, a list of promoted apps and a set of items that each
 * open another screen or an external action. The binder fills the fields from the layout before
 * initView uses them. initView builds one banner row per promoted app after removing this app's
 * own entry, and it shows the privacy item only when the consent status requires it. All item taps
 * arrive at onItemClick, which dispatches on the view id. onResume refreshes the language
 * description each time the screen comes back into view, so a language chosen on another screen
 * shows up here.
 */
package pin.pinterest.downloader.activities.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.mobile.adx.AdxListView;
import com.mobile.utils.SPUtils;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import com.bumptech.glide.signature.StringSignature;

import files.FileUtils;

import pin.pinterest.downloader.AppApplication;
import pin.pinterest.downloader.analyze.AnalyticsUtil;
import pin.pinterest.downloader.base.PBaseActivity;
import pin.pinterest.downloader.bean.EventInfo;
import pin.pinterest.downloader.dialog.PCustomDialog;
import pin.pinterest.downloader.utils.ChannelUtil;
import pin.pinterest.downloader.utils.CommonUtil;
import pin.pinterest.downloader.widget.settings.SettingsItemView;
import pin.pinterest.video.downloader.pinterest.downloader.R;

import ads.AdClickListener;
import ads.AdItem;

import common.AppHelper;

import app.config.DownloadSettings;

public class SettingsActivity extends PBaseActivity {
    /**
     * Counts taps on the About item while this activity lives. It is reset to 0 when it reaches
     * 10.
     */
    public int clickCount = 0;
    @Bind({R.id.adx_banner})
    public AdxListView adx_banner;
    @Bind({R.id.iv_back})
    public ImageView iv_back_settings;
    @Bind({R.id.ll_settings})
    public LinearLayout ll_settings;
    @Bind({R.id.ll_settings_item_child})
    public LinearLayout ll_settings_item_child;
    @Bind({R.id.siv_about})
    public SettingsItemView siv_about;
    @Bind({R.id.siv_howtouse})
    public SettingsItemView siv_howtouse;
    @Bind({R.id.siv_privacy})
    public SettingsItemView siv_privacy;
    @Bind({R.id.siv_set_language})
    public SettingsItemView siv_set_language;
    @Bind({R.id.tv_title})
    public TextView tv_title;

    @Override
    public int getLayoutId() {
        return R.layout.a_activity_settings;
    }

    @Override
    public void initView(View view) {
        String versionText;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // For example, versionName "2.3" with versionCode 41 gives "2.3.41". If the package
            // lookup fails, the text falls back to "1.0".
            versionText = packageInfo.versionName + "." + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionText = "1.0";
        }
        this.siv_about.setDescTxt(versionText);
        this.siv_howtouse.setShowRedPoint(true);
        AdxListView adxBanner = this.adx_banner;
        // Each AdItem's packageName is compared with this value.
        String packageName = adxBanner.getContext().getPackageName();
        // Drop this app's own entry from the promoted apps
        for (int i = adxBanner.adItems.size() - 1; i >= 0; i--) {
            // The loop walks backwards so a removal never shifts an unvisited index. For example,
            // with matches at indexes 1 and 2 of three items, index 2 is removed first, then index
            // 1, and none are skipped.
            if (adxBanner.adItems.get(i).packageName.equals(packageName)) {
                adxBanner.adItems.remove(i);
            }
        }
        // Each remaining item gets its own inflated row, added to the banner at full width.
        for (int i = 0; i < adxBanner.adItems.size(); i++) {
            AdItem adItem = adxBanner.adItems.get(i);
            View itemView = AppHelper.inflate(R.layout.adx_banner);
            adxBanner.addView(itemView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            // These banner fields are overwritten on every pass. Within one pass they refer to the
            // current row; after the loop they hold the last row's views.
            adxBanner.iconView = itemView.findViewById(R.id.image_view_icon_view);
            adxBanner.titleView = itemView.findViewById(R.id.native_ad_title);
            adxBanner.descView = itemView.findViewById(R.id.native_ad_social_context);
            adxBanner.actionButton = itemView.findViewById(R.id.native_ad_call_to_action);
            ImageView adBadge = itemView.findViewById(R.id.iv_ad_files);
            // Only the first entry shows the ad badge
            if (i == 0) {
                adBadge.setVisibility(View.VISIBLE);
            } else {
                adBadge.setVisibility(View.GONE);
            }
            adxBanner.titleView.setText(adItem.title);
            adxBanner.descView.setText(adItem.dec);
            byte[] iconBytes;
            // An inline base64 icon takes priority over the icon file path.
            if (!TextUtils.isEmpty(adItem.icon64)) {
                iconBytes = Base64.decode(adItem.icon64, Base64.DEFAULT);
            } else {
                iconBytes = FileUtils.loadBytes(adItem.icon);
            }
            DrawableRequestBuilder<byte[]> request = Glide.with(adxBanner.getContext()).load(iconBytes);
            // The memory cache is skipped, and the signature is derived from the icon bytes
            // through AppHelper.getBytesKey. Cached results are therefore tied to the icon content
            // rather than shared between rows. When no bytes were loaded, a fixed key is used
            // instead.
            request.skipMemoryCache(true);
            request.signature(new StringSignature(iconBytes == null ? "" : AppHelper.getBytesKey(iconBytes)));
            // The icon area shows the grey color until the bytes are decoded.
            request.placeholder(R.color.base_text_grey_color);
            request.into(adxBanner.iconView);
            // The row's action button passes the banner and this row's item to AdClickListener, so
            // each button acts on its own entry.
            adxBanner.actionButton.setOnClickListener(new AdClickListener(adxBanner, adItem));
        }
        ConsentInformation consentInformation = AppApplication.consentInformation;
        // The consent information can be null here. In that case, or when privacy options are not
        // required, the privacy item keeps its layout visibility.
        if (consentInformation != null && consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            this.siv_privacy.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 100 with RESULT_OK closes this screen; any other result is ignored.
        if (requestCode != 100 || resultCode != RESULT_OK) {
            return;
        }
        finish();
    }

    @OnClick({R.id.iv_back})
    public void onBack() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity directly rather than calling the superclass handler.
        finish();
    }

    @Override
    public void onEvent(EventInfo eventInfo) {
        eventInfo.getId();
    }

    @OnClick({R.id.siv_set_language, R.id.siv_about, R.id.siv_howtouse, R.id.siv_feedback, R.id.siv_share, R.id.siv_rate_us, R.id.siv_more_apps, R.id.siv_privacy})
    public void onItemClick(View view) {
        new PCustomDialog().context = this;
        switch (view.getId()) {
            case R.id.siv_about:
                // Ten taps open the developer screen
                int count = this.clickCount + 1;
                // On the tenth tap the count reaches 10, is reset to 0 and the developer screen
                // opens. Ten more taps open it again; taps below the limit do nothing else.
                this.clickCount = count;
                if (count >= 10) {
                    this.clickCount = 0;
                    startActivity(new Intent(this, DeveloperActivity.class));
                    return;
                }
                return;
            case R.id.siv_feedback:
                // ACTION_SENDTO with a bare mailto: URI offers only mail apps in the chooser. The
                // body carries the app name from resources.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@feedback.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " v1.5.8");
                startActivity(Intent.createChooser(intent, ""));
                AnalyticsUtil.logEvent("settings_feedback");
                return;
            case R.id.siv_howtouse:
                startActivity(new Intent(this, HowToUseActivity.class));
                return;
            case R.id.siv_more_apps:
                try {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://search?q=pub:Example Publisher"));
                    startActivity(marketIntent);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case R.id.siv_privacy:
                // The dismissal callback ignores both success and any FormError.
                UserMessagingPlatform.showPrivacyOptionsForm(this, new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(@Nullable FormError formError) {
                    }
                });
                return;
            case R.id.siv_rate_us:
                ChannelUtil.rateUs(this);
                // The flag is stored as soon as the rating flow is launched, whatever the user
                // then does there.
                SPUtils.put("has_5_star", Boolean.TRUE);
                AnalyticsUtil.logEvent("settings_rate_us");
                return;
            case R.id.siv_set_language:
                Intent languageIntent = new Intent(this, SelectListActivity.class);
                languageIntent.putExtra("status", 1);
                startActivity(languageIntent);
                AnalyticsUtil.logEvent("settings_language");
                return;
            case R.id.siv_share:
                // The shared link is the store listing URL built from this app's package name.
                CommonUtil.shareText(this, "https://play.google.com/store/apps/details?id=" + getPackageName());
                return;
            default:
                // Ids with no case here do nothing.
                return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SettingsItemView settingsItemView = this.siv_set_language;
        // The field is null once the binder's unbind has run, so the refresh is skipped then.
        if (settingsItemView != null) {
            settingsItemView.setDescTxt(DownloadSettings.getLanguageName());
        }
    }
}
