/*
 * Relays each volume change reported to this VolumeChangeObserver listener to the container's H5
 * end card view, but only for MRAID campaigns. Every value is logged first, and any exception
 * raised while reaching the view is logged and swallowed.
 */
package com.mbridge.msdk.video.bt.module;

import com.mbridge.msdk.foundation.tools.LogUtils;
import com.mbridge.msdk.mbsignalcommon.mraid.VolumeChangeObserver;
import com.mbridge.msdk.video.module.MBridgeContainerView;

// Forwards MRAID volume changes to the H5 end card of the container.
final class MBTempContainerVolumeListener implements VolumeChangeObserver.Listener {
    public final MBTempContainer container;

    public MBTempContainerVolumeListener(MBTempContainer container) {
        this.container = container;
    }

    @Override
    public final void onVolumeChanged(double volume) {
        LogUtils.d(MBTempContainer.getTag(), "volume is : " + volume);
        try {
            // A null campaign throws here and falls into the catch below, so the change is only
            // logged.
            if (MBTempContainer.getCampaign(this.container).isMraid()) {
                MBridgeContainerView containerView = this.container.containerView;
                // Both the container view and its end card may be absent, for example before the
                // end card exists; then the change is dropped.
                if (containerView != null && containerView.getH5EndCardView() != null) {
                    this.container.containerView.getH5EndCardView().volumeChange(volume);
                }
            }
        } catch (Exception e) {
            // Only the exception message is logged, without a stack trace.
            LogUtils.d(MBTempContainer.getTag(), e.getMessage());
        }
    }
}
