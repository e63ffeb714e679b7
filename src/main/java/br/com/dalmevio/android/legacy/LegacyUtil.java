package br.com.dalmevio.android.legacy;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class LegacyUtil {

	public static boolean verifySignature(byte[] msg, byte[] signature, byte[] publicKey) {
		// Every failure code is negative and success is 0, so a malformed key, a missing input or
		// a signature that does not match all give false.
		return checaDalmevioMsg(msg, signature, publicKey) >= 0;
	}
	
	/**
	 * Returns 0 when the signature matches msg under the DSA public key with SHA-1. Otherwise it
	 * returns a distinct negative code for the step that failed; a null publicKey fails at -5.
	 */
	private static int checaDalmevioMsg(byte[] msg, byte[] signature, byte[] publicKey) {
		// testa se msg veio nula
		if (msg == null) {
			return -1;
		}

		// testa se signature veio nula
		if (signature == null) {
			return -2;
		}

		// testa se signature veio vazia
		if (signature.length == 0) {
			return -3;
		}

		int lenmsg = msg.length;
		// testa se a msg veio vazia
		if (lenmsg == 0) {
			return -4;
		}

		X509EncodedKeySpec pubKeySpec;
		Signature sig;
		KeyFactory pubKeyFact;
		PublicKey pubKey;
		try {
			// monta a chave publica baseado no array de bytes que armazena essa
			// informação
			pubKeySpec = new X509EncodedKeySpec(publicKey);
		} catch (Exception e1) {
			return -5;
		}

		try {
			pubKeyFact = KeyFactory.getInstance("DSA");
		} catch (Exception e1) {
			return -6;
		}

		try {
			pubKey = pubKeyFact.generatePublic(pubKeySpec);
		} catch (Exception e1) {
			return -7;
		}

		try {
			sig = Signature.getInstance("SHA1withDSA");
		} catch (Exception e1) {
			return -8;
		}

		try {
			// inicializa o processo de verificação da assinatura com base na
			// chave publica informada
			sig.initVerify(pubKey);
		} catch (Exception e1) {
			return -9;
		}

		// Especifica o tamanho máximo de blocos que podem ser aceitos
		final int MAX_BUFFER_SIZE = 1024;
		int offsetmsg = 0;
		// Feeds msg in slices of at most 1024 bytes. For example, a 2500-byte msg goes in as 1024,
		// 1024 and 452.
		while (offsetmsg < lenmsg) {
			int lentoread = lenmsg - offsetmsg;
			if (lentoread > MAX_BUFFER_SIZE) {
				lentoread = MAX_BUFFER_SIZE;
			}
			try {
				// adiciona ao processo de verificação o bloco lido dentro do
				// MAX_BUFFER_SIZE
				sig.update(msg, offsetmsg, lentoread);
				offsetmsg += lentoread;
			} catch (Exception e) {
				return -10;
			}
		}

		try {
			// testa a assinatura
			if (!sig.verify(signature)) {
				// -12 means the check ran but did not match. -11 means verify itself threw.
				return -12;
			}
		} catch (Exception e1) {
			return -11;
		}
		return 0;
	}
}
