/*
 * Copies the views of the gallery layout into the matching public fields of a GalleryActivity when
 * bind runs, and clears those same seven fields when unbind runs. Each lookup goes through the
 * ButterKnife finder, which fails when a required view is missing, and castView checks each view
 * against the declared type of its field.
 */
package pin.pinterest.downloader.activities.gallery;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import pin.pinterest.downloader.activities.gallery.view.GalleryViewPager;
import pin.pinterest.video.downloader.pinterest.downloader.R;

public class GalleryActivity$$ViewBinder<T extends GalleryActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One reused local holds each view after it is found and before it is cast and stored.
    View view;
    view = finder.findRequiredView(source, R.id.vp_gallery, "field 'mGalleryViewPager'");
    target.mGalleryViewPager = (GalleryViewPager) finder.castView(view, R.id.vp_gallery, "field 'mGalleryViewPager'");
    view = finder.findRequiredView(source, R.id.iv_gallery_tool_bar_left, "field 'mToolBarLeft'");
    target.mToolBarLeft = (ImageView) finder.castView(view, R.id.iv_gallery_tool_bar_left, "field 'mToolBarLeft'");
    view = finder.findRequiredView(source, R.id.tv_gallery_title, "field 'mTitle'");
    target.mTitle = (TextView) finder.castView(view, R.id.tv_gallery_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.fl_gallery_title_bar, "field 'mToolBar'");
    target.mToolBar = (FrameLayout) finder.castView(view, R.id.fl_gallery_title_bar, "field 'mToolBar'");
    view = finder.findRequiredView(source, R.id.iv_gallery_bottom_bar_left, "field 'mBottomBarLeft'");
    target.mBottomBarLeft = (ImageView) finder.castView(view, R.id.iv_gallery_bottom_bar_left, "field 'mBottomBarLeft'");
    view = finder.findRequiredView(source, R.id.iv_gallery_bottom_bar_right, "field 'mBottomBarRight'");
    target.mBottomBarRight = (ImageView) finder.castView(view, R.id.iv_gallery_bottom_bar_right, "field 'mBottomBarRight'");
    // The bottom bar field is declared as a plain View, so the found view is stored without a
    // cast.
    view = finder.findRequiredView(source, R.id.fl_gallery_bottom_bar, "field 'mBottomBar'");
    target.mBottomBar = view;
  }

  @Override
  public void unbind(T target) {
    // Nulls exactly the fields that bind assigned, so the activity stops holding these views after
    // unbinding.
    target.mGalleryViewPager = null;
    target.mToolBarLeft = null;
    target.mTitle = null;
    target.mToolBar = null;
    target.mBottomBarLeft = null;
    target.mBottomBarRight = null;
    target.mBottomBar = null;
  }
}
