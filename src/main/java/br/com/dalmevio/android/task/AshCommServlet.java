/*
 * Declares an empty public class with no fields or methods.
 */
package br.com.dalmevio.android.task;

public class AshCommServlet {
}
