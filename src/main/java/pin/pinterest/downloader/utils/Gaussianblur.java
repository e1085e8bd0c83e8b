package pin.pinterest.downloader.utils;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap by scaling it down by the radius and back up with filtering.
 */
public class Gaussianblur {

    public Bitmap showBlur(Bitmap source, float radius) {
        int scale = Math.max(1, Math.round(radius));
        int width = Math.max(1, source.getWidth() / scale);
        int height = Math.max(1, source.getHeight() / scale);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
    }
}
