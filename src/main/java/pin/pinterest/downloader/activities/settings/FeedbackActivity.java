/*
 * Feedback form with a text field, an email field and a five-star rating. initView reads an
 * optional starting rating from the "praise_dialog" extra and colors the stars up to it. It also
 * gives each star a listener that records the star's zero-based index as selectedRating and
 * repaints all five. On submit, the content must be non-empty and a network must be present. The
 * star count and content are then put into a params map with the email, a success toast is shown
 * and the screen finishes. The submitted flag stops any later submit.
 */
package pin.pinterest.downloader.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.HashMap;

import pin.pinterest.downloader.analyze.AnalyticsUtil;
import pin.pinterest.downloader.base.PBaseActivity;
import pin.pinterest.downloader.bean.EventInfo;
import pin.pinterest.downloader.widget.XToast;
import pin.pinterest.video.downloader.pinterest.downloader.R;

import app.launch.AppLaunchTracker;

import common.AppHelper;

public class FeedbackActivity extends PBaseActivity {

    @Bind(R.id.tv_title)
    public TextView tv_title;
    @Bind(R.id.et_feedback_content)
    public EditText et_feedback_content;
    @Bind(R.id.et_feedback_email)
    public EditText et_feedback_email;
    @Bind(R.id.iv_feedback_star_1)
    public ImageView iv_feedback_star_1;
    @Bind(R.id.iv_feedback_star_2)
    public ImageView iv_feedback_star_2;
    @Bind(R.id.iv_feedback_star_3)
    public ImageView iv_feedback_star_3;
    @Bind(R.id.iv_feedback_star_4)
    public ImageView iv_feedback_star_4;
    @Bind(R.id.iv_feedback_star_5)
    public ImageView iv_feedback_star_5;
    @Bind(R.id.tv_feedback_btn)
    public TextView tv_feedback_btn;

    /**
     * Becomes true once a submission passes both checks, and any later tap on submit returns at
     * once.
     */
    public boolean submitted = false;
    /**
     * Zero-based star index from the intent extra. -1 means none, which leaves every star with its
     * layout drawable.
     */
    public int initialRating = -1;
    /**
     * Zero-based index of the last tapped star, or -1 if no star was tapped. On submit, -1 falls
     * back to initialRating.
     */
    public int selectedRating = -1;

    @Override
    public void initView(View rootView) {
        tv_title.setText(R.string.feedback_title);
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // Only an Integer extra is used. A missing extra or another type keeps -1.
            Object initialValue = intent.getExtras().get("praise_dialog");
            if (initialValue instanceof Integer) {
                initialRating = (int) initialValue;
            }
        }
        // Position in this list sets each star's index, so star_1 is 0 and star_5 is 4.
        final ArrayList<ImageView> stars = new ArrayList<>();
        stars.add(iv_feedback_star_1);
        stars.add(iv_feedback_star_2);
        stars.add(iv_feedback_star_3);
        stars.add(iv_feedback_star_4);
        stars.add(iv_feedback_star_5);
        for (int i = 0; i < stars.size(); i++) {
            // Example: initialRating 2 colors stars 0, 1 and 2 orange, and stars 3 and 4 keep the
            // layout's drawable.
            if (i <= initialRating) {
                stars.get(i).setImageDrawable(AppHelper.getDrawable(R.drawable.dialog_guide_5_star_orange_c));
            }
            // The listener needs a final copy of the loop counter to capture.
            final int index = i;
            stars.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedRating = index;
                    // Repaints every star, so a lower rating turns the higher stars white.
                    // Example: tapping star_4 (index 3) makes indexes 0 to 3 orange and index 4
                    // white.
                    for (int j = 0; j < stars.size(); j++) {
                        if (j <= index) {
                            stars.get(j).setImageDrawable(AppHelper.getDrawable(R.drawable.dialog_guide_5_star_orange_c));
                        } else {
                            stars.get(j).setImageDrawable(AppHelper.getDrawable(R.drawable.dialog_guide_5_star_white_c));
                        }
                    }
                }
            });
        }
        // Logs one page-view event each time initView runs.
        AnalyticsUtil.logEvent("feedback_pv");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public int getLayoutId() {
        return R.layout.a_activity_feedback;
    }

    @OnClick({R.id.iv_back, R.id.tv_feedback_btn})
    public void onItemClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_feedback_btn:
                if (submitted) {
                    return;
                }
                String content = et_feedback_content.getText().toString();
                String email = et_feedback_email.getText().toString();
                // Only the content is required; the email may be empty.
                if (TextUtils.isEmpty(content)) {
                    XToast.showToast(R.string.menu_addbookmark_title_not_none);
                    return;
                }
                boolean isNetConnect = false;
                // The connectivity service is fetched through the context held by
                // AppLaunchTracker, not through this activity.
                ConnectivityManager connectivityManager = (ConnectivityManager) AppLaunchTracker.getInstance().context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    // On API 23 and later, the active network counts as connected only if its
                    // capabilities include Wi-Fi, cellular or ethernet transport. Null
                    // capabilities or any other transport count as offline.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Network network = connectivityManager.getActiveNetwork();
                        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                        if (networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
                            isNetConnect = true;
                        }

                    } else {
                        // Older devices use the active NetworkInfo and treat a null or
                        // disconnected result as offline.
                        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                        isNetConnect = info != null && info.isConnected();
                    }
                }

                if (!isNetConnect) {
                    XToast.showToast(R.string.feedback_error_msg);
                } else {
                    // Set before anything else in this branch, so taps after a passed submit
                    // return at the top.
                    submitted = true;
                    HashMap<String, Object> params = new HashMap<>();
                    if (selectedRating == -1) {
                        selectedRating = initialRating;
                    }
                    // The rating is stored one-based. Example: index 3 gives "<Stars = 4> text".
                    // With no tap and no extra, -1 gives "<Stars = 0>".
                    params.put("feedbackContent", "<Stars = " + (selectedRating + 1) + "> " + content);
                    params.put("email", email);
                    XToast.showToast(R.string.feedback_success_msg);
                    // The success toast is shown and the screen closes right away.
                    finish();
                }
                break;
        }
    }

    @Override
    public void onEvent(EventInfo event) {

    }
}
