/*
 * Points EmailSender at a local port through the easycash.smtp system properties and checks that
 * both failure paths end in onFailure. The first send finds nothing listening on the port. The
 * second reaches a GreenMail SMTP server on that port whose account password does not match. send
 * turns the callback into a future, and tearDown stops the server and clears the properties so
 * later tests do not inherit them.
 */
package com.lanmerix.easycash.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** EmailSender's failure path: a refused login or an unreachable server ends in onFailure. */
@RunWith(RobolectricTestRunner.class)
public class EmailSenderTest {

    private GreenMail greenMail;

    @After
    public void tearDown() {
        if (greenMail != null) greenMail.stop();
        System.clearProperty("easycash.smtp.host");
        System.clearProperty("easycash.smtp.port");
        System.clearProperty("easycash.smtp.starttls.required");
    }

    private static String send() throws Exception {
        CompletableFuture<String> outcome = new CompletableFuture<>();
        EmailSender.sendEmail("customer@shop.example", "s", "<p>b</p>", null, new EmailSender.EmailCallback() {
            @Override
            public void onSuccess() {
                outcome.complete("sent");
            }

            @Override
            public void onFailure(String errorMessage) {
                outcome.complete("failed: " + errorMessage);
            }
        });
        // Throws TimeoutException if neither callback fires within 15 seconds, so a hung send
        // fails the test.
        return outcome.get(15, TimeUnit.SECONDS);
    }

    @Test
    public void refusedLoginAndUnreachableServerReportFailure() throws Exception {
        int port;
        // Port 0 lets the OS pick a free port; the socket closes at once, so nothing listens there
        // for the first send.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty("easycash.smtp.host", "127.0.0.1");
        System.setProperty("easycash.smtp.port", String.valueOf(port));
        System.setProperty("easycash.smtp.starttls.required", "false");

        String unreachable = send();
        assertTrue(unreachable, unreachable.startsWith("failed: "));

        greenMail = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        // The account exists under EmailConfig.SMTP_USER but with a password that does not match,
        // so the server refuses the login.
        greenMail.setUser(EmailConfig.SMTP_USER, EmailConfig.SMTP_USER, "another password");
        greenMail.start();
        String refused = send();
        assertTrue(refused, refused.startsWith("failed: "));
        // No message was stored, confirming that the refused login delivered nothing.
        assertEquals(0, greenMail.getReceivedMessages().length);
    }
}
