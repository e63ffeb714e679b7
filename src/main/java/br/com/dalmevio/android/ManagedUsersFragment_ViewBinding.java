/*
 * Binds the fragment's swipe-refresh layout, main image and user list from its inflated layout,
 * and releases them on unbind. The constructor resolves each id as a required view of the expected
 * type. unbind nulls the three fields.
 */
package br.com.dalmevio.android;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.unipassbra.android.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class ManagedUsersFragment_ViewBinding implements Unbinder {
  private ManagedUsersFragment target;

  public ManagedUsersFragment_ViewBinding(ManagedUsersFragment target, View source) {
    this.target = target;

    target.srlRefreshUsers = Utils.findRequiredViewAsType(source, R.id.srlRefreshUsers, "field 'srlRefreshUsers'", SwipeRefreshLayout.class);
    target.ivMain = Utils.findRequiredViewAsType(source, R.id.ivMain, "field 'ivMain'", ImageView.class);
    target.lvAdminUsers = Utils.findRequiredViewAsType(source, R.id.lvAdminUsers, "field 'lvAdminUsers'", ListView.class);
  }

  @Override
  public void unbind() {
    ManagedUsersFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes a repeat call fail at the null check above.
    this.target = null;

    target.srlRefreshUsers = null;
    target.ivMain = null;
    target.lvAdminUsers = null;
  }
}
