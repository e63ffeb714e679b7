/*
 * Supplies CreationExtras for ViewModel creation. It uses the producer's result when a producer
 * exists and returns non-null, and otherwise falls back to the activity's default extras. That
 * default is checked and throws if it is null.
 */
package br.com.dalmevio.android.criticalerror;

import androidx.activity.ComponentActivity;

import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CreationExtrasProvider extends Lambda<CreationExtras> implements Function0<CreationExtras> {
  public CreationExtrasProvider(Function0 extrasProducer, ComponentActivity activity) {
    super(0);
    this.extrasProducer = extrasProducer;
    this.activity = activity;
  }

  @Override
  public final CreationExtras invoke() {
    Function0 producer = this.extrasProducer;
    // A null producer, as the error activity passes, always falls through to the activity default.
    if (producer != null) {
      CreationExtras produced = (CreationExtras) producer.invoke();
      if (produced != null) {
        return produced;
      }
    }
    CreationExtras extras = this.activity.getDefaultViewModelCreationExtras();
    Intrinsics.checkNotNullExpressionValue(extras, "this.defaultViewModelCreationExtras");
    return extras;
  }

  final Function0 extrasProducer;
  final ComponentActivity activity;
}
