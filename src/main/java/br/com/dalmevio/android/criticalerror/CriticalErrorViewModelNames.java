/*
 * Returns the critical-error view model's fully qualified class name.
 */
package br.com.dalmevio.android.criticalerror;

public final class CriticalErrorViewModelNames {
  public static String getViewModelName() {
    return "br.com.dalmevio.android.criticalerror.CriticalErrorDalmevioViewModel";
  }
}
