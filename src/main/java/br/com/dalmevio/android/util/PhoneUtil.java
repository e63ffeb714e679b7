package br.com.dalmevio.android.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import br.com.dalmevio.android.type.PhoneValidationStatus;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * Static helpers over libphonenumber. The "countryCode" parameters carry region codes such as
 * "BR", which the library takes as the default region, not dialing codes.
 */
public class PhoneUtil {

    /**
     * Remove máscara para utilizar o telefone, caso exista.
     *
     * @param phone O telefone
     * @return O telefone sem máscara
     */
    public static String unMask(String phone) {
        // Strips only dots, dashes, slashes, parentheses and spaces; a leading '+' and any other
        // character survive. Example: "(11) 9876-5432" becomes "1198765432". A null phone throws
        // NullPointerException.
        phone = phone.replaceAll("[.]", "");
        phone = phone.replaceAll("[-]", "");
        phone = phone.replaceAll("[/]", "");
        phone = phone.replaceAll("[(]", "");
        phone = phone.replaceAll("[)]", "");
        phone = phone.replaceAll("[ ]", "");

        return phone;
    }

    /**
     * Retorna o telefone formatado
     *
     * @param phoneNumber O telefone
     * @param countryCode O código da região
     * @return O telefone formatado
     */
    public static String getPhoneNumberFormatInternational(String phoneNumber, String countryCode) {
        try {
            Phonenumber.PhoneNumber parsePhone = getPhoneProtoNumber(phoneNumber, countryCode);
            String phoneNumberFormatted = PhoneNumberUtil.getInstance().format(parsePhone,
                    PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            return phoneNumberFormatted;
        } catch (Exception e) {
            // Any parse or format failure returns the input unchanged, so the caller cannot tell a
            // formatted result from a failed one.
            return phoneNumber;
        }
    }

    public static String getPhoneNumberFormatE164(String phoneNumber, String countryCode) {
        try {
            Phonenumber.PhoneNumber parsePhone = getPhoneProtoNumber(phoneNumber, countryCode);
            String phoneNumberFormatted = PhoneNumberUtil.getInstance().format(parsePhone,
                    PhoneNumberUtil.PhoneNumberFormat.E164);
            return phoneNumberFormatted;
        } catch (Exception e) {
            return phoneNumber;
        }
    }

    public static String getPhoneNumberConvertedToNumeric(String phoneNumber) {
        try {
            // With an empty region, parsing only succeeds for numbers written with a leading '+'.
            // Anything else fails and comes back exactly as given.
            Phonenumber.PhoneNumber parsePhone = getPhoneProtoNumber(phoneNumber, "");
            String phoneNumberFormatted = PhoneNumberUtil.getInstance().format(parsePhone,
                    PhoneNumberUtil.PhoneNumberFormat.E164);
            return phoneNumberFormatted;
        } catch (Exception e) {
            return phoneNumber;
        }
    }

    /**
     * Retorna um PhoneNumber preenchido com os dados do telefone
     *
     * @param phoneNumber O telefone
     * @param countryCode O código da região
     * @return O objeto PhoneNumber
     * @throws NumberParseException
     */
    public static Phonenumber.PhoneNumber getPhoneProtoNumber(String phoneNumber, String countryCode) throws NumberParseException {
        return PhoneNumberUtil.getInstance().parse(phoneNumber, countryCode);
    }

    /**
     * Verifica se um telefone é válido e móvel
     *
     * @param countryCode O código da região
     * @param phoneNumber O telefone
     * @return VALID se o telefone é válido e móvel, TYPE_NOT_MOBILE se é válido mas não móvel, INVALID caso contrário
     */
    public static PhoneValidationStatus isValid(String countryCode, String phoneNumber) {
        // Arguments come region first here, the reverse of the other methods in this class.
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        Phonenumber.PhoneNumber phoneNumberProto;
        try {
            phoneNumberProto = getPhoneProtoNumber(phoneNumber, countryCode);
        } catch (Exception e) {
            return PhoneValidationStatus.INVALID;
        }

        boolean valid = phoneUtil.isValidNumber(phoneNumberProto);
        if (!valid) {
            return PhoneValidationStatus.INVALID;
        }

        PhoneNumberUtil.PhoneNumberType phoneNumberType = phoneUtil.getNumberType(phoneNumberProto);

        // FIXED_LINE_OR_MOBILE counts as mobile because in some regions the number alone cannot
        // tell the two apart.
        if (phoneNumberType == PhoneNumberUtil.PhoneNumberType.MOBILE || phoneNumberType == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE) {
            return PhoneValidationStatus.VALID;
        }

        return PhoneValidationStatus.TYPE_NOT_MOBILE;
    }

    /**
     * Retorna o código do país para uma determinada região
     * @param region A região
     * @return O código do país
     */
    public static int getCountryCodeForRegion(String region) {
        return PhoneNumberUtil.getInstance().getCountryCodeForRegion(region);
    }

    /**
     * Retorna a região de códido de uma determinada país
     * @param countryCode DDI
     * @return Região
     */
    public static String getRegionCodeFromCountryCode(int countryCode) {
        return PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(countryCode);
    }

    /**
     * Retorna o exemplo de número de telefone móvel para uma região
     *
     * @param regionCode A região
     * @return O número do telefone
     */
    public static String getExampleNumber(String regionCode) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            // An unknown region yields no example number; the exception that follows is swallowed
            // and the fixed fallback below is returned.
            Phonenumber.PhoneNumber exNumber = phoneUtil.getExampleNumberForType(regionCode, PhoneNumberUtil.PhoneNumberType.MOBILE);

            return mask(regionCode, String.valueOf(exNumber.getNationalNumber()));

        } catch (Exception e) {

        }
        return "234567890";
    }

    /**
     * Retorna um número de telefone formatado de acordo com a região
     *
     * @param countryCode A região
     * @param phoneNumber O número de telefone
     * @return O número formatado
     */
    public static String mask(String countryCode, String phoneNumber) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        // The formatter is stateful, so a fresh one per call keeps earlier input out. Its last
        // output is the whole formatted number, and empty input returns "".
        AsYouTypeFormatter asYouTypeFormatter = phoneUtil.getAsYouTypeFormatter(countryCode);
        String formatedPhoneNumber = "";

        char[] charArray = phoneNumber.toCharArray();
        for (char letter : charArray) {
            formatedPhoneNumber = asYouTypeFormatter.inputDigit(letter);
        }

        return formatedPhoneNumber;
    }

    /**
     * Adiciona uma máscara para EditText que contêm um número de telefone
     *
     * @param countryCode   A região
     * @param etPhoneNumber O EditText
     * @return O watcher
     */
    public static TextWatcher mask(final String countryCode, final EditText etPhoneNumber) {
        // The TextWatcher object itself will hold information about the formatted number.
        return new TextWatcher() {
            private String old = "";
            boolean isUpdating;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String phone = PhoneUtil.unMask(charSequence.toString());
                String maskedPhone = "";

                // setText below fires onTextChanged again synchronously. This flag makes that
                // nested call return without reformatting; without it, each setText would trigger
                // another and recurse endlessly.
                if (isUpdating) {
                    old = phone;
                    isUpdating = false;
                    return;
                }

                maskedPhone = PhoneUtil.mask(countryCode, phone);

                isUpdating = true;
                etPhoneNumber.setText(maskedPhone);
                // The whole text is replaced, so the cursor goes to the end rather than back to
                // where the user was typing.
                etPhoneNumber.setSelection(maskedPhone.length());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
    }
}
