/*
 * Exercises MainActivity's bottom tabs, its back-key handling, the type 101 entry and the
 * broadcast that updates its pages. The helpers click a tab or send a main_action broadcast and
 * then idle the main looper, so the posted work has run before the assertions. assertSelected
 * checks that exactly the given one of the four tabs is selected. cover mimics the crop screen by
 * adding a picture path to the static clip list and sending code 1, and the list is cleared after
 * each test so no cover leaks into another.
 */
package com.fendetro.zanqian;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.fendetro.zanqian.activities.LogAndSignActivity;
import com.fendetro.zanqian.cropimg.LibraryImageUtils;
import com.umeng.socialize.PlatformConfig;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {
    private static final int[] TABS = {R.id.main_square, R.id.main_biu, R.id.main_market, R.id.main_me};

    @After
    public void dropCover() {
        // The clip list is static; clearing it keeps a cover added here out of later tests.
        LibraryImageUtils.clipImagList.clear();
    }

    private static void assertSelected(MainActivity main, int tab) {
        for (int id : TABS) {
            // Each tab must match: selected only if it is the given one, so two selected tabs
            // fail.
            assertEquals(id == tab, main.findViewById(id).isSelected());
        }
    }

    static void tab(MainActivity main, int id) {
        click(main, id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(MainActivity main) {
        // Only a down event is sent, and the tests assert the back handling from that alone.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void broadcast(int code) {
        // Idling afterwards lets the receiver run before the caller asserts.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MainActivity.main_action).putExtra("code", code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A picture on the device handed to the create tab as the crop screen hands it (code 1). */
    private static void cover(MainActivity main) throws Exception {
        File pic = new File(main.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            // The content is blank; the create tab only needs a decodable file at that path.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LibraryImageUtils.clipImagList.add(pic.getPath());
        broadcast(1);
    }

    @Test
    public void appSetsUpPushSharePlatformsAndEmptyViewDefaults() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // App start records a registration_id under this preferences name.
        assertTrue(app.getSharedPreferences("push_stand_in", 0).contains("registration_id"));
        Map<String, String[]> configs = ReflectionHelpers.getStaticField(PlatformConfig.class, "configs");
        // The share setup registers exactly these three platform keys.
        assertEquals(new HashSet<>(Arrays.asList("WEIXIN", "QQ", "SINA")), configs.keySet());

        login();
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        tab(main, R.id.main_me);
        View content = main.findViewById(R.id.main_content);
        // The me tab's empty view shows the default texts set up at app start.
        waitFor(() -> shows(content, "暂无数据") && shows(content, "重新加载"));
    }

    @Test
    public void tabsSelectOneAtATimeAndCreateAsksForLoginFirst() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        tab(main, R.id.main_biu);
        assertEquals(LogAndSignActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Not logged in, the create tab starts login and the square stays the selected tab.
        assertSelected(main, R.id.main_square);

        tab(main, R.id.main_market);
        assertSelected(main, R.id.main_market);
        WebView web = main.findViewById(R.id.webview);
        assertTrue(web.isShown());
        // The market tab shows its web page in the webview.
        assertEquals("http://m.wishapp.example/wish/market", shadowOf(web).getLastLoadedUrl());

        tab(main, R.id.main_me);
        assertSelected(main, R.id.main_me);
        // Logged out, the me tab shows its sign and login area; after login it shows the info card
        // instead.
        assertTrue(main.findViewById(R.id.rl_userFra_signAndLog).isShown());

        tab(main, R.id.main_square);
        login();
        tab(main, R.id.main_biu);
        assertSelected(main, R.id.main_biu);
        assertTrue(main.findViewById(R.id.cw_verVp).isShown());

        tab(main, R.id.main_me);
        assertTrue(main.findViewById(R.id.cv_userFra_info).isShown());
    }

    @Test
    public void backTwiceWithinOneAndAHalfSecondsClosesAndTheMarketGoesBackInItsPageFirst() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        tab(main, R.id.main_market);
        WebView web = main.findViewById(R.id.webview);
        // Two history entries give the webview a page to go back to.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("http://m.wishapp.example/wish/goods/1");
        tab(main, R.id.main_square);
        back(main);
        // A first back press outside the market shows the exit hint.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        tab(main, R.id.main_market);
        back(main);
        // On the market tab, back steps back inside the webview and shows no hint, so the toast
        // count stays at 1.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(1, ShadowToast.shownToastCount());

        // Sleeping 1.6 s lets the 1.5 s window lapse, so the next press counts as a first press
        // and shows the hint again.
        Thread.sleep(1600);
        back(main);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        back(main);
        // A second press within the window finishes the screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void type101OpensCreateWithoutTheBottomBarAndBackClosesAtOnce() throws Exception {
        login();
        MainActivity main = start(MainActivity.class, new Intent().putExtra("type", 101));
        assertEquals(View.GONE, main.findViewById(R.id.bot_navigation).getVisibility());
        assertSelected(main, R.id.main_biu);
        assertTrue(main.findViewById(R.id.cw_verVp).isShown());
        back(main);
        // Opened with type 101, back finishes at once, with no hint.
        assertTrue(main.isFinishing());
    }

    @Test
    public void type101WithoutAUserAsksForLoginAndKeepsTheBottomBarOnTheSquare() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent().putExtra("type", 101));
        assertEquals(LogAndSignActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bot_navigation).getVisibility());
        assertSelected(main, R.id.main_square);
    }

    @Test
    public void mainBroadcastShowsPicturesReloadsTheSquareAndShowsTheMessageDot() throws Exception {
        login();
        createWish("去海边", "800.0");
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        View square = main.findViewById(R.id.rv_square);
        waitFor(() -> shows(square, "去海边"));
        createWish("去雪山", "900.0");
        // Code 2 reloads the square, which then shows the wish created after it first loaded.
        broadcast(2);
        waitFor(() -> shows(square, "去雪山"));

        tab(main, R.id.main_biu);
        cover(main);
        // Code 1 shows the pictures on the create tab; one picture was added.
        assertEquals("1", text(main, R.id.cw_pic_count));

        tab(main, R.id.main_me);
        assertEquals(View.GONE, main.findViewById(R.id.msg_red).getVisibility());
        broadcast(3);
        // Code 3 shows the message dot.
        assertEquals(View.VISIBLE, main.findViewById(R.id.msg_red).getVisibility());
    }

    @Test
    public void aCreatedWishTakesTheMainScreenBackToTheSquareWithOnlyItsTabSelected() throws Exception {
        login();
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        tab(main, R.id.main_biu);
        cover(main);
        type(main, R.id.cw_name, "新自行车");
        type(main, R.id.cw_money, "1000");
        click(main, R.id.cw_next);
        type(main, R.id.cw_savemoneyname, "100");
        click(main, R.id.bot_finish);
        waitForToast("创建成功");
        // Idling 2 s runs the success dialog's timer, after which the screen returns to the
        // square.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertSelected(main, R.id.main_square);
        assertTrue(main.findViewById(R.id.rv_square).isShown());
    }
}
