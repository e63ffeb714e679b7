/*
 * Wraps libphonenumber to normalize, validate and live-format phone numbers for a region.
 * Conversion methods return the input unchanged when parsing fails, and validateMobile reports a
 * PhoneValidationStatus. textWatcher strips punctuation from each edit, runs the result through an
 * AsYouTypeFormatter and writes the formatted text back into the field.
 */
package app.soap;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import br.com.dalmevio.android.type.PhoneValidationStatus;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.AsYouTypeFormatter;

public class PhoneValidator {
    public static String toE164(String dialableNumber) {
        try {
            // With an empty region only numbers that start with "+" parse, e.g. "+1 202-555-0100"
            // gives "+12025550100". Other numbers hit the caught NumberParseException and are
            // returned as given.
            PhoneNumber parsed = parseNumber(dialableNumber, "");
            dialableNumber = PhoneNumberUtil.getInstance().format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (Exception e) {}
        return dialableNumber;
    }

    public static String toE164(String dialableNumber, String regionIso) {
        try {
            PhoneNumber parsed = parseNumber(dialableNumber, regionIso);
            dialableNumber = PhoneNumberUtil.getInstance().format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (Exception e) {}
        return dialableNumber;
    }

    public static String toInternational(String dialableNumber, String regionIso) {
        try {
            PhoneNumber parsed = parseNumber(dialableNumber, regionIso);
            // INTERNATIONAL format keeps spaces and the "+" prefix, e.g. "+1 202-555-0100".
            dialableNumber = PhoneNumberUtil.getInstance().format(parsed, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (Exception e) {}
        return dialableNumber;
    }

    public static PhoneNumber parseNumber(String dialableNumber, String regionIso) throws NumberParseException {
        return PhoneNumberUtil.getInstance().parse(dialableNumber, regionIso);
    }

    public static String regionForCode(int countryCode) {
        return PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(countryCode);
    }

    public static PhoneValidationStatus validateMobile(String regionIso, String dialableNumber) {
        PhoneValidationStatus result = PhoneValidationStatus.VALID;
        PhoneNumber parsed;
        PhoneNumberUtil instance = PhoneNumberUtil.getInstance();
        try {
            parsed = parseNumber(dialableNumber, regionIso);
        } catch (Exception e) {
            // An unparseable number reports INVALID, the same status as a parsed number the
            // library rejects.
            return PhoneValidationStatus.INVALID;
        }

        boolean ret = instance.isValidNumber(parsed);
        if (!ret) {
            result = PhoneValidationStatus.INVALID;
        } else {
            PhoneNumberUtil.PhoneNumberType phoneType = instance.getNumberType(parsed);
            // FIXED_LINE_OR_MOBILE counts as mobile. Every other type, such as FIXED_LINE or VOIP,
            // gives TYPE_NOT_MOBILE.
            if (phoneType != PhoneNumberUtil.PhoneNumberType.MOBILE && phoneType != PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE) {
                result = PhoneValidationStatus.TYPE_NOT_MOBILE;
            }
        }
        return result;
    }

    public static TextWatcher textWatcher(String regionIso, EditText invText) {
        return new TextWatcher() {
            String lastText = "";
            boolean reformatting = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String inputDigits = stripFormatting(s.toString());

                // setText below fires this callback again synchronously. The flag makes that
                // nested call only record the digits and return, which stops an endless reformat
                // loop.
                if (reformatting) {
                    lastText = inputDigits;
                    reformatting = false;
                    return;
                }

                String formatted = formatAsYouType(regionIso, inputDigits);
                reformatting = true;
                invText.setText(formatted);
                // Moves the cursor to the end, so after an edit in the middle of the number the
                // cursor sits after the last character.
                invText.setSelection(formatted.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    public static String formatAsYouType(String regionIso, String inputDigits) {

        // A fresh formatter on each call re-feeds every character, so the output reflects only
        // inputDigits. An empty string returns "".
        AsYouTypeFormatter formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(regionIso);

        String result = "";
        for(char digit : inputDigits.toCharArray()) {
            result = formatter.inputDigit(digit);
        }

        return result;
    }

    public static String stripFormatting(String text) {
        // Removes only dots, hyphens, slashes, parentheses and spaces, so "+" and letters stay.
        // For example, "(11) 9123-4567" gives "1191234567".
        return text.replaceAll("[.]", "")
                .replaceAll("[-]", "")
                .replaceAll("[/]", "")
                .replaceAll("[(]", "")
                .replaceAll("[)]", "")
                .replaceAll("[ ]", "");
    }
}
