/*
 * Builds a repeatable identifier from six invoice fields. It joins them with hyphens, normalizes
 * the result to NFC, encodes it as ISO-8859-7 and returns the uppercase hex of its SHA-1 digest,
 * which is always 40 characters. Each thread reuses its own MessageDigest, so concurrent callers
 * never share digest state.
 */
package com.lanmerix.easycash.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.Normalizer;

public class UIDGenerator {
    private static final ThreadLocal<MessageDigest> digestHolder =
            ThreadLocal.withInitial(() -> {
                try {
                    return MessageDigest.getInstance("SHA-1");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });

    public static String generateUID(String afm, String date,
                                     String branch, String typeCode,
                                     String series, String number) {
        try {
            // A null argument is joined as the text "null". The same six values always give the
            // same UID.
            String fm = afm + "-" + date + "-" + branch + "-" +
                        typeCode + "-" + series + "-" + number;
            String norm = Normalizer.normalize(fm, Normalizer.Form.NFC);

            MessageDigest md = digestHolder.get();
            // Clears any state left on this thread's digest before it is used again.
            md.reset();  // clear previous state

            // Characters that ISO-8859-7 cannot encode are replaced by the charset's replacement
            // byte, and that replacement is what gets hashed.
            byte[] bytes = md.digest(norm.getBytes(Charset.forName("ISO-8859-7")));

            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // Each byte becomes two uppercase hex digits, so the byte 0x0A becomes "0A". The
                // 20 bytes of SHA-1 give 40 characters.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
