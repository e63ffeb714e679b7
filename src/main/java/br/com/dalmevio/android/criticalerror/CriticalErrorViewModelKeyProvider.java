package br.com.dalmevio.android.criticalerror;

import c9.a_2;

import p8.b_2;

public final class CriticalErrorViewModelKeyProvider implements a_2 {
  public static String provide() {
    return b_2.c(CriticalErrorViewModelNames.getViewModelName());
  }
}
