/*
 * Writes a 40 by 20 red PNG to app storage and loads it into an ImageView through
 * ImageUtil.loadFile. It polls until Glide has delivered a BitmapDrawable, then checks the pixels
 * and the settings the app's Glide module applied. NATIVE graphics mode lets the PNG be truly
 * encoded and decoded, so getPixel can return red. It ends by checking that GlideRoundTransform
 * ids carry each instance's own radius.
 */
package pin.pinterest.downloader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.launch.AppLaunchTracker;

/**
 * Images go through Glide 3 with the app's module: its memory cache and its disk cache folder.
 * (application = Application: AppApplication binds the download service, which this test leaves
 * out.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilTest {

    @Test
    public void loadsAFileIntoAnImageViewThroughTheAppGlideModule() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppLaunchTracker.getInstance().init(app);
        File png = new File(app.getFilesDir(), "pin.png");
        Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView imageView = new ImageView(activity);
        // The 40 by 20 layout matches the source, so the bitmap shown is expected to keep width
        // 40.
        activity.setContentView(imageView, new ViewGroup.LayoutParams(40, 20));

        ImageUtil.loadFile(imageView, png, 0, false);
        Drawable drawable = null;
        // Glide decodes off the main thread and posts the result to the main looper, so each pass
        // sleeps for the worker and then idles the looper. 200 passes of 25 ms cap the wait at
        // about 5 seconds; if nothing arrives, the cast below fails the test.
        for (int i = 0; i < 200 && !(drawable instanceof BitmapDrawable); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            drawable = imageView.getDrawable();
        }

        Bitmap shown = ((BitmapDrawable) drawable).getBitmap();
        assertEquals(40, shown.getWidth());
        // Point (10, 10) lies inside the 40 by 20 image.
        assertEquals(Color.RED, shown.getPixel(10, 10));
        // Glide was built with the module's options: its bitmap pool size and disk cache folder.
        assertEquals((int) Runtime.getRuntime().maxMemory() / 8, Glide.get(app).getBitmapPool().getMaxSize());
        assertTrue(new File(app.getExternalFilesDir(null), "glide_cache").isDirectory());

        // Each rounded-corner transform keeps its own radius, one made after it aside.
        ImageUtil.GlideRoundTransform small = new ImageUtil.GlideRoundTransform(app, 4);
        new ImageUtil.GlideRoundTransform(app, 12);
        // The id is the class name followed by the radius, giving GlideRoundTransform4 for radius
        // 4. Building the radius-12 transform must leave it unchanged.
        assertEquals(ImageUtil.GlideRoundTransform.class.getName() + "4", small.getId());
    }
}
