/*
 * Declares a final class in the model package that has no members.
 */
package br.com.dalmevio.android.model;

public final class ModelConstants {
}
