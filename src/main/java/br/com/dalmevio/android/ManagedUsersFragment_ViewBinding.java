package br.com.dalmevio.android;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.unipassbra.android.R;

import butterknife.Unbinder;

import binding.ViewBinder;

public class ManagedUsersFragment_ViewBinding implements Unbinder {
  private ManagedUsersFragment target;

  public ManagedUsersFragment_ViewBinding(ManagedUsersFragment target, View source) {
    this.target = target;

    target.srlRefreshUsers = ViewBinder.findRequiredView(source, R.id.srlRefreshUsers, "field 'srlRefreshUsers'", SwipeRefreshLayout.class);
    target.ivMain = ViewBinder.findRequiredView(source, R.id.ivMain, "field 'ivMain'", ImageView.class);
    target.lvAdminUsers = ViewBinder.findRequiredView(source, R.id.lvAdminUsers, "field 'lvAdminUsers'", ListView.class);
  }

  @Override
  public void unbind() {
    ManagedUsersFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.srlRefreshUsers = null;
    target.ivMain = null;
    target.lvAdminUsers = null;
  }
}
