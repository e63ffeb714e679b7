package br.com.quatelio.dalmevio.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class ChaveBuilder {

	/**
	 * Preenche o buffer com dados randomicos criptograficamente seguros
	 * @param Chave
	 */
	public static void fill(byte[] Chave){
		try {					
			byte[] bytes = new byte[4];
			// Each call creates its own SHA1PRNG instance. If that algorithm is unavailable, the
			// exception is swallowed and Chave keeps its previous contents.
			SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
			random.nextBytes(bytes);
			random.nextBytes(Chave);	               
		} catch (NoSuchAlgorithmException e) {
		} 
	}	
	
	/**
	 * Retorna no byte array criptograficamente seguros 
	 * @param size
	 * @return byte[]
	 */
	public static byte[] random(int size) {
		byte[] Chave = null;
    	try {
    		Chave = new byte[size];
    		byte[] bytes = new byte[4];
    		SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
    		random.nextBytes(bytes);
    		random.nextBytes(Chave);
    	} catch (NoSuchAlgorithmException e) {
    		// Returns null when SHA1PRNG is unavailable. A negative size throws
    		// NegativeArraySizeException, which is not caught here.
    		Chave = null;
    	}
		return Chave;
	}
}
