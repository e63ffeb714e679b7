package br.com.dalmevio.android.criticalerror;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import o8.b_2;

public abstract class CriticalErrorActivityBase extends AppCompatActivity implements b_2 {
  private volatile ActivityComponentManager componentManager;
  private final Object lock = new Object();
  private boolean injected = false;

  CriticalErrorActivityBase() {
    super();
    registerInjection();
  }

  // Registers a callback that injects this activity.
  private void registerInjection() {
    T(new b.b_2() {
      @Override
      public void a(Context context) {
        inject();
      }
    });
  }

  public final ActivityComponentManager getComponentManager() {
    if (componentManager == null) {
      synchronized (lock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((CriticalErrorEntryPoint) m()).injectActivity(((CriticalErrorDalmevioActivity) o8.d_2.a(this)));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return l8.a_2.a(this, super.getDefaultViewModelProviderFactory());
  }

  @Override
  public final Object m() {
    return getComponentManager().generatedComponent();
  }
}
