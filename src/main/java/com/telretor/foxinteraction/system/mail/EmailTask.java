/*
 * Builds a support report on a background thread, mails it, and then broadcasts the outcome
 * locally. The constructor reads the stored server address. doInBackground assembles the subject
 * and body from string resources, device details and that address, attaches the database file when
 * the check allows, and sends through Email. onPostExecute posts the success flag under the
 * "receiverMail" action.
 */
package com.telretor.foxinteraction.system.mail;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.telretor.foxinteraction.R;
import com.telretor.foxinteraction.system.Consts;
import com.telretor.foxinteraction.system.util.DeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EmailTask extends AsyncTask<Void, String, Boolean> {

    private Context context;
    private String message;
    private String names;
    private String url;

    public EmailTask(Context context, String message, String names) {
        this.context = context;
        this.message = message;
        this.names = names;

        // Read once, at construction, from the "gestorfox" key of the private "url" preferences,
        // with the default constant used when the key is unset.
        SharedPreferences preferences = context.getSharedPreferences("url", Context.MODE_PRIVATE);
        url = preferences.getString("gestorfox", Consts.URL.GESTORFOX_DEFAULT);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean send = false;
        Email email = new Email(context);
        String subject = "[" + context.getString(R.string.app_name) + "]" + context.getString(R.string.default_log_to_support);
        String text="";

        // message must not be null, because a null here throws outside any try block. An empty
        // message just leaves out the message section.
        if(!message.equals("")) {
            text += context.getString(R.string.default_message) + ": \n" + message + "\n\n\n";
        }

        // Any exception in this block, for example from DeviceUtils or from a null names, skips
        // the remaining device lines. The mail is still sent with whatever text was already
        // collected.
        try {
            text += context.getString(R.string.default_imei) + ": " + DeviceUtils.getImei(context) + "\n\n";

            if (!names.isEmpty()) {
                text += context.getString(R.string.activity_settings_application_user) + ": " + names + "\n";
            }

            if (!url.isEmpty()) {
                text += context.getString(R.string.activity_settings_application_url) + ": " + url + "\n\n";
            }

            text += context.getString(R.string.activity_settings_application_data) + ": " + DeviceUtils.getApplicationData(context) + "\n\n";
            text += context.getString(R.string.activity_settings_device_data) + ": " + DeviceUtils.getDeviceData(context) + "\n\n";
            text += context.getString(R.string.activity_settings_connectivity_wifi_data) + ": " + DeviceUtils.getWifiConnectivity(context) + "\n\n";
            text += context.getString(R.string.activity_settings_connectivity_movel_data) + ": "  + DeviceUtils.getMobileConnectivity(context) + "\n\n";
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<String> filenames = new ArrayList<>();
        String file= Consts.Folders.Database.FULL_PATH+ File.separator+"interaction.sqlite";
        File destino=new File(file);

        // The database file is attached only when this check passes; otherwise the mail goes out
        // with no attachments.
        if(destino.exists() || destino.canRead()) {
            filenames.add(file);
        }

        try {
            // A failed send is logged and leaves send false, so the task reports failure instead
            // of throwing.
            send = email.sendEmail("android@mailer.example", null, subject, text, filenames);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Success only if the mail was sent and no exported database is left behind
        send = send && (destino.delete() || !destino.exists());

        return send;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // Runs on the main thread. Receivers registered with LocalBroadcastManager for
        // "receiverMail" read the Boolean stored under "result".
        Intent intent = new Intent("receiverMail");
        intent.putExtra("result", result);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
