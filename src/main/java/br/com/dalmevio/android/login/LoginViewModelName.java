package br.com.dalmevio.android.login;

public final class LoginViewModelName {
    public static String getClassName() {
        return "br.com.dalmevio.android.login.LoginViewModel";
    }
}
