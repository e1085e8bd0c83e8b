/*
 * Shows an exit confirmation screen with a title and an ad. Back and cancel close only this
 * screen, while exit also closes the activity held in the static exitActivity field. The views
 * come from the generated ViewBinder, and finishing skips the transition animation.
 */
package pin.pinterest.downloader.activities;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ads.AdManager;

import butterknife.Bind;
import butterknife.OnClick;

import com.mobile.adx.AdxBanner;

import pin.pinterest.downloader.base.PBaseActivity;
import pin.pinterest.downloader.bean.EventInfo;
import pin.pinterest.video.downloader.pinterest.downloader.R;

public class ExitActivity extends PBaseActivity {
    /**
     * Static; whichever activity is stored here is the one the exit button also finishes.
     */
    public static Activity exitActivity;
    @Bind(R.id.tv_title)
    public TextView tv_title;
    @Bind(R.id.fl_ad_container)
    public FrameLayout fl_ad_container;

    @Override
    public int getLayoutId() {
        return R.layout.activity_exit;
    }

    @Override
    public void initView(View view) {
        tv_title.setText(R.string.exit_app);
        // Uses the ad that AdManager already holds; when none is loaded, a new AdxBanner is loaded
        // and added to the same container.
        if (AdManager.loadedAd != null) {
            AdManager.showAd(fl_ad_container);
        } else {
            AdxBanner adxBanner = new AdxBanner(this);
            adxBanner.load();
            fl_ad_container.addView(adxBanner);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing zero for both animations turns off the closing transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onEvent(EventInfo eventInfo) {

    }

    @OnClick({R.id.iv_back, R.id.tv_exit, R.id.tv_cancel})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_exit:
                try {
                    // This screen is finished first, so it closes even if finishing exitActivity
                    // throws, for example when that field was never set.
                    finish();
                    exitActivity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
