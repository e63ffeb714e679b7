package br.com.dalmevio.android.business.helper;

import org.apache.commons.lang3.ArrayUtils;

/** Nivel bronze: chave derivada da chave quebrada do perfil e da metade do hash guardada no token. */
public class BronzeHelper extends SilverHelper {

    public void setCryptoKey(byte[] brokenKey, byte[] halfHash2) {
        setKey(ArrayUtils.addAll(brokenKey, halfHash2));
    }
}
