/*
 * Drives the app's money screens under Robolectric against the stub server: saving into a wish,
 * rewarding another user's wish, withdrawing, the wish account timeline, the seed page and the
 * red-packet list. Setup goes straight through ApiModel calls, which create wishes, paid orders,
 * deposits and withdrawals. The screens themselves are driven through their views. WeChat payment
 * is played by finding a screen's unpaid stub order, marking it paid, and handing a PayResp to
 * WXPayEntryActivity; the marking must come first, because a save with no payment behind it ends
 * in failure. Screens read and update the shared StaticConstant.token and
 * StaticConstant.staticSquareModel, so each test sets them before it starts a screen.
 */
package com.fendetro.zanqian;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fendetro.zanqian.activities.RedPackageActivity;
import com.fendetro.zanqian.activities.RewardActivity;
import com.fendetro.zanqian.activities.SaveMoneyActivity;
import com.fendetro.zanqian.activities.TakeMoneyActivity;
import com.fendetro.zanqian.activities.UserInfoActivity;
import com.fendetro.zanqian.activities.WishAccountActivity;
import com.fendetro.zanqian.activities.WishSeedActivity;
import com.fendetro.zanqian.api.apimodel.ApiModel;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.model.CommentModel;
import com.fendetro.zanqian.model.RedPackage;
import com.fendetro.zanqian.model.SquareModel;
import com.fendetro.zanqian.model.TimeLineModel;
import com.fendetro.zanqian.model.UserModel;
import com.fendetro.zanqian.utils.CacheUtil;
import com.fendetro.zanqian.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoneyTest extends AppTest {

    /**
     * Reads the first page of a wish's timeline. The tests only look at entry 0, which holds the
     * newest event: after a deposit or a withdrawal it is that event, not the wish's creation.
     */
    private static List<TimeLineModel> timeLine(int id) throws Exception {
        return call(ApiModel.getInstance().getTimeLine(params("token", StaticConstant.token, "begin", "1", "wish_id", "" + id)));
    }

    /** A wish of the logged-in user that uses the user's red packet at this index. */
    private static int wishWithRed(String budget, int red) throws Exception {
        // The user's red packets are fetched so that the index can pick one; an index past the end
        // of the list throws from get.
        List<RedPackage> reds = call(ApiModel.getInstance().getRedList(params("token", StaticConstant.token, "begin", "1")));
        // The reply's id comes back untyped, so it is turned into text and parsed. The other wish
        // fields are fixed values that these tests do not check.
        Object id = call(ApiModel.getInstance().createWish(params("token", StaticConstant.token, "name", "红包心愿",
                "desc", "d", "budget", budget, "deposit_cycle", "1", "per_money", "10.0", "state", "0",
                "exact_date", "1", "user_red_id", "" + reds.get(red).getUser_red_id())));
        return Integer.parseInt(String.valueOf(id));
    }

    /** The order that a screen made for this wish and that nobody has paid. */
    private static StubServer.Order unpaid(int wishId) {
        // Scans every order the stub holds and returns the first unpaid one for this wish, or
        // null. If one wish has two unpaid orders, the map's iteration order decides which one is
        // returned.
        for (StubServer.Order o : server.orders.values()) {
            if (o.wishId == wishId && !o.paid) {
                return o;
            }
        }
        return null;
    }

    /** Waits until the screen has the server's answer with its order: it closes its loading dialog in that callback. */
    private static void waitForOrder(int wishId) throws Exception {
        // Both conditions are needed because the order can exist on the server before the screen's
        // callback has run and dismissed its dialog.
        waitFor(() -> unpaid(wishId) != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Plays WeChat: the pay result reaches WXPayEntryActivity, as WeChat hands it after paying (0) or not. */
    private static void weChat(int errCode) {
        // A fresh WXPayEntryActivity is set up for each call, and onResp is invoked on it directly
        // with only errCode filled in.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(resp);
    }

    /** An order (3 reward, 4 deposit) made by the user with this token and paid; its outtradeno. */
    private static String paidOrder(String token, String type, int wishId, String amount) throws Exception {
        // Asks for a WeChat prepay order as the given user. The raw reply body is parsed by hand
        // because only data.outtradeno is needed.
        String body = (String) ApiModel.getInstance().getWxPrepayId(params("token", token, "body", "x",
                "totalFee", amount, "ordertype", type, "productid", "" + wishId)).execute().body();
        String no = new JSONObject(body).getJSONObject("data").getString("outtradeno");
        // Marking the stub's order paid plays WeChat having taken the money, so doDeposit and
        // addReward accept this outtradeno afterwards.
        server.orders.get(no).paid = true;
        return no;
    }

    /**
     * Deposits as the logged-in user through the API alone, with a freshly paid order of type 4,
     * so a wish holds money before any screen opens.
     */
    private static void deposit(int wishId, String amount) throws Exception {
        call(ApiModel.getInstance().doDeposit(params("token", StaticConstant.token, "wish_id", "" + wishId,
                "outtradeno", paidOrder(StaticConstant.token, "4", wishId, amount), "amount", amount, "note", "")));
    }

    /**
     * Withdraws through the API, out of sight of any open screen. That lets a test make the
     * server's balance differ from the one a screen shows.
     */
    private static void withdraw(int wishId, String money) throws Exception {
        call(ApiModel.getInstance().doWithDraw(params("token", StaticConstant.token, "money", money,
                "wish_id", "" + wishId, "userType", "0")));
    }

    /**
     * Compares by value with compareTo, because BigDecimal.equals also compares scale: 50 and
     * 50.00 pass here but would fail equals.
     */
    private static void assertMoney(String expected, BigDecimal actual) {
        assertEquals(0, new BigDecimal(expected).compareTo(actual));
    }

    /**
     * One order is tried twice. First WeChat returns -2 while the order is unpaid, so the screen
     * stays open and nothing is recorded. Then the same order is marked paid, and code 0 closes
     * the screen with RESULT_OK and 50 of income.
     */
    @Test
    public void saveMoneyIsRecordedOnlyOnceWeChatHasPaid() throws Exception {
        login();
        int id = createWish("买相机", "1000.0");
        StaticConstant.staticSquareModel = wish(id, StaticConstant.token);
        SaveMoneyActivity save = start(SaveMoneyActivity.class, new Intent().putExtra("wishId", id));
        type(save, R.id.save_money, "50");
        ((ViewGroup) save.findViewById(R.id.save_note)).getChildAt(1).performClick();
        click(save, R.id.save_bot);
        waitForOrder(id);
        StubServer.Order order = unpaid(id);
        assertMoney("50", order.amount);
        weChat(-2);
        // Runs the main looper's pending tasks so that any reaction to the failed payment has
        // already happened when the checks run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(save.isFinishing());
        assertMoney("0", wish(id, StaticConstant.token).getTotal_income());

        order.paid = true;
        weChat(0);
        waitForToast("存钱成功");
        assertTrue(save.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
        assertMoney("50", wish(id, StaticConstant.token).getTotal_income());
        // The screen also writes the new income into the shared staticSquareModel, not only onto
        // the server.
        assertMoney("50", StaticConstant.staticSquareModel.getTotal_income());
        assertEquals("全世界早安", timeLine(id).get(0).getNote());
    }

    /**
     * An empty amount and an amount of 0 are both refused with the same toast before any order is
     * made. The toast is reset between the two checks so the second cannot pass on the first one's
     * toast.
     */
    @Test
    public void saveMoneyWantsAnAmountAndFailsWhenTheServerFindsNoPayment() throws Exception {
        login();
        int id = createWish("买单车", "1000.0");
        SaveMoneyActivity save = start(SaveMoneyActivity.class, new Intent().putExtra("wishId", id));
        click(save, R.id.save_bot);
        assertEquals("请选择金额", ShadowToast.getTextOfLatestToast());
        type(save, R.id.save_money, "0");
        ShadowToast.reset();
        click(save, R.id.save_bot);
        assertEquals("请选择金额", ShadowToast.getTextOfLatestToast());
        // No order exists for this wish, which shows that both refusals happened on the device.
        assertTrue(server.orders.values().stream().noneMatch(o -> o.wishId == id));

        type(save, R.id.save_money, "30");
        click(save, R.id.save_bot);
        waitForOrder(id);
        // Sends the app's local wxpay broadcast while the order is still unpaid, so the save is
        // reported as failed and the income stays 0.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("com.fendetro.zanqian.wxpay"));
        waitForToast("存钱失败");
        assertFalse(save.isFinishing());
        assertMoney("0", wish(id, StaticConstant.token).getTotal_income());
    }

    @Test
    public void rewardGoesToAnotherUsersWishOncePaid() throws Exception {
        login();
        int id = createWish("去旅行", "500.0");
        // The second login switches StaticConstant.token, which makes the rewarder a different
        // user from the wish's owner.
        login();
        StaticConstant.staticSquareModel = wish(id, StaticConstant.token);
        RewardActivity reward = start(RewardActivity.class, new Intent());
        // Choosing the twenty preset leaves the ten preset unselected.
        click(reward, R.id.iv_reward_twenty);
        assertFalse(reward.findViewById(R.id.iv_reward_ten).isSelected());
        type(reward, R.id.et_reward_opinion, "祝你成功");
        click(reward, R.id.iv_reward_wechatpay);
        waitForOrder(id);
        // Order type 3 is the reward order, for the 20 chosen.
        assertEquals(3, unpaid(id).ordertype);
        assertMoney("20", unpaid(id).amount);
        unpaid(id).paid = true;
        weChat(0);
        waitFor(reward::isFinishing);
        // The result intent carries the amount as text. Both the shared model and the server then
        // show 20 as reward and as income.
        assertEquals("20", shadowOf(reward).getResultIntent().getStringExtra("money"));
        assertMoney("20", StaticConstant.staticSquareModel.getReward_money());
        assertMoney("20", StaticConstant.staticSquareModel.getTotal_income());
        assertMoney("20", wish(id, StaticConstant.token).getReward_money());
        List<CommentModel> comments = call(ApiModel.getInstance().getWishCommentList(params("wish_id", "" + id, "begin", "1")));
        assertEquals("祝你成功", comments.get(0).getMsg());
    }

    @Test
    public void rewardTellsWhenItsRecordCannotBeSent() throws Exception {
        login();
        int id = createWish("去看海", "500.0");
        login();
        StaticConstant.staticSquareModel = wish(id, StaticConstant.token);
        RewardActivity reward = start(RewardActivity.class, new Intent());
        click(reward, R.id.iv_reward_wechatpay);
        waitForOrder(id);
        unpaid(id).paid = true;
        // The route reward/add now answers with a reply the app cannot read, so recording the paid
        // reward fails after WeChat reports success, and the screen stays open.
        server.broken.put("reward/add", 200);
        weChat(0);
        waitForToast("打赏失败");
        assertFalse(reward.isFinishing());
    }

    @Test
    public void rewardWantsAnAmountAndTakesAtMost200() throws Exception {
        login();
        int id = createWish("学画画", "500.0");
        login();
        StaticConstant.staticSquareModel = wish(id, StaticConstant.token);
        RewardActivity reward = start(RewardActivity.class, new Intent());
        // Clearing the amount field deselects the preset, so a click with no amount is refused.
        type(reward, R.id.et_reward_money, "");
        assertFalse(reward.findViewById(R.id.iv_reward_ten).isSelected());
        click(reward, R.id.iv_reward_wechatpay);
        assertEquals("请选择金额", ShadowToast.getTextOfLatestToast());

        // Typing alone triggers the cap: the field is rewritten to 200 and the toast shows before
        // any click. The order that follows is made for 200.
        type(reward, R.id.et_reward_money, "500");
        assertEquals("一次最多打赏200元", ShadowToast.getTextOfLatestToast());
        assertEquals("200", text(reward, R.id.et_reward_money));
        click(reward, R.id.iv_reward_wechatpay);
        // Only the order is awaited here; the dialog state does not matter to this test.
        waitFor(() -> unpaid(id) != null);
        assertMoney("200", unpaid(id).amount);
    }

    @Test
    public void withdrawAsksWeChatAuthorisationThenTakesTheMoney() throws Exception {
        login();
        int id = createWish("学吉他", "800.0");
        deposit(id, "50");
        TakeMoneyActivity take = start(TakeMoneyActivity.class, new Intent().putExtra("wishId", id));
        // Waiting on the exact text ensures the 50 balance has loaded before an amount is typed.
        // The 20 withdrawal then shows the authorisation toast, then the success toast, and adds a
        // withdraw entry of 20 at the head of the timeline.
        waitFor(() -> text(take, R.id.tv_takemoney_total).equals("总金额：50.0元   可提现金额：50.0元"));
        type(take, R.id.et_takemoney_num, "20");
        click(take, R.id.iv_takemoney_take);
        waitForToast("提现成功");
        assertTrue(ShadowToast.showedToast("认证成功"));
        assertTrue(take.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(take).getResultCode());
        assertEquals("withdraw", timeLine(id).get(0).getType());
        assertMoney("20", timeLine(id).get(0).getMoney());
    }

    @Test
    public void withdrawChecksTheAmountAndShowsTheServersRefusal() throws Exception {
        login();
        int id = createWish("买书", "800.0");
        deposit(id, "50");
        TakeMoneyActivity take = start(TakeMoneyActivity.class, new Intent().putExtra("wishId", id));
        waitFor(() -> text(take, R.id.tv_takemoney_total).endsWith("可提现金额：50.0元"));
        // Checks run in order: no amount, then more than the shown balance, then a refusal from
        // the server.
        click(take, R.id.iv_takemoney_take);
        assertEquals("提现金额须大于0", ShadowToast.getTextOfLatestToast());
        type(take, R.id.et_takemoney_num, "60");
        click(take, R.id.iv_takemoney_take);
        assertEquals("账户余额不足", ShadowToast.getTextOfLatestToast());

        // Takes 40 through the API while the screen still shows 50. So 20 passes the screen's own
        // check but exceeds the 10 left on the server, and the server refuses it.
        withdraw(id, "40");
        type(take, R.id.et_takemoney_num, "20");
        click(take, R.id.iv_takemoney_take);
        waitForToast("提现失败");
        assertFalse(take.isFinishing());
    }

    @Test
    public void weChatUserWithdrawsWithoutAuthorisation() throws Exception {
        // Logs in as a WeChat user (user_from 2 with a unionid) rather than through login(). The
        // user is therefore cached as appUser and made the current token by hand. For this user
        // the withdrawal must succeed without the authorisation toast.
        UserModel user = call(ApiModel.getInstance().doLogin(params("user_from", "2", "unionid", "wx" + newPhone(),
                "nickname", "微信攒友", "registrationId", "test")));
        CacheUtil.saveObject(RuntimeEnvironment.getApplication(), "appUser", user);
        StaticConstant.token = user.getToken();
        int id = createWish("买鞋", "800.0");
        deposit(id, "30.1");
        TakeMoneyActivity take = start(TakeMoneyActivity.class, new Intent().putExtra("wishId", id));
        // Any text at all means the balance has loaded.
        waitFor(() -> !text(take, R.id.tv_takemoney_total).isEmpty());
        // the whole balance, of an amount that a float holds as a little more (30.1000004)
        type(take, R.id.et_takemoney_num, "30.1");
        click(take, R.id.iv_takemoney_take);
        waitForToast("提现成功");
        assertFalse(ShadowToast.showedToast("认证成功"));
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void wishAccountShowsFiguresAndEachEventAndOpensSaveAndWithdraw() throws Exception {
        login();
        // The wish uses the first red packet, which shows below as 5.
        int id = wishWithRed("500.0", 0);
        deposit(id, "50");
        UserModel giver = register(newPhone());
        call(ApiModel.getInstance().addReward(params("token", giver.getToken(), "wish_id", "" + id, "money", "10",
                "outtradeno", paidOrder(giver.getToken(), "3", id, "10"), "note", "加油", "app_id", "x")));
        withdraw(id, "20");
        StaticConstant.staticSquareModel = wish(id, StaticConstant.token);
        WishAccountActivity account = start(WishAccountActivity.class, new Intent());
        RecyclerView list = account.findViewById(R.id.rv_wishacc_time);
        waitFor(() -> shows(list, "心愿创建"));
        // 65 is the 50 deposited plus the 10 rewarded plus the 5 red packet. The 20 withdrawn is
        // not taken off this figure. Reward and red packet show with two decimals.
        assertEquals("65", text(account, R.id.tv_wishacc_totalNum));
        assertEquals("10.00", text(account, R.id.tv_wishacc_rewardNum));
        assertEquals("5.00", text(account, R.id.tv_wishacc_redPackNum));
        assertEquals("预算500.0", text(account, R.id.tv_wishacc_budget));
        // One row per event is checked. The reward row carries the giver's nickname and note on
        // two lines.
        for (String row : new String[]{"提现了20元", giver.getNickname() + "为你的心愿鼓励了10元\n留言：加油", "存入50元", "使用5元红包"}) {
            assertTrue(row, shows(list, row));
        }

        click(account, R.id.iv_wishacc_save);
        ShadowActivity.IntentForResult save = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(SaveMoneyActivity.class.getName(), save.intent.getComponent().getClassName());
        // Save is started for a result with request code 11, and withdraw with 12; each intent
        // carries the wish id.
        assertEquals(11, save.requestCode);
        assertEquals(id, save.intent.getIntExtra("wishId", 0));
        // Setting the shared model and then returning RESULT_OK shows that, on return, the screen
        // takes its total from staticSquareModel as it stands, here 95.00.
        StaticConstant.staticSquareModel.setTotal_income(new BigDecimal("95.00"));
        shadowOf(account).receiveResult(save.intent, Activity.RESULT_OK, null);
        assertEquals("95.00", text(account, R.id.tv_wishacc_totalNum));
        click(account, R.id.iv_wishacc_take);
        ShadowActivity.IntentForResult take = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(TakeMoneyActivity.class.getName(), take.intent.getComponent().getClassName());
        assertEquals(12, take.requestCode);
        assertEquals(id, take.intent.getIntExtra("wishId", 0));
    }

    @Test
    public void wishAccountTakesAnHttpErrorAsNoNetworkAndRetries() throws Exception {
        login();
        int id = createWish("攒路费", "500.0");
        StaticConstant.staticSquareModel = wish(id, StaticConstant.token);
        // Only the wish/timeLine route fails. The list must show the creation row once the screen
        // retries.
        listRetriesAfterAnHttpError(WishAccountActivity.class, "wish/timeLine", R.id.rv_wishacc_time, "心愿创建");
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void wishAccountStretchesTheLineOfTheRewardRowToItsMessage() throws Exception {
        login();
        int id = createWish("攒机票", "500.0");
        deposit(id, "50");
        UserModel giver = register(newPhone());
        call(ApiModel.getInstance().addReward(params("token", giver.getToken(), "wish_id", "" + id, "money", "10",
                "outtradeno", paidOrder(giver.getToken(), "3", id, "10"), "note", "加油", "app_id", "x")));
        StaticConstant.staticSquareModel = wish(id, StaticConstant.token);
        WishAccountActivity account = start(WishAccountActivity.class, new Intent());
        RecyclerView list = account.findViewById(R.id.rv_wishacc_time);
        waitFor(() -> shows(list, "心愿创建"));
        // the reward (row 0) is bound first in the pass; its line is measured once the pass is over
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int text = row(list, 0, R.id.tv_rv_wishacc_desc).getHeight();
        // Row 1 is the plain deposit row, so its line has the unstretched height that the reward's
        // line must exceed.
        int line = row(list, 1, R.id.view_rv_wishacc).getHeight();
        assertTrue(text > line);
        assertEquals(text, row(list, 0, R.id.view_rv_wishacc).getHeight());
    }

    /**
     * Ten deposits plus the creation and stop events make 12 timeline entries. The first page
     * holds 10, so reaching the end must load the last 2, the oldest of which is the creation.
     */
    @Test
    public void stoppedWishAccountHidesSaveAndItsTimelinePagesAtTheEnd() throws Exception {
        login();
        int id = createWish("攒学费", "1000.0");
        for (int i = 0; i < 10; i++) {
            deposit(id, "1");
        }
        // stopWish is executed without call(), so its reply is neither unwrapped nor checked.
        ApiModel.getInstance().stopWish(params("token", StaticConstant.token, "wish_id", "" + id)).execute();
        StaticConstant.staticSquareModel = wish(id, StaticConstant.token);
        WishAccountActivity account = start(WishAccountActivity.class, new Intent().putExtra("hasReward", false));
        // With the wish stopped, the save button is gone.
        assertEquals(View.GONE, account.findViewById(R.id.iv_wishacc_save).getVisibility());
        RecyclerView list = account.findViewById(R.id.rv_wishacc_time);
        waitFor(() -> shows(list, "心愿终止"));
        assertEquals(10, list.getAdapter().getItemCount());
        list.smoothScrollToPosition(9);
        // Five seconds let the smooth scroll reach the end of the list, where the next page is
        // requested.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(11);
        waitFor(() -> shows(list, "心愿创建"));
    }

    @Test
    public void seedPageShowsTheOwnersProgressAndOpensTheirHome() throws Exception {
        UserModel owner = login();
        int id = createWish("买房", "20000.0");
        deposit(id, "5000");
        SquareModel m = wish(id, StaticConstant.token);
        // The extras come from the server's wish as floats. 5000 of 20000 gives progress 25, and
        // the budget is shown in units of ten thousand as 2.0万.
        WishSeedActivity seed = start(WishSeedActivity.class, new Intent()
                .putExtra("progress", m.getProgress().floatValue()).putExtra("total", m.getTotal_income().floatValue())
                .putExtra("budget", m.getBudget().floatValue()).putExtra("name", m.getNickname())
                .putExtra("headImg", m.getHeadimgurl()).putExtra("userId", m.getWish_user_id()));
        assertEquals(owner.getNickname() + "的心愿种子", text(seed, R.id.toolbar_title));
        assertEquals(owner.getNickname(), text(seed, R.id.tv_wishSeed_name));
        assertEquals("存入5000.0元/2.0万元", text(seed, R.id.tv_wishSeed_progress));
        assertEquals(25, ((android.widget.ProgressBar) seed.findViewById(R.id.pb_wishseed_pro)).getProgress());
        // Tapping the owner's name and picture opens their home page with the owner's id and
        // closes the seed page.
        click(seed, R.id.fl_wishSeed_namePic);
        Intent home = shadowOf(seed).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(owner.getId(), home.getIntExtra("userId", 0));
        assertTrue(seed.isFinishing());
    }

    @Test
    public void redPacketsShowAndFoldTheirDetailsOpenAndShut() throws Exception {
        login();
        // Creating a wish uses one red packet, so the list shows both the used and the unused
        // state.
        wishWithRed("200.0", 0);
        RedPackageActivity red = start(RedPackageActivity.class, new Intent());
        RecyclerView list = red.findViewById(R.id.red_recycle);
        waitFor(() -> shows(list, "随即红包"));
        assertEquals(View.GONE, red.findViewById(R.id.empty).getVisibility());
        for (String s : new String[]{"新手红包", "加息券", "满100元可用", "20", "使用期限：7天以上", "使用期限：2周以上",
                "使用期限：1月以上", "已使用", "未使用"}) {
            assertTrue(s, shows(list, s));
        }
        // Row 1's description stays hidden until its expand control is clicked, and hides again on
        // a second click. performClick returns true only when a click listener ran.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        String desc = "心愿预算满500元可用，心愿坚持2周以上可提现";
        assertFalse(shows(row, desc));
        assertTrue(row.findViewById(R.id.red_expand).performClick());
        assertTrue(shows(row, desc));
        assertTrue(row.findViewById(R.id.red_expand).performClick());
        assertFalse(shows(row, desc));
    }
}
