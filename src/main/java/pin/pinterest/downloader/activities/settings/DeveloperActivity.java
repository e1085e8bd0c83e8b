/*
 * Developer settings screen. A switch row mirrors and sets AnalyticsUtil.FORCE_LOG_MODE, a row
 * opens RemoteConfigActivity, and a row edits the stored "country_custom_key" string through a
 * dialog. The base activity takes the layout from getLayoutId and calls initView, by which time
 * the bound views must be set. The country dialog is built only while countryDialog is null, with
 * cancel and save listeners from settingshelper. The keyboard is raised by a runnable posted 100
 * ms after the dialog is shown.
 */
package pin.pinterest.downloader.activities.settings;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.mobile.utils.SPUtils;

import settingshelper.CancelMccListener;
import settingshelper.SaveMccListener;
import settingshelper.ShowKeyboardRunnable;
import settingshelper.TextTransformation;

import pin.pinterest.downloader.activities.RemoteConfigActivity;
import pin.pinterest.downloader.analyze.AnalyticsUtil;
import pin.pinterest.downloader.base.PBaseActivity;
import pin.pinterest.downloader.bean.EventInfo;
import pin.pinterest.downloader.dialog.PCustomDialog;
import pin.pinterest.downloader.widget.settings.SettingsItemView;
import pin.pinterest.video.downloader.pinterest.downloader.R;

import common.AppHelper;
import common.Logger;

/**
 * 开发者模式
 */
public class DeveloperActivity extends PBaseActivity {


    @Bind(R.id.tv_title)
    public TextView title;
    @Bind(R.id.siv_open_log)
    public SettingsItemView siv_open_log;
    @Bind(R.id.siv_set_mcc)
    public SettingsItemView siv_set_mcc;

    /**
     * Set when the country dialog is built, and a tap on the row returns early while it is
     * non-null. This class never sets it back to null.
     */
    public PCustomDialog countryDialog = null;

    @Override
    public void initView(View view) {
        title.setText("Developer Mode");

        // The switch starts from the process-wide static flag. The listener below writes user
        // changes back into that same field, and this class does not persist it anywhere.
        siv_open_log.changeSelectStatus(AnalyticsUtil.FORCE_LOG_MODE);
        siv_open_log.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Logger.e("force log mode onCheckedChanged===" + isChecked);
                AnalyticsUtil.FORCE_LOG_MODE = isChecked;
            }
        });
        // Shows the saved country code as the row's description, or an empty string when none is
        // stored.
        siv_set_mcc.setDescTxt(SPUtils.getString("country_custom_key", ""));

    }

    @Override
    public int getLayoutId() {
        return R.layout.a_activity_developer;
    }

    @OnClick({R.id.iv_back, R.id.siv_open_log, R.id.siv_set_mcc, R.id.siv_set_remote_config})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.siv_open_log:
                // 切换日志开关
                siv_open_log.changeSelectStatus(!siv_open_log.isChecked());
                break;
            case R.id.siv_set_remote_config:
                startActivity(new Intent(this, RemoteConfigActivity.class));
                break;
            case R.id.siv_set_mcc:
                // Guards against stacking a second dialog on repeated taps.
                if (countryDialog != null) {
                    return;
                }
                final EditText editText = new EditText(this);
                editText.setHint("Please input country iso code");
                // Prefills the stored code so saving edits the current value instead of starting
                // blank; it is empty when none is stored.
                editText.setText(SPUtils.getString("country_custom_key", ""));
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setFocusable(true);

                // A TransformationMethod changes only how the typed text is displayed, not the
                // text the save listener reads from the field.
                editText.setTransformationMethod(new TextTransformation(this));

                PCustomDialog dialog = new PCustomDialog();
                dialog.context = this;
                dialog.customView = editText;
                dialog.cancelable = false;
                dialog.cancelListener = new CancelMccListener(this);
                dialog.cancelText = AppHelper.getString(R.string.pin_base_cancel);
                // The save listener receives the EditText, so the typed value is read there on
                // confirm.
                dialog.confirmListener = new SaveMccListener(this, editText);
                dialog.confirmText = AppHelper.getString(R.string.pin_base_save);
                // Assigned before the dialog is shown, so a second tap that comes in quickly
                // already hits the early return.
                countryDialog = dialog;
                countryDialog.showInContext();
                // Posted on the main looper after 100 ms so the EditText is attached to the shown
                // dialog before the keyboard is requested.
                new Handler(Looper.getMainLooper()).postDelayed(new ShowKeyboardRunnable(this, editText), 100);
                break;
        }
    }


    /**
     * Empty, so events delivered through the base class are ignored on this screen.
     */
    @Override
    public void onEvent(EventInfo event) {

    }


}
