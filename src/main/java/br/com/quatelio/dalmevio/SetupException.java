/*
 * Checked DalmevioException subtype; only the empty constructor is public.
 */
package br.com.quatelio.dalmevio;

public final class SetupException extends DalmevioException
{

    private SetupException(String message)
    {
        super(message);
    }

    public SetupException()
    {
    }
}
