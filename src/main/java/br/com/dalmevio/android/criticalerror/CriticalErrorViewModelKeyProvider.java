/*
 * Returns the critical-error view model's name, throwing if it is null.
 */
package br.com.dalmevio.android.criticalerror;

import dagger.internal.Preconditions;

public final class CriticalErrorViewModelKeyProvider {
  public static String provide() {
    return Preconditions.checkNotNullFromProvides(CriticalErrorViewModelNames.getViewModelName());
  }
}
