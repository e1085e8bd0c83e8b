/*
 * Builds a reusable header bar from a fixed layout with a back image, a title and an optional
 * right image. Title and images can come from XML attributes or from the setters. Every click on
 * the three children is routed through one handler. That handler forwards the click to an optional
 * listener. When the listener does not consume a left click, the bar closes its hosting Activity.
 */
package pin.pinterest.downloader.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pin.pinterest.video.downloader.pinterest.downloader.R;

import common.AppHelper;

public class TitleBarView extends LinearLayout implements View.OnClickListener {
    public String title;
    public ImageView leftButton;
    public ImageView rightButton;
    public TextView titleView;
    public OnTitleBarClickListener clickListener;
    /**
     * A value of -1 means no image attribute was given, so the layout's own image stays in place.
     */
    public int leftImageRes = -1;
    public int rightImageRes = -1;

    public TitleBarView(Context context) {
        super(context);
        init(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Inflation must come before the findViewById calls, because the child views only exist once
     * the layout is attached to this container.
     */
    public final void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        // With attachToRoot set to true, the layout's views become children of this LinearLayout
        // rather than a separate tree.
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this, true);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView, 0, 0);
            if (ta != null) {
                try {
                    title = ta.getString(R.styleable.TitleBarView_tbv_title);
                    leftImageRes = ta.getResourceId(R.styleable.TitleBarView_tbv_start_image, -1);
                    rightImageRes = ta.getResourceId(R.styleable.TitleBarView_tbv_end_image, -1);
                } catch (Exception e) {
                } finally {
                    // Recycling happens in finally, so the TypedArray is released even if reading
                    // an attribute throws.
                    ta.recycle();
                }
            }
        }

        titleView = findViewById(R.id.tv_actionbar_title);
        leftButton = findViewById(R.id.iv_actionbar_left);
        rightButton = findViewById(R.id.iv_actionbar_right);

        // This view is the single listener for all three children, and onClick tells them apart by
        // view id.
        leftButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // A null or empty title keeps whatever text the layout already holds.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (leftImageRes != -1) {
            leftButton.setImageResource(leftImageRes);
        }
        // The right button is made visible only when an end image is supplied; otherwise it keeps
        // the visibility set in the layout.
        if (rightImageRes != -1) {
            rightButton.setVisibility(VISIBLE);
            rightButton.setImageResource(rightImageRes);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_actionbar_left:
                // The listener can veto the default action. If it returns true nothing else
                // happens. If there is no listener, or it returns false, and the context is an
                // Activity, that Activity is finished; with a non-Activity context the click does
                // nothing.
                if ((clickListener == null || !clickListener.onLeftClick()) && getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
                break;

            case R.id.tv_actionbar_title:
                if (clickListener != null) {
                    clickListener.onTitleClick();
                }
                break;

            case R.id.iv_actionbar_right:
                if (clickListener != null) {
                    clickListener.onRightClick();
                }
                break;
        }
    }

    /**
     * Re-reads the header, back icon, title and divider colours from resources, so they pick up
     * the values for the current configuration.
     */
    public void onNightModel() {
        findViewById(R.id.header_layout).setBackgroundColor(getResources().getColor(R.color.base_background));
        leftButton.setImageResource(R.drawable.settings_back_icon);
        titleView.setTextColor(getResources().getColor(R.color.base_text_color));
        findViewById(R.id.common_header_line).setBackgroundColor(AppHelper.getColor(R.color.base_line_bg));
    }

    /**
     * Applies the colour to the inner header layout, not to this container.
     */
    @Override
    public void setBackgroundColor(int color) {
        findViewById(R.id.header_layout).setBackgroundColor(color);
    }

    /**
     * Passing null restores the default left-click finish and turns title and right clicks into
     * no-ops.
     */
    public void setCommonClickListener(OnTitleBarClickListener onTitleBarClickListener) {
        this.clickListener = onTitleBarClickListener;
    }

    /**
     * Expects a View visibility constant such as VISIBLE, INVISIBLE or GONE.
     */
    public void setHeaderLineVisible(int visibility) {
        findViewById(R.id.common_header_line).setVisibility(visibility);
    }

    public void setHeaderTitle(int resId) {
        titleView.setText(resId);
    }

    public void setHeaderTitle(String title) {
        titleView.setText(title);
    }

    public void setLeftImage(int resId) {
        leftButton.setImageResource(resId);
    }

    public void setRightBtnEnable(boolean enable) {
        rightButton.setEnabled(enable);
    }

    public void setRightBtnPadding(int padding) {
        rightButton.setPadding(padding, padding, padding, padding);
    }

    public void setRightImage(int resId) {
        rightButton.setImageResource(resId);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * style is a Typeface style constant; for example Typeface.BOLD gives the default bold face.
     */
    public void setTitleTypeFace(int style) {
        titleView.setTypeface(Typeface.defaultFromStyle(style));
    }

    /**
     * onLeftClick returns true to stop the bar from finishing the Activity.
     */
    public interface OnTitleBarClickListener {
        boolean onLeftClick();

        void onRightClick();

        void onTitleClick();
    }

}
