package app.soap;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import model.ValidationResult;
import phone.ParseException;
import phone.ParsedPhone;
import phone.PhoneParser;
import phone.PhoneTypingFormatter;

public class PhoneValidator {
    public static String toE164(String dialableNumber) {
        try {
            ParsedPhone parsed = parseNumber(dialableNumber, "");
            dialableNumber = PhoneParser.getInstance().format(parsed, PhoneParser.PhoneFormat.E164);
        } catch (Exception e) {}
        return dialableNumber;
    }

    public static String toE164(String dialableNumber, String regionIso) {
        try {
            ParsedPhone parsed = parseNumber(dialableNumber, regionIso);
            dialableNumber = PhoneParser.getInstance().format(parsed, PhoneParser.PhoneFormat.E164);
        } catch (Exception e) {}
        return dialableNumber;
    }

    public static String toInternational(String dialableNumber, String regionIso) {
        try {
            ParsedPhone parsed = parseNumber(dialableNumber, regionIso);
            dialableNumber = PhoneParser.getInstance().format(parsed, PhoneParser.PhoneFormat.INTERNATIONAL);
        } catch (Exception e) {}
        return dialableNumber;
    }

    public static ParsedPhone parseNumber(String dialableNumber, String regionIso) throws ParseException {
        return PhoneParser.getInstance().parse(dialableNumber, regionIso);
    }

    public static String regionForCode(int countryCode) {
        return PhoneParser.getInstance().regionForCountryCode(countryCode);
    }

    public static ValidationResult validateMobile(String regionIso, String dialableNumber) {
        ValidationResult result = ValidationResult.VALID;
        ParsedPhone parsed;
        PhoneParser instance = PhoneParser.getInstance();
        try {
            parsed = parseNumber(dialableNumber, regionIso);
        } catch (Exception e) {
            return ValidationResult.INVALID;
        }

        boolean ret = instance.isValid(parsed);
        if (!ret) {
            result = ValidationResult.INVALID;
        } else {
            PhoneParser.PhoneType phoneType = instance.getType(parsed);
            if (phoneType != PhoneParser.PhoneType.MOBILE && phoneType != PhoneParser.PhoneType.FIXED_LINE_OR_MOBILE) {
                result = ValidationResult.TYPE_NOT_MOBILE;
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

                if (reformatting) {
                    lastText = inputDigits;
                    reformatting = false;
                    return;
                }

                String formatted = formatAsYouType(regionIso, inputDigits);
                reformatting = true;
                invText.setText(formatted);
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

        PhoneTypingFormatter formatter = PhoneParser.getInstance().getTypingFormatter(regionIso);

        String result = "";
        for(char digit : inputDigits.toCharArray()) {
            result = formatter.inputDigit(digit);
        }

        return result;
    }

    public static String stripFormatting(String text) {
        return text.replaceAll("[.]", "")
                .replaceAll("[-]", "")
                .replaceAll("[/]", "")
                .replaceAll("[(]", "")
                .replaceAll("[)]", "")
                .replaceAll("[ ]", "");
    }
}
