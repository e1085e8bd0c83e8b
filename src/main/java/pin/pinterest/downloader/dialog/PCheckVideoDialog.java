package pin.pinterest.downloader.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ads.InterstitialAdManager;
import pin.pinterest.downloader.base.PBaseDialog;
import pin.pinterest.downloader.bean.DownloadItem;
import pin.pinterest.downloader.utils.ImageUtil;
import pin.pinterest.video.downloader.pinterest.downloader.R;

/**
 * Shows the item found on the pasted page (thumbnail and title) while its download is queued.
 * The content stays hidden behind a progress until the interstitial answers (events 200/201,
 * handled by the download page), so an ad can come first.
 */
public class PCheckVideoDialog extends PBaseDialog {
    public DownloadItem item;
    public LinearLayout ll_dialog_content;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_check_video;
    }

    @Override
    public void initView(View view) {
        ll_dialog_content = view.findViewById(R.id.ll_dialog_content);
        ImageView thumb = view.findViewById(R.id.iv_check_thumb);
        TextView title = view.findViewById(R.id.tv_check_title);
        if (item != null) {
            title.setText(TextUtils.isEmpty(item.title) ? item.source : item.title);
            // A video shows its poster; an image is its own thumbnail.
            String thumbUrl = item.isVideo() ? item.poster : item.source;
            if (!TextUtils.isEmpty(thumbUrl)) {
                ImageUtil.loadUrl(thumb, thumbUrl);
            }
        }
        view.findViewById(R.id.tv_check_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        InterstitialAdManager.load();
    }
}
