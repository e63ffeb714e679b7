/*
 * Derives one-time passwords and authorization codes from a persisted profile. The constructor
 * parses the profile and fills a CipherState with alphabets from the user id, the 160-bit profile
 * key as main key and the profile's key list; if parsing fails the state stays null and
 * statusMensagem holds the error. Most OTPs reduce the caller's time to a time step, run
 * MacGenerator on it with either the authentication or the signature purpose, then transform the
 * MAC and encode it in one of two alphabets. getAutorizacao instead encrypts a framed message with
 * AES under the 128-bit profile key and renders it as digits.
 */
package br.com.quatelio.dalmevio.secure;

import br.com.quatelio.dalmevio.CipherDefaults;
import br.com.quatelio.dalmevio.Alphabet;
import br.com.quatelio.dalmevio.CipherState;
import br.com.quatelio.dalmevio.Parameters;
import br.com.quatelio.dalmevio.Encoder;
import br.com.quatelio.dalmevio.Transformer;
import br.com.quatelio.dalmevio.MacGenerator;
import br.com.quatelio.dalmevio.AlphabetFactory;
import br.com.quatelio.dalmevio.AuthPurpose;
import br.com.quatelio.dalmevio.TimeStepCounter;
import br.com.quatelio.dalmevio.AesEngine;
import br.com.quatelio.dalmevio.BlockCipher2;
import br.com.quatelio.dalmevio.structure.UpChave;
import br.com.quatelio.dalmevio.structure.UpPerfil;
import br.com.quatelio.dalmevio.util.ByteUtils;

import java.io.IOException;
import br.com.quatelio.dalmevio.BitVector;

public class UpOTP {
	
	private final static boolean debug = false;
    private final CipherState sessao;
    private UpPerfil perfil;
    /**
     * Status da Exceção da Ultima Operação
     */
    private String statusMensagem;    
    
    /**
     * No message is fed to the MAC, so the code depends only on the key, the digit count and the
     * time step; two calls in the same step give the same string.
     */
    private String buildAuthenticationOtp(int digits, long time, Alphabet alphabet) {
    
    	int minLength = CipherDefaults.getDefaultParams().minLength;
    	byte authenticationType = AuthPurpose.AUTHENTICATION.code;
        long otpTime = TimeStepCounter.timeStep(time, CipherDefaults.getDefaultParams());
        MacGenerator macGenerator = new MacGenerator(authenticationType, digits, null, sessao.mainKey, minLength);
        final BitVector authCode = macGenerator.generate(otpTime);
        Transformer transformer = new Transformer(CipherDefaults.getDefaultParams(), sessao);
        Encoder encoder = new Encoder(CipherDefaults.getDefaultParams(), sessao);
        final BitVector puTo = transformer.transform(authCode);
        return encoder.encodeNumber(alphabet, puTo);
    }

    /**
     * Same path as the authentication OTP, but the message's bytes (platform default charset)
     * enter the MAC and the purpose code differs.
     */
    private String buildSignatureOtp(int digits, long time, String message, Alphabet alphabet) {
        int minLength = CipherDefaults.getDefaultParams().minLength;
        byte authenticationType = AuthPurpose.SIGNATURE.code;
        long otpTime = TimeStepCounter.timeStep(time, CipherDefaults.getDefaultParams());

        MacGenerator macGenerator = new MacGenerator(authenticationType, digits, message.getBytes(), sessao.mainKey, minLength);
        BitVector authCode = macGenerator.generate(otpTime);
        Transformer transformer = new Transformer(CipherDefaults.getDefaultParams(), sessao);
        Encoder encoder = new Encoder(CipherDefaults.getDefaultParams(), sessao);
        BitVector puNumber = transformer.transform(authCode);

        return encoder.encodeNumber(alphabet, puNumber);
    }
    
    private String encryptToNumeric(byte[] buffer) {
        byte[] encrypted = encryptBlock(buffer);
        // The 16-byte AES output is turned into a numeric string with the fixed arguments 6 and 10
        // passed to ByteUtils.
        return ByteUtils.byteArrayToNumericString(encrypted, 6, 10);
    } 
    
    private void ensureLoggedIn() {
        // Only encryptBlock and getAutorizacao call this; other methods read sessao directly.
        if (sessao == null || sessao.mainKey == null) {
            throw new IllegalStateException("Tentativa de usar dispositivo sem login");
        }
    }    
    
	/**
	 * Returns the MAC, read as a big-endian unsigned number, modulo 10^size as exactly size
	 * decimal digits, leading zeros kept.
	 */
	private String buildOtpDigits(byte[] seed, int digits, long timeOffset, int size) {
		int minLength = CipherDefaults.getDefaultParams().minLength;
		byte authenticationType = AuthPurpose.AUTHENTICATION.code;
		long otpTime = TimeStepCounter.timeStep(timeOffset, CipherDefaults.getDefaultParams());

		MacGenerator macGenerator = new MacGenerator(authenticationType, digits, seed, sessao.mainKey, minLength);
		BitVector authCode = macGenerator.generate(otpTime);

		byte[] number = authCode.toByteArray();
		byte[] ascii = new byte[number.length];
		System.arraycopy(number, 0, ascii, 0, number.length);
		int dividend = 0;
		int remainder = 0;
		int index = 0;
		int[] aux = new int[size];
		StringBuffer value = new StringBuffer();

		// Each pass divides the whole byte array by 10 in place, carrying the remainder into the
		// next byte, and keeps the final remainder as the next lowest digit. E.g. bytes {0x01,
		// 0x00} (256) with size 3 give 6, then 5, then 2, reversed to "256".
		do {
			remainder = 0;
			for(int i=0;i<ascii.length;i++) {
				dividend = (remainder << 8) + (ascii[i] & 0XFF);
				ascii[i] = (byte)(dividend / 10);
				remainder = dividend % 10;
			}
			aux[index++] = remainder;
		} while (--size > 0);
		
        for (int i = aux.length - 1; i >= 0; i--)  // Concatena os digitos do array em ordem inversa
            value.append(aux[i]);

		return value.toString();	
	} 

	private byte[] encryptBlock(byte[] light) {
		ensureLoggedIn();
		byte[] pik = perfil.getChave().chave128();
		AesEngine aes = new AesEngine();				
		// The key length passed is the length of the 128-bit key array; the third argument is
		// forwarded unchanged.
		aes.init(pik, pik.length, 1);
		BlockCipher2 blockCipher = new BlockCipher2(aes);
		blockCipher.reset();
		blockCipher.update(light, light.length, false);
		byte[] final_ = new byte[16];
		// doFinal writes exactly one 16-byte block into the output, whatever the input length.
		blockCipher.doFinal(final_, 16);
		return final_;
	}
	
	/**
	 * Construtor do UpOTP
	 * @param profileBytes
	 */
	public UpOTP(byte[] profileBytes) {
		try {
			perfil = new UpPerfil();
			// A parse failure leaves perfil set but sessao null; callers can read the cause from
			// getStatusMensagem.
			perfil.parsePersistida(profileBytes);
		}catch (IOException e) {
			sessao = null;
			statusMensagem = "Erro ao obter o Identificador (PIK) Detalhes:" + e.getMessage();
			return;
		}
		// The main key is the 160-bit form of the profile key, while encryptBlock uses its 128-bit
		// form.
		UpChave pik = new UpChave(perfil.getChave().chave160());		
		sessao = new CipherState();
		sessao.alphabets = AlphabetFactory.alphabetsFor(perfil.getUserId(), CipherDefaults.getDefaultParams());
		sessao.number = perfil.getUserId();
		sessao.mainKey = pik;
		sessao.keys = perfil.getkPos();
	}
   
	/**
	 * Tempo restante ate a atualizacao do OTP
	 * @param seconds
	 * @param timeExact
	 * @return long
	 */
	public static long getRefreshState(long seconds, long timeExact) {
		Parameters prms = CipherDefaults.getDefaultParams();
	    long start = prms.start;
	    long step  = prms.step.intValue();
	    // Takes the end of the current step (step index plus one, times the step length converted
	    // to milliseconds), adds start minus timeExact, and subtracts the current clock plus
	    // seconds.
	    return (start - timeExact) + (TimeStepCounter.timeStep(seconds, prms) + 1) * step * 1000 - (System.currentTimeMillis() + seconds);
	}

	/**
	 * getHash MAC
	 * @param digits
	 * @param time
	 * @return String
	 */
	public String atualiza(int digits, long time) {
		 int minLength = CipherDefaults.getDefaultParams().minLength;
	     byte authenticationType = AuthPurpose.AUTHENTICATION.code;
	     long otpTime = TimeStepCounter.timeStep(time, CipherDefaults.getDefaultParams());

	     MacGenerator macGenerator = new MacGenerator(authenticationType, digits, null, sessao.mainKey, minLength);
	     BitVector MAC = macGenerator.generate(otpTime);
	     // Unlike the other OTPs, the raw MAC is returned via toString, with no transform or
	     // alphabet encoding.
	     return MAC.toString();
	}

	/**
	 * getHash using Block Cipher
	 * @param data
	 * @param time
	 * @return String
	 */
	public String getAutorizacao(byte[] data, long time) {
		ensureLoggedIn();
		if (data == null) {
			// The login check runs first, so a missing session throws even when data is null.
			return null;
		}
		long otpTime = TimeStepCounter.timeStep(time, CipherDefaults.getDefaultParams());
		// 0x02 || mensagem || otpTime (otpTime gravado a partir de data.length)
		int size = 1 + 4 + data.length;
		byte[] light = new byte[size];
		// The leading 0x02 marks this framing; the buffer is five bytes longer than data.
		light[0] = 0x02;
		System.arraycopy(data, 0, light, 1, data.length);
		ByteUtils.setIntValue(light, data.length, (int)otpTime);
		return encryptToNumeric(light);
	}  

	public String getNumPikFromOtp(int dataSize, long time, String seed) {
		// Alphabet 1 is used here and by getNumPikDalmevio, alphabet 0 by the two PIK variants.
		return buildSignatureOtp(dataSize, time, seed, sessao.alphabets.alphabets[1]);
	}

	/**
	 * Extrai o Senha de Autenticado - NumPIK pelo PIK informado
	 * @param dataSize
	 * @param time
	 * @return NumPIK String
	 */
	public String getNumPikDalmevio(int dataSize, long time) {
		return buildAuthenticationOtp(dataSize, time, sessao.alphabets.alphabets[1]);
	}

	/**
	 * getOTPWithoutPIK
	 * @param seed
	 * @param dataSize
	 * @param time
	 * @param len
	 * @return String
	 */
	public String getOtpWithoutPik(byte[] seed, int dataSize, long time, int len) {
		return buildOtpDigits(seed, dataSize, time, len);
	}
	
	/**
	 * Extrai a Senha de Administração
	 * @param dataSize
	 * @param time
	 * @return String
	 */
	public String getPikDalmevio(int dataSize, long time) {
		return buildAuthenticationOtp(dataSize, time, sessao.alphabets.alphabets[0]);
	}
	
	/**
	 * getPikDalmevioFromOtp
	 * @param dataSize
	 * @param time
	 * @param seed
	 * @return String PIK from OTP
	 */
	public String getPikDalmevioFromOtp(int dataSize, long time, String seed) {
		return buildSignatureOtp(dataSize, time, seed, sessao.alphabets.alphabets[0]);
	}
	
	public String getStatusMensagem() {
		return statusMensagem;
	}
	
}
