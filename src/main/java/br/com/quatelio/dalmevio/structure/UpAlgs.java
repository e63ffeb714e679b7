package br.com.quatelio.dalmevio.structure;

/**
 * Plain int codes, not an enum; compare and store them as ints.
 */
public class UpAlgs {

    // ENUM DE ALGORÍTMOS DE CIFRA DE USUÁRIO
    public static final int AES = 0;
    public static final int HOTP = 1;
    public static final int TDES = 2;
    public static final int AOTP = 3;
}
