/*
 * Binds the managed-user row holder's title, subtitle and block-status views from a row view, and
 * releases them again. The constructor looks up each id as a required view of the given type and
 * stores it on the holder. unbind drops its own target and nulls those fields, so it may run only
 * once per binding.
 */
package br.com.dalmevio.android;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.unipassbra.android.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class ManagedUsersFragment$ManagedUsersViewHolder_ViewBinding implements Unbinder {
  private ManagedUsersFragment.ManagedUsersViewHolder target;

  public ManagedUsersFragment$ManagedUsersViewHolder_ViewBinding(
      ManagedUsersFragment.ManagedUsersViewHolder target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvSubtitle = Utils.findRequiredViewAsType(source, R.id.tvSubtitle, "field 'tvSubtitle'", TextView.class);
    target.ivCkBlock = Utils.findRequiredViewAsType(source, R.id.ivCkBlock, "field 'ivCkBlock'", ImageView.class);
  }

  @Override
  public void unbind() {
    ManagedUsersFragment.ManagedUsersViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvSubtitle = null;
    target.ivCkBlock = null;
  }
}
