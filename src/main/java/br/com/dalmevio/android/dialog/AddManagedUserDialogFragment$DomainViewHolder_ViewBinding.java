/*
 * Connects a DomainViewHolder to its row view: the constructor finds the required domain-name
 * TextView in the row and stores it in the holder, and unbind clears that field so the holder no
 * longer refers to the row.
 */
package br.com.dalmevio.android.dialog;

import android.view.View;
import android.widget.TextView;

import br.com.unipassbra.android.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class AddManagedUserDialogFragment$DomainViewHolder_ViewBinding implements Unbinder {
  private AddManagedUserDialogFragment.DomainViewHolder target;

  public AddManagedUserDialogFragment$DomainViewHolder_ViewBinding(AddManagedUserDialogFragment.DomainViewHolder target,
      View source) {
    this.target = target;

    target.domainName = Utils.findRequiredViewAsType(source, R.id.tvDomainName, "field 'domainName'", TextView.class);
  }

  @Override
  public void unbind() {
    AddManagedUserDialogFragment.DomainViewHolder target = this.target;
    // A second unbind fails here, because the target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.domainName = null;
  }
}
