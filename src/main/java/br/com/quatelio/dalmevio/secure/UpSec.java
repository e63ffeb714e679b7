/*
 * Static byte-array helpers: authenticated encryption under a 32-byte key, salted variants that
 * XOR the key with a salt first, key-agreement calls passed to ArrayOps, hashes (MD5, SHA-1,
 * SHA-256) and random bytes. Invalid or empty input yields null, or 0 for the numeric hashes,
 * rather than an exception.
 */
package br.com.quatelio.dalmevio.secure;

import br.com.quatelio.dalmevio.crypto.ChaveBuilder;
import br.com.quatelio.dalmevio.ArrayOps;
import br.com.quatelio.dalmevio.Sha1Digest;
import br.com.quatelio.dalmevio.Sha256Digest;
import br.com.quatelio.dalmevio.AuthenticatedCipher;
import br.com.quatelio.dalmevio.util.ByteUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class UpSec {
    public static byte[] UpCifra(byte[] key, byte[] data) {
    	
    	// valida os parametros
    	if (data == null || key == null || data.length == 0 || key.length != 32) 
    		return null;
		
		// gera 96 bytes aleatorios
		byte[] iv = ChaveBuilder.random(96);
		// gera 16 bytes aleatorios
		byte[] inicializerVector = ChaveBuilder.random(16);
    	// faz a copia da key
    	byte[] Chave = new byte[32];
		// AuthenticatedCipher receives a copy, so the caller's key array is not the one handed to
		// the cipher.
		System.arraycopy(key, 0, Chave, 0, 32);
	
		return AuthenticatedCipher.encrypt(data, Chave, iv, inicializerVector);
   }
   
    public static byte[] UpDecifra(byte[] key, byte[] data) {
    	
    	if (data == null || key == null || data.length == 0 || key.length != 32) 
    		return null;
    	
    	// faz a copia da key
    	byte[] Chave = new byte[32];
    	
    	System.arraycopy(key, 0, Chave, 0, 32);

		// The plaintext buffer is sized as the input minus 128 bytes, e.g. 200 bytes of ciphertext
		// give 72; shorter input returns null.
		if (data.length < 128)
			return null;

		byte[] plainData = new byte[data.length - 128];

		// A failed decryption or authentication check returns null, not partial plaintext.
		if (!AuthenticatedCipher.decrypt(data, plainData, Chave))		
			return null;
		
		return plainData;
   }
   
   public static byte[] UpCifra(byte[] salt, byte[] key, byte[] data) {
    	
	   // The XOR of key and salt must still be exactly 32 bytes, or UpCifra returns null.
	   return UpSec.UpCifra(ByteUtils.xorBytes(key, salt), data);
    	  
   }
   
   public static byte[] UpDecifra(byte[] salt, byte[] key, byte[] data) {
    	
	   return UpSec.UpDecifra(ByteUtils.xorBytes(key, salt), data);
    	  
   }
   
   public static void connCriaKey(byte[] peerPkey, byte[] priKey, byte[] sharedKey) {
	   
	   ArrayOps.createKey(peerPkey, priKey, sharedKey);
   }
   
   
   public static void connCriaShared(byte[] peerPkey, byte[] priKey, byte[] sharedKey) {
	   
	   ArrayOps.createShared(peerPkey, priKey, sharedKey);
   }

	
	public static byte[] getMD5HashArray(byte[] buffer) {		
		if(buffer == null)
			return null;		
		if(buffer.length == 0)
			return null;

		MessageDigest mDigest = null;
        try {
            mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(buffer, 0, buffer.length);
            return mDigest.digest();
        } catch (Exception e) {
            return null;
        }
	}
	
    public static byte[] getSha1HashArray(byte[] data) {
    	if(data == null)
			return null;		
		if(data.length == 0)
			return null;
		
		byte[] hash = new byte[20];
    	Sha1Digest digest = new Sha1Digest();
    	digest.update(data, 0, data.length);
    	digest.doFinal(hash, 0);
    	return hash;
    }
	
    public static int getSha1HashInt(long number) {
    	
		// Zero is returned as 0 without hashing.
		if(number == 0)
			return 0;
		
    	byte[] hash = new byte[20];
    	Sha1Digest digest = new Sha1Digest();
    	// The long is hashed as its 8 big-endian bytes, and the result is the first 4 bytes of the
    	// SHA-1 digest read as a big-endian int.
    	byte[] array = ByteBuffer.allocate(Long.SIZE/Byte.SIZE).putLong(number).array();
    	digest.update(array, 0, array.length);
    	digest.doFinal(hash, 0);
    	ByteBuffer wrapped = ByteBuffer.wrap(hash); 
    	return wrapped.getInt();
    }
	
    public static long getSha1HashLong(byte[] data) {
      	
      	// Null and empty input both return 0, the same value some real inputs may hash to.
      	if(data == null)
  			return 0;		
  		if(data.length == 0)
  			return 0;

    	byte[] hash = new byte[20];
    	Sha1Digest digest = new Sha1Digest();
    	digest.update(data, 0, data.length);
    	digest.doFinal(hash, 0);
    	ByteBuffer wrapped = ByteBuffer.wrap(hash);   
    	// Only the first 8 of the 20 digest bytes are used, read big-endian.
    	return wrapped.getLong();
    }
	
    public static byte[] getSha256HashArray(byte[] data) {
    	
		if(data == null)
			return null;		
		if(data.length == 0)
			return null;

		byte[] hash = new byte[Sha256Digest.DIGEST_LENGTH];
    	Sha256Digest digest = new Sha256Digest();
    	digest.update(data, 0, data.length);
    	digest.doFinal(hash, 0);
    	return hash;
    }
    
   public static byte[] getXorFromSalt(byte[] salt, byte[] data) {
		
	   // The salt is XORed onto data with the same ByteUtils call that the salted cipher methods
	   // apply to the key.
	   return ByteUtils.xorBytes(data, salt);
	}
	
	public static byte[] makeRandom(int size) {
		return ChaveBuilder.random(size);
	}
   
   
}
