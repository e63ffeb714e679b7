package br.com.dalmevio.android;

import o8.a_2;

public abstract class DalmevioSingletonComponent implements
        DalmevioInjector,
        dagger.hilt.android.internal.managers.b_2.b_3,
        a_2
{

}
