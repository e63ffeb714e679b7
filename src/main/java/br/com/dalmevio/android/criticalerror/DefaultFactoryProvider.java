package br.com.dalmevio.android.criticalerror;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

import p9.a_2;

import q9.l_2;
import q9.m_2;

public final class DefaultFactoryProvider extends m_2<ViewModelProvider.Factory> implements a_2<ViewModelProvider.Factory> {
  public DefaultFactoryProvider(ComponentActivity activity) {
    super(0);
    this.activity = activity;
  }

  @Override
  public final ViewModelProvider.Factory e() {
    ViewModelProvider.Factory factory = this.activity.getDefaultViewModelProviderFactory();
    l_2.e(factory, "defaultViewModelProviderFactory");
    return factory;
  }

  final ComponentActivity activity;
}
