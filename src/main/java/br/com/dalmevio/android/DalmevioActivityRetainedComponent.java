package br.com.dalmevio.android;

import dagger.hilt.android.internal.managers.a_2;

public abstract class DalmevioActivityRetainedComponent implements
        i8.b_2,
        a_2.a_3,
        dagger.hilt.android.internal.managers.b_2.d_2,
        o8.a_2 {

}
