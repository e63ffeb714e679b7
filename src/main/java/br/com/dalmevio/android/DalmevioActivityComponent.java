package br.com.dalmevio.android;

import br.com.dalmevio.android.criticalerror.CriticalErrorEntryPoint;
import br.com.dalmevio.android.faq.FaqActivityInjector;
import br.com.dalmevio.android.login.LoginActivityInjector;

import o8.a_2;

public abstract class DalmevioActivityComponent implements
        CriticalErrorEntryPoint,
        FaqActivityInjector,
        LoginActivityInjector,
        i8.a_2,
        l8.a_2.a_3,
        a_2 {

}
