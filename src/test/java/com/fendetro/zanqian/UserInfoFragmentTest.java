/*
 * Drives the me tab of the main activity under Robolectric against the test server. The tests
 * cover logging in from its logged-out entries, editing the profile with picked photos, refreshing
 * its wish lists and follower count, toggling the grid, and opening the screens its card links to.
 * meTab builds the launcher through a kept controller, so back can later pause and resume that
 * same instance, the way the tab resumes after a screen it opened finishes. pick fakes the system
 * photo picker by writing a real PNG into the cache dir and returning its file Uri as the activity
 * result.
 */
package com.fendetro.zanqian;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.fendetro.zanqian.activities.CreateUserInfoActivity;
import com.fendetro.zanqian.activities.FollowOrFansActivity;
import com.fendetro.zanqian.activities.NotifyMsgActivity;
import com.fendetro.zanqian.activities.RedPackageActivity;
import com.fendetro.zanqian.activities.SettingActivity;
import com.fendetro.zanqian.activities.WebActivity;
import com.fendetro.zanqian.api.apimodel.ApiModel;
import com.fendetro.zanqian.model.UserModel;
import com.fendetro.zanqian.utils.SPUtil;
import com.fendetro.zanqian.utils.Utlis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserInfoFragmentTest extends AppTest {
    /**
     * Controller of the launcher from the latest meTab call; back uses it, so meTab must run
     * before back.
     */
    private ActivityController<MainActivity> main;

    /** The launcher with its "me" tab open. */
    private MainActivity meTab() {
        // setup runs create, start and resume; the click then switches to the me tab, and idling
        // runs the work it posted so the tab's views are filled before any lookup.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        click(main.get(), R.id.main_me);
        shadowOf(Looper.getMainLooper()).idle();
        return main.get();
    }

    /** Back on the launcher from a screen it opened. */
    private void back() {
        // Pausing and resuming the same activity runs its resume path as it would after a started
        // screen finishes; idling lets what that path posts run before the test asserts.
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started(Activity from, Class<?> type) {
        // Pops one started intent per call, so calls must follow the order the screens were
        // started or the class name check fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps a photo and hands back, as the system picker does, a file Uri of a new w x h image. */
    private static void pick(Activity activity, int id, int w, int h) throws Exception {
        Thread.sleep(2); // a saved photo's file is named by the millisecond
        click(activity, id);
        Intent request = shadowOf(activity).getNextStartedActivity();
        // The name carries the width, so the two picks in one test, with different widths, write
        // different files that width() can later tell apart.
        File file = new File(activity.getCacheDir(), "pick" + w + ".png");
        // A blank image of the asked size is enough, because only its width is checked after
        // upload.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
        // Answers the request the click started with RESULT_OK and the file Uri, as a gallery
        // picker returns its choice.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static int width(String url) throws Exception {
        // Downloads the image at the saved URL and reads its pixel width, e.g. 40 for the header
        // picked as 40 x 20, to show which picked file the server stored under each field.
        return ImageIO.read(new URL(url)).getWidth();
    }

    @Test
    public void loggedOutEntriesOpenLogInAndSignUpPages() throws Exception {
        // Registers a fresh account without logging it in, so the tab opens logged out; its tel is
        // then typed into the login form.
        String tel = register(newPhone()).getTel();
        MainActivity m = meTab();
        assertEquals(View.VISIBLE, m.findViewById(R.id.rl_userFra_signAndLog).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.cv_userFra_info).getVisibility());
        click(m, R.id.tv_userFra_sign);
        // The sign-up entry opens the login screen on page 1 of its pager, and the log-in entry
        // opens it on page 0.
        assertEquals(1, ((ViewPager) next(m).findViewById(R.id.vp_login)).getCurrentItem());
        click(m, R.id.rl_userFra_log);
        Activity log = next(m);
        assertEquals(0, ((ViewPager) log.findViewById(R.id.vp_login)).getCurrentItem());
        type(log, R.id.et_fraglogin_account, tel);
        type(log, R.id.et_fraglogin_password, "123456");
        click(log, R.id.iv_fralogin_login);
        // A successful login finishes the login screen; back then resumes the launcher so the tab
        // replaces the logged-out block with the info card.
        waitFor(log::isFinishing);
        back();
        assertEquals(View.VISIBLE, m.findViewById(R.id.cv_userFra_info).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.rl_userFra_signAndLog).getVisibility());
    }

    @Test
    public void editProfileFromTheCardShowsItInThePersonalCentre() throws Exception {
        UserModel user = login();
        MainActivity m = meTab();
        // On the logged-in user's own card this button opens the profile editor.
        click(m, R.id.iv_userInfo_editOrFollow);
        Activity edit = next(m);
        assertEquals("编辑资料", text(edit, R.id.toolbar_title));
        type(edit, R.id.et_createUser_nickname, "小梅");
        edit.findViewById(R.id.rb_createUser_woman).performClick();
        type(edit, R.id.et_createUser_province, "广东");
        type(edit, R.id.et_createUser_city, "深圳");
        // Header 40 x 20 and avatar 16 x 16 differ in width, so the checks below can tell which
        // URL holds which upload.
        pick(edit, R.id.iv_createUser_headHD, 40, 20);
        pick(edit, R.id.iv_createUser_head, 16, 16);
        click(edit, R.id.bt_createUser_save);
        waitForToast("修改成功");
        assertTrue(edit.isFinishing());
        // The stored user keeps the same token after the edit.
        UserModel saved = Utlis.getUser(m);
        assertEquals(user.getToken(), saved.getToken());
        assertEquals(40, width(saved.getHeadimgurlHD()));
        assertEquals(16, width(saved.getHeadimgurl()));
        back();
        assertEquals("小梅", text(m, R.id.tv_userInfo_name));
        assertEquals("女", text(m, R.id.tv_userInfo_sex));
        // Province and city are shown joined by one space; the next test shows a city on its own.
        assertEquals("广东 深圳", text(m, R.id.tv_userInfo_Are));
        // The banner loads asynchronously, so the test polls until a drawable is set.
        waitFor(() -> ((ImageView) m.findViewById(R.id.iv_userInfo_banner)).getDrawable() != null);
    }

    @Test
    public void profileAfterSignUpWithCityOnlyShowsTheCity() throws Exception {
        UserModel user = login();
        // The token and isSign extras start the editor from outside the launcher; the title check
        // confirms which mode it opened in.
        Activity create = start(CreateUserInfoActivity.class, new Intent()
                .putExtra("strToken", user.getToken()).putExtra("isSign", true));
        assertEquals("完善资料", text(create, R.id.toolbar_title));
        type(create, R.id.et_createUser_nickname, "阿强");
        create.findViewById(R.id.rb_createUser_man).performClick();
        type(create, R.id.et_createUser_city, "深圳");
        pick(create, R.id.iv_createUser_head, 16, 16);
        click(create, R.id.bt_createUser_save);
        // Saving with only the avatar picked gives this toast and no success, so the header is
        // picked before the second save.
        waitForToast("请同时选择背景图和头像");
        pick(create, R.id.iv_createUser_headHD, 40, 20);
        click(create, R.id.bt_createUser_save);
        waitForToast("修改成功");
        MainActivity m = meTab();
        assertEquals("阿强", text(m, R.id.tv_userInfo_name));
        assertEquals("男", text(m, R.id.tv_userInfo_sex));
        assertEquals("深圳", text(m, R.id.tv_userInfo_Are));
    }

    @Test
    public void cardListsRefreshAndGridToggle() throws Exception {
        // One wish stays active and another is stopped through the API, so each should appear on
        // its own pager page.
        UserModel user = login();
        UserModel fan = register(newPhone());
        createWish("去看海", "3000.0");
        String stopped = String.valueOf(createWish("学钢琴", "800.0"));
        ApiModel.getInstance().stopWish(params("token", user.getToken(), "wish_id", stopped)).execute();
        MainActivity m = meTab();
        assertEquals(user.getNickname(), text(m, R.id.tv_userInfo_name));
        // A fresh account has no sex or area set, so the card shows these placeholder texts, with
        // 0 fans.
        assertEquals("性别未知", text(m, R.id.tv_userInfo_sex));
        assertEquals("未公开", text(m, R.id.tv_userInfo_Are));
        assertEquals("粉丝0", text(m, R.id.tv_userInfo_followerNum));
        RecyclerView wishes = m.findViewById(R.id.rv_myWish);
        waitFor(() -> shows(wishes, "去看海"));
        ((ViewPager) m.findViewById(R.id.vp_login)).setCurrentItem(1);
        // Page 1 of the pager holds the stopped wishes list.
        waitFor(() -> shows(m.findViewById(R.id.rv_stopWish), "学钢琴"));
        ((ViewPager) m.findViewById(R.id.vp_login)).setCurrentItem(0);
        // Another account follows this user on the server; the card shows it only after a pull
        // down, which also rewrites the stored user with 1 fan and the same token.
        call(ApiModel.getInstance().followWish(params("token", fan.getToken(), "to_wish_user_id", "" + user.getId())));
        pullDown(m.findViewById(R.id.user_fpuRefresh));
        waitFor(() -> "粉丝1".equals(text(m, R.id.tv_userInfo_followerNum)));
        assertEquals("1", Utlis.getUser(m).getFans());
        assertEquals(user.getToken(), Utlis.getUser(m).getToken());
        // Each click toggles the wish list between a staggered grid and the plain layout.
        click(m, R.id.iv_userInfo_horOrVer);
        assertTrue(wishes.getLayoutManager() instanceof StaggeredGridLayoutManager);
        click(m, R.id.iv_userInfo_horOrVer);
        assertFalse(wishes.getLayoutManager() instanceof StaggeredGridLayoutManager);
    }

    @Test
    public void cardEntriesOpenTheirScreens() throws Exception {
        UserModel user = login();
        // A stored USER_MSG of 1 makes the message dot show when the tab opens.
        SPUtil.put(RuntimeEnvironment.getApplication(), "USER_MSG", 1);
        MainActivity m = meTab();
        View dot = m.findViewById(R.id.msg_red);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // Opening the messages hides the dot and resets USER_MSG to 0.
        click(m, R.id.iv_userfra_msg);
        started(m, NotifyMsgActivity.class);
        assertEquals(View.GONE, dot.getVisibility());
        assertEquals(0, SPUtil.get(m, "USER_MSG", 0));
        // A main_action broadcast with code 3 shows the dot again.
        m.sendBroadcast(new Intent(MainActivity.main_action).putExtra("code", 3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dot.getVisibility());
        click(m, R.id.iv_userfra_redpacket);
        started(m, RedPackageActivity.class);
        // The bankcard icon opens a web page titled with the help text.
        click(m, R.id.iv_userfra_bankcard);
        Intent help = started(m, WebActivity.class);
        assertEquals("帮助", help.getStringExtra("title"));
        click(m, R.id.iv_userfra_seeting);
        started(m, SettingActivity.class);
        click(m, R.id.tv_userInfo_followNum);
        Intent follow = started(m, FollowOrFansActivity.class);
        click(m, R.id.tv_userInfo_followerNum);
        Intent fans = started(m, FollowOrFansActivity.class);
        // Both list screens receive the user id; type 0 selects follows and 1 selects fans.
        assertEquals(user.getId(), fans.getIntExtra("userId", 0));
        assertEquals(0, follow.getIntExtra("type", -1));
        assertEquals(1, fans.getIntExtra("type", -1));
        click(m, R.id.share_img);
        // The share button starts a chooser, so the shared intent sits in its EXTRA_INTENT, and
        // its text ends with the user's home path and id.
        Intent share = shadowOf(m).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/wish/user/home?userid=" + user.getId()));
    }
}
