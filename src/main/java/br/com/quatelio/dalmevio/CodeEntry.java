/*
 * Pairs an integer code with a text label; the constructor and accessors are private, so only this
 * class can create or read one.
 */
package br.com.quatelio.dalmevio;

public final class CodeEntry
{

    private int code;
    private String label;

    private int getCode()
    {
        return code;
    }

    private String getLabel()
    {
        return label;
    }

    private void setCode(int i)
    {
        code = i;
    }

    private void setLabel(String s)
    {
        label = s;
    }

    private CodeEntry(int i, String s)
    {
        code = i;
        label = s;
    }
}
