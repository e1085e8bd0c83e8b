/*
 * Popup list menu shown next to an anchor view. showMenu fills the adapter, measures every row to
 * decide whether the menu fits below the anchor or must open above it, and on the first show posts
 * MenuScaleInRunnable with an AnimationState. MenuListView forces the width to the widest row.
 * Once an AnimationState exists, dismiss() runs an animator through MenuScaleUpdateListener, while
 * superDismiss, dismissMenu and dismissWithoutAnimation close immediately.
 */
package pin.pinterest.downloader.dialog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import java.util.ArrayList;
import java.util.List;


import files.FileUtils;

import pin.pinterest.video.downloader.pinterest.downloader.R;

import w4.ScreenHelper;

public class PMenuDialog extends PopupWindow {
    /**
     * Set on the first showMenu and not cleared in this class, so later shows skip the scale-in
     * post and dismiss() stays on the animated path.
     */
    public AnimationState animationState = null;
    public final ListView listView;
    public final MenuAdapter adapter;

    public PMenuDialog(Context context) {
        // The content view is always a MenuListView, which the cast to ListView below depends on.
        super(new MenuListView(context), WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        setAnimationStyle(R.style.MenuPopupWindowStyle);
        setFocusable(true);
        setTouchable(true);
        // A non-null background lets the focusable popup close on outside touches and the back
        // key.
        setBackgroundDrawable(new ColorDrawable());

        // popup content
        listView = (ListView)getContentView();
        listView.setDividerHeight(0);
        listView.setBackgroundResource(R.drawable.common_popmenu_background);

        adapter = new MenuAdapter();
        listView.setAdapter(adapter);

    }

    /**
     * Closes at once through PopupWindow.dismiss, bypassing the animated override.
     */
    public static void dismissWithoutAnimation(PMenuDialog dialog) {
        dialog.superDismiss();
    }

    /**
     * listener must be non-null; it runs first and the menu is dismissed after it returns.
     */
    public void showMenu(View anchor, List<String> items, final AdapterView.OnItemClickListener listener) {
        anchor.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);

        adapter.items.clear();
        adapter.items.addAll(items);
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                listener.onItemClick(parent, v, position, id);
                dismiss();
            }
        });

        int[] position = new int[2];
        anchor.getLocationInWindow(position);

        // measure(0, 0) passes UNSPECIFIED specs, giving each view its natural size.
        getContentView().measure(0, 0);
        // total height of all menu items
        ListAdapter listAdapter = listView.getAdapter();
        int contentViewHeight = 0;
        if (listAdapter != null) {
            // Inflates a fresh view per row (convertView null) to sum the heights, independent of
            // what is on screen.
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View itemView = listAdapter.getView(i, null, listView);
                itemView.measure(0, 0);
                contentViewHeight += itemView.getMeasuredHeight();
            }
        }
        int screenHeight = ScreenHelper.getScreenHeight();
        int anchorHeight = anchor.getHeight();
        // The menu's bottom edge if it drops down. E.g. anchor at y=1800 with height 120 and
        // content 600 gives 90 + 1800 + 600 = 2490; on a 2340 px screen that fails the check, so
        // the menu opens above.
        int menuBottomY = anchorHeight * 3 / 4 + position[1] + contentViewHeight;

        int gravity = 2;
        if (screenHeight > menuBottomY) {
            // Offset -anchorHeight/4 (e.g. -30 for 120) places the menu's top three quarters down
            // the anchor, matching menuBottomY.
            showAsDropDown(anchor, 0,
                    -anchorHeight / 4,
                    FileUtils.isRtl() ? Gravity.END : Gravity.START);
            // popup below, pop up from top
            if (FileUtils.isRtl()) {
                gravity = 1;
            }
        } else {
            // Offset -contentViewHeight - anchorHeight lifts the menu so its bottom meets the
            // anchor's top.
            showAsDropDown(anchor,
                    0,
                    -contentViewHeight - anchorHeight,
                    FileUtils.isRtl() ? Gravity.END : Gravity.START);
            // popup above, pop up from bottom
            gravity = FileUtils.isRtl() ? 3 : 4;
        }

        if (animationState == null) {
            animationState = new AnimationState(getContentView());
            animationState.gravity = gravity;
            getContentView().post(new MenuScaleInRunnable(animationState));
        }
    }

      @Override
    public void dismiss() {
        // Once shown with animation, dismissal runs a 250 ms animator driven by
        // MenuScaleUpdateListener instead of calling PopupWindow.dismiss directly.
        if (animationState != null) {
            ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            animator.addUpdateListener(new MenuScaleUpdateListener(animationState));
            animator.setDuration(250L).setInterpolator(new FastOutSlowInInterpolator());
            animator.start();
        } else {
            super.dismiss();
        }
    }

    /**
     * Measures to an exact width equal to the widest row plus horizontal padding, ignoring the
     * parent's width spec; the height spec passes through. An adapter must be set before
     * measuring.
     */
    public static class MenuListView extends ListView {
        public MenuListView(Context context) {
            super(context);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // get real maximum width
            View itemView = null;
            int maxWidth = 0;
            for (int i = 0; i < getAdapter().getCount(); i++) {
                // Passing the previous itemView back as convertView reuses one inflated view for
                // all rows.
                itemView = getAdapter().getView(i, itemView, this);
                itemView.measure(0, 0);
                if (itemView.getMeasuredWidth() > maxWidth) {
                    maxWidth = itemView.getMeasuredWidth();
                }
            }
            // E.g. a widest row of 300 px with 16 px padding on each side gives an exact width of
            // 332 px.
            maxWidth += getPaddingLeft();
            maxWidth += getPaddingRight();

            int exactWidthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
            super.onMeasure(exactWidthSpec, heightMeasureSpec);
        }
    }

    public static class MenuAdapter extends BaseAdapter {
        public final List<String> items = new ArrayList<>();

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Returns the position, not the string; read the text from items.get(position).
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            public TextView textView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows keep their ViewHolder in the view tag, so a recycled row skips findViewById.
            ViewHolder vh;
            if (convertView == null) {
                Context context = parent.getContext();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_web_menu, parent, false);

                vh = new ViewHolder();

                vh.textView = convertView.findViewById(R.id.tv_web_menu);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder)convertView.getTag();
            }

            vh.textView.setText(items.get(position));

            return convertView;
        }
    }

            /**
             * Bundles the content view, direction code and owning dialog for the animation
             * helpers.
             */
            public class AnimationState {
        public int gravity = 0;
        public View view;
        public final PMenuDialog menuDialog = PMenuDialog.this;

        public AnimationState(View view) {
            this.view = view;
        }
    }

    /**
     * Calls PopupWindow.dismiss directly, skipping the animated override; used by
     * dismissWithoutAnimation and dismissMenu.
     */
    private void superDismiss() {
        super.dismiss();
    }

    public void dismissMenu() {
        superDismiss();
    }
}
