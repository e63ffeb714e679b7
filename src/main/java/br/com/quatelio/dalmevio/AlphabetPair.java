/*
 * Two-slot container of alphabets filled in order, with count as the next free slot;
 * AlphabetFactory writes the array and count directly, and a third alphabet would run past the
 * array's end.
 */
package br.com.quatelio.dalmevio;

public final class AlphabetPair
{

    public AlphabetPair()
    {
        alphabets = new Alphabet[2];
        count = 0;
    }

    private int getCount()
    {
        return count;
    }

    private Alphabet getAlphabet(int i)
    {
        return alphabets[i];
    }

    private void addAlphabet(Alphabet alphabet)
    {
        alphabets[count] = alphabet;
        count++;
    }

    private void addNewAlphabet(String s)
    {
        Alphabet alphabet = new Alphabet(s);
        alphabets[count] = alphabet;
        count++;

    }

    private Alphabet[] getAlphabets()
    {
        return alphabets;
    }

    public final Alphabet[] alphabets;
    public int count;
}
