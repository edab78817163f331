/*
 * Builds a MimeMessage from the fields given through the setters and sends it with Transport.send.
 * The server is read again from the system properties on each send. With both user and password
 * set, SMTP auth is switched on and an Authenticator supplies them. Otherwise the session is made
 * without credentials. Each send creates a new Session.
 */
package mail;

import java.util.Date;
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
 * A plain-text mail sent over SMTP with JavaMail. The server is the setting
 * "mail.smtp.host" / "mail.smtp.port" (system properties), by default this machine on port 25.
 */
public class Mail {

    public static final String PROPERTY_HOST = "mail.smtp.host";
    public static final String PROPERTY_PORT = "mail.smtp.port";
    public static final String DEFAULT_HOST = "127.0.0.1";
    public static final String DEFAULT_PORT = "25";

    private final String user;
    private final String password;
    private String[] to;
    private String from;
    private String subject;
    private String body;

    public Mail(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public void setTo(String[] to) {
        this.to = to;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Logs in with the user and password when both are given and the server asks for it.
     */
    public void send() throws MessagingException {
        Properties props = new Properties();
        props.put(PROPERTY_HOST, System.getProperty(PROPERTY_HOST, DEFAULT_HOST));
        props.put(PROPERTY_PORT, System.getProperty(PROPERTY_PORT, DEFAULT_PORT));

        Session session;
        // Passing null for either value turns off SMTP authentication entirely.
        if (user != null && password != null) {
            props.put("mail.smtp.auth", "true");
            session = Session.getInstance(props, new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(user, password);
                }
            });
        } else {
            session = Session.getInstance(props);
        }

        MimeMessage message = new MimeMessage(session);
        // from and to must both be set before send. Each address string is parsed by
        // InternetAddress, which throws an AddressException (a MessagingException) on bad syntax.
        message.setFrom(new InternetAddress(from));
        // Every address is put in the TO field, so each recipient can see all the others.
        InternetAddress[] recipients = new InternetAddress[to.length];
        for (int i = 0; i < to.length; i++) {
            recipients[i] = new InternetAddress(to[i]);
        }
        message.setRecipients(Message.RecipientType.TO, recipients);
        message.setSubject(subject);
        // The date stamped on the message is the time send runs, not the time the fields were set.
        message.setSentDate(new Date());
        message.setText(body);

        // Transport.send connects to the server, sends, and closes the connection. Any connection,
        // login or delivery error comes back to the caller as a MessagingException.
        Transport.send(message);
    }
}
