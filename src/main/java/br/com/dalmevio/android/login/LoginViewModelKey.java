package br.com.dalmevio.android.login;

import dagger.internal.Preconditions;

public final class LoginViewModelKey {
    public static String getKey() {
        return Preconditions.checkNotNullFromProvides(LoginViewModelName.getClassName());
    }
}
