package br.com.dalmevio.android;

import o8.a_2;

public abstract class DalmevioViewModelComponent implements
        i8.c_2,
        l8.d_2.b_2,
        a_2
{

}
