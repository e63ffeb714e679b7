package br.com.dalmevio.android.faq;

import x0.EventTracker;

public final class FaqActivityFields {
    public static void injectFactory(FaqActivity instance, EventTracker factory) {
        instance.tracker = factory;
    }
}
