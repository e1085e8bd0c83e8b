/*
 * Binds FeedbackActivity's views by id into the target's fields: the title, the content and email
 * inputs, five star images and the submit button. Clicks on the submit button and the back icon go
 * through debounced listeners to target.onItemClick, which branches on the view id. Star taps are
 * not wired here. The activity sets its own listeners on the star fields in initView, so those
 * fields must already be bound when it runs. unbind nulls the nine stored fields, and the back
 * icon has none.
 */
package pin.pinterest.downloader.activities.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import pin.pinterest.video.downloader.pinterest.downloader.R;

public class FeedbackActivity$$ViewBinder<T extends FeedbackActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with the given description if the id is absent, so the feedback
    // layout must contain every id bound here.
    view = (View) finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = (TextView) finder.castView(view, R.id.tv_title, "field 'tv_title'");
    // The activity reads these two inputs at submit time.
    view = (View) finder.findRequiredView(source, R.id.et_feedback_content, "field 'et_feedback_content'");
    target.et_feedback_content = (EditText) finder.castView(view, R.id.et_feedback_content, "field 'et_feedback_content'");
    view = (View) finder.findRequiredView(source, R.id.et_feedback_email, "field 'et_feedback_email'");
    target.et_feedback_email = (EditText) finder.castView(view, R.id.et_feedback_email, "field 'et_feedback_email'");
    // The five stars map one to one onto fields in order 1 to 5. The activity gives them indexes 0
    // to 4 in that order, and a star's index is its rating.
    view = (View) finder.findRequiredView(source, R.id.iv_feedback_star_1, "field 'iv_feedback_star_1'");
    target.iv_feedback_star_1 = (ImageView) finder.castView(view, R.id.iv_feedback_star_1, "field 'iv_feedback_star_1'");
    view = (View) finder.findRequiredView(source, R.id.iv_feedback_star_2, "field 'iv_feedback_star_2'");
    target.iv_feedback_star_2 = (ImageView) finder.castView(view, R.id.iv_feedback_star_2, "field 'iv_feedback_star_2'");
    view = (View) finder.findRequiredView(source, R.id.iv_feedback_star_3, "field 'iv_feedback_star_3'");
    target.iv_feedback_star_3 = (ImageView) finder.castView(view, R.id.iv_feedback_star_3, "field 'iv_feedback_star_3'");
    view = (View) finder.findRequiredView(source, R.id.iv_feedback_star_4, "field 'iv_feedback_star_4'");
    target.iv_feedback_star_4 = (ImageView) finder.castView(view, R.id.iv_feedback_star_4, "field 'iv_feedback_star_4'");
    view = (View) finder.findRequiredView(source, R.id.iv_feedback_star_5, "field 'iv_feedback_star_5'");
    target.iv_feedback_star_5 = (ImageView) finder.castView(view, R.id.iv_feedback_star_5, "field 'iv_feedback_star_5'");
    // The submit button is both stored and wired to onItemClick, with a debounce so a fast double
    // tap submits once.
    view = (View) finder.findRequiredView(source, R.id.tv_feedback_btn, "field 'tv_feedback_btn' and method 'onItemClick'");
    target.tv_feedback_btn = (TextView) finder.castView(view, R.id.tv_feedback_btn, "field 'tv_feedback_btn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
    // The back icon has no field; only its click is routed to onItemClick.
    view = (View) finder.findRequiredView(source, R.id.iv_back, "method 'onItemClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClick(p0);
      }
    });
  }

  /**
   * Clears the view references. The star listeners set by the activity stay attached to the views.
   */
  @Override
  public void unbind(T target) {
    target.tv_title = null;
    target.et_feedback_content = null;
    target.et_feedback_email = null;
    target.iv_feedback_star_1 = null;
    target.iv_feedback_star_2 = null;
    target.iv_feedback_star_3 = null;
    target.iv_feedback_star_4 = null;
    target.iv_feedback_star_5 = null;
    target.tv_feedback_btn = null;
  }
}
