/*
 * Base fragment whose final onCreateView registers it with EventBus, inflates getLayoutId, binds
 * views and calls initView. onDestroyView unbinds and unregisters, so event registration follows
 * the view's lifetime rather than the fragment's.
 */
package pin.pinterest.downloader.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.CallSuper;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import pin.pinterest.downloader.AppApplication;
import pin.pinterest.downloader.bean.EventInfo;
import pin.pinterest.downloader.constant.EventConstants;
import pin.pinterest.downloader.utils.EventUtil;

public abstract class PBaseFragment extends Fragment {
    /**
     * Nothing in this class sets it to true; while it is true, onBackPressed posts nothing.
     */
    public boolean hasPosted = false;

    public abstract int getLayoutId();

    public abstract void initView(View parent);

    public abstract void onEvent(EventInfo event);

    public void onBackPressed() {
        // Posts EVT_GLOBAL_BACK_CONFIRM only while not hidden and hasPosted is false. This method never sets
        // hasPosted itself.
        if (!hasPosted && !isHidden()) {
            EventUtil.post(EventConstants.EVT_GLOBAL_BACK_CONFIRM);
        }
    }

    @CallSuper
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppApplication.logElapsed(getClass().getSimpleName() + " start");
        EventBus.getDefault().register(this);
        View parent = inflater.inflate(getLayoutId(), container, false);
        // A ViewStub root skips binding and goes straight to initView.
        if (!parent.getClass().equals(ViewStub.class)) {
            ButterKnife.bind(this, parent);
        }
        initView(parent);
        AppApplication.logElapsed(getClass().getSimpleName() + " end");
        return parent;
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Final and empty, so subclasses receive EventInfo posts only through onEvent.
     */
    public final void onEventMainThread(EventInfo event) {
    }
}
