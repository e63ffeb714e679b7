/*
 * Application base that builds the dependency component through a supplier held by its component
 * manager and injects this application once when it is created. The supplier gives the component
 * this application as its context module. onCreate injects before calling the superclass, so
 * injected fields are set before the rest of startup runs.
 */
package br.com.dalmevio.android;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

abstract class DalmevioApplicationBase extends android.app.Application implements GeneratedComponentManager<Object> {
  /**
   * Guards injectOnce, so later calls do nothing.
   */
  private boolean injected = false;

  private final ApplicationComponentManager componentManager =
      new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
          return DalmevioComponents.builder()
              .setAppModule(new ApplicationContextModule(DalmevioApplicationBase.this)).build();
        }
      });

  public final ApplicationComponentManager getComponentManager() {
    return componentManager;
  }

  protected void injectOnce() {
    if (!injected) {
      injected = true;
      ((DalmevioInjector) generatedComponent()).injectDalmevio(((Dalmevio) UnsafeCasts.unsafeCast(this)));
    }
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override
  public void onCreate() {
    injectOnce();
    super.onCreate();
  }
}
