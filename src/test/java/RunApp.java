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
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pin.pinterest.downloader.AppHost;

/**
 * The host's part of running the app (README's start command):
 * mvn -B test -Dtest=RunApp [-Dlink=https://pin.it/...] [-Dwait=10]
 * The application comes from the manifest; the real DownloadService is bound; the launcher
 * activity starts, then each activity the app starts in turn. Each screen's visible texts are
 * printed and a PNG of it saved under target/run/. A link is handed in as Android's share intent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RunApp {
    private final File outDir = new File(System.getProperty("run.dir", "target/run"));
    private int screen = 0;
    private Object lastDialog;
    private String lastToast;

    @Test
    public void run() throws Exception {
        outDir.mkdirs();
        Application app = AppHost.start();
        // The user allows what the app asks for.
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (permissions != null) {
            shadowOf(app).grantPermissions(permissions);
        }

        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String link = System.getProperty("link", "");
        if (!link.isEmpty()) {
            next.setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
        }
        long waitSeconds = Long.parseLong(System.getProperty("wait", "5"));
        ActivityController<? extends Activity> controller = null;
        while (next != null) {
            ComponentName component = next.getComponent() != null ? next.getComponent() : resolve(app, next);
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
            next = null;
            // Run the main looper (animations, posted work, the splash timer) until the app starts
            // another activity or the wait is over.
            for (long ms = 0; ms < waitSeconds * 1000 && next == null; ms += 250) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                next = shadowOf(app).getNextStartedActivity();
                report();
            }
            if (controller != null) {
                Activity activity = controller.get();
                save(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
            }
        }
    }

    private ComponentName resolve(Application app, Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        return info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /**
     * Prints toasts and dialogs as they appear.
     */
    private void report() throws Exception {
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("   toast: " + toast);
            lastToast = toast;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            save("dialog", dialog.getWindow().getDecorView());
        }
    }

    private void save(String name, View root) throws Exception {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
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

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        // Pages the pager keeps off screen are shown but not visible.
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
