/*
 * Tests that IbanValidator.validate sorts sample inputs into NONE, LENGTH, FORMAT and CHECKSUM.
 */
package com.lanmerix.easycash.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The four results of the IBAN check. */
public class IbanValidatorTest {

    @Test
    public void validateGivesEachResult() {
        // Lower case and spaces are expected to pass.
        assertEquals(IbanValidator.Error.NONE, IbanValidator.validate("gb82 west 1234 5698 7654 32"));
        assertEquals(IbanValidator.Error.LENGTH, IbanValidator.validate("GB82WEST1234"));
        // Null counts as a LENGTH error, not an exception.
        assertEquals(IbanValidator.Error.LENGTH, IbanValidator.validate(null));
        assertEquals(IbanValidator.Error.FORMAT, IbanValidator.validate("GBX2WEST12345698765432"));
        assertEquals(IbanValidator.Error.FORMAT, IbanValidator.validate("GB82-WEST-1234-5698-7654"));
        // Same as the valid number except check digits 83 instead of 82.
        assertEquals(IbanValidator.Error.CHECKSUM, IbanValidator.validate("GB83WEST12345698765432"));
    }
}
