/*
 * Checked exception carrying an optional message and no other state.
 */
package br.com.quatelio.dalmevio;

public final class CardException extends Exception {

    public CardException() {
        super();
    }

    public CardException(final String message) {
        super(message);
    }
}
