/*
 * Subclasses ViewPager with only its two constructors; the second lets layouts inflate it from XML
 * attributes, and all behaviour is ViewPager's own.
 */
package pin.pinterest.downloader.activities.gallery.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The gallery's pager of full-screen images.
 */
public class GalleryViewPager extends ViewPager {

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
