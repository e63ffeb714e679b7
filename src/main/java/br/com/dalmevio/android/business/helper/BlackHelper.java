package br.com.dalmevio.android.business.helper;

import org.apache.commons.lang3.ArrayUtils;

/** Nivel black: chave derivada do hash da senha, da identificacao da aplicacao e da chave quebrada do perfil. */
public class BlackHelper extends SilverHelper {

    public void setCryptoKey(String passwordHash, String softwareID, byte[] brokenKey) {
        setKey(ArrayUtils.addAll((String.valueOf(passwordHash) + String.valueOf(softwareID)).getBytes(), brokenKey));
    }
}
