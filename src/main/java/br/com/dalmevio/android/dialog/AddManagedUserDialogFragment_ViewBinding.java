/*
 * Assigns the fragment's spinner, phrase field and phrase input layout from the dialog's root
 * view; each lookup throws an exception naming the field if its view is missing. unbind nulls
 * those three fields and drops its target, so a second call throws IllegalStateException instead
 * of clearing again.
 */
package br.com.dalmevio.android.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import br.com.unipassbra.android.R;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;

import butterknife.internal.Utils;

public class AddManagedUserDialogFragment_ViewBinding implements Unbinder {
  private AddManagedUserDialogFragment target;

  public AddManagedUserDialogFragment_ViewBinding(AddManagedUserDialogFragment target,
      View source) {
    this.target = target;

    target.spnDomain = Utils.findRequiredViewAsType(source, R.id.spnDomain, "field 'spnDomain'", Spinner.class);
    target.etDalmevioPhrase = Utils.findRequiredViewAsType(source, R.id.etDalmevioPhrase, "field 'etDalmevioPhrase'", EditText.class);
    target.tilDalmevioPhrase = Utils.findRequiredViewAsType(source, R.id.tilDalmevioPhrase, "field 'tilDalmevioPhrase'", TextInputLayout.class);
  }

  @Override
  public void unbind() {
    AddManagedUserDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spnDomain = null;
    target.etDalmevioPhrase = null;
    target.tilDalmevioPhrase = null;
  }
}
