package br.com.dalmevio.android;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;

import m8.a_2;

abstract class DalmevioApplicationBase extends k0.b_2 implements o8.b_2 {
  private boolean injected = false;

  private final ApplicationComponentManager componentManager =
      new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
          return DaggerDalmevio_HiltComponents_ApplicationC.builder()
              .applicationContextModule(new a_2(DalmevioApplicationBase.this)).build();
        }
      });

  public final ApplicationComponentManager getComponentManager() {
    return componentManager;
  }

  protected void injectOnce() {
    if (!injected) {
      injected = true;
      ((DalmevioApplication_GeneratedInjector) m()).injectDalmevio(((Dalmevio) o8.d_2.a(this)));
    }
  }

  @Override
  public final Object m() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public void onCreate() {
    p2.a_2.i(this);
    injectOnce();
    super.onCreate();
  }
}
