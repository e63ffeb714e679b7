package br.com.dalmevio.android.business.helper;

/** Nivel ouro: chave derivada da chave longa (32 bytes) do black do perfil. */
public class GoldHelper extends SilverHelper {

    public void setCryptoKey(byte[] longKey) {
        setKey(longKey);
    }
}
