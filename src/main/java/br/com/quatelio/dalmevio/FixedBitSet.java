/*
 * The bits are set only while an instance is built: the private constructors write through
 * super.set, which bypasses the empty public overrides. Conversion to and from bytes follows the
 * same rules as in BitVector. Range reads and clone hand the bits over through BitVector. The
 * package-visible length field lets BitVector.writeAt copy these bits.
 */
package br.com.quatelio.dalmevio;

import br.com.quatelio.dalmevio.util.ByteUtils;

import java.util.BitSet;

/**
 * Bit set whose contents can only be written while it is built; all public
 * mutators are no-ops.
 */
public final class FixedBitSet extends BitSet {

	/**
	 * Para esse bit vector, consideramos que o valor logico da posicao indicada
	 * por length e [length, MAX_VALUE). Note que length nao necessaria mente
	 * indica o tamanho alocado do vetor.
	 */
	int length = 0;

	public FixedBitSet() {
	}

	/**
	 * this(length) presizes the set and records the length. Bits are then copied with super.set,
	 * because the overridden set does nothing.
	 */
	private FixedBitSet(final BitSet bs, final int length) {
		this (length);
		for (int i = 0; i < length; i++) {
			if (bs.get(i))
				super.set(i);
		}
	}

	private FixedBitSet(final int nbits) {
		super(nbits);
		this.length = nbits;
	}

	/**
	 * Reads three bits from the bytes of int 0, giving a length-3 set with every bit clear.
	 */
	public static FixedBitSet zeros() {
		final byte[] zeroValue = ByteUtils.intToByteArray(0);
		return FixedBitSet.fromBytesWithLength(zeroValue, 3);
	}

	private static FixedBitSet fromByte(final byte b) {
		return FixedBitSet.fromBytesWithLength(new byte[] { b }, 8);
	}

	private static FixedBitSet fromInt(final int i) {
		final byte[] bytes = ByteUtils.intToByteArray(i);
		final int length = bytes.length * 8;
		return FixedBitSet.fromBytesWithLength(bytes, length);
	}

	private static FixedBitSet fromLong(final long l) {
		final byte[] bytes = ByteUtils.longToByteArray(l);
		final int length = bytes.length * 8;
		return FixedBitSet.fromBytesWithLength(bytes, length);
	}

	private static FixedBitSet fromByteWithLength(final byte b, final int length) {
		return FixedBitSet.fromBytesWithLength(new byte[] { b }, length);
	}

	private static FixedBitSet fromLongWithLength(final long l, final int length) {
		final byte[] bytes = ByteUtils.longToByteArray(l);
		return FixedBitSet.fromBytesWithLength(bytes, length);

	}

	private static FixedBitSet fromBytes(final byte[] bytes) {
		return FixedBitSet.fromBytesWithLength(bytes, bytes.length * 8);

	}

	/**
	 * Same rule as in BitVector: bit i tests mask 1 << (i % 8) of byte i / 8 of the inverted
	 * array, so i = 9 tests 0x02 of byte 1. A length above 8 * bytes.length runs past the array.
	 */
	private static FixedBitSet fromBytesWithLength(final byte[] bytes, final int length) {
		final BitSet bs = new BitSet(length);
		final byte[] bytesInv = ByteUtils.inverte(bytes);
		for (int bitIndex = 0; bitIndex < length; bitIndex++) {
			final int byteIndex = bitIndex / 8;
			final int bitIndexInByte = 8 - 1 - bitIndex % 8;
			final boolean isSet = (bytesInv[byteIndex] & (1 << 8 - 1 - bitIndexInByte)) == 1 << 8 - 1 - bitIndexInByte;
			if (isSet) {
				bs.set(bitIndex);
			}
		}
		return new FixedBitSet(bs, length);
	}

	/**
	 * Returns a BitVector, so the extracted range can be changed even though this set cannot.
	 */
	private BitVector subRange(final int inclusive, final int exclusive) {
		return new BitVector(super.get(inclusive, exclusive), exclusive - inclusive);
	}

	/**
	 * The logical operations return without reading the argument, leaving this set's bits as they
	 * were and throwing nothing.
	 */
	@Override
	public void or(final BitSet set) {
	}

	@Override
	public void xor(final BitSet set) {
	}

	@Override
	public void andNot(final BitSet set) {
	}

	@Override
	public void and(final BitSet set) {
	}

	/**
	 * Hands back a changeable BitVector of width to - from rather than a FixedBitSet.
	 */
	@Override
	public BitSet get(final int from, final int to) {
		return new BitVector(super.get(from, to), to - from);
	}

	@Override
	public String toString() {
		// A set from zeros() prints one byte of hex followed by " length 3 bits".
		if (this.length == 0) {
			return "empty";
		}
		String stringValue = "0x" + ByteUtils.byteArrayParaStringHex(this.toByteArray());
		if (this.length % 8 != 0) {
			stringValue += " length " + this.length + " bits";
		}
		return stringValue;
	}

	private String toBitString() {
		final StringBuilder sb = new StringBuilder();
		// The highest index comes first, so the leftmost character is bit length - 1.
		for (int i = this.length - 1; i >= 0; i--) {
			sb.append(get(i) ? '1' : '0');
		}
		return sb.append(" comprimento ").append(this.length).toString();
	}

	/**
	 * Esse metodo deve considerar como bit alto do vetor o primeiro bit na mais
	 * a esquerda e decrescer depois, para isso o metodo inverte o vetor de
	 * bytes produzido internamente.
	 *
	 * @return vetor de valores alocados no bitvector
	 */
	@Override
	public byte[] toByteArray() {
		// Zero bytes are prepended when the inverted array is shorter than ceil(length / 8).
		final byte[] result = ByteUtils.inverte(toRawBytes());
		int numBytes = this.length / 8;
		if (this.length % 8 > 0) {
			numBytes++;
		}
		if (result.length != numBytes) {
			return ByteUtils.concatena(new byte[numBytes - result.length], result);
		}
		return result;
	}

	/**
	 * Packs index byteIndex * 8 + k into mask 1 << k, lowest first, and stops at length; length 3
	 * yields one byte that uses only masks 0x01 to 0x04.
	 */
	private byte[] toRawBytes() {
		int numBytes = this.length / 8;
		if (this.length % 8 > 0) {
			numBytes++;
		}
		final byte[] output = new byte[numBytes];
		for (int byteIndex = 0; byteIndex < numBytes; byteIndex++) {
			int bitIndexInByte = 0x01;
			byte b = 0;
			for (int bitCheckingIndex = 0; bitCheckingIndex < 8; bitCheckingIndex++) {
				final int index = byteIndex * 8 + bitCheckingIndex;
				if (index >= this.length) {
					break;
				}
				if (get(index)) {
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
        // Builds the copy through the private constructor rather than super.clone, so only bits 0
        // to length - 1 are carried over; the BitVector here only holds them in transit.
        final int newLength = this.length;
        final FixedBitSet bv = new FixedBitSet(new BitVector(super.get(0, newLength), newLength - 0), this.length);
        return bv;
    }

	private int getLength() {
		return this.length;
	}

	private int bitAsInt(final int i) {
		if (get(i)) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * i counts from the most significant bit, so i = 2 tests 0x20.
	 */
	private static boolean bitSetIn(final byte b, int i) {
		i = 1 << 8 - 1 - i;
		return (b & i) == i;
	}

	@Override
	public void flip(final int bitIndex) {
	}

	@Override
	public void flip(final int fromIndex, final int toIndex) {
	}

	/**
	 * Because this override does nothing, the private constructor must call super.set; calling
	 * set(i) there would leave every bit clear.
	 */
	@Override
	public void set(final int bitIndex) {
	}

	@Override
	public void set(final int bitIndex, final boolean value) {
	}

	@Override
	public void set(final int fromIndex, final int toIndex) {
	}

	@Override
	public void set(final int fromIndex, final int toIndex, final boolean value) {
	}

	@Override
	public void clear(final int bitIndex) {
	}

	@Override
	public void clear(final int fromIndex, final int toIndex) {
	}

	/**
	 * Also empty, so a built set cannot be emptied.
	 */
	@Override
	public void clear() {
	}
}
