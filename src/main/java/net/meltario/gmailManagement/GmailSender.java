/*
 * Sends plain text mail over authenticated SMTP through one JavaMail session per instance. The
 * constructor takes host, port and SSL from system properties, with Gmail defaults. It registers
 * the object itself as the session's Authenticator, so getPasswordAuthentication supplies the
 * stored user and password when Transport connects.
 */
package net.meltario.gmailManagement;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain text mail through Gmail's SMTP server (SSL, port 465). The system properties
 * gmail.smtp.host, gmail.smtp.port and gmail.smtp.ssl point it at another server.
 */
public class GmailSender extends Authenticator {
    private final String user;
    private final String password;
    private final Session session;

    public GmailSender(String user, String password) {
        this.user = user;
        this.password = password;

        Properties props = new Properties();
        props.put("mail.transport.protocol", "smtp");
        props.put("mail.smtp.host", System.getProperty("gmail.smtp.host", "smtp.gmail.com"));
        props.put("mail.smtp.port", System.getProperty("gmail.smtp.port", "465"));
        props.put("mail.smtp.ssl.enable", System.getProperty("gmail.smtp.ssl", "true"));
        props.put("mail.smtp.auth", "true");
        // Connect and read timeouts of 15000 ms keep an unresponsive server from blocking sendMail
        // indefinitely.
        props.put("mail.smtp.connectiontimeout", "15000");
        props.put("mail.smtp.timeout", "15000");
        session = Session.getInstance(props, this);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }

    /**
     * @param recipients comma separated addresses
     * @return true when the server accepted the mail
     */
    public boolean sendMail(String subject, String body, String sender, String recipients) {
        try {
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(sender));
            message.setSubject(subject);
            message.setText(body);
            // InternetAddress.parse throws AddressException, which is a MessagingException, for a
            // malformed list, so a bad recipient string also returns false.
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
            // Transport.send connects, authenticates through the session, sends and closes, so
            // every call opens its own connection.
            Transport.send(message);
            return true;
        } catch (MessagingException e) {
            return false;
        }
    }
}
