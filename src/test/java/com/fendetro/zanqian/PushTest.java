/*
 * Checks how the app turns JPush custom messages into notifications. Each message is sent as the
 * broadcast the push SDK would deliver, and the main looper is run so the receiver has acted. The
 * posted notifications are then read back through the NotificationManager shadow. A tap is played
 * by starting the intent saved in a notification's PendingIntent. The JSON in the extra's key uses
 * code 1017 for wish messages and 1018 for saving reminders.
 */
package com.fendetro.zanqian;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fendetro.zanqian.activities.SaveMoneyActivity;
import com.fendetro.zanqian.activities.SquareDetailInfoActivity;
import com.fendetro.zanqian.constants.StaticConstant;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

    /** A custom message as the push SDK hands it on: its action, the app's package as category, its extras. */
    static void push(String message, String key) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, message)
                .putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject().put("key", key).toString()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the 1017 JSON by string concatenation, so msg must hold no quote or backslash. The
     * wish id travels as hidemsg text and comes back as a string extra.
     */
    static void pushWishMessage(String msg, int type, int wishId) throws Exception {
        push("", "{\"code\":\"1017\",\"data\":{\"msg\":\"" + msg + "\",\"type\":" + type
                + ",\"hidemsg\":\"" + wishId + "\"}}");
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Intent tap(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void wishMessageNotifiesOpensTheWishAndLeavesTheDotForTheMeTab() throws Exception {
        login();
        int wishId = createWish("买一台相机", "3000.0");
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        pushWishMessage("小明加油了你的心愿", 1, wishId);

        // A type-1 message is posted under id 101. Opening its intent loads that wish into
        // staticSquareModel, and the unread dot is then visible on the Me tab.
        Notification n = shadowOf(notifications()).getNotification(101);
        assertEquals("心愿提醒", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("小明加油了你的心愿", n.extras.getString(Notification.EXTRA_TEXT));
        start(SquareDetailInfoActivity.class, tap(n));
        waitFor(() -> StaticConstant.staticSquareModel != null && StaticConstant.staticSquareModel.getId() == wishId);

        MainActivityTest.tab(main, R.id.main_me);
        assertEquals(View.VISIBLE, main.findViewById(R.id.msg_red).getVisibility());
    }

    @Test
    public void savingReminderOpensSaveMoneyOnThatWish() throws Exception {
        login();
        int wishId = createWish("学钢琴", "2000.0");
        push("今天记得存钱哦", "{\"code\":\"1018\",\"data\":{\"wish_id\":\"" + wishId + "\",\"per_money\":10.0}}");

        // The reminder is posted under id 200, and its intent opens saving on the given wish, so a
        // typed 10 makes an order for that wish.
        Notification n = shadowOf(notifications()).getNotification(200);
        assertEquals("存钱提醒", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("今天记得存钱哦", n.extras.getString(Notification.EXTRA_TEXT));
        SaveMoneyActivity save = start(SaveMoneyActivity.class, tap(n));
        type(save, R.id.save_money, "10");
        click(save, R.id.save_bot);
        waitFor(() -> server.orders.values().stream().anyMatch(o -> o.wishId == wishId));
    }

    /**
     * The notification id follows the type (1 to 101, 3 to 103). A second type-1 message therefore
     * replaces the first rather than adding a third, and its intent carries the new wish id, 9.
     */
    @Test
    public void eachWishNotificationOpensItsOwnWishUntilOneOfItsTypeReplacesIt() throws Exception {
        pushWishMessage("加油了你的心愿", 1, 7);
        pushWishMessage("评论了你的心愿", 3, 8);
        assertEquals("7", tap(shadowOf(notifications()).getNotification(101)).getStringExtra("wishId"));
        assertEquals("8", tap(shadowOf(notifications()).getNotification(103)).getStringExtra("wishId"));

        pushWishMessage("又加油了你的心愿", 1, 9);
        assertEquals(2, shadowOf(notifications()).size());
        assertEquals("9", tap(shadowOf(notifications()).getNotification(101)).getStringExtra("wishId"));
    }

    @Test
    public void messagesThatDoNotParseAreDropped() throws Exception {
        // Each kind of bad input is dropped without a notification: a key that is not JSON, a
        // reminder without per_money, a wish_id that is not a number, and a 1017 message whose
        // data is not an object.
        push("x", "not json");
        push("x", "{\"code\":\"1018\",\"data\":{\"wish_id\":\"5\"}}");
        push("x", "{\"code\":\"1018\",\"data\":{\"wish_id\":\"abc\",\"per_money\":10}}");
        push("x", "{\"code\":\"1017\",\"data\":\"not json\"}");
        assertEquals(0, shadowOf(notifications()).size());
    }
}
