package br.com.quatelio.dalmevio.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class ByteUtils {
	private static final String HEXDIGITS = "0123456789ABCDEF";
	
	/** preenche o array passado com EXATAMENTE o mesmo valor **/
	public static void fill(byte[] array, byte value) {
		for (int i=0; i < array.length; i++)
			array[i] = value;
	}
	
	public static void fill(int[] array, int value) {
		for (int i=0; i < array.length; i++)
			array[i] = value;
	}
	
	public static byte[] ASCIIToByteArray(String str) {
		int length = str.length();
		byte[] result = new byte[length];
		
		for (int i=0; i < length; i++) {
			// Only the low 8 bits of each char are kept, so characters above 0xFF lose their high
			// byte.
			result[i] = (byte) (str.charAt(i) & 0xFF);		
		}
		
		return result;
	}
	
	/**
	 * null gives "". Each byte becomes two uppercase hex digits, so {0x0A,(byte)0xFF} gives
	 * "0AFF".
	 */
	public static String byteArrayParaStringHex(byte[] bytes)
	{
		String result = "";
		
	    if (bytes == null) return "";

	    for(int i=0; i<bytes.length;i++)
	    {
	    	int byteAsBits = bytes[i] & 0xFF;
	    	result += HEXDIGITS.charAt(byteAsBits >>> 4);
	    	result += HEXDIGITS.charAt(byteAsBits & 0x0F);
	    }
	    
	    return result;
	}

	/**
	 * Reads 4 bytes big-endian from offSet with no length check. For example {0,0,0x01,0x02} gives
	 * 258.
	 */
	public static int byteArrayToInt(byte[] arr, int offSet) {
		int val = 0;

		for (int i = 0; i < 0x04; i++) {
			val += (arr[i + offSet] & 0xFF) << (8 * (0x03 - i));
		}

		return val;
	}

	/**
	 * Obtém o valor long de um vetor de bytes
	 * 
	 * @param array
	 *            - vetor de bytes
	 * @return long - valor long do vetor passado
	 */
	public static long byteArrayToLong(byte[] array) {
		byte[] longArray = new byte[8];

		// Shorter arrays are left-padded with zeros, so {0x01,0x02} gives 258. Longer arrays use
		// only their first 8 bytes.
		if (array.length < 8) {
			System.arraycopy(array, 0, longArray, 8 - array.length,
					array.length);
		} else {
			System.arraycopy(array, 0, longArray, 0, 8);
		}

		ByteBuffer buf = ByteBuffer.allocate(8);
		buf.put(longArray);
		((Buffer) buf).flip();

		return buf.getLong();
	}

	/**
	 * Writes an unsigned big-endian number as exactly countScale digits in base scale by repeated
	 * long division. Leading zeros are kept, and higher digits beyond countScale are dropped. For
	 * example {0x01,0x00} with countScale 4 and scale 10 gives "0256". Each digit is appended as a
	 * decimal int, so bases above 10 can yield multi-character digits.
	 */
	public static String byteArrayToNumericString(byte[] array, int countScale, int scale) {
		if (countScale <= 0)
			return "";
		
		int arrayLength = array.length;
		byte[] auxArray = new byte[arrayLength];
		System.arraycopy(array, 0, auxArray, 0, arrayLength);

		int carry;
		int[] resultArray = new int[countScale]; // resultado parcial
		int count = countScale;
		int i = 0;
		while (true) {
			carry = 0;
			for (int j = 0; j < auxArray.length; j++) {
				int tmp = 0;
				carry = (carry << 8) + (auxArray[j] & 0xFF);
				// carry is below scale before the shift, so the quotient is below 256; the byte
				// cast keeps it, and it is read back with & 0xFF.
				tmp = (byte) (carry / scale);
				auxArray[j] = (byte) tmp;
				carry = carry % scale;
			}

			resultArray[i++] = carry;
			count--;
			if (count <= 0)
				break;
		}

		StringBuilder result = new StringBuilder();

		for (i = countScale - 1; i >= 0; i--) {
			result.append(resultArray[i]);
		}
		return result.toString();
	}

	public static byte[] concatena(byte[] array1, byte[] array2) {
		byte[] resultado = new byte[array1.length + array2.length];
		for (int i = 0; i < array1.length; i++)
			resultado[i] = array1[i];
		for (int i = array1.length; i < resultado.length; i++)
			resultado[i] = array2[i - array1.length];
		return resultado;
	}

	public static int getIntValue(byte[] array, int offset) {
		// Requires offset + 3 to be inside the array, otherwise IndexOutOfBoundsException is
		// thrown.
		if (offset + 3 < array.length) {
	        return  ((array[offset    ] & 0xff) << 24) |
	                ((array[offset + 1] & 0xff) << 16) |
	                ((array[offset + 2] & 0xff) <<  8) |
	                ((array[offset + 3] & 0xff)      );
		}
		else {
			throw new IndexOutOfBoundsException("ByteArray doesn't have enough bytes to create an int on index: " + offset);
		}
	}
	
	public static long getLongValue(byte[] array, int offset) {
		if (offset + 7 < array.length) {
	        return  ((long)(array[offset    ] & 0xff) << 56) |
	                ((long)(array[offset + 1] & 0xff) << 48) |
	                ((long)(array[offset + 2] & 0xff) << 40) |
	                ((long)(array[offset + 3] & 0xff) << 32) |
	                ((long)(array[offset + 4] & 0xff) << 24) |
	                ((long)(array[offset + 5] & 0xff) << 16) |
	                ((long)(array[offset + 6] & 0xff) <<  8) |
	                ((long)(array[offset + 7] & 0xff)      );
		}
		else {
			throw new IndexOutOfBoundsException("ByteArray doesn't have enough bytes to create a long on index: " + offset);
		}
	}
	
	public static short getShortValue(byte[] array, int offset) {
		if (offset + 1 < array.length) {
	        return  (short) ((short) ((array[offset    ] & 0xff) <<  8) |
	                         (short) ((array[offset + 1] & 0xff)      ));
		}
		else {
			throw new IndexOutOfBoundsException("ByteArray doesn't have enough bytes to create a short on index: " + offset);
		}
	}
	
	/**
	 * Reads two characters per byte, in either letter case. A trailing odd character is ignored,
	 * and characters that are not hex digits count as 0. For example "0aFF" gives {0x0A,0xFF}.
	 */
	public static byte[] hexToByteArray(String hex) {	
		int i, value, size = hex.length()/2;
		byte b = 0;
		byte[] result = new byte[size];

		for(i = 0; i < size; i++) {
			value = hex.charAt(i*2);
			if(value >= 48 && value <= 57) //0 to 9
				b = (byte) (b + (byte) (value - 48));
			else if (value >= 65 && value <= 70) //A to F
				b = (byte) (b + (byte) (10 + (value - 65)));
			else if (value >= 97 && value <= 102) //a to f
				b = (byte) (b + (byte) (10 + (value - 97)));			
				
			// The high nibble is shifted into place before the low nibble is added. b is reset
			// after each byte so bytes do not mix.
			b = (byte) (b << 4);
			value = hex.charAt(i*2 + 1);
			if(value >= 48 && value <= 57) //0 to 9
				b = (byte) (b + (byte) (value - 48));
			else if (value >= 65 && value <= 70) //A to F
				b = (byte) (b + (byte) (10 + (value - 65)));
			else if (value >= 97 && value <= 102) //a to f
				b = (byte) (b + (byte) (10 + (value - 97)));
			
			result[i] = b;
			b = 0;				
		}

		return result;
	}

	public static byte[] intToByteArray(int value) {
	    ByteBuffer b = ByteBuffer.allocate(4);
	    b.putInt(value);
	    byte[] result = b.array();
	    return result;
	}
	
	public static byte[] inverte(byte[] array) {
		int length = array.length;
		
		if(length == 0)
			return new byte[0];
		
		int lastIndex = length - 1;
		byte[] inverted = new byte[length];

		for (int i = 0; i < length; i++) {
			inverted[i] = array[lastIndex - i];
		}

		return inverted;
	}
	
	public static byte[] longToByteArray(long value) {
		ByteBuffer b = ByteBuffer.allocate(8);
		b.putLong(value);
		return b.array();
	}
	
	/**
	 * Executa um "OR" entre dois vetores de bytes.
	 * @param byte[] array1
	 * @param byte[] array2
	 * @return - byte[] - Resultado do OR
	 */
	public static byte[] orBytes(byte[] array1, byte[] array2) {
		// Arrays are aligned at index 0, and the result has the longer array's length. For example
		// {0x01,0x02,0x03} OR {0x10} gives {0x11,0x02,0x03}.
		byte[] maiorVetor = array1.length >= array2.length ? array1 : array2;
		byte[] menorVetor = array1.length >= array2.length ? array2 : array1;
		
		byte[] resultado = Arrays.copyOf(maiorVetor, maiorVetor.length);
		for (int i = 0; i < menorVetor.length; i++) {
			resultado[i] |= menorVetor[i];
		}
		return resultado;
	}
	
	/**
	 * Obtem #numBits# menos significativos do vetor de bytes passado.
	 * 
	 * Se numBits for maior que a quantidade de bits existentes num vetor
	 * entâo o vetor de entrada eh copiado para o vetor de saida
	 * @param input
	 * @param output
	 * @param numBits
	 */
	public static void pegaBitsMenosSignificativos(byte[] output, byte[] input, int numBits) {
		if(numBits < 0)
			return;
		
		// Se o output eh menor que a quantidade de bits pedida
		if((output.length * 8) <= numBits) {
			System.arraycopy(input, 0, output, 0, input.length);
			return;
		}
		
		int current = output.length-1; // indice do buffer de saida, iniciando do byte menos significativo
		
		
		while(numBits >= 0) {
			if(numBits >= 8)
				output[current] = input[current];
			else { // Pegar uma parte do proximo byte
				// 0x7F >> (7 - numBits) keeps the low numBits bits. For example 3 gives 0x07, and
				// 0 gives 0x00, which clears the byte.
				output[current] = (byte) (input[current] & (0x7F >> 7-numBits));
			}
			numBits -= 8; // Utilizar o proximo byte de input
			--current; // proximo byte de output
		}
	}
	
	public static void setIntValue(byte[] array, int offset, int value) {
		if (offset + 3 < array.length) {
	        array[offset    ] = (byte)(value >>> 24);
	        array[offset + 1] = (byte)(value >>> 16);
	        array[offset + 2] = (byte)(value >>> 8 );
	        array[offset + 3] = (byte)(value       );
		}
		else {
			throw new IndexOutOfBoundsException("ByteArray doesn't have enough bytes to create an int on index: " + offset);
		}
	}
	
	public static void setLongValue(byte[] array, int offset, long value) {
		if (offset + 7 < array.length) {
	        array[offset    ] = (byte)(value >>> 56);
	        array[offset + 1] = (byte)(value >>> 48);
	        array[offset + 2] = (byte)(value >>> 40);
	        array[offset + 3] = (byte)(value >>> 32);
	        array[offset + 4] = (byte)(value >>> 24);
	        array[offset + 5] = (byte)(value >>> 16);
	        array[offset + 6] = (byte)(value >>> 8 );
	        array[offset + 7] = (byte)(value       );
		}
		else {
			throw new IndexOutOfBoundsException("ByteArray doesn't have enough bytes to create a long on index: " + offset);
		}
	}
	
	public static void setShortValue(byte[] array, int offset, short value) {
		if (offset + 1 < array.length) {
			array[offset    ] = (byte)(value >>> 8);
			array[offset + 1] = (byte)(value     );
		}
		else {
			throw new IndexOutOfBoundsException("ByteArray doesn't have enough bytes to create a short on index: " + offset);
		}
	}
	
	/**
	 * A positive shiftVal moves bits toward higher indexes, a negative one toward lower indexes.
	 * Bits pushed out are dropped and vacated bits are zero. For example {0x01,0x80} shifted by 1
	 * gives {0x00,0xC0}.
	 */
	public static byte[] shift(byte[] array, int shiftVal){
		byte[] shifted = new byte[array.length];

		int bitShift = 0;
		int byteShift = 0;

		// Java's / and % truncate toward zero, so for a negative shiftVal both parts are negative
		// and the left branch negates them.
		bitShift = shiftVal % 8;
		byteShift = shiftVal / 8;

		// Shift right
		if(shiftVal > 0){
			for(int i = array.length-1; i-byteShift>=0; i--){
				shifted[i] = (byte) ((array[i-byteShift] & 0xFF) >>> bitShift);
				if(i-byteShift>0){
					shifted[i] |= (byte) (array[i-byteShift-1] << (8-bitShift));
				}
			}
		}
		// Shift left
		else{
			for(int i = 0; i+(-byteShift)<array.length;i++){
				shifted[i] = (byte) (array[i+(-byteShift)] << (-bitShift));
				if((i+1+(-byteShift))<array.length){
					shifted[i] |= (byte) ((array[i+1+(-byteShift)] & 0xFF ) >>> (8-(-bitShift)));
				}
			}
		}
		return shifted;
	}
	
	/**
	 * Trunca os bytes numero de bytes menos significativos do vetor de entrada.
	 * Por exemplo, o vetor {0x01 0x02 0x03 0x04} trunca 2 byte menos significativos resulta em {0x03 0x04}
	 * @param input - Vetor de entrada.
	 * @param numTruncados - Número de bytes a serem truncados, medido a partir do byte menos significativo.
	 * @return byte[] que contém apenas numTruncados bytes menos significativos.
	 */
	public static byte[] truncaMenosSignificativos(byte[] input, int numTruncados) {
		// numTruncados must not exceed input.length.
		byte[] result = new byte[numTruncados];

		for (int i = 0; i < numTruncados; i++) {
			result[i] = input[input.length - numTruncados + i];
		}

		return result;
	}
	
	/**
	 * Executa um "XOR" entre dois vetores de bytes.
	 * @param byte[] array1
	 * @param byte[] array2
	 * @return - byte[] - Resultado do XOR
	 */
	public static byte[] xorBytes(byte[] array1, byte[] array2) {
		// Arrays are aligned at index 0 as in orBytes; bytes beyond the shorter array are kept
		// unchanged.
		byte[] maiorVetor = array1.length >= array2.length ? array1 : array2;
		byte[] menorVetor = array1.length >= array2.length ? array2 : array1;
		
		byte[] resultado = Arrays.copyOf(maiorVetor, maiorVetor.length);
		for (int i = 0; i < menorVetor.length; i++) {
			resultado[i] ^= menorVetor[i];
		}
		return resultado;
	}
}
