/*
 * Declares the activity-level component type, joining Hilt's ActivityComponent and view-model
 * factory entry point with the critical-error, FAQ and login injectors; ActivityImpl in
 * DalmevioComponents implements it.
 */
package br.com.dalmevio.android;

import br.com.dalmevio.android.criticalerror.CriticalErrorEntryPoint;
import br.com.dalmevio.android.faq.FaqActivityInjector;
import br.com.dalmevio.android.login.LoginActivityInjector;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponent;

public abstract class DalmevioActivityComponent implements
        CriticalErrorEntryPoint,
        FaqActivityInjector,
        LoginActivityInjector,
        ActivityComponent,
        DefaultViewModelFactories.ActivityEntryPoint,
        GeneratedComponent {

}
