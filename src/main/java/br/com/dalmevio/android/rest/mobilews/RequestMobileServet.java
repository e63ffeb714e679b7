/*
 * Declares an empty public class with no fields or methods.
 */
package br.com.dalmevio.android.rest.mobilews;

public class RequestMobileServet {
}
