/*
 * A full-screen translucent dialog with a spinning circle whose layout is centred on a given
 * point, optionally the centre of an anchor view. The builder fixes cancelability, dim amount,
 * touch modality, position and anchor. onCreate inflates the layout; onStart applies the window
 * attributes, first taking the anchor's centre when there is one; show starts the rotation and one
 * frame later positions and reveals the layout. Cancelability is stored by setCancelable and
 * reaches the dialog only when the window attributes are applied.
 */
package com.peldatia.bandpix.features.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatDialog;

import com.peldatia.bandpix.R;

public class ProgressCircleDialog extends AppCompatDialog {

  private boolean cancelable;
  private int xPosition;
  private int yPosition;
  private float dimAmount;
  private ImageView progressCircle;
  private RelativeLayout progressLayout;
  private boolean notTouchModal;
  private View anchorView;

  @SuppressLint("ValidFragment")
  private ProgressCircleDialog(Context context, ProgressCircleDialogBuilder builder) {
    super(context, R.style.Theme_AppCompat_Light_NoActionBar_FullScreen_Translucent);
    notTouchModal = builder.notTouchModal;
    cancelable = builder.cancelable;
    dimAmount = builder.dimAmount;
    xPosition = builder.x;
    yPosition = builder.y;
    anchorView = builder.anchorView;
  }

  private void positionLayout() {
    // Turns the centre point into a top-left margin clamped at 0. Example: x 300 with a 100 px
    // wide layout gives margin 250; x 30 gives 0.
    int X = Math.max(xPosition - progressLayout.getWidth() / 2, 0);
    int Y = Math.max(yPosition - progressLayout.getHeight() / 2, 0);
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressLayout.getLayoutParams();
    params.setMargins(X, Y, 0, 0);
    progressLayout.setLayoutParams(params);
  }

  private void applyWindowParams() {
    WindowManager.LayoutParams p = getWindow().getAttributes();
    p.dimAmount = dimAmount;
    p.flags = p.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;

    // The point (0, 0) keeps the theme's window gravity; any other point sets FILL gravity.
    if (!(xPosition == 0 && yPosition == 0)) {
      p.gravity = Gravity.FILL;
    }

    // Not-touch-modal lets touches outside the dialog's window reach windows behind it; the dim
    // flag is dropped in that mode.
    if (notTouchModal) {
      getWindow().setFlags(
              WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
              WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    getWindow().setAttributes(p);

    // Goes to the superclass directly because this class's setCancelable only stores the value.
    super.setCancelable(cancelable);
  }

  public void setPosition(int x, int y) {
    this.xPosition = x;
    this.yPosition = y;
  }

  /**
   * Takes the anchor's pivot point, the view centre unless a pivot was set, once the anchor is
   * laid out. It only stores the coordinates and does not set the anchorView field, so onStart
   * will not recompute them.
   */
  public void setAnchorView(final View anchorView) {
    anchorView.post(new Runnable() {
      @Override
      public void run() {
        int[] rootLocation = new int[2];
        anchorView.getLocationInWindow(rootLocation);
        xPosition = (int) (rootLocation[0] + anchorView.getPivotX());
        yPosition = (int) (rootLocation[1] + anchorView.getPivotY());
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    setContentView(R.layout.fragment_progress_circle);
    progressCircle = (ImageView) findViewById(R.id.progress_circle);
    progressLayout = (RelativeLayout) findViewById(R.id.layout_progress);
  }

  @Override
  public void onStart() {
    super.onStart();

    if (anchorView != null) {
      // Posted so the anchor has been laid out and its location and size are final before they are
      // read.
      anchorView.post(new Runnable() {
        @Override
        public void run() {
          // 기준 뷰의 중심 좌표로 위치를 잡은 뒤 창 속성을 적용합니다.
          int[] location = new int[2];
          anchorView.getLocationInWindow(location);

          xPosition = location[0] + anchorView.getWidth() / 2;
          yPosition = location[1] + anchorView.getHeight() / 2;

          applyWindowParams();
        }
      });
    } else {
      applyWindowParams();
    }
  }

  /**
   * Deferred: the value takes effect in applyWindowParams during onStart.
   */
  @Override
  public void setCancelable(boolean cancelable) {
    this.cancelable = cancelable;
  }

  @Override
  public void show() {
    super.show();
    Animation rotate360 = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_360);
    progressCircle.clearAnimation();
    progressCircle.startAnimation(rotate360);
    // Posted so progressLayout has its size before it is centered and shown.
    progressCircle.post(new Runnable() {
      @Override
      public void run() {
        positionLayout();
        progressLayout.setVisibility(View.VISIBLE);
      }
    });
  }

  /**
   * Defaults give a dim of 0.5, a dialog that can't be cancelled, position (0, 0) and no anchor.
   */
  public static class ProgressCircleDialogBuilder {
    private int x;
    private int y;
    private float dimAmount = 0.5f;
    private boolean cancelable = false;
    private Context context;
    private boolean notTouchModal;
    private View anchorView;

    public ProgressCircleDialogBuilder(Context context) {
      this.context = context;
    }

    public ProgressCircleDialogBuilder setCancelable(boolean cancelable) {
      this.cancelable = cancelable;
      return this;
    }

    public ProgressCircleDialog build() {
      return new ProgressCircleDialog(context, this);
    }

  }
}
