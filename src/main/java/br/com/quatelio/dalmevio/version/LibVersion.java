/*
 * Holds the library's numeric version and its matching dotted label.
 */
package br.com.quatelio.dalmevio.version;

public class LibVersion {
    public static final int LIBRARY_VERSION = 201;
    public static final String LIBRARY_LABEL_VERSION = "2.0.1";
}
