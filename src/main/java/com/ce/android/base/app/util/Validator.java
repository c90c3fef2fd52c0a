package com.ce.android.base.app.util;

import java.util.regex.Pattern;

/**
 * Validator
 * <p/>
 * Checks of the values that users type into the app's forms (sign-up, sign-in, password change,
 * order contact details).
 */
public final class Validator {

    /**
     * Shortest password the backend accepts.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;

    /**
     * Digits of a phone number without its country code, as the phone mask "(555) 123-4567" holds.
     */
    private static final int PHONE_NUMBER_DIGITS = 10;

    private static final Pattern EMAIL_PATTERN = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /**
     * A US ZIP code (12345 or 12345-6789) or an alphanumeric postal code such as "K1A 0B1".
     */
    private static final Pattern POSTAL_CODE_PATTERN = Pattern.compile("\\d{5}(-\\d{4})?|[A-Za-z0-9]{2,5}[ -]?[A-Za-z0-9]{2,5}");

    private Validator() {
    }

    /**
     * Tells whether the text is null or holds only white space.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * Tells whether the text looks like an email address (name@domain.tld).
     */
    public static boolean isValidEmail(String email) {
        // The text is trimmed before matching, so leading or trailing spaces do not fail the
        // check.
        return !isEmpty(email) && EMAIL_PATTERN.matcher(email.trim()).matches();
    }

    /**
     * Tells whether the password is long enough and not only white space.
     */
    public static boolean isValidPassword(String password) {
        // The length counts every character, spaces included, while the emptiness check trims. So
        // "  abcd", six characters, passes.
        return !isEmpty(password) && password.length() >= MIN_PASSWORD_LENGTH;
    }

    /**
     * Tells whether the text is a postal code.
     */
    public static boolean isValidPostalCode(String postalCode) {
        return !isEmpty(postalCode) && POSTAL_CODE_PATTERN.matcher(postalCode.trim()).matches();
    }

    /**
     * Tells whether the phone number holds exactly ten digits; mask characters are ignored.
     */
    public static boolean isValidPhoneNumber(String phoneNumber) {
        // Non-digits are stripped, so "(555) 123-4567" and "555.123.4567" both pass. A leading
        // country code makes 11 digits and fails, as do null and empty text.
        return phoneNumber != null && phoneNumber.replaceAll("[^0-9]", "").length() == PHONE_NUMBER_DIGITS;
    }
}
