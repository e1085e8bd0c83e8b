/*
 * Starts the image download for the "save image" menu entry once storage permission is granted,
 * passing the image URL and the URL of the page it came from; a denial does nothing.
 */
package pin.pinterest.downloader.webcore;

import pin.pinterest.downloader.utils.DownloadUtil;
import pin.pinterest.downloader.utils.PermissionUtil;

public class SaveImagePermissionListener implements PermissionUtil.PermissionListener {
    public final MenuItemClickListener menuItemListener;

    public SaveImagePermissionListener(MenuItemClickListener menuItemClickListener) {
        this.menuItemListener = menuItemClickListener;
    }

    @Override
    public void onGranted() {
        DownloadUtil.startSimpleRequest(menuItemListener.handler.webView.getContext(), menuItemListener.imageSrc,
            menuItemListener.handler.webView.currentUrl);
    }

    @Override
    public void onDenied() {

    }
}
