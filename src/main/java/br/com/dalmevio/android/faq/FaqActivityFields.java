package br.com.dalmevio.android.faq;

import app.logging.EventTracker;

public final class FaqActivityFields {
    public static void injectFactory(FaqActivity instance, EventTracker factory) {
        instance.tracker = factory;
    }
}
