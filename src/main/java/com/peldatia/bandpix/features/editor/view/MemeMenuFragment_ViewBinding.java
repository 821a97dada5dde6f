/*
 * Wires MemeMenuFragment to its layout. It finds the six required views and assigns them to the
 * fragment's fields. It forwards focus changes on the two text fields to onFocusTopText and
 * onFocusBottomText, and clicks on the two buttons to onClickTopButton and onClickBottomBottom.
 * The four views that receive listeners are kept in their own fields so that unbind can detach
 * those listeners after the fragment's fields have been cleared.
 */
package com.peldatia.bandpix.features.editor.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.view.CustomEditText;

public class MemeMenuFragment_ViewBinding implements Unbinder {
  private MemeMenuFragment target;

  private View topTextView;

  private View bottomTextView;

  private View topButtonView;

  private View bottomButtonView;

  /**
   * The target is final because the anonymous listeners below capture it and call its handlers.
   */
  public MemeMenuFragment_ViewBinding(final MemeMenuFragment target, View source) {
    this.target = target;

    target.mMemeContainer = Utils.findRequiredViewAsType(source, R.id.editor_meme_container, "field 'mMemeContainer'", LinearLayout.class);
    target.mMemeFrame = Utils.findRequiredViewAsType(source, R.id.editor_meme_frame2, "field 'mMemeFrame'", FrameLayout.class);
    View view;
    // The view is looked up and cast in separate steps so the raw View can be kept and given a
    // listener.
    view = Utils.findRequiredView(source, R.id.editor_meme_toptext, "field 'mTopText' and method 'onFocusTopText'");
    target.mTopText = Utils.castView(view, R.id.editor_meme_toptext, "field 'mTopText'", CustomEditText.class);
    topTextView = view;
    // Every focus change is forwarded, including focus loss; the fragment's handlers ignore losses
    // themselves.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focusedView, boolean hasFocus) {
        target.onFocusTopText(hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.editor_meme_bottomtext, "field 'mBottomText' and method 'onFocusBottomText'");
    target.mBottomText = Utils.castView(view, R.id.editor_meme_bottomtext, "field 'mBottomText'", CustomEditText.class);
    bottomTextView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View focusedView, boolean hasFocus) {
        target.onFocusBottomText(hasFocus);
      }
    });
    view = Utils.findRequiredView(source, R.id.editor_meme_top_btn, "field 'mTopButton' and method 'onClickTopButton'");
    target.mTopButton = Utils.castView(view, R.id.editor_meme_top_btn, "field 'mTopButton'", ImageView.class);
    topButtonView = view;
    // Butter Knife's debouncing listener drops clicks that arrive in quick succession, so a rapid
    // double tap calls onClickTopButton only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickTopButton(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.editor_meme_bottom_btn, "field 'mBottomButton' and method 'onClickBottomBottom'");
    target.mBottomButton = Utils.castView(view, R.id.editor_meme_bottom_btn, "field 'mBottomButton'", ImageView.class);
    bottomButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickBottomBottom(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    MemeMenuFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first means a second unbind throws instead of running on null views.
    this.target = null;

    target.mMemeContainer = null;
    target.mMemeFrame = null;
    target.mTopText = null;
    target.mBottomText = null;
    target.mTopButton = null;
    target.mBottomButton = null;

    // Removing the listeners keeps the views from holding callbacks that still reference the
    // fragment after unbinding.
    topTextView.setOnFocusChangeListener(null);
    topTextView = null;
    bottomTextView.setOnFocusChangeListener(null);
    bottomTextView = null;
    topButtonView.setOnClickListener(null);
    topButtonView = null;
    bottomButtonView.setOnClickListener(null);
    bottomButtonView = null;
  }
}
