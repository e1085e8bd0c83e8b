/*
 * Configurable dialog whose caller fills the public fields (texts, custom view, listeners,
 * cancelable, gravity, margin, color) and then shows it. initView reads them once to fill and
 * toggle the title, message, custom content and buttons. Button taps go to the matching
 * ClickCallback or, without one, to dismiss(). dismiss() is gated by cancelable, while
 * dismissDialog always closes and then notifies dismissListener; onStart sizes and dims the
 * window.
 */
package pin.pinterest.downloader.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import pin.pinterest.downloader.base.PBaseDialog;
import pin.pinterest.video.downloader.pinterest.downloader.R;

import w4.ScreenHelper;

public class PCustomDialog extends PBaseDialog implements  View.OnClickListener {
    /**
     * Needed only by showInContext, which fails with a null context.
     */
    public Context context;
    public String titleText, messageText, confirmText, cancelText;
    /**
     * cancelable false blocks back/outside cancel and also makes dismiss() do nothing; only
     * dismissDialog or the close icon can then close the dialog.
     */
    public boolean cancelable = true, showCloseIcon;
    public RecyclerView recyclerView;
    public View customView, line1, line2;
    /**
     * A gravity of 0 skips all window sizing and dimming in onStart.
     */
    public int gravity = Gravity.CENTER;
    public ViewGroup dialogContainer, contentContainer, buttonContainer, messageBody;
    public int buttonVisibility = View.VISIBLE;
    public ClickCallback cancelListener, confirmListener;
    public TextView titleView, messageView, confirmButton, cancelButton;
    /**
     * margin -1 keeps the layout's own message margins; textColor 0 keeps the confirm button's
     * default color.
     */
    public int margin = -1, textColor;

    @Override
    public int getLayoutId() {
        return R.layout.layout_custom_dialog;
    }

    /**
     * Notified only through dismissDialog, after the window is closed.
     */
    public DismissListener dismissListener = null;

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
    /**
     * The configuration fields are read only here, so they must be set before the dialog's view is
     * created; later changes do not update the visible views.
     */
    @Override
    public void initView(View view) {
        titleView = view.findViewById(R.id.tv_dialog_title);
        messageView = view.findViewById(R.id.tv_dialog_message);
        confirmButton = view.findViewById(R.id.tv_dialog_confirm);
        confirmButton.setOnClickListener(this);
        cancelButton = view.findViewById(R.id.tv_dialog_cancel);
        cancelButton.setOnClickListener(this);
        recyclerView = view.findViewById(R.id.recyclerView);
        dialogContainer = view.findViewById(R.id.fl_dialog_container);
        contentContainer = view.findViewById(R.id.ll_content_container);
        buttonContainer = view.findViewById(R.id.ll_dialog_button);
        messageBody = view.findViewById(R.id.id_msg_body);
        line1 = view.findViewById(R.id.view_line_1);
        line2 = view.findViewById(R.id.view_line_2);

        //title view
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleText);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // message view
        if (!TextUtils.isEmpty(messageText)) {
            // A message hides the recycler view. With no message the recycler view's visibility is
            // left as the layout defines it.
            recyclerView.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(messageText);
        } else {
            messageView.setVisibility(View.GONE);
        }
        //custom view
        if (customView == null) {
            // Without a custom view the built-in content area is shown; with one, that view
            // replaces the content area.
            dialogContainer.setVisibility(View.GONE);
            contentContainer.setVisibility(View.VISIBLE);
          } else {
            dialogContainer.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.GONE);
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. customView must not
            // already have a parent, since addView throws for a view that does.
            dialogContainer.addView(customView, new ViewGroup.LayoutParams(-1, -2));
            dialogContainer.setClipChildren(false);
          }

        if (TextUtils.isEmpty(confirmText)) {
            confirmButton.setVisibility(View.GONE);
        } else {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(confirmText);
            // 0 is treated as unset, so a color int of exactly 0 cannot be applied here.
            if (textColor != 0) {
                confirmButton.setTextColor(textColor);
            }
        }
        if (TextUtils.isEmpty(cancelText)) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(cancelText);
        }
        if (margin > -1) {
            // Edits messageBody's existing params in place, which requires its parent to supply
            // FrameLayout.LayoutParams. For example, margin 0 clears all four margins.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) messageBody.getLayoutParams();
            params.setMargins(margin, margin, margin, margin);
        }
        if (!cancelable) {
            setCancelable(false);
        }

        if (showCloseIcon) {
            // The icon goes into dialogContainer, which is GONE when customView is null, so it
            // only appears alongside a custom view.
            addCloseIcon();
        }
        // Applied last to the whole button row, so GONE hides both buttons whatever their own
        // visibility.
        buttonContainer.setVisibility(buttonVisibility);
    }

    /**
     * When cancelable is false this is a no-op, so default button handling and any caller of
     * dismiss() leave the dialog open.
     */
    @Override
    public void dismiss() {
        if (cancelable) {
            dismissDialog();
        }
    }

    /**
     * Skips the cancelable check, then notifies dismissListener.
     */
    public void dismissDialog() {
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * Builds a square icon sized and padded from dimension resources and aligned to the
     * container's end edge. Its click calls dismissDialog, so it closes even a non-cancelable
     * dialog.
     */
    public final void addCloseIcon() {
        ImageView closeIcon = new ImageView(hostContext);
        int size = hostContext.getResources().getDimensionPixelOffset(R.dimen.dialog_guide_close_icon_size);
        int padding = hostContext.getResources().getDimensionPixelOffset(R.dimen.dialog_guide_close_icon_padding);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);

        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        closeIcon.setLayoutParams(params);
        closeIcon.setImageResource(R.drawable.dialog_close_icon_b);
        closeIcon.setPadding(padding, padding, padding, padding);

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        dialogContainer.addView(closeIcon);
    }

    public void showInContext() {
        // Passes the context and its class name to showSafely; context must be set first.
        showSafely(context, context.getClass().getName());
    }

     /**
      * A set listener replaces the default action, so the dialog stays open unless the listener
      * closes it. Without a listener dismiss() runs, which does nothing when cancelable is false.
      */
     @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_dialog_confirm:
                if (confirmListener != null) {
                    confirmListener.onClick(this);
                } else {
                    dismiss();
                }
                break;
            case R.id.tv_dialog_cancel:
                if (cancelListener != null) {
                    cancelListener.onClick(this);
                } else {
                    dismiss();
                }
                break;
        }

     }

    @Override
    public void onStart() {
        super.onStart();
        if (gravity != 0) {
            Window win = getDialog().getWindow();
            WindowManager.LayoutParams params = win.getAttributes();
            params.gravity = gravity;

            // In portrait (width < height) the window spans the full width. Otherwise its width is
            // the screen height; e.g. on a 2400x1080 landscape screen it is 1080 px wide and
            // centered by gravity.
            if (ScreenHelper.getScreenWidth() < ScreenHelper.getScreenHeight()) {
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
            } else {
                params.width = ScreenHelper.getScreenHeight();
            }
            params.dimAmount = 0.39999998f;
            win.setAttributes(params);
            win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }


    /**
     * Receives the dialog so the handler can close it with dismiss or dismissDialog.
     */
    public interface ClickCallback {
        void onClick(PCustomDialog dialog);
    }


    public interface DismissListener {
        void onDismiss();
    }
}
