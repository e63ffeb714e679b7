package br.com.quatelio.dalmevio;

/**
* Base class for GHASH implementations.
* Provides interface for authenticated hashing of additional data and ciphertext.
 */

public abstract class GhashBase {

    /**
     * Absorbs input data into the GHASH calculation.
     *
     * @param input      the input buffer
     * @param inputLen   the input length
     * @param isAAD      (if true) additional data, otherwise ciphertext
     */
    public abstract void absorb(byte[] input, int inputLen, boolean isAAD);

    /**
     * Absorbs a single block of input data into the GHASH calculation.
     *
     * @param input      the input buffer
     */
    public abstract void absorbBlock(byte[] input);

    /**
     * Completes any pending stage and copies the GHASH result.
     *
     * @param result     destination array for the result
     * @param copyLen    number of bytes to copy to buffer
     */
    public abstract void copyOut(byte[] result, int copyLen);

    /**
     * Completes the GHASH calculation on additional data or ciphertext.
     *
     * @param isAAD      (if true) additional data processing
     */
    public abstract void completeStage(boolean isAAD);

    /**
     * Reset to a fresh state.
     */
    public abstract void reset();
}
