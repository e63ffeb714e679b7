package br.com.dalmevio.android.login;

import p8.b_2;

public final class LoginViewModelKey implements c9.a_2 {
    public static String getKey() {
        return b_2.c(LoginViewModelName.getClassName());
    }
}
