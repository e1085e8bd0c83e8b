/*
 * Base for bottom-anchored dialogs. onCreateView sets the window style, inflates getLayoutId,
 * binds views and calls initView, and onStart pins the window to the bottom at full width. Showing
 * and dismissing go through fragment transactions committed with state loss allowed, so calls made
 * after the host has saved its state are not refused for that reason.
 */
package pin.pinterest.downloader.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import pin.pinterest.video.downloader.pinterest.downloader.R;

import common.ActivityUtil;
import common.Logger;

public abstract class PBaseDialog extends DialogFragment {

    /**
     * Callers may set this before showing; otherwise onCreate fills it from the attached activity.
     */
    public Context hostContext;
    public View rootView;

    @Override
    public void dismiss() {
        // Removes the fragment only while it is added to a manager, and does not call
        // super.dismiss.
        if (getFragmentManager() != null && isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public void showSafely(Context context, String tag) {
        // Shows the dialog only for a live context. A context that is not a FragmentActivity fails
        // the cast, which is caught and logged.
        if (ActivityUtil.isAlive(context)) {
            try {
                FragmentActivity activity = (FragmentActivity) context;
                super.show(activity.getSupportFragmentManager(), tag);
            } catch (Exception e) {
                Logger.logError("context is not a FragmentActivity's child class");
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hostContext == null) {
            hostContext = getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The animation and window feature are set before inflation, because requestFeature must
        // run before content is added to the window.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.CustomDialogStyle;
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, rootView);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.dimAmount = 0.39999998F;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public abstract void initView(View parent);

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // If the first add throws, one transaction that removes and then re-adds this fragment
            // is tried. A second failure is only printed.
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                manager.beginTransaction().remove(this).add(this, tag).commitAllowingStateLoss();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public abstract int getLayoutId();
}
