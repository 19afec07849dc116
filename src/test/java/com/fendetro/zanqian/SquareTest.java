/*
 * Drives the wish square on MainActivity: paging and refresh, the grid toggle, the empty and
 * no-network views, hot activities, and following, supporting and sharing from rows. The class
 * runs with a tall screen so that more rows are laid out at once. useServer swaps the API base URL
 * by clearing the Retrofit and ApiModel singletons, and after each test the app is pointed back at
 * the stub with its refusals cleared. Rows are read by adapter position, and the newest wish comes
 * first.
 */
package com.fendetro.zanqian;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fendetro.zanqian.activities.LogAndSignActivity;
import com.fendetro.zanqian.activities.WebActivity;
import com.fendetro.zanqian.adapter.SquareRvTwoAdapter;
import com.fendetro.zanqian.api.RetrofitWrapper;
import com.fendetro.zanqian.api.apimodel.ApiModel;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.model.UserModel;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "h1400dp")
public class SquareTest extends AppTest {

    /** Points the app's next requests at another server (as ApiModel is first made). */
    static void useServer(String url) {
        // Both singletons are cleared so that the next ApiModel is built afresh with the new URL.
        // An ApiModel reference that is already held keeps the old one.
        System.setProperty("zanqian.api.url", url);
        ReflectionHelpers.setStaticField(RetrofitWrapper.class, "instance", null);
        ReflectionHelpers.setStaticField(ApiModel.class, "apiModel", null);
    }

    @After
    public void backToTheServer() {
        useServer(server.baseUrl());
        server.refuse.clear();
    }

    static String sharedText(Activity from) {
        // Sharing starts a chooser, and the text sits in the intent the chooser wraps.
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private static MainActivity square(String newest) throws Exception {
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        waitFor(() -> shows(main.findViewById(R.id.rv_square), newest));
        return main;
    }

    @Test
    public void wishSquareRefreshesLoadsMoreAndTogglesTheGrid() throws Exception {
        login();
        for (int i = 1; i <= 11; i++) {
            createWish("广场心愿" + i, "100.0");
        }
        MainActivity main = square("广场心愿11");
        RecyclerView list = main.findViewById(R.id.rv_square);
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() > 10);
        list.scrollToPosition(10);
        waitFor(() -> shows(list, "广场心愿1"));
        createWish("广场心愿12", "100.0");
        list.scrollToPosition(0);
        // The pull is made only once the list is at its top.
        waitFor(() -> !list.canScrollVertically(-1));
        pullDown(main.findViewById(R.id.square_refresh));
        waitFor(() -> list.getAdapter().getItemCount() == 10 && shows(list, "广场心愿12"));
        click(main, R.id.toolbar_btn1);
        assertTrue(list.getAdapter() instanceof SquareRvTwoAdapter);
        waitFor(() -> shows(list, "广场心愿12"));
        click(main, R.id.toolbar_btn1);
        assertFalse(list.getAdapter() instanceof SquareRvTwoAdapter);
    }

    @Test
    public void squareShowsEmptyAndNoNetworkViewsWithRetryAndTheServersRefusal() throws Exception {
        // A second stub server whose list the test expects to come back empty. The app's first
        // requests go to port 1 on the loopback address, where no stub is started, which gives the
        // no-network view.
        StubServer empty = new StubServer(0);
        empty.start();
        try {
            useServer("http://127.0.0.1:1/");
            MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
            RecyclerView list = main.findViewById(R.id.rv_square);
            // The empty and no-network views sit two levels above the list, so the whole page is
            // searched.
            View page = (View) list.getParent().getParent();
            waitFor(() -> shows(page, "网络不给力") && shows(page, "请检查您的网络"));
            useServer(empty.baseUrl());
            // Retry is pressed after each switch. First it gets an empty list; then, on the main
            // server with a new wish, the list fills and the empty view goes.
            assertTrue(page.findViewById(R.id.t_empty_button).performClick());
            waitFor(() -> shows(page, "暂无数据") && shows(page, "重新加载"));
            useServer(server.baseUrl());
            login();
            createWish("重试后的心愿", "100.0");
            assertTrue(page.findViewById(R.id.t_empty_button).performClick());
            waitFor(() -> shows(list, "重试后的心愿") && !shows(page, "暂无数据"));
        } finally {
            empty.stop();
        }
        // Each route refuses with its own message, and a fresh screen must show both messages as
        // toasts.
        server.refuse.put("wish/squareList", "心愿广场维护中");
        server.refuse.put("activity/list", "活动维护中");
        start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        waitFor(() -> ShadowToast.showedToast("心愿广场维护中") && ShadowToast.showedToast("活动维护中"));
    }

    @Test
    public void hotActivityOpensItsPage() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // radiotwo switches to the activity tab. Its list lives in the second child fragment and
        // holds three activities, and the grid button is hidden there.
        main.findViewById(R.id.radiotwo).performClick();
        Fragment square = main.getSupportFragmentManager().getFragments().get(0);
        RecyclerView acts = square.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.rv_square);
        waitFor(() -> acts.getAdapter().getItemCount() == 3 && acts.findViewHolderForAdapterPosition(1) != null);
        assertEquals(View.GONE, main.findViewById(R.id.toolbar_btn1).getVisibility());
        assertTrue(row(acts, 1, R.id.square_act_iv).performClick());
        // The second activity opens WebActivity with its title and a URL on the stub server.
        WebActivity web = (WebActivity) next(main);
        assertEquals("晒出你的心愿", text(web, R.id.toolbar_title));
        assertEquals(server.baseUrl() + "act/2", shadowOf(web.<WebView>findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void followAndUnfollowAnOwnerFromARow() throws Exception {
        login();
        int id = createWish("关注的心愿一", "100.0");
        createWish("关注的心愿二", "100.0");
        UserModel fan = login();
        MainActivity main = square("关注的心愿二");
        RecyclerView list = main.findViewById(R.id.rv_square);
        // Both wishes have one owner, so following from row 0 marks both rows, and unfollowing
        // from row 1 clears both.
        assertTrue(row(list, 0, R.id.iv_rv_squareOne_follow).performClick());
        waitFor(() -> row(list, 0, R.id.iv_rv_squareOne_follow).isSelected() && row(list, 1, R.id.iv_rv_squareOne_follow).isSelected());
        assertEquals(1, wish(id, fan.getToken()).getIsfollow());
        assertTrue(row(list, 1, R.id.iv_rv_squareOne_follow).performClick());
        waitFor(() -> !row(list, 0, R.id.iv_rv_squareOne_follow).isSelected());
        assertEquals(0, wish(id, fan.getToken()).getIsfollow());
    }

    @Test
    public void supportFromARowAndACardAndLoggedOutOnlyLogin() throws Exception {
        login();
        int inList = createWish("列表里加油", "100.0");
        int inGrid = createWish("卡片里加油", "100.0");
        UserModel fan = login();
        MainActivity main = square("卡片里加油");
        RecyclerView list = main.findViewById(R.id.rv_square);
        assertTrue(row(list, 1, R.id.iv_rv_squareOne_zan).performClick());
        waitForToast("加油成功");
        waitFor(() -> row(list, 1, R.id.iv_rv_squareOne_zan).isSelected()
                && ((TextView) row(list, 1, R.id.tv_rv_squareOne_zanCount)).getText().toString().equals("1个加油"));
        assertEquals(1, wish(inList, fan.getToken()).getSupport_num());

        click(main, R.id.toolbar_btn1);
        waitFor(() -> shows(list, "卡片里加油"));
        // A blank token plays being logged out.
        StaticConstant.token = "";
        assertTrue(row(list, 0, R.id.iv_rv_squareTwo_zan).performClick());
        assertEquals(LogAndSignActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        StaticConstant.token = fan.getToken();
        assertTrue(row(list, 0, R.id.iv_rv_squareTwo_zan).performClick());
        waitFor(() -> ((TextView) row(list, 0, R.id.tv_rv_squareTwo_zanCount)).getText().toString().equals("1"));
        assertEquals(1, wish(inGrid, fan.getToken()).getSupport_num());
    }

    @Test
    public void shareFromARowAndOnesOwnRowOffersStopping() throws Exception {
        UserModel me = login();
        int id = createWish("分享的心愿", "100.0");
        MainActivity main = square("分享的心愿");
        RecyclerView list = main.findViewById(R.id.rv_square);
        assertTrue(row(list, 0, R.id.iv_rv_squareOne_share).performClick());
        // The shared text is the nickname line, the wish name and the wish's detail address with
        // its id, on three lines.
        assertEquals(me.getNickname() + "发表了心愿,快来支持他吧\n分享的心愿\nhttp://m.wishshare.example/wish_app/wish/detail?id=" + id,
                sharedText(main));

        click(main, R.id.main_me);
        waitFor(() -> main.findViewById(R.id.rv_myWish) != null && shows(main.findViewById(R.id.rv_myWish), "分享的心愿"));
        // On the Me tab, the same share button on the user's own wish opens a dialog that also
        // offers to stop the wish.
        assertTrue(row(main.findViewById(R.id.rv_myWish), 0, R.id.iv_rv_squareOne_share).performClick());
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "终止心愿"));
    }

    @Test
    public void followAndUnfollowFromARowAnsweredWithAnHttpErrorKeepTheRow() throws Exception {
        login();
        createWish("关注出错的心愿", "100.0");
        login();
        MainActivity main = square("关注出错的心愿");
        RecyclerView list = main.findViewById(R.id.rv_square);
        // The follow button is re-read by position on each use, so the check always sees the row
        // currently bound at position 0.
        followAndUnfollowWhileBroken(() -> row(list, 0, R.id.iv_rv_squareOne_follow));
    }

    @Test
    public void leavingTheSquareBeforeItsListsAnswer() throws Exception {
        // Both lists are set to answer with a reply the app cannot read.
        server.broken.put("wish/squareList", 200);
        server.broken.put("activity/list", 200);
        // The server is held, so both lists answer (with a reply that can't be read) once the screen is gone.
        synchronized (server) {
            // Setup through destroy runs inside the block, so the activity is gone before either
            // reply can be sent.
            Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().pause().stop().destroy();
        }
        answered();
    }
}
