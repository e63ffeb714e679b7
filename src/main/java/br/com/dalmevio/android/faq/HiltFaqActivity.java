package br.com.dalmevio.android.faq;

import android.content.Context;

import androidx.lifecycle.u0_2;

public abstract class HiltFaqActivity extends androidx.appcompat.app.d_2 implements o8.b_2 {
    private volatile dagger.hilt.android.internal.managers.a_2 componentManager;
    private final Object componentManagerLock = new Object();
    private boolean injected = false;

    HiltFaqActivity() {
        super();

        setupInjection();
    }

    // Injects the activity as soon as a context is available
    private void setupInjection() {
        T(new b.b_2() {
            @Override
            public void a(Context context) {
                injectActivity();
            }
        });
    }

    @Override
    public final Object m() {
        return getComponentManager().m();
    }

    public final dagger.hilt.android.internal.managers.a_2 getComponentManager() {
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    protected dagger.hilt.android.internal.managers.a_2 createComponentManager() {
        return new dagger.hilt.android.internal.managers.a_2(this);
    }

    protected void injectActivity() {
        if (!injected) {
            injected = true;

            FaqActivityInjector injector = (FaqActivityInjector) m();
            injector.inject((br.com.dalmevio.android.faq.FaqActivity) o8.d_2.a(this));
        }
    }

    @Override
    public u0_2.b_2 W() {
        return l8.a_2.a(this, super.W());
    }
}
