/*
 * Mutable holder of values shared between components: the alphabets, the number, a main key, code
 * entries and an array of keys. Transformer reads number and keys from it, so both must be set
 * before transform runs, and keys needs one entry per window that transform encrypts.
 */
package br.com.quatelio.dalmevio;

import br.com.quatelio.dalmevio.structure.UpChave;

public final class CipherState
{
    private AlphabetPair getAlphabets() {
        return alphabets;
    }

    private BitVector getNumber() {
        return number;
    }

    private UpChave getMainKey() {
        return mainKey;
    }

    private CodeEntry[] getEntries() {
        return entries;
    }

    private UpChave[] getKeys() {
        return keys;
    }

    private UpChave getKey(int i) {
        return keys[i];
    }

    private void setKey(int i, UpChave key) {
        keys[i] = key;
    }

    private void setAlphabets(AlphabetPair alphabets) {
        this.alphabets = alphabets;
    }

    private void setNumber(BitVector number) {
        this.number = number;
    }

    private void setMainKey(UpChave mainKey) {
        this.mainKey = mainKey;
    }

    private void setEntries(CodeEntry entries[]) {
        this.entries = entries;
    }

    private void setKeys(UpChave keys[]) {
        this.keys = keys;
    }

    public CipherState()
    {
    }


    public AlphabetPair alphabets;
    public BitVector number;
    public UpChave mainKey;
    private CodeEntry entries[];
    public UpChave keys[];


}
