/*
 * Binds LoginActivity's two buttons. The constructor finds each required view in source, casts it
 * to TextView, stores it on the activity and attaches a click listener that calls the matching
 * handler. unbind reverses all of it.
 */
package com.peldatia.bandpix.features.login;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private LoginActivity target;

  /**
   * Kept so unbind can detach the listeners even after the activity fields are cleared.
   */
  private View loginButtonView;

  private View skipButtonView;

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent; the description string names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'mLoginButton' and method 'onLoginButtonClick'");
    target.mLoginButton = Utils.castView(view, R.id.btn_login, "field 'mLoginButton'", TextView.class);
    loginButtonView = view;
    // The debouncing listener ignores further clicks until the main thread has handled the current
    // one, so a fast double tap does not launch the auth screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoginButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_skip_btn, "field 'mSkip' and method 'onSkip'");
    target.mSkip = Utils.castView(view, R.id.login_skip_btn, "field 'mSkip'", TextView.class);
    skipButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSkip();
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoginButton = null;
    target.mSkip = null;

    // Clearing the listeners drops the anonymous listeners, which hold the activity through
    // target.
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
    skipButtonView.setOnClickListener(null);
    skipButtonView = null;
  }
}
