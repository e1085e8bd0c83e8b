/*
 * Maps a DownloadBean's status to a notification, using the row id as the notification id so each
 * update replaces the previous one. Completion is posted only when DownloadDao.markNotifyComplete
 * claims the row's flag. Every status other than running or done removes the entry.
 */
package app.download.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.sysazo.downloader.DownloadBean;
import com.sysazo.downloader.DownloadManager;

/**
 * The status-bar notification of each download (id = row id), shown only while the config's
 * openNotification is set: progress while running, once "complete" when done.
 */
public class DownloadNotifier {
    public static final String CHANNEL_ID = "downloads";
    public final Context context;
    public final DownloadDao dao;
    public final NotificationManager notificationManager;

    public DownloadNotifier(Context context, DownloadDao dao) {
        this.context = context;
        this.dao = dao;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist from Android 8 (O) on. Low importance keeps the frequent
            // progress updates silent.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void update(DownloadBean bean) {
        if (bean == null || DownloadManager.getInstance().config == null || !DownloadManager.getInstance().config.openNotification) {
            return;
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setContentTitle(bean.title);
        switch (bean.status) {
            case 192:
                // Percent is computed in long before the cast. Example: 5,000,000 of 20,000,000
                // bytes gives 25. When the size is unknown (total <= 0) the bar is shown as
                // indeterminate instead.
                int progress = bean.totalBytes > 0 ? (int) (bean.currentBytes * 100 / bean.totalBytes) : 0;
                builder.setSmallIcon(android.R.drawable.stat_sys_download)
                        .setOngoing(true)
                        .setProgress(100, progress, bean.totalBytes <= 0)
                        .setContentText(DownloadHelpers.formatFileSize(bean.currentBytes));
                break;
            case 200:
                // Only the first 200 update of a row wins the database flag. Later ones return
                // without posting, so finishing does not re-notify.
                if (!dao.markNotifyComplete(bean.id)) {
                    return;
                }
                builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .setAutoCancel(true)
                        .setContentText(DownloadHelpers.formatFileSize(bean.currentBytes));
                break;
            default:
                // Paused, waiting or failed downloads lose their notification.
                notificationManager.cancel(bean.id);
                return;
        }
        notificationManager.notify(bean.id, builder.build());
    }
}
