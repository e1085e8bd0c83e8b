import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import pin.pinterest.downloader.AppHost;
import pin.pinterest.downloader.activities.ins.PinPageServer;

/**
 * The host's part of running the app (README's start command):
 * mvn -B test -Dtest=RunApp [-Dlink=https://pin.it/...] [-Dwait=10] [-Dstart=activity class]
 *     [-Dtap=id,id=text,menu:text,page:n,...] [-Dserve=true]
 * The application comes from the manifest; the real DownloadService is bound and gets the start
 * commands the app sends it; the launcher activity (or -Dstart) starts, then each activity the app
 * starts in turn. Each screen's visible texts are printed and a PNG of it saved under target/run/,
 * as are toasts, dialogs and popup menus. A link is handed in as Android's share intent.
 * -Dtap then acts on the top screen (or its dialog) step by step: id clicks the view (a view with
 * no click handler gets a tap), id=text types into it, menu:text picks a popup menu's item,
 * page:n turns the screen's pager. -Dserve=true answers the web from a local pin page server
 * (a video pin at http://www.pinterest.com/pin/1001/, typed in with -Dtap=et_url=...).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RunApp {
    private final File outDir = new File(System.getProperty("run.dir", "target/run"));
    private final long waitSeconds = Long.parseLong(System.getProperty("wait", "5"));
    private final Map<WebView, String> loaded = new WeakHashMap<>();
    private int screen = 0;
    private Object lastDialog;
    private List<String> lastDialogTexts;
    private PopupWindow lastPopup;
    private int toasts;
    private Application app;
    private ActivityController<? extends Activity> controller;

    @Test
    public void run() throws Exception {
        outDir.mkdirs();
        app = AppHost.start();
        // The user allows what the app asks for.
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (permissions != null) {
            shadowOf(app).grantPermissions(permissions);
        }
        // The media framework: every file the app plays is a two-minute video.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(120000, 0);
            info.scheduleInfoAtOffset(0, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return info;
        });
        String link = System.getProperty("link", "");
        PinPageServer server = Boolean.getBoolean("serve") ? new PinPageServer() : null;
        if (server != null) {
            // A video pin: the pin page redirects to its invite URL as a shared pin does.
            server.redirects.put("www.pinterest.com/pin/1001/", "http://www.pinterest.com/pin/1001/sent/?invite_code=run");
            server.page("www.pinterest.com/pin/1001", PinPageServer.video(
                    "http://v1.pinimg.com/videos/mc/720p/pin1001.mp4", "http://i.pinimg.com/videos/thumbnails/pin1001.jpg"));
            server.files.put("v1.pinimg.com/videos/mc/720p/pin1001.mp4", PinPageServer.media(300 * 1024));
            System.out.println("== serving http://www.pinterest.com/pin/1001/ through the proxy on " + server.server.getAddress());
        }

        String start = System.getProperty("start", "");
        Intent next = start.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, start);
        if (!link.isEmpty()) {
            next.setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
        }
        try {
            follow(next);
            for (String tap : System.getProperty("tap", "").split(",")) {
                if (!tap.isEmpty()) {
                    System.out.println("== tap " + tap);
                    tap(tap);
                    follow(null);
                }
            }
        } finally {
            if (server != null) {
                server.stop();
                findServed(app.getDataDir(), server);
                findServed(Environment.getExternalStorageDirectory(), server);
            }
        }
    }

    /** Prints the files on the device's storage that hold a body the server gave out. */
    private static void findServed(File dir, PinPageServer server) throws Exception {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                findServed(files[i], server);
            }
            for (byte[] body : server.files.values()) {
                if (files[i].isFile() && files[i].length() == body.length
                        && Arrays.equals(body, Files.readAllBytes(files[i].toPath()))) {
                    System.out.println("== on disk: " + files[i] + " (" + body.length + " bytes, as served)");
                }
            }
        }
    }

    /**
     * Starts next (if any), then runs the main looper (animations, posted work, the splash timer,
     * the service's commands, web view loads) until the app starts another activity or the wait
     * is over, and saves the top screen; the same for each activity the app starts.
     */
    private void follow(Intent next) throws Exception {
        do {
            if (next != null) {
                ComponentName component = next.getComponent() != null ? next.getComponent() : resolve(next);
                if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                    System.out.println("== started outside the app: " + next);
                } else {
                    Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
                    // The screen left behind goes through the rest of its lifecycle if it finished.
                    if (controller != null && controller.get().isFinishing()) {
                        controller.pause().stop().destroy();
                    }
                    controller = Robolectric.buildActivity(cls, next).setup();
                    System.out.println("== " + cls.getSimpleName());
                }
            }
            next = null;
            for (long ms = 0; ms < waitSeconds * 1000 && next == null; ms += 250) {
                AppHost.deliverStartCommands(app, AppHost.service);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                // Worker threads (page fetches, downloads) run in real time.
                Thread.sleep(50);
                if (controller != null) {
                    load(controller.get().getWindow().getDecorView());
                }
                next = shadowOf(app).getNextStartedActivity();
                report();
            }
            if (controller != null) {
                Activity activity = controller.get();
                save(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
            }
        } while (next != null);
    }

    /** One step of -Dtap on the top screen; an id is looked up in its dialog first while one shows. */
    private void tap(String tap) throws Exception {
        if (tap.startsWith("menu:")) {
            ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
            for (int i = 0; i < list.getCount(); i++) {
                View item = list.getAdapter().getView(i, null, list);
                List<String> texts = new ArrayList<>();
                collectTexts(item, texts, false);
                if (texts.contains(tap.substring(5))) {
                    list.performItemClick(item, i, i);
                    return;
                }
            }
            throw new IllegalArgumentException(tap + " is not in the menu");
        }
        View root = controller.get().getWindow().getDecorView();
        if (tap.startsWith("page:")) {
            findPager(root).setCurrentItem(Integer.parseInt(tap.substring(5)), false);
            return;
        }
        String[] idAndText = tap.split("=", 2);
        int id = app.getResources().getIdentifier(idAndText[0], "id", app.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == controller.get()
                ? dialog.findViewById(id) : null;
        view = view != null ? view : root.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idAndText[0] + " on this screen");
        }
        if (idAndText.length > 1) {
            ((TextView) view).setText(idAndText[1]);
        } else if (view.isClickable()) {
            view.performClick();
        } else {
            // A view without a click handler (a player's surface) gets a finger's tap at its centre.
            int[] at = new int[2];
            view.getLocationInWindow(at);
            float x = at[0] + view.getWidth() / 2f;
            float y = at[1] + view.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ViewPager pager = findPager(((ViewGroup) view).getChildAt(i));
            if (pager != null) {
                return pager;
            }
        }
        return null;
    }

    /**
     * Android's WebView: a URL the app loads is fetched; a redirect is offered to the app's
     * client, as the WebView does. Page scripts are not run.
     */
    private void load(View view) {
        if (view instanceof WebView) {
            WebView webView = (WebView) view;
            String url = shadowOf(webView).getLastLoadedUrl();
            if (url != null && url.startsWith("http") && !url.equals(loaded.put(webView, url))) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setInstanceFollowRedirects(false);
                    connection.setConnectTimeout(5000);
                    String location = connection.getHeaderField("Location");
                    System.out.println("   web view: " + url + " -> " + connection.getResponseCode()
                            + (location == null ? "" : " " + location));
                    connection.disconnect();
                    if (location != null && shadowOf(webView).getWebViewClient() != null
                            && !shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location)) {
                        webView.loadUrl(location);
                    }
                } catch (Exception e) {
                    System.out.println("   web view: " + url + " failed: " + e);
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            load(((ViewGroup) view).getChildAt(i));
        }
    }

    private ComponentName resolve(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        return info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /**
     * Prints toasts, dialogs and popup menus as they appear.
     */
    private void report() throws Exception {
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            Toast toast = ShadowToast.getLatestToast();
            List<String> texts = new ArrayList<>();
            if (toast.getView() != null) {
                collectTexts(toast.getView(), texts, false);
            }
            System.out.println("   toast: " + (texts.isEmpty() ? ShadowToast.getTextOfLatestToast() : texts));
        }
        // A dialog of the top screen, again whenever its texts change.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && controller != null && dialog.getOwnerActivity() == controller.get()) {
            List<String> texts = new ArrayList<>();
            collectTexts(dialog.getWindow().getDecorView(), texts, true);
            if (dialog != lastDialog || !texts.equals(lastDialogTexts)) {
                lastDialog = dialog;
                lastDialogTexts = texts;
                save("dialog", dialog.getWindow().getDecorView());
            }
        }
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup != lastPopup && popup.isShowing()) {
            lastPopup = popup;
            save("popup", popup.getContentView());
        }
    }

    private void save(String name, View root) throws Exception {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts, true);
        System.out.println("-- " + name + " texts: " + texts);
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(outDir, String.format("%02d-%s.png", ++screen, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("-- saved " + file.getPath());
    }

    /** The texts of the views on screen, or (onScreen false) of a view not in a window. */
    private static void collectTexts(View view, List<String> texts, boolean onScreen) {
        if (onScreen ? !view.isShown() : view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Pages the pager keeps off screen are shown but not visible.
        if (view instanceof TextView && (!onScreen || view.getGlobalVisibleRect(new Rect()))) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts, onScreen);
            }
        }
    }
}
