/*
 * Background task that emails a PIN to a recovery address; execute takes the address first and the
 * PIN second. It posts toasts through the given handler when it starts, on success and on failure.
 * KeyEncryption decrypts the mail account credentials at runtime. If KeyEncryption cannot be
 * built, no mail is sent.
 */
package com.obbemex.photoLocker;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import encryption.v1.KeyEncryption;

import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.NoSuchPaddingException;

import library.ToastUtils;

import mail.Mail;

public class PinSendingTask extends AsyncTask<String, Void, Boolean> {
    /**
     * Handler used for every toast; the caller in PlaceHolderActivity creates it on the UI thread,
     * so the toasts run there.
     */
    private Handler handler;
    private Context context;

    public PinSendingTask(Context context, Handler handler) {
        this.handler = handler;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(context, context.getString(R.string.msg_send_pin_in_process));
            }
        });
    }

    @Override
    protected Boolean doInBackground(String... values) {
        // Expects at least two values: the address at index 0 and the PIN at index 1.
        String recoveryEmail = values[0];
        String pin = values[1];
        KeyEncryption keyEncryption = null;
        try {
            // Either construction exception leaves keyEncryption null, which skips the whole send
            // below.
            keyEncryption = new KeyEncryption();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        if (keyEncryption != null) {
            // 12-hour time with an AM/PM marker, formatted in the default locale and time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy hh:mm aaa");
            String dateText = sdf.format(new Date());

            // The mail account's credentials are stored encrypted and decrypted here before use.
            Mail mail = new Mail(keyEncryption.decryptString("OvxWED145oXFkaemqffryiEUzkTZk2+dtKUP8g=="),
                    keyEncryption.decryptString("JKAWGx5K8JLPlfTt"));
            String[] recipients = {recoveryEmail};
            mail.setTo(recipients);
            mail.setFrom("noreply@sender.example");
            // The date text fills the subject format; the body format gets the PIN first, then the
            // date.
            String subject = context.getString(R.string.msg_mail_subject, dateText);
            mail.setSubject(subject);
            String body = context.getString(R.string.msg_mail_body, pin, dateText);
            mail.setBody(body);

            try {
                mail.send();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(context, context.getString(R.string.msg_send_pin_success));
                    }
                });
            } catch (Exception e) {
                // Any failure from send is logged, reported by a failure toast, and makes the task
                // return false.
                e.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(context, context.getString(R.string.msg_send_pin_failed));
                    }
                });

                return false;
            }

        }

        return true;
    }
}
