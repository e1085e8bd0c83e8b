/*
 * Help screen whose content comes from its layout. The base activity inflates the layout named by
 * getLayoutId and calls initView, which sets the title from a string resource. The back icon
 * closes the screen.
 */
package pin.pinterest.downloader.activities.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import pin.pinterest.downloader.base.PBaseActivity;
import pin.pinterest.downloader.bean.EventInfo;
import pin.pinterest.video.downloader.pinterest.downloader.R;

public class HowToUseActivity extends PBaseActivity {

    @Bind(R.id.tv_title)
    public TextView tv_title;

    @Override
    public void initView(View rootView) {
        tv_title.setText(R.string.how_to_use);
    }

    @Override
    public int getLayoutId() {
        return R.layout.a_activity_how_to_use;
    }

    @OnClick(R.id.iv_back)
    public void onClick(View v) {
        // Only iv_back is routed here, so the switch has a single case.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Empty, so events from the base class are ignored here.
     */
    @Override
    public void onEvent(EventInfo event) {

    }
}
