/*
 * Binds SecurePasswordDialogFragment to its keypad layout: the constructor assigns four view
 * fields and attaches click listeners that call the login, biometric-login, backspace and
 * digit-key handlers. Every listener is a ButterKnife DebouncingOnClickListener, which drops
 * clicks that follow too closely on an earlier one, so a fast double tap is handled once. Each
 * view that receives a listener is kept in its own field so unbind can detach it. unbind then
 * clears the fragment's fields and these references, and a second call throws.
 */
package br.com.dalmevio.android.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Space;

import br.com.unipassbra.android.R;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SecurePasswordDialogFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value here marks a binding already cleared.
   */
  private SecurePasswordDialogFragment target;

  /**
   * Views that hold click listeners, kept only so unbind can remove them.
   */
  private View bioLoginView;

  private View loginView;

  private View backSpaceView;

  /**
   * One reference per digit key, 0 through 9; none of these keys is assigned to a fragment field.
   */
  private View key0View;

  private View key1View;

  private View key2View;

  private View key3View;

  private View key4View;

  private View key5View;

  private View key6View;

  private View key7View;

  private View key8View;

  private View key9View;

  /**
   * Every lookup throws if its id is absent from source, so the layout must contain all fifteen
   * ids bound here.
   */
  public SecurePasswordDialogFragment_ViewBinding(final SecurePasswordDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.etSecurePassword = Utils.findRequiredViewAsType(source, R.id.etSecurePassword, "field 'etSecurePassword'", EditText.class);
    target.bottomButtonSpacer = Utils.findRequiredViewAsType(source, R.id.bottomButtonSpacer, "field 'bottomButtonSpacer'", Space.class);
    // The biometric button serves both a field and a handler, so it is found as a plain View, then
    // cast for the field and given the listener.
    view = Utils.findRequiredView(source, R.id.btnLoginBio, "field 'btnLoginBio' and method 'btnLoginBio_Click'");
    target.btnLoginBio = Utils.castView(view, R.id.btnLoginBio, "field 'btnLoginBio'", ImageButton.class);
    bioLoginView = view;
    // target is final so the anonymous listener can call back into the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.btnLoginBio_Click();
      }
    });
    // The view with id btnLogin is stored in the fragment field btnLoginButton.
    view = Utils.findRequiredView(source, R.id.btnLogin, "field 'btnLoginButton' and method 'btnLogin_Click'");
    target.btnLoginButton = Utils.castView(view, R.id.btnLogin, "field 'btnLoginButton'", ImageButton.class);
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.btnLogin_Click();
      }
    });
    // Backspace has a handler but no fragment field, so no cast is made.
    view = Utils.findRequiredView(source, R.id.btnBackSpace, "method 'btnBackSpace_Click'");
    backSpaceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.btnBackSpace_Click();
      }
    });
    // All ten digit keys call the same handler and pass the clicked view, whose label the handler
    // reads as the digit.
    view = Utils.findRequiredView(source, R.id.btnSecurePasswordKey0, "method 'btnSecurePasswordKey_onClick'");
    key0View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.btnSecurePasswordKey_onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSecurePasswordKey1, "method 'btnSecurePasswordKey_onClick'");
    key1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.btnSecurePasswordKey_onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSecurePasswordKey2, "method 'btnSecurePasswordKey_onClick'");
    key2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.btnSecurePasswordKey_onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSecurePasswordKey3, "method 'btnSecurePasswordKey_onClick'");
    key3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.btnSecurePasswordKey_onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSecurePasswordKey4, "method 'btnSecurePasswordKey_onClick'");
    key4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.btnSecurePasswordKey_onClick(clickedView);
      }
    });
    // Same pattern as key 0; only the id and the stored reference change.
    view = Utils.findRequiredView(source, R.id.btnSecurePasswordKey5, "method 'btnSecurePasswordKey_onClick'");
    key5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.btnSecurePasswordKey_onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSecurePasswordKey6, "method 'btnSecurePasswordKey_onClick'");
    key6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.btnSecurePasswordKey_onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSecurePasswordKey7, "method 'btnSecurePasswordKey_onClick'");
    key7View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.btnSecurePasswordKey_onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSecurePasswordKey8, "method 'btnSecurePasswordKey_onClick'");
    key8View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.btnSecurePasswordKey_onClick(clickedView);
      }
    });
    // Last digit key; after it every listener used by the keypad is attached.
    view = Utils.findRequiredView(source, R.id.btnSecurePasswordKey9, "method 'btnSecurePasswordKey_onClick'");
    key9View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.btnSecurePasswordKey_onClick(clickedView);
      }
    });
  }

  /**
   * The target is read and cleared first, so a second call fails at the null check before touching
   * view references that are already null.
   */
  @Override
  public void unbind() {
    SecurePasswordDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the fields set in the constructor are cleared; the fragment's listener and unbinder are
    // left as they are.
    target.etSecurePassword = null;
    target.bottomButtonSpacer = null;
    target.btnLoginBio = null;
    target.btnLoginButton = null;

    // Removing listeners stops later clicks on views that are still alive from reaching the
    // fragment.
    bioLoginView.setOnClickListener(null);
    bioLoginView = null;
    loginView.setOnClickListener(null);
    loginView = null;
    backSpaceView.setOnClickListener(null);
    backSpaceView = null;
    key0View.setOnClickListener(null);
    key0View = null;
    key1View.setOnClickListener(null);
    key1View = null;
    key2View.setOnClickListener(null);
    key2View = null;
    key3View.setOnClickListener(null);
    key3View = null;
    key4View.setOnClickListener(null);
    key4View = null;
    key5View.setOnClickListener(null);
    key5View = null;
    key6View.setOnClickListener(null);
    key6View = null;
    key7View.setOnClickListener(null);
    key7View = null;
    key8View.setOnClickListener(null);
    key8View = null;
    // Last listener removal; after it the binding refers to no views.
    key9View.setOnClickListener(null);
    key9View = null;
  }
}
