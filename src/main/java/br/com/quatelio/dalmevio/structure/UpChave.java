/*
 * Holds a key in a buffer that is always 32 bytes, together with a completeness flag and a count
 * of bits present. getBytes returns the full buffer, and the chaveNNN methods return its leading
 * bytes for a given key size. UpPerfil stores these keys and reads them back.
 */
package br.com.quatelio.dalmevio.structure;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class UpChave {

    public static final int TAMANHO = 32;

    private boolean completa;
    private short bitsPresentes;
    private byte[] chave;

    public UpChave() { // CONSTRUTOR DEFAULT
        this(null, (short) 0, false);
    }

    public UpChave(byte[] chave) { // CHAVE COMPLETA
        this(chave, (short) 0, true);
    }

    public UpChave(byte[] bytes, short bitsPresentes,
                   boolean completa) { // CONSTRUTOR TOTAL
        // The buffer size does not depend on the input: shorter input is padded with trailing
        // zeros and longer input is cut to 32 bytes. For example, 18 input bytes leave 14 trailing
        // zeros.
        this.chave = new byte[TAMANHO];
        this.completa = completa;
        this.bitsPresentes = bitsPresentes;
        if(bytes != null) System.arraycopy(bytes, 0,
                chave, 0, (bytes.length <= TAMANHO ? bytes.length : TAMANHO));
    }

    public byte[] getBytes() {
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
             DataOutputStream out = new DataOutputStream(baos)) {
            // The result is always exactly TAMANHO bytes, which keeps the key records in
            // UpPerfil.byteData at a fixed width.
            out.write(chave);
            return baos.toByteArray();
        } catch (IOException ex) {
            return null;
        }
    }

    public boolean isCompleta() {
        return completa;
    }

    public short getBitsPresentes() {
        return bitsPresentes;
    }

    public void setCompleta(boolean completa) {
        this.completa = completa;
    }

    public void setBitsPresentes(short bitsPresentes) {
        this.bitsPresentes = bitsPresentes;
    }

    private byte[] prefix(int quantos) {
        // A request longer than the buffer is capped at 32 bytes.
        if(quantos > chave.length) quantos = chave.length;
        byte[] result = new byte[quantos];
        System.arraycopy(chave, 0, result, 0, quantos);
        return result;
    }

    /**
     * 160 bits is 20 bytes. Likewise 192 bits gives 24 bytes, 144 bits gives 18 and 128 bits gives
     * 16.
     */
    public byte[] chave160() {
        return prefix(160 / Byte.SIZE);
    }

    public byte[] chave192() {
        return prefix(192 / Byte.SIZE);
    }

    public byte[] chave144() {
        return prefix(144 / Byte.SIZE);
    }

    public byte[] chave128() {
        return prefix(128 / Byte.SIZE);
    }
}
