/*
 * Holds the SMTP server, port and sender login that EmailSender reads for every message.
 */
package com.lanmerix.easycash.utils;

public class EmailConfig {

    // Ρυθμίσεις SMTP
    public static final String SMTP_HOST = "smtp.mailhost.example";
    public static final String SMTP_PORT = "465";
    public static final String SMTP_USER = "sender@mailhost.example";
    public static final String SMTP_PASS = "YOUR_SMTP_PASSWORD";
}
