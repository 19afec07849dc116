/*
 * Tests the wish detail screen and the screens around it: the likers list, the picture viewer, the
 * web page and the reply editor, each started under Robolectric against the test server. detail
 * loads a wish from the server into StaticConstant.staticSquareModel and starts the screen with no
 * extras, while one test opens it by wishId instead. Comments go through a fake soft keyboard:
 * keyboard resizes the shadow display and dispatches a global layout so the screen sees the
 * keyboard open or closed, and send types into the reply field while it is open. Server state is
 * then checked through ApiModel calls.
 */
package com.fendetro.zanqian;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fendetro.zanqian.activities.LikeUsersActivity;
import com.fendetro.zanqian.activities.LogAndSignActivity;
import com.fendetro.zanqian.activities.PicActivity;
import com.fendetro.zanqian.activities.ReplyActivity;
import com.fendetro.zanqian.activities.SquareDetailInfoActivity;
import com.fendetro.zanqian.activities.WebActivity;
import com.fendetro.zanqian.adapter.SquareDetailAdapter;
import com.fendetro.zanqian.api.apimodel.ApiModel;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.model.CommentModel;
import com.fendetro.zanqian.model.RedPackage;
import com.fendetro.zanqian.model.SquareModel;
import com.fendetro.zanqian.model.UserModel;
import com.fendetro.zanqian.views.tagviews.LabelView;
import com.fendetro.zanqian.views.tagviews.TagItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static com.fendetro.zanqian.SquareTest.sharedText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WishDetailTest extends AppTest {

    /** The detail screen as a row opens it: the wish in the static field, no extras. */
    private static SquareDetailInfoActivity detail(int id) throws Exception {
        // Reads the wish with the current token and puts it in the static field where the screen
        // looks for it.
        StaticConstant.staticSquareModel = wish(id, StaticConstant.token);
        return start(SquareDetailInfoActivity.class, new Intent());
    }

    private static RecyclerView comments(Activity detail) {
        return detail.findViewById(R.id.square_detailRel);
    }

    /** A count of the bottom bar (the list's head row has the same ids). */
    private static String bottom(Activity detail, int line, int id) {
        // Searching inside the given line reads the bottom bar's count rather than the head row's.
        return ((TextView) detail.findViewById(line).findViewById(id)).getText().toString();
    }

    /** The soft keyboard as the window sees it: the lower half of the display is no longer visible. */
    private static void keyboard(Activity activity, boolean open) {
        View decor = activity.getWindow().getDecorView();
        // Opening sets the display height to half the decor height and closing restores it, e.g. a
        // 1000 px decor gives 500 px and then 1000 px; the global layout dispatch lets listeners
        // compare the new sizes.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(open ? decor.getHeight() / 2 : decor.getHeight());
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void send(Activity detail, String text) throws Exception {
        keyboard(detail, true);
        type(detail, R.id.reply_edit, text);
        // The send button is the reply field's grandparent; performClick returns true only when a
        // click listener ran.
        assertTrue(((View) detail.findViewById(R.id.reply_edit).getParent().getParent()).performClick());
        // Closing the keyboard restores the display height for the next call.
        keyboard(detail, false);
    }

    private static void comment(String token, int wishId, int toUser, int count) throws Exception {
        // Posts `count` comments numbered from 1 through the API; 12 are enough to need a second
        // page in the detail list.
        for (int i = 1; i <= count; i++) {
            call(ApiModel.getInstance().commentReply(params("token", token, "wish_id", "" + wishId,
                    "to_wish_user", "" + toUser, "msg", "评论" + i)));
        }
    }

    @Test
    public void detailFromARowShowsTheWishLikesFollowsSharesAndPagesComments() throws Exception {
        UserModel owner = login();
        int id = createWish("详情心愿", "100.0");
        // Twelve comments by the owner fill more than one page of 10.
        comment(owner.getToken(), id, owner.getId(), 12);
        UserModel fan = login();
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        RecyclerView list = main.findViewById(R.id.rv_square);
        waitFor(() -> shows(list, "详情心愿"));
        // Clicking the row's item view opens the detail.
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.performClick());
        Activity detail = next(main);
        RecyclerView comments = comments(detail);
        // 11 items are the head row plus the first 10 comments; after load-more there are 13, the
        // head plus all 12.
        waitFor(() -> comments.getAdapter().getItemCount() == 11 && shows(comments, "desc of 详情心愿"));
        // The money text shows 0 deposited against the 100.0 budget.
        assertEquals("0元/100.0元", text(detail, R.id.square_detailMoney));
        assertEquals(owner.getNickname(), text(detail, R.id.square_detailuserName));
        assertEquals("评论(12)", bottom(detail, R.id.commline, R.id.st_commentcount));

        click(detail, R.id.zanline);
        waitForToast("加油成功");
        assertEquals("点赞(1)", bottom(detail, R.id.zanline, R.id.st_zanCount));
        // The support updates both the static model and the server count.
        assertEquals(1, StaticConstant.staticSquareModel.getSupport_num());
        assertEquals(1, wish(id, fan.getToken()).getSupport_num());

        click(detail, R.id.square_detailAdd);
        waitForToast("您已关注成功,可在关注列表中查看");
        assertTrue(detail.findViewById(R.id.square_detailAdd).isSelected());
        click(detail, R.id.square_detailAdd);
        waitForToast("您已取消关注,已经其从关注列表中移除");
        assertFalse(detail.findViewById(R.id.square_detailAdd).isSelected());
        assertEquals(0, wish(id, fan.getToken()).getIsfollow());

        click(detail, R.id.share_img);
        // sharedText is SquareTest's helper; the text ends with the detail path and this wish's
        // id.
        assertTrue(sharedText(detail).endsWith("\nhttp://m.wishapp.example/app_wish/wish/detail?id=" + id));

        comments.scrollBy(0, 100000);
        waitFor(() -> comments.getAdapter().getItemCount() == 13);
        comments.scrollBy(0, 100000);
        // With all 12 comments loaded, a further scroll gets the no-more-comments toast.
        waitForToast("暂无更多评论");
    }

    @Test
    public void detailOpenedByWishIdShowsThatWish() throws Exception {
        login();
        int id = createWish("消息里的心愿", "100.0");
        SquareDetailInfoActivity detail = start(SquareDetailInfoActivity.class, new Intent().putExtra("wishId", "" + id));
        // The comments list is checked for null, because the test polls it while the screen loads
        // the wish by id.
        waitFor(() -> comments(detail) != null && shows(comments(detail), "消息里的心愿"));
        // Opening by wishId also stores the loaded wish in the static field.
        assertEquals(id, StaticConstant.staticSquareModel.getId());
    }

    @Test
    public void commentGoesToTheServerListAndCountAndAReplyNamesItsUser() throws Exception {
        UserModel owner = login();
        int id = createWish("评论心愿", "100.0");
        UserModel fan = login();
        SquareDetailInfoActivity detail = detail(id);
        RecyclerView comments = comments(detail);
        // With no comments, the list's parent shows the empty text.
        waitFor(() -> shows((View) comments.getParent(), "还没有评论，快来抢沙发吧"));
        click(detail, R.id.commline);
        // A comment of blank spaces is refused by a toast, and the hint stays the plain comment
        // hint.
        send(detail, "  ");
        assertEquals("回复评论不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("评论", ((TextView) detail.findViewById(R.id.reply_edit)).getHint().toString());
        send(detail, "加油啊");
        waitForToast("评论成功");
        waitFor(() -> shows(comments, "加油啊") && !shows((View) comments.getParent(), "还没有评论，快来抢沙发吧"));
        assertEquals("评论(1)", bottom(detail, R.id.commline, R.id.st_commentcount));
        // The server's comment_num is 1 after the send.
        assertEquals(1, wish(id, owner.getToken()).getComment_num());

        // Row 1 is the new comment, with row 0 the head; its reply button targets the commenter,
        // whose name is in the hint once the keyboard opens.
        assertTrue(row(comments, 1, R.id.st_reply).performClick());
        keyboard(detail, true);
        assertEquals("回复: " + fan.getNickname(), ((TextView) detail.findViewById(R.id.reply_edit)).getHint().toString());
        send(detail, "谢谢");
        // A reply is shown prefixed with the target's nickname and a line break before its text.
        waitFor(() -> shows(comments, "回复" + fan.getNickname() + "：\n谢谢"));
    }

    @Test
    public void commentAfterPagingReloadsTheFirstPage() throws Exception {
        UserModel owner = login();
        int id = createWish("翻页评论", "100.0");
        comment(owner.getToken(), id, owner.getId(), 12);
        SquareDetailInfoActivity detail = detail(id);
        RecyclerView comments = comments(detail);
        waitFor(() -> comments.getAdapter().getItemCount() == 11);
        comments.scrollBy(0, 100000);
        waitFor(() -> comments.getAdapter().getItemCount() == 13);
        comments.scrollBy(0, 100000);
        waitForToast("暂无更多评论");
        // A comment is sent after both pages are loaded, to check the reload that follows.
        click(detail, R.id.commline);
        send(detail, "新评论");
        waitForToast("评论成功");
        List<String> texts = new ArrayList<>();
        waitFor(() -> {
            texts.clear();
            for (Object item : ((SquareDetailAdapter) comments.getAdapter()).getAll()) {
                // Non-comment items, such as the head row, count as empty strings.
                texts.add(item instanceof CommentModel ? ((CommentModel) item).getMsg() : "");
            }
            return texts.contains("新评论");
        });
        // No text appears twice, so the reload did not add the loaded comments again.
        assertEquals(texts.size(), new HashSet<>(texts).size());
        // Advancing the clock a second lets any delayed reload run; afterwards the list is back to
        // the head plus 10.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        answered();
        assertEquals(11, comments.getAdapter().getItemCount());
    }

    @Test
    public void followAndUnfollowAnsweredWithAnHttpErrorKeepTheDetail() throws Exception {
        login();
        int id = createWish("关注出错的详情", "100.0");
        login();
        SquareDetailInfoActivity detail = detail(id);
        followAndUnfollowWhileBroken(() -> detail.findViewById(R.id.square_detailAdd));
    }

    @Test
    public void likersFollowAndUnfollowAnsweredWithAnHttpErrorKeepTheList() throws Exception {
        login();
        int id = createWish("关注出错的加油", "100.0");
        UserModel liker = login();
        // The liker supports the wish through the API so they appear in the likers list; the next
        // login becomes the viewer.
        call(ApiModel.getInstance().zanWish(params("token", liker.getToken(), "wish_id", "" + id)));
        login();
        LikeUsersActivity likers = start(LikeUsersActivity.class, new Intent().putExtra("wishId", id));
        RecyclerView list = likers.findViewById(R.id.likeUser_recy);
        waitFor(() -> shows(list, liker.getNickname()));
        followAndUnfollowWhileBroken(() -> row(list, 0, R.id.like_follow));
    }

    @Test
    public void ownerStopsTheWishThroughAuthorisation() throws Exception {
        UserModel owner = login();
        int id = createWish("要终止的心愿", "100.0");
        SquareDetailInfoActivity detail = detail(id);
        // The owner's stop button shows the plain confirm, since no red packet is attached;
        // confirming stops the wish, finishes the screen and sets state 1.
        click(detail, R.id.reward_stop);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的愿望还没有完成，真的忍心终止吗？", shadowOf(dialog).getMessage().toString());
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        waitForToast("终止成功");
        assertTrue(detail.isFinishing());
        assertEquals(1, wish(id, owner.getToken()).getState());
    }

    @Test
    public void stopWarnsOfUnmetRedPacketsKeepsGoingOrShowsTheServersRefusal() throws Exception {
        login();
        // The user's first red packet is attached to a wish with a 10000.0 budget, so the stop
        // confirm shows the red packet warning.
        List<RedPackage> reds = call(ApiModel.getInstance().getRedList(params("token", StaticConstant.token, "begin", "1")));
        Object id = call(ApiModel.getInstance().createWish(params("token", StaticConstant.token, "name", "带红包的心愿",
                "desc", "", "budget", "10000.0", "deposit_cycle", "1", "per_money", "10.0", "state", "0",
                "exact_date", "1", "user_red_id", "" + reds.get(0).getUser_red_id())));
        int wishId = Integer.parseInt("" + id);
        SquareDetailInfoActivity detail = detail(wishId);
        click(detail, R.id.reward_stop);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的心愿还有未达标的红包,终止后将不能提现,确定现在终止吗？", shadowOf(dialog).getMessage().toString());
        // The negative button continues without stopping: state stays 0.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
        assertEquals(0, wish(wishId, StaticConstant.token).getState());

        // The wish is stopped through the API without the screen knowing; reset clears the old
        // dialog so the wait sees the new one.
        ApiModel.getInstance().stopWish(params("token", StaticConstant.token, "wish_id", "" + wishId)).execute();
        ShadowAlertDialog.reset();
        click(detail, R.id.reward_stop);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        // Confirming now gets the server's refusal toast and the screen stays open.
        waitForToast("心愿已终止");
        assertFalse(detail.isFinishing());
    }

    @Test
    public void likersListFollowAndUnfollow() throws Exception {
        login();
        int id = createWish("有人加油的心愿", "100.0");
        UserModel liker = login();
        call(ApiModel.getInstance().zanWish(params("token", liker.getToken(), "wish_id", "" + id)));
        UserModel viewer = login();
        LikeUsersActivity likers = start(LikeUsersActivity.class, new Intent().putExtra("wishId", id));
        RecyclerView list = likers.findViewById(R.id.likeUser_recy);
        waitFor(() -> shows(list, liker.getNickname()));
        assertEquals("赞过的用户", text(likers, R.id.toolbar_title));
        assertTrue(row(list, 0, R.id.like_follow).performClick());
        waitFor(() -> row(list, 0, R.id.like_follow).isSelected());
        // The follow list of the viewer has the liker first after the follow and is empty after
        // the unfollow.
        List<UserModel> follows = call(ApiModel.getInstance().getFollowList(params("userid", "" + viewer.getId(), "begin", "1")));
        assertEquals(liker.getId(), follows.get(0).getId());
        assertTrue(row(list, 0, R.id.like_follow).performClick());
        waitFor(() -> !row(list, 0, R.id.like_follow).isSelected());
        follows = call(ApiModel.getInstance().getFollowList(params("userid", "" + viewer.getId(), "begin", "1")));
        assertTrue(follows.isEmpty());
    }

    @Test
    public void picturesPageAndTheTagsButtonHidesAndShowsTagsOnEveryPage() throws Exception {
        login();
        Object id = call(ApiModel.getInstance().createWish(params("token", StaticConstant.token, "name", "两张图",
                "desc", "", "budget", "100.0", "deposit_cycle", "1", "per_money", "10.0", "state", "0",
                "exact_date", "1", "url", server.baseUrl() + "a.png," + server.baseUrl() + "b.png")));
        SquareModel model = wish(Integer.parseInt("" + id), StaticConstant.token);
        // list0 is static and shared, so its value is saved here and restored in finally.
        List<TagItem> before = StaticConstant.list0;
        // Two tags, which the viewer shows on each picture.
        StaticConstant.list0 = new ArrayList<>(Arrays.asList(new TagItem(0, "海边"), new TagItem(1, "三亚")));
        try {
            PicActivity pics = start(PicActivity.class, new Intent().putExtra("squareModel", model));
            ViewPager pager = pics.findViewById(R.id.vp_pic_pager);
            assertEquals("1/2", text(pics, R.id.tv_pic_pager));
            pager.setCurrentItem(1);
            assertEquals("2/2", text(pics, R.id.tv_pic_pager));
            // Both pages exist as pager children, so every page's labels can be counted.
            assertEquals(2, pager.getChildCount());
            // The first click hides the tags, leaving 0 labels on each page; the second shows them
            // again, 2 per page, one per tag.
            for (int shown : new int[]{0, 2}) {
                click(pics, R.id.iv_pic_showOrHide);
                for (int p = 0; p < 2; p++) {
                    ViewGroup rl = pager.getChildAt(p).findViewById(R.id.rl);
                    int labels = 0;
                    for (int i = 0; i < rl.getChildCount(); i++) {
                        labels += rl.getChildAt(i) instanceof LabelView ? 1 : 0;
                    }
                    assertEquals(shown, labels);
                }
            }
        } finally {
            StaticConstant.list0 = before;
        }
    }

    @Test
    public void webPageTakesTitleAndUrlFromExtrasAndReloadsAfterLogin() throws Exception {
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("id", 5).putExtra("title", "活动")).setup();
        WebActivity web = controller.get();
        WebView view = web.findViewById(R.id.webview);
        assertEquals("活动", text(web, R.id.toolbar_title));
        // With no one logged in, the URL ends in an empty token.
        String base = "http://m.wishsite.example/fendetro_wish/activity/detail?zqapp=1&act_id=5&token=";
        assertEquals(base, shadowOf(view).getLastLoadedUrl());
        // A link inside the page is overridden while logged out and opens LogAndSignActivity
        // instead, so the last loaded URL stays unchanged.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://m.wishsite.example/next"));
        assertEquals(LogAndSignActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertEquals(base, shadowOf(view).getLastLoadedUrl());
        UserModel user = login();
        // After login, pausing and resuming reloads the page with the token appended.
        controller.pause().resume();
        assertEquals(base + user.getToken(), shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void replyEditorReturnsItsTextAndRefusesAnEmptyOne() throws Exception {
        // Content of a single space counts as empty, so the first sure click only toasts and the
        // editor stays open.
        ReplyActivity reply = start(ReplyActivity.class, new Intent().putExtra("title", "心愿描述").putExtra("content", " "));
        assertEquals("心愿描述", text(reply, R.id.reply_title));
        click(reply, R.id.reply_sure);
        assertEquals("请说点什么", ShadowToast.getTextOfLatestToast());
        assertFalse(reply.isFinishing());
        type(reply, R.id.reply_edit, " 想去看海 ");
        click(reply, R.id.reply_sure);
        // The editor returns result code 200 with the trimmed text under reply, and finishes.
        assertEquals(200, shadowOf(reply).getResultCode());
        assertEquals("想去看海", shadowOf(reply).getResultIntent().getStringExtra("reply"));
        assertTrue(reply.isFinishing());
    }
}
