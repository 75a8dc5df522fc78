package com.lanmerix.easycash.eftpos.fintechiq_webecr;

import static com.lanmerix.easycash.eftpos.fintechiq_webecr.FintechIqProtocol.base64Signature;
import static com.lanmerix.easycash.eftpos.fintechiq_webecr.FintechIqProtocol.extractErrorCode;
import static com.lanmerix.easycash.eftpos.fintechiq_webecr.FintechIqProtocol.nsp;
import static com.lanmerix.easycash.eftpos.fintechiq_webecr.FintechIqProtocol.signatureTimestamp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The FintechIQ web ECR rules the payment processors send signatures and read errors by. */
@RunWith(RobolectricTestRunner.class)
public class FintechIqProtocolTest {

    @Test
    public void signatureFieldsFollowTheProviderSignature() {
        // Hex signatures become Base64; anything else is taken to be Base64 already.
        assertEquals("Cv8=", base64Signature("0aFF"));
        assertEquals("3q2+7w==", base64Signature("DEADBEEF"));
        assertEquals("MEUCIQDx", base64Signature("MEUCIQDx"));
        assertEquals("abc", base64Signature("abc"));
        assertEquals("", base64Signature(""));
        assertNull(base64Signature(null));

        // The signed clear text's third field wins, then a timestamp-shaped hash, then the request time.
        assertEquals("20240501103000",
                signatureTimestamp("123456783;0;20240501103000;11.1;A;15;1240", "20240501103500", "20240501102959"));
        assertEquals("20240501103500", signatureTimestamp("123456783;0;now", "20240501103500", "20240501102959"));
        assertEquals("20240501102959", signatureTimestamp(null, "9f86d081884c7d65", "20240501102959"));
        assertEquals("20240501102959", signatureTimestamp("", "", "20240501102959"));

        // No NSP code is preset: 0 lets the signing service pick it from its table by gateway type.
        assertEquals(0, nsp("FISCALSIGN"));
        assertEquals(0, nsp(null));
    }

    @Test
    public void errorCodeIsFoundWhereverTheServerPutsIt() {
        assertEquals("INVALID_CODE", extractErrorCode("{\"code\":\"INVALID_CODE\",\"message\":\"Pairing code not found\"}"));
        assertEquals("E42", extractErrorCode("{\"error\":{\"Code\":\"E42\"}}"));
        assertEquals("TERMINAL_BUSY", extractErrorCode("{\"errors\":[{\"ErrorCode\":\"TERMINAL_BUSY\"},{\"code\":\"X\"}]}"));
        assertEquals("unauthorized", extractErrorCode("{\"error\":\"unauthorized\"}"));
        assertEquals("", extractErrorCode("{\"message\":\"no code here\"}"));
        assertEquals("", extractErrorCode("<html>Bad Gateway</html>"));
        assertEquals("", extractErrorCode(null));
    }
}
