package br.com.dalmevio.android.criticalerror;

import androidx.activity.ComponentActivity;

import h0.a_2;

import q9.l_2;
import q9.m_2;

public final class CreationExtrasProvider extends m_2<a_2> implements p9.a_2<a_2> {
  public CreationExtrasProvider(p9.a_2 extrasProducer, ComponentActivity activity) {
    super(0);
    this.extrasProducer = extrasProducer;
    this.activity = activity;
  }

  @Override
  public final a_2 e() {
    p9.a_2 producer = this.extrasProducer;
    if (producer != null) {
      a_2 produced = (a_2) producer.e();
      if (produced != null) {
        return produced;
      }
    }
    a_2 extras = this.activity.getDefaultViewModelCreationExtras();
    l_2.e(extras, "this.defaultViewModelCreationExtras");
    return extras;
  }

  final p9.a_2 extrasProducer;
  final ComponentActivity activity;
}
