/*
 * Declares an empty final class that has no fields or methods.
 */
package br.com.dalmevio.android;

public final class ReservedStubO {
}
