// Stand-in for the platform's PhoneI18nValidator, on libphonenumber. A number is given as
// +CC-number, +CCnumber or a Chinese national number; it is stored as +CC-number and checked for real.
package kd.bos.permission.util;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

public class PhoneI18nValidator {
    private static final PhoneNumberUtil UTIL = PhoneNumberUtil.getInstance();
    private final String phone;
    private final List<String> phones;

    public PhoneI18nValidator(String phone, boolean a, boolean b) {
        this.phone = phone;
        this.phones = List.of(phone);
    }

    public PhoneI18nValidator(List<String> phones) {
        this.phone = null;
        this.phones = phones;
    }

    private static PhoneNumber parse(String phone) throws NumberParseException {
        String text = phone.trim();
        return UTIL.parse(text.startsWith("+") ? text.replaceFirst("-", "") : text, "CN");
    }

    public String getStore() {
        try {
            PhoneNumber number = parse(phone);
            return "+" + number.getCountryCode() + "-" + UTIL.getNationalSignificantNumber(number);
        } catch (NumberParseException e) {
            return phone;
        }
    }

    public String getFormattedPhone() {
        try {
            return UTIL.format(parse(phone), PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            return phone;
        }
    }

    /** The phones that are no valid number, each with the reason. */
    public Map<String, String> batchCheck() {
        Map<String, String> errors = new LinkedHashMap<>();
        for (String each : phones) {
            try {
                if (!UTIL.isValidNumber(parse(each))) {
                    errors.put(each, "手机号码无效：" + each);
                }
            } catch (NumberParseException e) {
                errors.put(each, "手机号码格式错误：" + each);
            }
        }
        return errors;
    }
}
