/*
 * Empty final class with no members, state or behavior.
 */
package br.com.dalmevio.android;

public final class DalmevioPlaceholder {
}
