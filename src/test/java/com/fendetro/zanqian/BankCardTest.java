/*
 * Tests the bank card list and card binding screens against the in-process stub server: each test
 * logs in a new user, seeds or breaks server endpoints, opens a screen, then waits for the answers
 * on the main looper before checking views or the latest toast. Cards are seeded per user id in
 * server.bankCards, failures come from server.broken (an HTTP status) or server.refuse (a refusal
 * message), and refuse is cleared in a finally so an assertion failure cannot leave the endpoint
 * refusing; broken is cleared by the base setup before each test.
 */
package com.fendetro.zanqian;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.fendetro.zanqian.activities.BankCardActivity;
import com.fendetro.zanqian.activities.BindCardActivity;
import com.fendetro.zanqian.model.UserModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BankCardTest extends AppTest {

    /**
     * Builds one card in the shape the stub server stores, keyed by bankcardno, bankname and name.
     */
    private static Map<String, String> card(String no, String bank, String name) {
        Map<String, String> card = new HashMap<>();
        card.put("bankcardno", no);
        card.put("bankname", bank);
        card.put("name", name);
        return card;
    }

    /** Clicks the visible view under root that shows this text. */
    private static View row(RecyclerView list, int position) {
        // Gives the whole row so a test can search it for text or ids; the row must already be
        // laid out, as the holder lookup gives null otherwise.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void withNoCardBoundTheAddRowOpensBinding() throws Exception {
        login();
        BankCardActivity cards = start(BankCardActivity.class, new Intent());
        RecyclerView list = cards.findViewById(R.id.rv_bankCard_card);
        // With no card seeded, the list holds only the add row, at position 0.
        waitFor(() -> shows(list, "＋ 添加银行卡"));
        assertTrue(row(list, 0).findViewById(R.id.rl_bindCard).performClick());
        assertTrue(next(cards) instanceof BindCardActivity);
    }

    @Test
    public void boundCardsShowAndAreDeletedFromTheList() throws Exception {
        UserModel me = login();
        server.bankCards.put(me.getId(), Arrays.asList(card("6222020200001234567", "中国工商银行", "张三"),
                card("6228480400007654321", "中国农业银行", "张三")));
        BankCardActivity cards = start(BankCardActivity.class, new Intent());
        RecyclerView list = cards.findViewById(R.id.rv_bankCard_card);
        waitFor(() -> shows(list, "6222020200001234567"));
        assertTrue(shows(list, "中国工商银行") && shows(list, "张三") && shows(list, "6228480400007654321"));
        // The hint shows on the second of two rows and not the first, so it is checked per row
        // rather than over the whole list.
        assertFalse(shows(row(list, 0), "仅支持绑定本人的银行卡"));
        assertTrue(shows(row(list, 1), "仅支持绑定本人的银行卡"));

        // Deleting goes through the manage button's dialog; one delete leaves a single row, and
        // deleting that one brings back the add row, the same view a user with no cards gets.
        assertTrue(row(list, 0).findViewById(R.id.tv_bankcard_manager).performClick());
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick());
        waitFor(() -> !shows(list, "6222020200001234567"));
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(row(list, 0).findViewById(R.id.tv_bankcard_manager).performClick());
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick());
        waitFor(() -> shows(list, "＋ 添加银行卡"));
    }

    @Test
    public void bankCardScreensTakeAnHttpErrorAsAFailedRequest() throws Exception {
        UserModel me = login();
        server.bankCards.put(me.getId(), Arrays.asList(card("6222020200001234567", "中国工商银行", "张三")));
        listRetriesAfterAnHttpError(BankCardActivity.class, "bankcard/loadcard", R.id.rv_bankCard_card, "6222020200001234567");

        // On opening, the bind screen loads its bank list from bankcard/bind; with that and the
        // code request both answering 500, the spinner must stay without an adapter.
        server.broken.put("bankcard/bind", 500);
        server.broken.put("user/sendcode", 500);
        BindCardActivity bind = start(BindCardActivity.class, new Intent());
        int[] fields = {R.id.et_bindCard_name, R.id.et_bindCard_idcard, R.id.et_bindCard_card, R.id.et_bindCard_type,
                R.id.et_bindCard_tel};
        for (int field : fields) {
            type(bind, field, "1");
        }
        click(bind, R.id.bt_bindCard_code);
        // No request count is awaited here, so a second of wall time passes while waitFor keeps
        // idling the looper, giving the failed code request time to answer and its callback to
        // run.
        long sent = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - sent > 1000);
        assertNull(((Spinner) bind.findViewById(R.id.sp_bindCard_type)).getAdapter());
    }

    @Test
    public void bindCardListsTheBanksAndRequestsTheSmsCode() throws Exception {
        UserModel me = login();
        BindCardActivity bind = start(BindCardActivity.class, new Intent());
        Spinner spinner = bind.findViewById(R.id.sp_bindCard_type);
        waitFor(() -> spinner.getAdapter() != null);
        SpinnerAdapter banks = spinner.getAdapter();
        // Position 0 holds the prompt, so the listed banks start at position 1.
        assertEquals(6, banks.getCount());
        assertEquals("请选择", banks.getItem(0));
        assertEquals("中国银行", banks.getItem(3));
        type(bind, R.id.et_bindCard_name, "张三");
        type(bind, R.id.et_bindCard_idcard, "110101199001011234");
        type(bind, R.id.et_bindCard_card, "6216610100001234567");
        type(bind, R.id.et_bindCard_type, "储蓄卡");
        type(bind, R.id.et_bindCard_tel, me.getTel());
        click(bind, R.id.bt_bindCard_code);
        waitForToast("验证码已发送");
    }

    @Test
    public void bindCardShowsTheServersMessageForNoBanksAndChecksTheFormInOrder() throws Exception {
        login();
        // The refused endpoint answers with this message, which the screen shows as a toast as
        // soon as it opens.
        server.refuse.put("bankcard/bind", "暂无可绑定的银行");
        BindCardActivity bind;
        try {
            bind = start(BindCardActivity.class, new Intent());
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            server.refuse.clear();
        }
        assertEquals("暂无可绑定的银行", ShadowToast.getTextOfLatestToast());

        int[] fields = {R.id.et_bindCard_name, R.id.et_bindCard_idcard, R.id.et_bindCard_card, R.id.et_bindCard_type,
                R.id.et_bindCard_tel};
        String[] messages = {"姓名不能为空", "身份证号不能为空", "银行卡号不能为空", "银行卡类型不能为空", "银行预留手机号不能为空"};
        // Each pass clicks with only the first i fields filled: at i = 2, name and ID hold "1" but
        // the card number is empty, so its message shows; the form is checked top to bottom and
        // the first empty field wins.
        for (int i = 0; i < fields.length; i++) {
            click(bind, R.id.bt_bindCard_code);
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            type(bind, fields[i], "1");
        }
    }
}
