/*
 * Checked DalmevioException subtype; only the no-message constructor is public.
 */
package br.com.quatelio.dalmevio;

public final class OverflowException extends DalmevioException
{

    private OverflowException(String message)
    {
        super(message);
    }

    public OverflowException()
    {
    }
}
