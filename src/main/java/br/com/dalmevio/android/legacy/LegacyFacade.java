/*
 * Static entry points that hand token activation and one-time phrase generation to the UpPerfil,
 * UpAtiva, UpChave and UpOTP classes. Activation parses the initial bytes into a profile, runs the
 * activation phrase through UpAtiva, attaches the built key and returns the token id and hook
 * bytes in a DTO. Each phrase generator builds a fresh UpOTP from the stored hook bytes and a time
 * window. The generators print any exception and return "" instead of throwing. The signature
 * variants first mix the message into an authorization value and derive the phrase from that.
 */
package br.com.dalmevio.android.legacy;

import br.com.quatelio.dalmevio.secure.UpAtiva;
import br.com.quatelio.dalmevio.secure.UpOTP;
import br.com.quatelio.dalmevio.structure.UpChave;
import br.com.quatelio.dalmevio.structure.UpPerfil;
import br.com.dalmevio.android.dto.ActivatedTokenDTO;

import com.google.common.base.Preconditions;

public class LegacyFacade {


    /**
     * Unlike the phrase generators, this method lets any exception reach the caller. The calls run
     * in order: parseInicial fills the profile before configurar reads it, and the key is set on
     * the profile from act.getPerfil() before byteData is read as the hook.
     */
    public static ActivatedTokenDTO activateDalmevioToken(String activationPhrase,
                                                         String scopusId,
                                                         byte[] bytes) throws Exception {
        UpPerfil up;
        UpAtiva act;
        UpChave chave;
        ActivatedTokenDTO activatedTokenDTO;
        up = new UpPerfil(null, scopusId);
        up.parseInicial(bytes);
        act = new UpAtiva();
        act.configurar(up);
        act.addBloco(activationPhrase);
        chave = act.buildFinal();
        UpPerfil uf = act.getPerfil();
        uf.setChave(chave);
        activatedTokenDTO = new ActivatedTokenDTO();
        activatedTokenDTO.setTokenId(uf.getNumSerie());
        activatedTokenDTO.setTokenHook(uf.byteData());

        return activatedTokenDTO;

    }

    /**
     * Same as generateDalmevioPhrase except that it takes the time window as a long. The caller
     * gets "" if UpOTP throws.
     */
    public static String generateDalmevioPhraseL(int phraseLenght,
                                            byte[] hook,
                                            long tokenId,
                                            long currentTimeWindows) {

        String reply = "";
        try {
            reply = new UpOTP(hook).getPikDalmevio(phraseLenght, currentTimeWindows);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reply;

    }

    /**
     * Long-window twin of generateDalmevioNumericPhrase; it calls getNumPikDalmevio and returns ""
     * on any exception.
     */
    public static String generateDalmevioNumericPhraseL(int phraseLenght,
                                                      byte[] hook,
                                                      long tokenId,
                                                      long currentTimeWindows) {

        String reply = "";
        try {
            reply = new UpOTP(hook).getNumPikDalmevio(phraseLenght, currentTimeWindows);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reply;

    }


    public static String generateDalmevioPhrase(int phraseLenght,
                                               byte[] hook,
                                               long tokenId,
                                               int currentTimeWindows) {

        String reply = "";
        try {
            reply = new UpOTP(hook).getPikDalmevio(phraseLenght, currentTimeWindows);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reply;

    }

    public static String generateDalmevioNumericPhrase(int phraseLenght,
                                                      byte[] hook,
                                                      long tokenId,
                                                      int currentTimeWindows) {

        String reply = "";
        try {
            reply = new UpOTP(hook).getNumPikDalmevio(phraseLenght, currentTimeWindows);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reply;

    }

    public static String generateDigitalSignatureDalmevioPhrase(int phraseLenght,
                                                               byte[] hook,
                                                               long tokenId,
                                                               int currentTimeWindows,
                                                               String messageToSign) {

        String reply = "";
        try {
            // Both checks throw inside the try, so a null message or one of two characters or
            // fewer, e.g. "ab", yields "" rather than an exception.
            Preconditions.checkNotNull(messageToSign);
            Preconditions.checkState(messageToSign.length() > 2);
            UpOTP upOTP = new UpOTP(hook);
            String at = upOTP.atualiza(phraseLenght, currentTimeWindows);
            // The text to sign is the message, then the decimal phrase length, then the atualiza
            // result. For example, "PAY100" with length 6 and at = "abc" gives "PAY1006abc".
            String msg = messageToSign +
                    String.valueOf(phraseLenght) +
                    at;
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            byte[] b_trans = msg.getBytes();
            String rsp = upOTP.getAutorizacao(b_trans, currentTimeWindows);
            reply = upOTP.getPikDalmevioFromOtp(phraseLenght,
                    currentTimeWindows, rsp);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return reply;

    }

    public static String generateDigitalSignatureDalmevioNumericPhrase(int phraseLenght,
                                                               byte[] hook,
                                                               long tokenId,
                                                               int currentTimeWindows,
                                                               String messageToSign) {

        String reply = "";
        try {
            // Same checks as the alphanumeric variant: a null or too-short message is caught and
            // turned into "".
            Preconditions.checkNotNull(messageToSign);
            Preconditions.checkState(messageToSign.length() > 2);
            UpOTP upOTP = new UpOTP(hook);
            String at = upOTP.atualiza(phraseLenght, currentTimeWindows);
            String msg = messageToSign +
                    String.valueOf(phraseLenght) +
                    at;
            byte[] b_trans = msg.getBytes();
            String rsp = upOTP.getAutorizacao(b_trans, currentTimeWindows);
            // Only this final step differs from generateDigitalSignatureDalmevioPhrase:
            // getNumPikFromOtp builds the phrase from the same authorization value.
            reply = upOTP.getNumPikFromOtp(phraseLenght,
                    currentTimeWindows, rsp);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return reply;

    }


    public static Long convertLegacyTokenID(long id) {
        // Removes a 1000000000 offset only from ids strictly above it. For example, 1000000123
        // becomes 123, while 1000000000 and 999 are returned unchanged.
        long webid = id > 1000000000L ? id - 1000000000L : id;

        return (webid);
    }

    public static long timeToTheNextWindow(long actual) {
        // Delegates to UpOTP.getRefreshState with 0 as the second argument.
        return UpOTP.getRefreshState(actual, 0);
    }
}
