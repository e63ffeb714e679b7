package br.com.dalmevio.android.faq;

public interface FaqActivityInjector {
    void inject(FaqActivity activity);
}
