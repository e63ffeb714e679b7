/*
 * Keeps bits in an extended BitSet together with a separate logical length, and converts between
 * that form and byte arrays. The factory methods turn bytes, ints and longs into vectors through
 * fromBytesWithLength. toByteArray goes back through toRawBytes. Both directions pass bytes
 * through ByteUtils.inverte, and bit 0 of a byte maps to the lowest index of its group of eight.
 * writeAt and the bitwise helpers grow the length to cover whatever they touch. Range reads return
 * new vectors whose length is the width of the range.
 */
package br.com.quatelio.dalmevio;

import br.com.quatelio.dalmevio.util.ByteUtils;

import java.util.BitSet;

public class BitVector extends BitSet {

    /**
     * Para esse bit vector, consideramos que o valor logico da posicao indicada
     * por length e [length, MAX_VALUE). Note que length nao necessaria mente
     * indica o tamanho alocado do vetor.
     */
    public int length = 0;

    public BitVector() {
    }

    public BitVector(final BitSet bs, final int length) {
        this.length = length;
        for (int i = 0; i < length; i++) {
            this.set(i, bs.get(i));
        }
    }

    public BitVector(final int nbits) {
        super(nbits);
        this.length = nbits;
    }

    private static BitVector fromByte(final byte b) {
        return BitVector.fromBytesWithLength(new byte[]{b}, 8);
    }

    private static BitVector fromInt(final int i) {
        final byte[] bytes = ByteUtils.intToByteArray(i);
        final int length = bytes.length * 8;
        return BitVector.fromBytesWithLength(bytes, length);
    }

    private static BitVector fromLong(final long l) {
        final byte[] bytes = ByteUtils.longToByteArray(l);
        final int length = bytes.length * 8;
        return BitVector.fromBytesWithLength(bytes, length);
    }

    private static BitVector fromByteWithLength(final byte b, final int length) {
        return BitVector.fromBytesWithLength(new byte[]{b}, length);
    }

    private static BitVector fromIntWithLength(final int i, final int length) {
        final byte[] bytes = ByteUtils.intToByteArray(i);
        return BitVector.fromBytesWithLength(bytes, length);
    }

    private static BitVector fromLongWithLength(final long l, final int length) {
        final byte[] bytes = ByteUtils.longToByteArray(l);
        return BitVector.fromBytesWithLength(bytes, length);

    }

    public static BitVector fromBytes(final byte[] bytes) {
        return BitVector.fromBytesWithLength(bytes, bytes.length * 8);

    }

    public static BitVector fromBytesWithLength(final byte[] bytes,
            final int length) {
        final BitSet bs = new BitSet(length);
        final byte[] bytesInv = ByteUtils.inverte(bytes);
        // Bit i is tested with mask 1 << (i % 8) of byte i / 8 of the inverted array, because the
        // two subtractions from 7 cancel; i = 10 tests 0x04 of byte 1. Only indexes below length
        // are read, so a length above 8 * bytes.length runs past the array.
        for (int bitIndex = 0; bitIndex < length; bitIndex++) {
            final int byteIndex = bitIndex / 8;
            final int bitIndexInByte = 8 - 1 - bitIndex % 8;
            final boolean isSet = (bytesInv[byteIndex] & (1 << 8 - 1
                    - bitIndexInByte)) == 1 << 8 - 1 - bitIndexInByte;
            if (isSet) {
                bs.set(bitIndex);
            }
        }
        return new BitVector(bs, length);
    }

    /**
     * The length is the width of the range, not the highest set bit, so trailing clear bits still
     * count; taking the range 4 to 12 gives length 8.
     */
    public final BitVector subRange(final int inclusive, final int exclusive) {
        return new BitVector(super.get(inclusive, exclusive), exclusive
                - inclusive);
    }

    /**
     * All bv.length bits are copied, clear ones included, so earlier contents in that span are
     * overwritten. The length only grows: writing an 8-bit bv at offset 4 into an 8-bit vector
     * gives length 12, while offset 0 leaves it at 8.
     */
    public final void writeAt(final int offset, final BitVector bv) {
        for (int i = 0; i < bv.length; i++) {
            set(offset + i, bv.get(i));
        }
        if ((offset + bv.length) > length) {
            length = offset + bv.length;
        }
    }

    /**
     * Same as the BitVector overload; it reads the FixedBitSet's package-visible length directly.
     */
    public final void writeAt(final int offset, final FixedBitSet bv) {
        for (int i = 0; i < bv.length; i++) {
            set(offset + i, bv.get(i));
        }
        if ((offset + bv.length) > length) {
            length = offset + bv.length;
        }
    }

    /**
     * Callers get a BitVector of length to - from even when the top bits of the range are clear,
     * whereas BitSet.length would stop at the highest set bit.
     */
    @Override
    public BitSet get(final int from, final int to) {
        return new BitVector(super.get(from, to), to - from);
    }

    @Override
    public String toString() {
        if (length == 0) {
            return "empty";
        }
        String stringValue = "0x" + ByteUtils.byteArrayParaStringHex(this.toByteArray());
        // A length such as 12 prints two bytes of hex followed by " length 12 bits", since the hex
        // alone would suggest 16 bits.
        if (length % 8 != 0) {
            stringValue += " length " + length + " bits";
        }
        return stringValue;
    }

    private String toBitString() {
        final StringBuilder sb = new StringBuilder();
        // Walks from the highest index down, so the leftmost character is bit length - 1.
        for (int i = length - 1; i >= 0; i--) {
            sb.append(get(i) ? '1' : '0');
        }
        return sb.append(" comprimento ").append(length).toString();
    }

    /**
     * Esse metodo deve considerar como bit alto do vetor o primeiro bit na
     * mais a esquerda e decrescer depois, para isso o metodo inverte o vetor de
     * bytes produzido internamente.
     *
     * @return vetor de valores alocados no bitvector
     */
    @Override
    public byte[] toByteArray() {
        final byte[] result = ByteUtils.inverte(toRawBytes());
        int numBytes = length / 8;
        if (length % 8 > 0) {
            numBytes++;
        }
        // If the inverted array is not ceil(length / 8) bytes, zero bytes making up the difference
        // are prepended; this relies on the array not being longer, because a negative count makes
        // the allocation throw.
        if (result.length != numBytes) {
            return ByteUtils.concatena(
                    new byte[numBytes - result.length], result);
        }
        return result;
    }

    /**
     * Packs bits lowest first: index byteIndex * 8 + k goes to mask 1 << k of output byte
     * byteIndex. The loop stops at length, so the unused top bits of a partial last byte stay
     * zero; length 12 fills the low nibble of the second byte with indexes 8 to 11.
     */
    private byte[] toRawBytes() {
        int numBytes = length / 8;
        if (length % 8 > 0) {
            numBytes++;
        }
        final byte[] output = new byte[numBytes];
        for (int byteIndex = 0; byteIndex < numBytes; byteIndex++) {
            int bitIndexInByte = 0x01;
            byte b = 0;
            for (int bitCheckingIndex = 0; bitCheckingIndex < 8; bitCheckingIndex++) {
                final int index = byteIndex * 8 + bitCheckingIndex;
                if (index >= length) {
                    break;
                }
                if (this.get(index)) {
                    b = (byte) (b | bitIndexInByte);
                }
                bitIndexInByte = bitIndexInByte << 1;
            }
            output[byteIndex] = b;
        }
        return output;
    }

    @Override
    public Object clone() {
    	BitVector bv = (BitVector) super.clone();
        int oldLength = length;
        if (oldLength < bv.length)
        	bv.clear(oldLength, bv.length);
        bv.length = oldLength;
        return bv;
    }

    private void setLength(final int length) {
        // Shrinking clears the bits from the new length up to the old one, so no set bit stays
        // past the logical end; growing only moves the boundary.
        if (length < this.length) {
            this.clear(length, this.length);
        }
        this.length = length;
    }

    private int getLength() {
        return length;
    }

    private int bitAsInt(final int i) {
        if (get(i)) {
            return 1;
        } else {
            return 0;
        }
    }

    private static boolean bitSetIn(final byte b, int i) {
        // Positions count from the most significant bit: i = 0 tests 0x80 and i = 7 tests 0x01,
        // the reverse of the order fromBytesWithLength uses.
        i = 1 << 8 - 1 - i;
        return ((b & i) == i);
    }

    private void andWith(final BitVector anotherBitVector) {
        // Positions this vector never set stay zero after the AND, yet the length still grows to
        // the other vector's length.
        super.and(anotherBitVector);
        if (anotherBitVector.length > length) {
            length = anotherBitVector.length;
        }
    }

    private void orWith(final BitVector anotherBitVector) {
        super.or(anotherBitVector);
        if (anotherBitVector.length > length) {
            length = anotherBitVector.length;
        }
    }

    /**
     * The length becomes the larger of the two lengths and never shrinks; xoring a 16-bit vector
     * into an 8-bit one leaves length 16.
     */
    public final void xorWith(final BitVector anotherBitVector) {
        super.xor(anotherBitVector);
        if (anotherBitVector.length > length) {
            length = anotherBitVector.length;
        }
    }

    private void andNotWith(final BitVector anotherBitVector) {
        super.andNot(anotherBitVector);
        if (anotherBitVector.length > length) {
            length = anotherBitVector.length;
        }
    }

}
