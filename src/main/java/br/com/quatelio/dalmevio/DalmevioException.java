/*
 * Checked base exception that OverflowException and SetupException extend; the message is
 * optional.
 */
package br.com.quatelio.dalmevio;

public class DalmevioException extends Exception
{

    public DalmevioException(String message)
    {
        super(message);
    }

    public DalmevioException()
    {
    }
}
