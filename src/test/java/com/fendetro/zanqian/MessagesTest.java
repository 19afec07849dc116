/*
 * Checks the messages screen, whose first tab lists what other users did to the current user's
 * wishes and account and whose second tab lists notices, each loading ten items a page. Users are
 * created through login and the API; as switches which one the screen runs for by saving it under
 * appUser and setting the static token. page finds the list inside a tab's fragment by that
 * fragment's index in the fragment manager.
 */
package com.fendetro.zanqian;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.fendetro.zanqian.activities.NotifyMsgActivity;
import com.fendetro.zanqian.activities.SquareDetailInfoActivity;
import com.fendetro.zanqian.activities.UserInfoActivity;
import com.fendetro.zanqian.api.apimodel.ApiModel;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.model.UserModel;
import com.fendetro.zanqian.utils.CacheUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends AppTest {

    private static void as(UserModel user) {
        CacheUtil.saveObject(RuntimeEnvironment.getApplication(), "appUser", user);
        StaticConstant.token = user.getToken();
    }

    private static RecyclerView page(NotifyMsgActivity screen, int i) {
        // Index 0 is the messages tab and index 1 the notices tab, in the order the fragment
        // manager holds them.
        Fragment page = screen.getSupportFragmentManager().getFragments().get(i);
        return page.getView().findViewById(R.id.msg_recy);
    }

    @Test
    public void messagesOpenTheFollowersHomeAndTheSupportedWishAndNoticesShow() throws Exception {
        UserModel a = login();
        int wish = UserPagesTest.redWish("去旅行");
        UserModel b = login();
        // b follows a and then supports a's wish, giving two messages for a.
        call(ApiModel.getInstance().followWish(params("token", b.getToken(), "to_wish_user_id", "" + a.getId())));
        call(ApiModel.getInstance().zanWish(params("token", b.getToken(), "wish_id", "" + wish)));
        as(a);
        NotifyMsgActivity screen = start(NotifyMsgActivity.class, new Intent());
        RecyclerView msgs = page(screen, 0);
        // The later support sits at row 0 and the follow at row 1.
        waitFor(() -> shows(msgs, b.getNickname() + "  加油了你的心愿") && shows(msgs, b.getNickname() + "  关注了你"));
        row(msgs, 1, R.id.msg_line).performClick();
        // Tapping the body of a follow row opens nothing; only its avatar opens the follower's
        // home.
        assertNull(shadowOf(screen).getNextStartedActivity());
        row(msgs, 1, R.id.msg_useriv).performClick();
        UserInfoActivity home = (UserInfoActivity) next(screen);
        waitFor(() -> text(home, R.id.tv_userInfo_name).equals(b.getNickname()));
        row(msgs, 0, R.id.msg_line).performClick();
        assertEquals(SquareDetailInfoActivity.class, next(screen).getClass());
        // The detail screen loads the supported wish into the static square model.
        waitFor(() -> StaticConstant.staticSquareModel != null && StaticConstant.staticSquareModel.getId() == wish);
        screen.findViewById(R.id.radiotwo).performClick();
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.msg_vp)).getCurrentItem());
        waitFor(() -> shows(page(screen, 1), "您的心愿「去旅行」使用了5元红包"));
    }

    @Test
    public void messagesPageAndEmptyNoticesSaySo() throws Exception {
        UserModel a = login();
        int first = createWish("心愿", "100.0");
        for (int i = 1; i < 11; i++) {
            createWish("心愿" + i, "100.0");
        }
        UserModel b = login();
        // Relies on the server giving the eleven wishes consecutive ids starting at first.
        for (int i = first; i < first + 11; i++) {
            call(ApiModel.getInstance().zanWish(params("token", b.getToken(), "wish_id", "" + i)));
        }
        as(a);
        NotifyMsgActivity screen = start(NotifyMsgActivity.class, new Intent());
        RecyclerView msgs = page(screen, 0);
        // The first page holds ten of the eleven messages.
        waitFor(() -> msgs.getAdapter().getItemCount() == 10);
        UserPagesTest.loadMoreAfterAFailure(msgs, "notify/loadMsgInfo");
        // After a failed load-more, a retry brings the eleventh.
        waitFor(() -> msgs.getAdapter().getItemCount() == 11);
        // User a has no notices, so the notices tab says so.
        waitFor(() -> shows(screen.getWindow().getDecorView(), "暂无通知"));
    }

    @Test
    public void noticesPageAgainAfterAFailedPage() throws Exception {
        login();
        int wish = createWish("存钱", "1000.0");
        for (int i = 0; i < 11; i++) {
            // Each deposit takes a prepay order, marks it paid on the test server and then
            // deposits against it, giving eleven notices.
            String body = (String) ApiModel.getInstance().getWxPrepayId(params("token", StaticConstant.token, "body", "x",
                    "totalFee", "1", "ordertype", "4", "productid", "" + wish)).execute().body();
            String no = new JSONObject(body).getJSONObject("data").getString("outtradeno");
            server.orders.get(no).paid = true;
            call(ApiModel.getInstance().doDeposit(params("token", StaticConstant.token, "wish_id", "" + wish,
                    "outtradeno", no, "amount", "1", "note", "")));
        }
        NotifyMsgActivity screen = start(NotifyMsgActivity.class, new Intent());
        screen.findViewById(R.id.radiotwo).performClick();
        RecyclerView notices = page(screen, 1);
        // The notices tab loads ten, then the eleventh after a failed load-more.
        waitFor(() -> notices.getAdapter().getItemCount() == 10);
        UserPagesTest.loadMoreAfterAFailure(notices, "notify/loadNotifyInfo");
        waitFor(() -> notices.getAdapter().getItemCount() == 11);
    }
}
