/*
 * Runs the splash screen by fading the logo from half to full opacity over a time read from remote
 * config, then opening MainActivity. If config and preferences allow it and no ad is held yet, it
 * also starts loading an interstitial ad. Ad events arriving through onEvent start a short
 * animation that also ends in navigateToMain. navigateToMain returns early unless
 * ActivityUtil.isAlive accepts the activity.
 */
package pin.pinterest.downloader.activities;

import core.AppState;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import app.ads.InterstitialLoadCallback;
import app.config.RemoteConfigManager;
import app.launch.AppLaunchTracker;

import butterknife.Bind;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.mobile.utils.SPUtils;

import pin.pinterest.downloader.base.PBaseActivity;
import pin.pinterest.downloader.bean.EventInfo;
import pin.pinterest.downloader.constant.EventConstants;
import pin.pinterest.video.downloader.pinterest.downloader.R;

import s4.AdRequestFactory;

import common.ActivityUtil;

public class StartActivity extends PBaseActivity {

    @Bind(R.id.iv_logo)
    public ImageView iv_logo;

    public final void animateAndNavigate() {
        // The alpha goes from 1 to 1, so nothing visibly changes. The animation only waits 100 ms
        // before navigating.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(iv_logo, "alpha", 1.0f, 1.0f).setDuration(100);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                navigateToMain(StartActivity.this);
            }
        });
        objectAnimator.start();
    }

    @Override
    public void initView(View rootView) {
        // splash_time is a count of seconds, and only values from 1 to 15 are used. For example, 5
        // gives 5000 ms, while 0, a negative value or 20 keeps the 3000 ms default.
        int duration = (int) RemoteConfigManager.getInstance().getLong("splash_time");
        int intervalTime = 3000;
        if (duration > 0 && duration <= 15) {
            intervalTime = duration * 1000;
        }

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(iv_logo, "alpha", 0.5f, 1.0f).setDuration(intervalTime);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                navigateToMain(StartActivity.this);
            }
        });
        objectAnimator.start();

        // The ad loads only when the remote switch is on, the has_5_star preference is true, and
        // AppState holds no interstitial yet. The load result goes to InterstitialLoadCallback.
        if (
                RemoteConfigManager.getInstance().getBoolean("ad_splash_interstitial_switch") &&
                        SPUtils.getBoolean("has_5_star") &&
                        AppState.interstitialAd == null
        ) {
            InterstitialAd.load(AppLaunchTracker.getInstance().context, "YOUR_INTERSTITIAL_AD_UNIT_ID", AdRequestFactory.create(), new InterstitialLoadCallback());
        }
    }

    @Override
    public void onEvent(EventInfo eventInfo) {
        switch (eventInfo.getId()) {
            case EventConstants.SPLASH_AD_LOADED:
                // The loaded-ad event is ignored while the activity is finishing. The complete
                // event has no such check here and relies on navigateToMain's own guard.
                if (!isFinishing()) {
                    animateAndNavigate();
                }

                break;
            case EventConstants.SPLASH_AD_COMPLETE:
                animateAndNavigate();

                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.a_activity_splash;
    }

    public static void navigateToMain(StartActivity activity) {
        if (!ActivityUtil.isAlive(activity)) {
            return;
        }

        // The launch intent is reused and pointed at MainActivity, so its extras and data carry
        // over.
        Intent intent = activity.getIntent();
        intent.setClass(activity, MainActivity.class);
        activity.startActivity(intent);

        activity.finish();
        // Uses no enter animation and fades out the splash screen.
        activity.overridePendingTransition(0, android.R.anim.fade_out);
    }
}
