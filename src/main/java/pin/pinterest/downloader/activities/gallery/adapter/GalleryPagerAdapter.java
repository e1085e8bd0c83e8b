/*
 * Supplies ImageView pages to a ViewPager from dataList and recycles views through viewCache.
 * destroyItem removes a page and stores it; instantiateItem takes the first cached view before
 * making a new one, sets its click handler and loads the bean's localUri into it. Callers fill
 * dataList and then call notifyDataSetChanged. Because getItemPosition answers POSITION_NONE, the
 * pager then destroys and rebuilds every page.
 */
package pin.pinterest.downloader.activities.gallery.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.sysazo.downloader.DownloadBean;

import java.util.ArrayList;
import java.util.List;

import pin.pinterest.downloader.utils.ImageUtil;
import pin.pinterest.video.downloader.pinterest.downloader.R;

/**
 * One full-screen image per bean of dataList. Pages removed from the pager are kept in viewCache
 * and reused.
 */
public class GalleryPagerAdapter extends PagerAdapter {
    public final Context context;
    public final List<DownloadBean> dataList = new ArrayList<>();
    public final List<View> viewCache = new ArrayList<>();
    public OnGalleryClickListener clickListener;

    public GalleryPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == object;
    }

    /**
     * Every page is rebuilt on notifyDataSetChanged, so a deleted image leaves the pager.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The cast holds because every object the pager hands back to destroyItem came from this
        // method as an ImageView. A reused view keeps its old image until loadUri replaces it.
        ImageView imageView = viewCache.isEmpty() ? new ImageView(context) : (ImageView) viewCache.remove(0);
        // The listener reads clickListener on each tap, so a listener set after the pages exist
        // still applies.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onGalleryClick(v);
                }
            }
        });
        // localUri is a file:// URI for downloads and a content:// URI for shared images.
        String uri = dataList.get(position).localUri;
        // A null localUri is passed on as a null Uri rather than parsed.
        ImageUtil.loadUri(imageView, uri == null ? null : Uri.parse(uri), R.color.black, false);
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);
        viewCache.add(view);
    }

    public interface OnGalleryClickListener {
        void onGalleryClick(View view);
    }
}
