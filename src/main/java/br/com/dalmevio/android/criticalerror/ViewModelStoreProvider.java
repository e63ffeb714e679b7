package br.com.dalmevio.android.criticalerror;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import p9.a_2;

import q9.l_2;
import q9.m_2;

public final class ViewModelStoreProvider extends m_2<ViewModelStore> implements a_2<ViewModelStore> {
  public ViewModelStoreProvider(ComponentActivity activity) {
    super(0);
    this.activity = activity;
  }

  @Override
  public final ViewModelStore e() {
    ViewModelStore store = this.activity.getViewModelStore();
    l_2.e(store, "viewModelStore");
    return store;
  }

  final ComponentActivity activity;
}
