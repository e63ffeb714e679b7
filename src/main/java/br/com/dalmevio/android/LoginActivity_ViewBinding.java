/*
 * Connects the help button in LoginActivity's layout to btnDificultEntering_Click and disconnects
 * it on unbind. The one-argument constructor searches the activity window's decor view, and
 * findRequiredView fails when the id is absent. DebouncingOnClickListener filters rapid repeated
 * taps.
 */
package br.com.dalmevio.android;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View btnDificultEntering;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnDificultEntering, "method 'btnDificultEntering_Click'");
    btnDificultEntering = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnDificultEntering_Click();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // unbind may run only once; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    btnDificultEntering.setOnClickListener(null);
    btnDificultEntering = null;
  }
}
