/*
 * Covers the me tab's active and stopped wish lists, another user's home screen, and the follow
 * and fans lists, driving each screen against the test server and checking the results on the
 * server through ApiModel. Static helpers open these screens, create a wish tied to a red packet
 * and force one failed page load; home, redWish and loadMoreAfterAFailure are package visible so
 * other tests can reuse them. Helpers that call the API read the current session from
 * StaticConstant.token, so tests log in before using them, and in tests with several logins the
 * last one is the viewer.
 */
package com.fendetro.zanqian;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.fendetro.zanqian.activities.FollowOrFansActivity;
import com.fendetro.zanqian.activities.UserInfoActivity;
import com.fendetro.zanqian.api.apimodel.ApiModel;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.model.RedPackage;
import com.fendetro.zanqian.model.UserModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserPagesTest extends AppTest {

    /**
     * Fetches the profile of `of` with the viewer's token, so isFollwed tells whether the viewer
     * follows that user.
     */
    private static UserModel profile(UserModel of, UserModel viewer) throws Exception {
        return call(ApiModel.getInstance().getUserInfo(params("type", "1", "userid", "" + of.getId(),
                "token", viewer.getToken())));
    }

    /** What the view reports once a pull down has brought out its spinner (its animation does not run here). */
    private static MainActivity me() {
        // Starts the launcher and switches to the me tab, idling the main looper so the tab
        // handles the click before the caller looks up its views.
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        click(main, R.id.main_me);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void stop(int wish) throws Exception {
        // Stops a wish with the current token and ignores the response; the tests use it to fill
        // the stopped list.
        ApiModel.getInstance().stopWish(params("token", StaticConstant.token, "wish_id", "" + wish)).execute();
    }

    /** A wish of the logged-in user that uses a red packet not yet earned; its id. */
    static int redWish(String name) throws Exception {
        // Asks for a red packet usable with a 100.0 budget and ties its user_red_id to a new wish
        // with the same budget, so stopping that wish brings up the red packet warning.
        RedPackage red = call(ApiModel.getInstance().getCanUseRed(params("token", StaticConstant.token, "budget", "100.0")));
        return Integer.parseInt(call(ApiModel.getInstance().createWish(params("token", StaticConstant.token,
                "name", name, "desc", "d", "budget", "100.0", "deposit_cycle", "1", "per_money", "10.0",
                "state", "0", "exact_date", "1", "user_red_id", "" + red.getUser_red_id()))));
    }

    static UserInfoActivity home(UserModel of) throws Exception {
        // Opens the home screen by user id and waits until the name matches, which shows the
        // profile request has answered.
        UserInfoActivity home = start(UserInfoActivity.class, new Intent().putExtra("userId", of.getId()));
        waitFor(() -> text(home, R.id.tv_userInfo_name).equals(of.getNickname()));
        return home;
    }

    /** Asks for the list's next page while its endpoint fails on the network, then asks again with it working. */
    static void loadMoreAfterAFailure(RecyclerView list, String path) throws Exception {
        // The first far scroll asks for the next page while the path answers with the broken
        // setting; answered() runs before the path is restored so that request gets the failure.
        server.broken.put(path, 200);
        list.scrollBy(0, 100000);
        answered();
        server.broken.remove(path);
        // Scrolling up one pixel and down again makes the list reach its end once more, which asks
        // for the page a second time now that the endpoint works.
        list.scrollBy(0, -1);
        list.scrollBy(0, 100000);
    }

    /** Opens the stop board of my first wish and taps its entry; the confirm dialog. */
    private static AlertDialog stopFirst(RecyclerView mine) throws Exception {
        // The share icon of row 0 opens a board dialog; clicking its stop entry opens the confirm
        // dialog later, hence the wait.
        row(mine, 0, R.id.iv_rv_squareOne_share).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "终止心愿").performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void myWishIsSupportedAndStoppedAndMovesToStoppedWishes() throws Exception {
        login();
        createWish("买相机", "2000.0");
        MainActivity main = me();
        RecyclerView mine = main.findViewById(R.id.rv_myWish);
        waitFor(() -> shows(mine, "买相机"));
        // Row 0 is the only wish, so its zan button supports this wish.
        row(mine, 0, R.id.iv_rv_squareOne_zan).performClick();
        waitForToast("加油成功");
        AlertDialog confirm = stopFirst(mine);
        // With no red packet on the wish, the confirm shows the plain stop message.
        assertEquals("您的愿望还没有完成，真的忍心终止吗？", shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("终止成功");
        RecyclerView stopped = main.findViewById(R.id.rv_stopWish);
        waitFor(() -> shows(stopped, "买相机"));
        // The stopped wish leaves the active list.
        assertFalse(shows(mine, "买相机"));
        click(main, R.id.iv_userInfo_horOrVer);
        // Waiting until no layout is requested lets the grid rebind its rows, so the check below
        // does not look at stale views.
        waitFor(() -> mine.getLayoutManager() instanceof StaggeredGridLayoutManager && !mine.isLayoutRequested());
        assertFalse(shows(mine, "买相机"));
    }

    @Test
    public void myWishesPageAgainAfterAFailedPage() throws Exception {
        login();
        // Eleven wishes exceed one page of 10, so the 11th can only arrive through load-more.
        for (int i = 1; i <= 11; i++) {
            createWish("心愿" + i, "100.0");
        }
        RecyclerView mine = me().findViewById(R.id.rv_myWish);
        // The first page holds 10 wishes.
        waitFor(() -> mine.getAdapter().getItemCount() == 10);
        loadMoreAfterAFailure(mine, "wish/userHomeWishList");
        waitFor(() -> mine.getAdapter().getItemCount() == 11);
    }

    @Test
    public void myWishIsSupportedInTheGrid() throws Exception {
        login();
        int id = createWish("学游泳", "500.0");
        MainActivity main = me();
        RecyclerView mine = main.findViewById(R.id.rv_myWish);
        waitFor(() -> shows(mine, "学游泳"));
        click(main, R.id.iv_userInfo_horOrVer);
        waitFor(() -> shows(mine, "学游泳") && mine.getLayoutManager() instanceof StaggeredGridLayoutManager);
        // Grid rows use the squareTwo ids, while list rows use the squareOne ids.
        row(mine, 0, R.id.iv_rv_squareTwo_zan).performClick();
        waitForToast("加油成功");
        // The support is confirmed on the server: support_num is 1.
        assertEquals(1, wish(id, StaticConstant.token).getSupport_num());
    }

    @Test
    public void stoppingAWishWithAnUnmetRedPacketWarnsAndContinueKeepsIt() throws Exception {
        login();
        int id = redWish("学画画");
        MainActivity main = me();
        RecyclerView mine = main.findViewById(R.id.rv_myWish);
        waitFor(() -> shows(mine, "学画画"));
        AlertDialog confirm = stopFirst(mine);
        assertEquals("您的心愿还有未达标的红包,终止后将不能提现,确定现在终止吗？", shadowOf(confirm).getMessage());
        // The negative button continues without stopping: the wish keeps state 0 and stays in the
        // list.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, wish(id, StaticConstant.token).getState());
        assertTrue(shows(mine, "学画画"));
    }

    @Test
    public void myWishListsToastTheServersMessage() throws Exception {
        login();
        // With an invalid token, the test waits for two toasts from the tab's requests; the latest
        // carries the server's message and none reads OK.
        StaticConstant.token = "stale";
        me();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast("OK"));
    }

    @Test
    public void stoppedWishesShowTheirProgressAndPageAndRefresh() throws Exception {
        login();
        for (int i = 1; i <= 11; i++) {
            // Each new wish is stopped at once, giving 11 stopped wishes for the paging check.
            stop(createWish("心愿" + i, "100.0"));
        }
        MainActivity main = me();
        ((TabLayout) main.findViewById(R.id.tl_login_tag)).getTabAt(1).select();
        RecyclerView stopped = main.findViewById(R.id.rv_stopWish);
        // The progress text shows 0 deposited of the 100.0 budget.
        waitFor(() -> shows(stopped, "心愿11") && shows(stopped, "完成进度  0/100.0"));
        loadMoreAfterAFailure(stopped, "wish/myStopWishList");
        waitFor(() -> stopped.getAdapter().getItemCount() == 11);
        // A 12th stopped wish is added on the server and the list is scrolled back to its top,
        // where the pull down can start.
        stop(createWish("心愿12", "100.0"));
        stopped.scrollToPosition(0);
        waitFor(() -> !stopped.canScrollVertically(-1));
        // The refresh reloads page one, so the count drops from 11 back to 10 and the newest wish
        // is among them.
        pullDown(main.findViewById(R.id.user_fpuRefresh));
        waitFor(() -> stopped.getAdapter().getItemCount() == 10 && shows(stopped, "心愿12"));
    }

    @Test
    public void anotherUsersHomeOpensFromTheSquareAndFollowsAndSupports() throws Exception {
        UserModel b = login();
        createWish("学钢琴", "3000.0");
        // The second login makes this account the viewer of the first account's wish on the
        // square.
        UserModel a = login();
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        RecyclerView square = main.findViewById(R.id.rv_square);
        waitFor(() -> shows(square, "学钢琴"));
        // Clicking row 0's icon opens the owner's home screen.
        row(square, 0, R.id.iv_rv_squareOne_icon).performClick();
        UserInfoActivity home = (UserInfoActivity) next(main);
        RecyclerView list = home.findViewById(R.id.rv_userInfo_wish);
        waitFor(() -> shows(list, "学钢琴") && text(home, R.id.tv_userInfo_name).equals(b.getNickname()));
        // On another user's home the same button follows and unfollows; its selected state tracks
        // the follow, and isFollwed on the server is checked after each click.
        click(home, R.id.iv_userInfo_editOrFollow);
        waitForToast("您已关注成功,可在关注列表中查看");
        assertTrue(home.findViewById(R.id.iv_userInfo_editOrFollow).isSelected());
        assertTrue(profile(b, a).isFollwed());
        click(home, R.id.iv_userInfo_editOrFollow);
        waitForToast("您已取消关注,已经其从关注列表中移除");
        assertFalse(profile(b, a).isFollwed());
        row(list, 0, R.id.iv_rv_squareOne_zan).performClick();
        waitForToast("加油成功");
        // The row's support count text updates after the support.
        waitFor(() -> shows(list, "1个加油"));
    }

    @Test
    public void userHomePagesTheirWishesAndShowsThemInTheGrid() throws Exception {
        UserModel b = login();
        for (int i = 1; i <= 11; i++) {
            createWish("愿望" + i, "100.0");
        }
        // Logging in as another user makes the home shown a stranger's page.
        login();
        UserInfoActivity home = home(b);
        RecyclerView list = home.findViewById(R.id.rv_userInfo_wish);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        loadMoreAfterAFailure(list, "wish/userHomeWishList");
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        click(home, R.id.iv_userInfo_horOrVer);
        // After the switch to the grid the 11 loaded wishes remain.
        waitFor(() -> list.getAdapter().getItemCount() == 11 && shows(list, "愿望11"));
    }

    @Test
    public void userHomeSharesTheViewedUsersPage() throws Exception {
        UserModel b = login();
        login();
        UserInfoActivity home = home(b);
        click(home, R.id.share_img);
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The expected text is the nickname on two lines, then the home address with the user id.
        assertEquals(b.getNickname() + "\n" + b.getNickname() + "\nhttp://m.wishshare.example/wish/user/home?userid="
                + b.getId(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void userHomeFollowAndUnfollowThatFailWithAnHttpErrorChangeNothing() throws Exception {
        UserModel b = login();
        login();
        UserInfoActivity home = home(b);
        followAndUnfollowWhileBroken(() -> home.findViewById(R.id.iv_userInfo_editOrFollow));
    }

    @Test
    public void userHomeOpenedFromAListLeavesTheLastOpenedWishAlone() throws Exception {
        login();
        int other = createWish("别人的心愿", "100.0");
        UserModel b = login();
        login();
        // One home is opened and finished first; then staticSquareModel holds a wish of a
        // different user, and following b must leave that wish's isfollow at 0.
        home(b).finish();
        StaticConstant.staticSquareModel = wish(other, StaticConstant.token);
        UserInfoActivity home = home(b);
        click(home, R.id.iv_userInfo_editOrFollow);
        waitForToast("您已关注成功,可在关注列表中查看");
        assertEquals(0, StaticConstant.staticSquareModel.getIsfollow());
    }

    @Test
    public void userHomeToastsTheServersMessage() throws Exception {
        // The test expects no user with id 99999, so the server's error message is toasted and OK
        // is never shown.
        start(UserInfoActivity.class, new Intent().putExtra("userId", 99999));
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast("OK"));
    }

    @Test
    public void followListFollowsAndUnfollowsAndOpensAUsersHome() throws Exception {
        UserModel b = login();
        UserModel a = login();
        // The follow is made through the API before the screen opens, so the first row starts
        // selected.
        call(ApiModel.getInstance().followWish(params("token", a.getToken(), "to_wish_user_id", "" + b.getId())));
        // Type 0 opens the follows list, titled accordingly.
        FollowOrFansActivity screen = start(FollowOrFansActivity.class,
                new Intent().putExtra("userId", a.getId()).putExtra("type", 0));
        RecyclerView rows = screen.findViewById(R.id.likeUser_recy);
        waitFor(() -> shows(rows, b.getNickname()) && row(rows, 0, R.id.like_follow).isSelected());
        assertEquals("关注", text(screen, R.id.toolbar_title));
        row(rows, 0, R.id.like_follow).performClick();
        // Clicking a selected follow button unfollows, which the server confirms.
        waitFor(() -> !row(rows, 0, R.id.like_follow).isSelected());
        assertFalse(profile(b, a).isFollwed());
        row(rows, 0, R.id.like_follow).performClick();
        waitFor(() -> row(rows, 0, R.id.like_follow).isSelected());
        assertTrue(profile(b, a).isFollwed());
        // Clicking the avatar opens that user's home.
        row(rows, 0, R.id.like_useriv).performClick();
        UserInfoActivity home = (UserInfoActivity) next(screen);
        waitFor(() -> text(home, R.id.tv_userInfo_name).equals(b.getNickname()));
    }

    @Test
    public void followListPagesAgainAfterAFailedPage() throws Exception {
        UserModel a = login();
        // Eleven newly registered users are followed, more than one page of 10.
        for (int i = 0; i < 11; i++) {
            call(ApiModel.getInstance().followWish(params("token", a.getToken(),
                    "to_wish_user_id", "" + register(newPhone()).getId())));
        }
        FollowOrFansActivity screen = start(FollowOrFansActivity.class,
                new Intent().putExtra("userId", a.getId()).putExtra("type", 0));
        RecyclerView rows = screen.findViewById(R.id.likeUser_recy);
        waitFor(() -> rows.getAdapter().getItemCount() == 10);
        loadMoreAfterAFailure(rows, "follow/userFollowList");
        waitFor(() -> rows.getAdapter().getItemCount() == 11);
    }

    @Test
    public void fansListShowsWhoFollowsTheUser() throws Exception {
        UserModel b = login();
        UserModel a = login();
        // Type 1 opens the fans list of b, where a appears after following.
        call(ApiModel.getInstance().followWish(params("token", a.getToken(), "to_wish_user_id", "" + b.getId())));
        FollowOrFansActivity screen = start(FollowOrFansActivity.class,
                new Intent().putExtra("userId", b.getId()).putExtra("type", 1));
        waitFor(() -> shows(screen.findViewById(R.id.likeUser_recy), a.getNickname()));
        assertEquals("粉丝", text(screen, R.id.toolbar_title));
    }
}
