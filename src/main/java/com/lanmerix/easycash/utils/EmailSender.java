/*
 * Sends HTML e-mails with an optional file attachment over authenticated SMTP, using the settings
 * in EmailConfig. sendReceiptEmail builds a fixed receipt message around a link and passes it to
 * sendEmail. sendEmail queues the work on one shared background thread and reports the outcome
 * through EmailCallback. The callback runs on that background thread, so callers that touch views
 * must switch back to the main thread themselves.
 */
package com.lanmerix.easycash.utils;

import java.io.File;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Βοηθητική κλάση για ασύγχρονη αποστολή των PDF αποδείξεων.
 * Εκτελείται σε ξεχωριστό background Thread ώστε να μην κολλάει το UI.
 */
public class EmailSender {

    /**
     * One worker thread means queued e-mails go out one at a time, in the order they were
     * submitted.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Exactly one of the two methods is called per send, and only when a callback was passed.
     */
    public interface EmailCallback {
        void onSuccess();
        void onFailure(String errorMessage);
    }

    /**
     * Μηχάνημα Αποστολής E-mail
     *
     * @param recipientEmail Το e-mail του πελάτη
     * @param receiptUrl Το URL της ψηφιακής απόδειξης (PDF link)
     * @param attachment (Προαιρετικό) Το τοπικό PDF αρχείο για Attachment
     * @param callback Ενημέρωση για το αν πήγε το E-mail
     */
    public static void sendReceiptEmail(String recipientEmail, String receiptUrl, File attachment, EmailCallback callback) {
        // receiptUrl is placed inside the link's href attribute exactly as given.
        String htmlBody = "<html><body>" +
                "<h3>Αξιότιμε πελάτη,</h3>" +
                "<p>Σας ευχαριστούμε για την προτίμησή σας στην επιχείρησή μας.</p>" +
                "<p>Σας επισυνάπτουμε την απόδειξή σας σε μορφή <b>PDF</b>.</p>" +
                "<p>Εναλλακτικά, μπορείτε να δείτε την απόδειξη online πατώντας στον παρακάτω σύνδεσμο:</p>" +
                "<p><a href='" + receiptUrl + "' style='color: #B22E2E; font-weight: bold; text-decoration: none;'>Προβολή Ψηφιακής Απόδειξης</a></p>" +
                "<br><br>" +
                "<p>Με εκτίμηση,<br><b>Η ομάδα του EasyCash</b></p>" +
                "</body></html>";

        sendEmail(recipientEmail, "Η απόδειξή σας από EasyCash", htmlBody, attachment, callback);
    }

    /**
     * Κοινή μηχανή αποστολής E-mail
     */
    public static void sendEmail(String recipientEmail, String subject, String htmlBody, File attachment, EmailCallback callback) {
        // Everything, including building the session, happens on the worker, so this method
        // returns at once.
        executor.execute(() -> {
            try {
                Properties props = new Properties();
                // Host, port and the STARTTLS requirement can be set by system properties (e.g. a
                // local test server); they default to EmailConfig's server.
                String smtpHost = System.getProperty("easycash.smtp.host", EmailConfig.SMTP_HOST);
                String smtpPort = System.getProperty("easycash.smtp.port", EmailConfig.SMTP_PORT);
                props.put("mail.smtp.host", smtpHost);
                props.put("mail.smtp.port", smtpPort);
                props.put("mail.smtp.auth", "true");
                
                // Ρυθμίσεις SSL/TLS (SSL για port 465, αλλιώς STARTTLS)
                if (smtpPort.equals("465")) {
                    props.put("mail.smtp.socketFactory.port", "465");
                    props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                    props.put("mail.smtp.socketFactory.fallback", "false");
                } else {
                    props.put("mail.smtp.starttls.enable", "true");
                    props.put("mail.smtp.starttls.required", System.getProperty("easycash.smtp.starttls.required", "true"));
                }

                // The authenticator supplies the login when the server asks for it, because
                // mail.smtp.auth is true.
                Session session = Session.getInstance(props, new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(EmailConfig.SMTP_USER, EmailConfig.SMTP_PASS);
                    }
                });

                Message message = new MimeMessage(session);
                message.setFrom(new InternetAddress(EmailConfig.SMTP_USER));
                // InternetAddress.parse accepts a comma-separated list, so recipientEmail may name
                // several addresses. A malformed address throws and ends in onFailure.
                message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipientEmail));
                message.setSubject(subject);

                // Σώμα Μηνύματος (HTML)
                MimeBodyPart messageBodyPart = new MimeBodyPart();
                messageBodyPart.setContent(htmlBody, "text/html; charset=utf-8");

                // The HTML part is added first so mail clients show it as the body and the file as
                // an attachment.
                Multipart multipart = new MimeMultipart();
                multipart.addBodyPart(messageBodyPart);

                // Επισύναψη PDF αν υπάρχει
                if (attachment != null && attachment.exists()) {
                    MimeBodyPart attachmentBodyPart = new MimeBodyPart();
                    DataSource source = new FileDataSource(attachment);
                    attachmentBodyPart.setDataHandler(new DataHandler(source));
                    // The local file name is the name the recipient sees for the attachment.
                    attachmentBodyPart.setFileName(attachment.getName());
                    multipart.addBodyPart(attachmentBodyPart);
                }

                message.setContent(multipart);
                Transport.send(message);

                if (callback != null) {
                    callback.onSuccess();
                }

            } catch (Exception e) {
                // Any failure, whether parsing, authentication or transport, lands here. onFailure
                // receives the exception's message, which can be null.
                e.printStackTrace();
                if (callback != null) {
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }
}
