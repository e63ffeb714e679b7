package br.com.dalmevio.android.login;

public interface LoginActivityInjector {
    void inject(LoginActivity activity);
}
