package pin.pinterest.downloader.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import pin.pinterest.downloader.activities.ins.DownloadFragment;
import pin.pinterest.downloader.activities.ins.HomePageAdapter;
import pin.pinterest.downloader.activities.ins.MyFileListFragment;
import pin.pinterest.downloader.activities.settings.SettingsActivity;
import pin.pinterest.downloader.base.PBaseActivity;
import pin.pinterest.downloader.base.PBaseFragment;
import pin.pinterest.downloader.bean.EventInfo;
import pin.pinterest.downloader.constant.EventConstants;
import pin.pinterest.downloader.widget.CustomViewPager;
import pin.pinterest.video.downloader.pinterest.downloader.R;

/**
 * Main screen: a pager with the download page and the files page. A link shared into the app
 * (ACTION_SEND text) is put into the download page's input and downloaded as if pasted.
 */
public class MainActivity extends PBaseActivity {
    public HomePageAdapter pagerAdapter;
    public CustomViewPager viewPager;

    @Override
    public int getLayoutId() {
        return R.layout.a_activity_main;
    }

    @Override
    public void initView(View parent) {
        List<PBaseFragment> fragments = new ArrayList<>();
        fragments.add(new DownloadFragment());
        fragments.add(new MyFileListFragment());
        pagerAdapter = new HomePageAdapter(getSupportFragmentManager(), fragments);
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        findViewById(R.id.iv_settings).setOnClickListener(v -> startActivity(new Intent(this, SettingsActivity.class)));
        // The pages' views exist only after the pager's first layout, so the link is handled then.
        viewPager.post(() -> handleSharedLink(getIntent()));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        viewPager.setCurrentItem(0);
        viewPager.post(() -> handleSharedLink(intent));
    }

    public final void handleSharedLink(Intent intent) {
        if (intent == null || !Intent.ACTION_SEND.equals(intent.getAction())) {
            return;
        }
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        DownloadFragment fragment = (DownloadFragment) pagerAdapter.fragments.get(0);
        if (TextUtils.isEmpty(text) || fragment.et_url == null) {
            return;
        }
        // Handled once: a recreated screen does not download the same link again.
        intent.removeExtra(Intent.EXTRA_TEXT);
        String url = fragment.extractUrl(text);
        fragment.et_url.setText(url);
        fragment.et_url.setSelection(url.length());
        fragment.requestDownload(url);
    }

    @Override
    public void onBackPressed() {
        pagerAdapter.fragments.get(viewPager.getCurrentItem()).onBackPressed();
    }

    @Override
    public void onEvent(EventInfo event) {
        if (event.getId() == EventConstants.EVT_GLOBAL_BACK_CONFIRM) {
            ExitActivity.exitActivity = this;
            startActivity(new Intent(this, ExitActivity.class));
            overridePendingTransition(0, 0);
        }
    }
}
