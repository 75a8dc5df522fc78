/*
 * Classifies a tax-ID string into one Error value. The checks run in order: null or blank, length,
 * digits only, then the weighted checksum over the first eight digits. isValid() and
 * isPlaceholder() are small predicates built on that.
 */
package com.lanmerix.easycash.utils;

/**
 * Validator for Greek AFM (Αριθμός Φορολογικού Μητρώου — Tax Identification Number).
 *
 * Rules:
 * <ul>
 *   <li>Exactly 9 ASCII digits.</li>
 *   <li>Checksum via modulo-11 weighted sum:
 *       sum(digit[i] * 2^(8-i)) for i in 0..7, modulo 11, with remainder 10 -> 0.</li>
 *   <li>Compare the modulo result with the 9th digit.</li>
 * </ul>
 *
 * Placeholders:
 * <ul>
 *   <li>Empty values and the sequences {@code 999999999} and {@code 000000000} are reported
 *       by {@link #isPlaceholder(String)}; they are not verifiable identifiers.</li>
 * </ul>
 */
public class AfmValidator {

    private static final int EXPECTED_LENGTH = 9;

    public enum Error { NONE, EMPTY, LENGTH, FORMAT, CHECKSUM }

    public static Error validate(String afm) {
        if (afm == null) return Error.EMPTY;
        String trimmed = afm.trim();
        if (trimmed.isEmpty()) return Error.EMPTY;
        if (trimmed.length() != EXPECTED_LENGTH) return Error.LENGTH;
        if (!trimmed.matches("\\d{9}")) return Error.FORMAT;

        // Example for '123456783': 1*256+2*128+3*64+4*32+5*16+6*8+7*4+8*2 = 1004, and 1004 % 11 =
        // 3. That matches the last digit, so the result is NONE; '123456789' gives CHECKSUM.
        int sum = 0;
        for (int i = 0; i < 8; i++) {
            int digit = Character.getNumericValue(trimmed.charAt(i));
            int weight = (int) Math.pow(2, 8 - i);
            sum += digit * weight;
        }
        int checksum = sum % 11;
        // A remainder of 10 can never equal a single digit, so it is folded to 0.
        if (checksum == 10) checksum = 0;
        int expectedCheckDigit = Character.getNumericValue(trimmed.charAt(8));

        return checksum == expectedCheckDigit ? Error.NONE : Error.CHECKSUM;
    }

    public static boolean isValid(String afm) {
        return validate(afm) == Error.NONE;
    }

    public static boolean isPlaceholder(String afm) {
        if (afm == null) return true;
        String trimmed = afm.trim();
        // True for null, blank and the two fixed sequences; any other string returns false,
        // whether its checksum is right or not.
        return "999999999".equals(trimmed) || "000000000".equals(trimmed) || trimmed.isEmpty();
    }
}
