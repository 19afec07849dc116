/*
 * Turns JPush custom messages into Android notifications. For received custom messages, onReceive
 * parses the extra JSON, whose "key" entry is itself a JSON string holding a code and data. Code
 * 1017 goes through doMsg to a wish notification and also sends an app broadcast. Code 1018 posts
 * a save reminder that opens SaveMoneyActivity. The current broadcast's context is kept in a field
 * for the notify helpers, so they may only run after onReceive has set it.
 */
package com.fendetro.zanqian.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.fendetro.zanqian.R;
import com.fendetro.zanqian.activities.SaveMoneyActivity;
import com.fendetro.zanqian.activities.SquareDetailInfoActivity;
import com.fendetro.zanqian.model.MsgModel;
import com.fendetro.zanqian.utils.ZQLog;

import org.json.JSONObject;

public class CustomJpReceiver extends BroadcastReceiver {
    /**
     * Set at the start of each onReceive and read by notifyMsg and notifySave; null until the
     * first broadcast arrives.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Bundle bundle = intent.getExtras();
        // Broadcasts without extras are ignored entirely, including logging.
        if (bundle != null) {
            ZQLog.i("CustomJpReceiver---zanqian-" + intent.getAction() + printBundle(bundle));
            if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                String extraJson = bundle.getString(JPushInterface.EXTRA_EXTRA);
                String msg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                // Any parse failure, missing key or bad wish id below is printed and dropped: no
                // notification is shown and the receiver keeps running.
                try {
                    JSONObject jsonObject = new JSONObject(extraJson);
                    String keyJson = jsonObject.getString("key");
                    // The key value is a JSON string, so it is parsed a second time to reach code
                    // and data.
                    JSONObject keyOb = new JSONObject(keyJson);

                    /*
                     * 1017：心愿消息，data 为 MsgModel 对象
                     * 1018：存钱提醒，data 含 wish_id 与 per_money
                     * */
                    String code = keyOb.getString("code");
                    // optString returns an empty string when data is absent, unlike getString, so
                    // a missing data field does not abort this step.
                    String data = keyOb.optString("data");
                    if ("1017".equals(code)) {
                        doMsg(data);
                        // This broadcast with code 3 goes out even when doMsg shows nothing,
                        // because doMsg swallows its own parse errors.
                        Intent intent2 = new Intent("com.zanqian.main");
                        intent2.putExtra("code", 3);
                        context.sendBroadcast(intent2);
                    } else if ("1018".equals(code)) {
                        JSONObject dataOb = new JSONObject(data);
                        // Read with getString, so a numeric JSON value is also accepted;
                        // notifySave later converts it to int.
                        String wishId = dataOb.getString("wish_id");
                        // 缺少 per_money 时抛出异常，不发通知
                        dataOb.getDouble("per_money");
                        notifySave("存钱提醒", msg, wishId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * An unparseable payload is swallowed, and Gson returns null for empty input, so in both cases
     * no notification is posted.
     */
    private void doMsg(String data) {
        MsgModel msgModel = null;
        try {
            msgModel = new Gson().fromJson(data, MsgModel.class);
        } catch (Exception e) {
            msgModel = null;
        }
        if (msgModel != null) {
            // hidemsg is passed on as the wish id that the notification opens.
            notifyMsg("心愿提醒", msgModel.getMsg(), msgModel.getType(), msgModel.getHidemsg());
        }
    }

    /**
     * 心愿提醒 code1017
     */
    private void notifyMsg(String title, String text, int type, String wishId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent;
        // Type 0 attaches an intent with no target component, so that notification does not open
        // the wish detail screen.
        if (type == 0) {
            intent = new Intent();
        } else {

            intent = new Intent(context, SquareDetailInfoActivity.class);
            intent.putExtra("wishId", wishId);
        }
        // Request code type + 100, like the notification id: each shown notification keeps its own
        // wishId, and only a newer message of the same type replaces it.
        PendingIntent intentC = PendingIntent.getActivity(context, type + 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title)
                .setSmallIcon(R.drawable.logo)
                .setContentText(text)
                .setTicker(title)
                .setContentIntent(intentC)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true);
        Notification notification = builder.build();
        manager.notify(type + 100, notification);
    }

    /**
     * 存钱提醒 code1018
     */
    private void notifySave(String title, String text, String wishId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent;
        intent = new Intent(context, SaveMoneyActivity.class);

        // Stored as an int extra, unlike the String wishId in notifyMsg; a non-numeric id throws
        // NumberFormatException before anything is posted, and onReceive catches it.
        intent.putExtra("wishId", Integer.parseInt(wishId));
        // Fixed request code 12 and notification id 200 mean each new save reminder replaces the
        // previous one, and FLAG_UPDATE_CURRENT swaps in the newest wishId.
        PendingIntent intentC = PendingIntent.getActivity(context, 12, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title)
                .setSmallIcon(R.drawable.logo)
                .setContentText(text)
                .setTicker(title)
                .setContentIntent(intentC)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true);
        Notification notification = builder.build();
        manager.notify(200, notification);
    }

    /**
     * Builds the log text, reading the notification id as an int and the connection change as a
     * boolean since they are not stored as strings; all other keys are read with getString.
     */
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // An empty extras string is left out of the log.
                if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
                    continue;
                }
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

}
