/*
 * Builds one Mail and sends it. A null or empty subject or body falls back to a string resource,
 * and the single recipient becomes a one-element array. Each attachment path is added in list
 * order, and then send's result is returned.
 */
package com.telretor.foxinteraction.system.mail;

import android.content.Context;

import com.telretor.foxinteraction.R;

import java.util.List;

public class Email {

    private Context mContext;

    public Email(Context context) {
        mContext = context;
    }

    public boolean sendEmail(final String to, final String from, String subject, String message, List<String> attachments) throws Exception {
        Mail m = new Mail(mContext);

        if(subject!=null && subject.length()>0)
            m.setSubject(subject);
        else
            m.setSubject(mContext.getString(R.string.default_sending_by_android));

        if(message!=null && message.length()>0)
            m.setBody(message);
        else
            m.setBody(mContext.getString(R.string.default_just_testing));

        m.setTo(new String[] { to });

        // A null list means no attachments. Exceptions thrown by Mail are not caught here and
        // reach the caller.
        if(attachments!=null)
            for(String attachment : attachments)
                m.addAttachment(attachment);

        return m.send();
    }
}
