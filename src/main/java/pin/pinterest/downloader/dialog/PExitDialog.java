/*
 * Exit dialog that fills fl_ad_container with an ad and finishes the host activity when tv_exit is
 * tapped. initView prefers AdManager's already loaded ad. Only when none is loaded and the remote
 * flag adx_switch is true does it create, load and insert an AdxBanner. Any exception during ad
 * setup is printed and swallowed, so the dialog still shows without an ad.
 */
package pin.pinterest.downloader.dialog;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.mobile.adx.AdxBanner;

import app.config.RemoteConfigManager;

import pin.pinterest.downloader.base.PBaseDialog;
import pin.pinterest.video.downloader.pinterest.downloader.R;

import ads.AdManager;

public class PExitDialog extends PBaseDialog {


    @Bind(R.id.fl_ad_container)
    public FrameLayout fl_ad_container;

    @Override
    public int getLayoutId() {
        return R.layout.d_dialog_exit_popup;
    }

    @Override
    public void initView(View view) {
        try {
            if (AdManager.loadedAd != null) {
                AdManager.showAd(fl_ad_container);
            } else {
                if (RemoteConfigManager.getInstance().getBoolean("adx_switch")) {
                    AdxBanner banner = new AdxBanner(getContext());
                    banner.load();
                    fl_ad_container.addView(banner);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @OnClick(R.id.tv_exit)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_exit:
                // Ends the whole host activity, not just this dialog.
                getActivity().finish();
                break;
        }

    }
}
