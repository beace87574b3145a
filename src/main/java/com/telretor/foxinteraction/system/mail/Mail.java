package com.telretor.foxinteraction.system.mail;

import android.content.Context;
import android.content.SharedPreferences;

import com.telretor.foxinteraction.system.Consts;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * SMTP sender. Host, port, user, password, from-address and TLS come from the "mail" preferences
 * file (keys host, port, user, password, from, tls), each defaulting to Consts.Mail. With an empty
 * user no authentication is attempted.
 */
public class Mail {

    private final SharedPreferences settings;
    private String subject = "";
    private String body = "";
    private String[] to = new String[0];
    private final List<String> attachments = new ArrayList<>();

    public Mail(Context context) {
        settings = context.getSharedPreferences("mail", Context.MODE_PRIVATE);
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setTo(String[] to) {
        this.to = to;
    }

    /** The file is read when send() runs; a missing file makes send() throw. */
    public void addAttachment(String path) {
        attachments.add(path);
    }

    /** Sends the mail; it returns true once the server accepted it and throws on any failure. */
    public boolean send() throws Exception {
        // Read through getAll() because getInt throws on a stored string and getString throws on a
        // stored int.
        Object port = settings.getAll().get("port"); // an int or a string
        String user = settings.getString("user", Consts.Mail.USER);
        boolean tls = settings.getBoolean("tls", Consts.Mail.TLS);

        Properties props = new Properties();
        props.put("mail.smtp.host", settings.getString("host", Consts.Mail.HOST));
        props.put("mail.smtp.port", String.valueOf(port != null ? port : Consts.Mail.PORT));
        // Authentication is requested only when a user is set; this must agree with the send
        // overload chosen below.
        props.put("mail.smtp.auth", String.valueOf(!user.isEmpty()));
        props.put("mail.smtp.starttls.enable", String.valueOf(tls));
        // With tls true, a server without STARTTLS makes the send fail instead of falling back to
        // plain text.
        props.put("mail.smtp.starttls.required", String.valueOf(tls));

        // getInstance, not the shared default session, so each send picks up the current
        // preferences.
        MimeMessage message = new MimeMessage(Session.getInstance(props));
        message.setFrom(new InternetAddress(settings.getString("from", Consts.Mail.FROM)));
        // With an empty recipient array the message has no To, and Transport.send rejects it.
        for (String address : to)
            message.addRecipient(Message.RecipientType.TO, new InternetAddress(address));
        // Subject and body are encoded as UTF-8 so accented text survives.
        message.setSubject(subject, "UTF-8");
        message.setSentDate(new Date());

        MimeMultipart multipart = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setText(body, "UTF-8");
        multipart.addBodyPart(text);
        for (String path : attachments) {
            MimeBodyPart part = new MimeBodyPart();
            part.attachFile(new File(path));
            multipart.addBodyPart(part);
        }
        message.setContent(multipart);

        if (user.isEmpty())
            Transport.send(message);
        else
            Transport.send(message, user, settings.getString("password", Consts.Mail.PASSWORD));
        return true;
    }
}
