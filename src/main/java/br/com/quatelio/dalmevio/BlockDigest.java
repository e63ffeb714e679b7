/*
 * Collects input into a fixed-size buffer and hands each full block to processBlock. It counts
 * bytes so that padAndFinish can append 0x80, zero fill and the bit length before completeBlock
 * runs. Subclasses supply the block transform, the length encoding and finish.
 */
package br.com.quatelio.dalmevio;

import java.util.Arrays;

/**
 * Base class for block-based message digests; input is buffered until a full
 * block is available.
 */
public abstract class BlockDigest {

	protected byte[] buffer;
	protected int bufferOffset;
	protected long byteCount;

	public BlockDigest() {
		byteCount = 0;
		bufferOffset = 0;
		buffer = new byte[4];
	}

	public void reset() {
		byteCount = 0;
		bufferOffset = 0;
		Arrays.fill(buffer, (byte) 0);
	}

	// Copy constructor
	protected BlockDigest(final BlockDigest source) {
		buffer = new byte[source.buffer.length];
		System.arraycopy(source.buffer, 0, buffer, 0, source.buffer.length);
		bufferOffset = source.bufferOffset;
		byteCount = source.byteCount;
	}

	private void updateByte(final byte b) {
		buffer[bufferOffset] = b;
		bufferOffset++;
		if (bufferOffset == buffer.length) {
			processBlock(buffer, 0);
			bufferOffset = 0;
		}
		byteCount++;
	}

	public final void update(final byte[] input, int inOffset, int length) {
		// First tops up a partly filled buffer byte by byte, then sends whole blocks straight from
		// input, then buffers the rest. The middle loop uses >, so an exact last block goes
		// through updateByte; with an empty 4-byte buffer and 10 bytes, two blocks go direct and
		// two bytes are buffered.
		while (this.bufferOffset != 0 && length > 0) {
			updateByte(input[inOffset]);
			inOffset++;
			length--;
		}
		while (length > buffer.length) {
			processBlock(input, inOffset);
			inOffset += buffer.length;
			length -= buffer.length;
			byteCount += buffer.length;
		}
		while (length > 0) {
			updateByte(input[inOffset]);
			inOffset++;
			length--;
		}
	}

	public final void padAndFinish() {
		byte b;
		// Taken before any padding, so the marker and zero bytes are not counted; the shift
		// multiplies by 8.
		long bitCount = this.byteCount << 3;

		b = (byte) 0x80;
		while (true) {
			updateByte(b);
			if (this.bufferOffset == 0) {
				break;
			}
			b = 0x00;
		}
		writeLength(bitCount);

		completeBlock();
	}

	public abstract int finish(byte[] output, int offset);

	public abstract void processBlock(byte[] input, int inOffset);

	public abstract void writeLength(long bitCount);

	public abstract void completeBlock();
}
