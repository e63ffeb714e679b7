/*
 * Declares the single injection method that the singleton component implements for Dalmevio.
 */
package br.com.dalmevio.android;

public interface DalmevioInjector {

  void injectDalmevio(Dalmevio dalmevio);

}
