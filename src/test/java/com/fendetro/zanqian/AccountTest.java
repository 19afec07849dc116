/*
 * Robolectric tests of the account screens: sign-up, log-in, social log-in, password reset and
 * change, settings, and phone change and binding, run against the shared server object. Each test
 * drives real activities by typing and clicking. It then checks toasts, the cached user,
 * StaticConstant.token and the next started activity, and it confirms the result on the server
 * with a direct log-in call through ApiModel. Putting a path into server.broken with status 500
 * makes that request fail, so the screens' error handling can be run and then retried.
 */
package com.fendetro.zanqian;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fendetro.zanqian.activities.BindTelActivity;
import com.fendetro.zanqian.activities.ChangePwdActivity;
import com.fendetro.zanqian.activities.ChangeTelActivity;
import com.fendetro.zanqian.activities.CreateUserInfoActivity;
import com.fendetro.zanqian.activities.LogAndSignActivity;
import com.fendetro.zanqian.activities.LookPwdActivity;
import com.fendetro.zanqian.activities.SettingActivity;
import com.fendetro.zanqian.activities.UpdatePwdActivity;
import com.fendetro.zanqian.api.SdkHttpResult;
import com.fendetro.zanqian.api.apimodel.ApiModel;
import com.fendetro.zanqian.constants.StaticConstant;
import com.fendetro.zanqian.model.UserModel;
import com.fendetro.zanqian.utils.CacheUtil;
import com.fendetro.zanqian.utils.Utlis;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    /** Clicks a view and waits for the toast it leads to. */
    private static void expect(Activity activity, int id, String toast) throws Exception {
        // Reset first so waitForToast can't match a toast left over from an earlier click.
        ShadowToast.reset();
        click(activity, id);
        waitForToast(toast);
    }

    private static boolean canLogIn(String tel, String pwd) throws Exception {
        // Calls the log-in API directly, bypassing the screens, so a test can check on the server
        // which phone and password are now valid.
        SdkHttpResult<?> result = (SdkHttpResult<?>) ApiModel.getInstance().doLogin(params("user_from", "0", "tel", tel,
                "pwd", pwd, "registrationId", "test")).execute().body();
        return result.getCode() == 0;
    }

    private static Activity logInScreen() {
        return start(LogAndSignActivity.class, new Intent());
    }

    /** Clicks a view while the server is held, then leaves the screen before the answer comes. */
    private static void clickAndLeave(ActivityController<?> screen, int id) throws Exception {
        // The lock is released only after destroy, and answered follows, so the reply reaches a
        // destroyed screen; any exception from that fails the test.
        synchronized (server) {
            click(screen.get(), id);
            screen.pause().stop().destroy();
        }
        answered();
    }

    private static ActivityController<LogAndSignActivity> logInOrSignUp(int page) {
        // The page extra picks the form: 0 gives the fraglogin fields, 1 the fragsign fields, as
        // the tests use them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogAndSignActivity.class).putExtra("page", page);
        // Returned as a controller, unlike start, so the test can drive the lifecycle down to
        // destroy.
        return Robolectric.buildActivity(LogAndSignActivity.class, intent).setup();
    }

    @Test
    public void signUpByPhoneThenOpensTheProfileScreen() throws Exception {
        String tel = newPhone();
        Activity a = start(LogAndSignActivity.class, new Intent().putExtra("page", 1));
        type(a, R.id.et_fragsign_phoneNum, tel);
        expect(a, R.id.tv_fragsign_getcode, "验证码已发送");
        // server.lastCode gives the code last issued for this number, so the test types the one
        // the screen asked for.
        type(a, R.id.et_fragsign_code, server.lastCode(tel));
        expect(a, R.id.iv_frasign_state, "验证成功");
        type(a, R.id.et_fragsign_password, "abc123");
        type(a, R.id.et_fragsign_confirm, "abc123");
        click(a, R.id.iv_frasign_state);
        // The dialog marks that registration has answered; the cached user and token are checked
        // only after it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        UserModel user = Utlis.getUser(a);
        assertEquals(tel, user.getTel());
        assertEquals(user.getToken(), StaticConstant.token);
        // Two seconds of main-looper time let the delayed hand-over to the profile screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CreateUserInfoActivity.class.getName(), next.getComponent().getClassName());
        // The profile screen must get the new token and isSign true through its Intent.
        assertEquals(user.getToken(), next.getStringExtra("strToken"));
        assertTrue(next.getBooleanExtra("isSign", false));
        assertTrue(a.isFinishing());
        assertTrue(canLogIn(tel, "abc123"));
    }

    @Test
    public void signUpChecksEachStep() throws Exception {
        String taken = register(newPhone()).getTel();
        String tel = newPhone();
        Activity a = start(LogAndSignActivity.class, new Intent().putExtra("page", 1));
        expect(a, R.id.tv_fragsign_getcode, "请输入手机号");
        // Seven digits fail the format check, so the code is not sent.
        type(a, R.id.et_fragsign_phoneNum, "2380000");
        expect(a, R.id.tv_fragsign_getcode, "手机号格式不正确");
        type(a, R.id.et_fragsign_phoneNum, taken);
        expect(a, R.id.tv_fragsign_getcode, "该手机号已注册");
        type(a, R.id.et_fragsign_phoneNum, tel);
        expect(a, R.id.tv_fragsign_getcode, "验证码已发送");
        expect(a, R.id.iv_frasign_state, "请输入验证码");
        // Appending a digit makes the code wrong while a real code has been issued.
        type(a, R.id.et_fragsign_code, server.lastCode(tel) + "1");
        expect(a, R.id.iv_frasign_state, "验证码错误");
        type(a, R.id.et_fragsign_code, server.lastCode(tel));
        expect(a, R.id.iv_frasign_state, "验证成功");
        type(a, R.id.et_fragsign_password, "12345");
        type(a, R.id.et_fragsign_confirm, "12345");
        // Five characters are one below the six-character minimum.
        expect(a, R.id.iv_frasign_state, "密码不能少于6位");
        type(a, R.id.et_fragsign_password, "123456");
        type(a, R.id.et_fragsign_confirm, "123457");
        expect(a, R.id.iv_frasign_state, "两次输入的密码不一致");
        // None of the failed steps may have created the account.
        assertFalse(canLogIn(tel, "123456"));
    }

    @Test
    public void signUpSurvivesHttpErrorsAndLeaving() throws Exception {
        String tel = newPhone();
        ActivityController<LogAndSignActivity> screen = logInOrSignUp(1);
        Activity a = screen.get();
        type(a, R.id.et_fragsign_phoneNum, tel);
        // Each step fails once on an HTTP error and is then retried normally, so a failed request
        // must leave the form usable.
        clickWhileBroken(a.findViewById(R.id.tv_fragsign_getcode), "user/sendcode");
        expect(a, R.id.tv_fragsign_getcode, "验证码已发送");
        type(a, R.id.et_fragsign_code, server.lastCode(tel));
        clickWhileBroken(a.findViewById(R.id.iv_frasign_state), "user/verifycode");
        expect(a, R.id.iv_frasign_state, "验证成功");
        type(a, R.id.et_fragsign_password, "abc123");
        type(a, R.id.et_fragsign_confirm, "abc123");
        clickWhileBroken(a.findViewById(R.id.iv_frasign_state), "user/register");
        // A failed register must leave no account; the last click then registers while the screen
        // is being left.
        assertFalse(canLogIn(tel, "abc123"));
        clickAndLeave(screen, R.id.iv_frasign_state);
        assertTrue(canLogIn(tel, "abc123"));
    }

    @Test
    public void logInSurvivesAnHttpErrorAndLeaving() throws Exception {
        String tel = register(newPhone()).getTel();
        ActivityController<LogAndSignActivity> screen = logInOrSignUp(0);
        Activity a = screen.get();
        type(a, R.id.et_fraglogin_account, tel);
        type(a, R.id.et_fraglogin_password, "123456");
        // Status 500 on user/login must give the weak-network toast and keep the screen open.
        server.broken.put("user/login", 500);
        expect(a, R.id.iv_fralogin_login, "网络信号差，请重试");
        assertFalse(a.isFinishing());
        server.broken.remove("user/login");
        clickAndLeave(screen, R.id.iv_fralogin_login);
    }

    @Test
    public void logInByPhoneAndPassword() throws Exception {
        String tel = newPhone();
        UserModel user = register(tel);
        Activity a = logInScreen();
        type(a, R.id.et_fraglogin_account, tel);
        type(a, R.id.et_fraglogin_password, "123456");
        click(a, R.id.iv_fralogin_login);
        waitFor(a::isFinishing);
        assertEquals(user.getToken(), StaticConstant.token);
        assertEquals(user.getId(), Utlis.getUser(a).getId());
        // Log-in ends with a broadcast of MainActivity.main_action carrying code 2, checked as the
        // last one sent.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent broadcast = sent.get(sent.size() - 1);
        assertEquals(MainActivity.main_action, broadcast.getAction());
        assertEquals(2, broadcast.getIntExtra("code", 0));
    }

    @Test
    public void logInChecksAndServerMessage() throws Exception {
        String tel = register(newPhone()).getTel();
        Activity a = logInScreen();
        expect(a, R.id.iv_fralogin_login, "请输入账号");
        type(a, R.id.et_fraglogin_account, "1380000");
        type(a, R.id.et_fraglogin_password, "123456");
        expect(a, R.id.iv_fralogin_login, "手机号格式不正确");
        type(a, R.id.et_fraglogin_account, tel);
        type(a, R.id.et_fraglogin_password, "");
        expect(a, R.id.iv_fralogin_login, "请输入密码");
        // A wrong password is rejected by the server, and its message is shown as the toast.
        type(a, R.id.et_fraglogin_password, "654321");
        expect(a, R.id.iv_fralogin_login, "密码错误");
        assertFalse(a.isFinishing());
        // Failed attempts must cache no user.
        assertNull(Utlis.getUser(a));
    }

    @Test
    public void socialLoginCreatesOrFindsTheUser() throws Exception {
        // The chat button is pressed twice, then qq and sina; from lists the user_from each should
        // give: 2, 2, 1, 3.
        int[] buttons = {R.id.iv_fralogin_chat, R.id.iv_fralogin_chat, R.id.iv_fralogin_qq, R.id.iv_fralogin_sina};
        int[] from = {2, 2, 1, 3};
        int[] ids = new int[4];
        for (int i = 0; i < 4; i++) {
            Activity a = logInScreen();
            click(a, buttons[i]);
            waitFor(a::isFinishing);
            UserModel user = Utlis.getUser(a);
            assertEquals(from[i], user.getUser_from());
            assertEquals(user.getToken(), StaticConstant.token);
            ids[i] = user.getId();
        }
        // A repeated social log-in must find the same user, and the three kinds must give three
        // different users.
        assertEquals(ids[0], ids[1]);
        assertEquals(3, new HashSet<>(Arrays.asList(ids[1], ids[2], ids[3])).size());
    }

    @Test
    public void showPasswordAndForgotPasswordTakesThePhone() throws Exception {
        Activity a = logInScreen();
        EditText pwd = a.findViewById(R.id.et_fraglogin_password);
        click(a, R.id.tv_fraglogin_showpassword);
        assertEquals("隐藏密码", text(a, R.id.tv_fraglogin_showpassword));
        assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(a, R.id.tv_fraglogin_showpassword);
        assertEquals("显示密码", text(a, R.id.tv_fraglogin_showpassword));
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        type(a, R.id.et_fraglogin_account, "13812345678");
        // The forgot link finishes this screen and puts the typed account into the reset screen's
        // phone field.
        click(a, R.id.tv_fraglogin_getpassword);
        assertTrue(a.isFinishing());
        assertEquals("13812345678", text(next(a), R.id.et_lookpwd_tel));
    }

    @Test
    public void resetForgottenPasswordBySmsCode() throws Exception {
        String tel = register(newPhone()).getTel();
        Activity a = start(LookPwdActivity.class, new Intent().putExtra("tel", tel));
        expect(a, R.id.tv_lookpwd_getCode, "验证码已发送");
        type(a, R.id.et_lookpwd_code, server.lastCode(tel));
        type(a, R.id.et_lookpwd_newPwd, "654321");
        type(a, R.id.et_lookpwd_confirmPwd, "654321");
        expect(a, R.id.iv_lookpwd_sure, "修改成功");
        assertTrue(a.isFinishing());
        assertEquals(LogAndSignActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(canLogIn(tel, "654321"));
    }

    @Test
    public void resetPasswordChecksEachField() throws Exception {
        String tel = register(newPhone()).getTel();
        Activity a = start(LookPwdActivity.class, new Intent());
        expect(a, R.id.tv_lookpwd_getCode, "请输入手机号");
        // Both buttons check the phone first, so each message is expected from each button.
        expect(a, R.id.iv_lookpwd_sure, "请输入手机号");
        type(a, R.id.et_lookpwd_tel, "13800");
        expect(a, R.id.tv_lookpwd_getCode, "手机号格式不正确");
        expect(a, R.id.iv_lookpwd_sure, "手机号格式不正确");
        type(a, R.id.et_lookpwd_tel, newPhone());
        // A fresh number is not registered, so the code request is refused.
        expect(a, R.id.tv_lookpwd_getCode, "该手机号未注册");
        type(a, R.id.et_lookpwd_tel, tel);
        expect(a, R.id.tv_lookpwd_getCode, "验证码已发送");
        expect(a, R.id.iv_lookpwd_sure, "请输入验证码");
        type(a, R.id.et_lookpwd_code, server.lastCode(tel) + "1");
        type(a, R.id.et_lookpwd_newPwd, "65432");
        expect(a, R.id.iv_lookpwd_sure, "密码不能少于6位");
        type(a, R.id.et_lookpwd_newPwd, "654321");
        type(a, R.id.et_lookpwd_confirmPwd, "65432");
        expect(a, R.id.iv_lookpwd_sure, "确认密码不能少于6位");
        type(a, R.id.et_lookpwd_confirmPwd, "654320");
        expect(a, R.id.iv_lookpwd_sure, "两次输入的密码不一致");
        type(a, R.id.et_lookpwd_confirmPwd, "654321");
        // Only after all local checks pass does the wrong code reach the server.
        expect(a, R.id.iv_lookpwd_sure, "验证码错误");
        assertFalse(a.isFinishing());
        // 123456 is the password the registered users log in with in these tests; it must still
        // work.
        assertTrue(canLogIn(tel, "123456"));
    }

    @Test
    public void resetPasswordSurvivesAnHttpError() throws Exception {
        String tel = register(newPhone()).getTel();
        Activity a = start(LookPwdActivity.class, new Intent().putExtra("tel", tel));
        clickWhileBroken(a.findViewById(R.id.tv_lookpwd_getCode), "user/sendcode");
        expect(a, R.id.tv_lookpwd_getCode, "验证码已发送");
    }

    @Test
    public void settingsShowPhoneClearCacheAndLogOut() throws Exception {
        UserModel user = login();
        String tel = user.getTel();
        Activity a = start(SettingActivity.class, new Intent());
        // The phone is masked as its first three digits, four stars and the rest from index 7:
        // 13812345678 shows as 138****5678.
        assertEquals(tel.substring(0, 3) + "****" + tel.substring(7), text(a, R.id.set_tel));
        assertEquals("更换号码", text(a, R.id.set_chantel));
        expect(a, R.id.set_clear, "缓存清除成功");
        assertEquals("清除缓存   (0M)", text(a, R.id.set_cache));
        click(a, R.id.logout_line);
        // Log-out is confirmed through the dialog's button, found by its text.
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出登录").performClick());
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", StaticConstant.token);
        assertNull(Utlis.getUser(a));
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity is started with CLEAR_TOP, so the screens above it are closed.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Waits until the server answers the old token with code 1001, since the log-out request
        // may still be running.
        waitFor(() -> ((SdkHttpResult<?>) ApiModel.getInstance().getUserInfo(params("token", user.getToken()))
                .execute().body()).getCode() == 1001);
    }

    @Test
    public void changePasswordUpdatesTheCachedUser() throws Exception {
        UserModel user = login();
        Activity s = start(SettingActivity.class, new Intent());
        click(s, R.id.set_changePwd);
        Activity a = next(s);
        type(a, R.id.et_changePwd_old, "123456");
        type(a, R.id.et_changePwd_new, "abcdef");
        type(a, R.id.et_changePwd_confirm, "abcdef");
        expect(a, R.id.iv_changePwd_sure, "密码更改成功");
        // The cached user's pwd field, read by reflection, must hold the new password.
        assertEquals("abcdef", ReflectionHelpers.getField(Utlis.getUser(a), "pwd"));
        assertTrue(a.isFinishing());
        assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(canLogIn(user.getTel(), "abcdef"));
    }

    @Test
    public void changePasswordChecksAndWrongOldPassword() throws Exception {
        UserModel user = login();
        Activity a = start(ChangePwdActivity.class, new Intent());
        type(a, R.id.et_changePwd_old, "12345");
        // Checks run in the order old, new, confirm, match and then the server, so each fix brings
        // the next message.
        expect(a, R.id.tv_changePwd_save, "原密码不能为空且须大于等于6位");
        type(a, R.id.et_changePwd_old, "654321");
        type(a, R.id.et_changePwd_new, "abcde");
        expect(a, R.id.tv_changePwd_save, "新密码不能为空且须大于等于6位");
        type(a, R.id.et_changePwd_new, "abcdef");
        expect(a, R.id.tv_changePwd_save, "确认密码不能为空且须大于等于6位");
        type(a, R.id.et_changePwd_confirm, "abcdeg");
        expect(a, R.id.tv_changePwd_save, "输入的新密码两次不一致");
        type(a, R.id.et_changePwd_confirm, "abcdef");
        expect(a, R.id.tv_changePwd_save, "原密码错误");
        assertFalse(a.isFinishing());
        assertTrue(canLogIn(user.getTel(), "123456"));
    }

    @Test
    public void changePhoneProvesTheOldOneThenBindsTheNew() throws Exception {
        UserModel user = login();
        String tel = newPhone();
        Activity s = start(SettingActivity.class, new Intent());
        click(s, R.id.set_changeTel);
        Activity c = next(s);
        assertEquals(user.getTel(), text(c, R.id.tv_chanTel_tel));
        expect(c, R.id.bt_changeTel_code, "验证码已发送");
        Button code = c.findViewById(R.id.bt_changeTel_code);
        // After sending, the button is disabled with a 60-second countdown; 61 seconds of looper
        // time bring back 重新获取.
        assertFalse(code.isEnabled());
        assertEquals("60秒后重发", code.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(code.isEnabled());
        assertEquals("重新获取", code.getText().toString());
        type(c, R.id.et_changTel_code, server.lastCode(user.getTel()));
        type(c, R.id.et_chanTel_pwd, "123456");
        expect(c, R.id.iv_changeTel_next, "验证成功,请设置绑定的新手机号");
        Activity b = next(c);
        type(b, R.id.et_bindTel_tel, tel);
        expect(b, R.id.bt_bindTel_code, "验证码已发送");
        type(b, R.id.et_bindTel_code, server.lastCode(tel));
        expect(b, R.id.iv_bindtel_bind, "恭喜您更换手机号成功");
        assertEquals(tel, Utlis.getUser(b).getTel());
        assertTrue(b.isFinishing());
        // Binding finishes and returns to settings, which shows the new number masked.
        assertEquals(tel.substring(0, 3) + "****" + tel.substring(7), text(next(b), R.id.set_tel));
        assertTrue(canLogIn(tel, "123456"));
    }

    @Test
    public void changePhoneChecksCodeAndPassword() throws Exception {
        UserModel user = login();
        String taken = register(newPhone()).getTel();
        Activity c = start(ChangeTelActivity.class, new Intent());
        expect(c, R.id.iv_changeTel_next, "请输入验证码");
        type(c, R.id.et_changTel_code, "1");
        // The code field is only checked for input before the password; no code has been sent yet.
        expect(c, R.id.iv_changeTel_next, "密码不能为空");
        expect(c, R.id.bt_changeTel_code, "验证码已发送");
        type(c, R.id.et_changTel_code, server.lastCode(user.getTel()));
        type(c, R.id.et_chanTel_pwd, "654321");
        expect(c, R.id.iv_changeTel_next, "密码错误");
        type(c, R.id.et_changTel_code, server.lastCode(user.getTel()) + "1");
        type(c, R.id.et_chanTel_pwd, "123456");
        expect(c, R.id.iv_changeTel_next, "验证码错误");
        // BindTelActivity is started directly to check its own fields.
        Activity b = start(BindTelActivity.class, new Intent());
        expect(b, R.id.bt_bindTel_code, "请输入手机号");
        type(b, R.id.et_bindTel_tel, taken);
        expect(b, R.id.bt_bindTel_code, "该手机号已注册");
        expect(b, R.id.iv_bindtel_bind, "请输入验证码");
        type(b, R.id.et_bindTel_code, "123456");
        type(b, R.id.et_bindTel_tel, "");
        expect(b, R.id.iv_bindtel_bind, "请输入手机号");
        // None of the failures may change the cached phone.
        assertEquals(user.getTel(), Utlis.getUser(b).getTel());
    }

    @Test
    public void socialUserBindsAPhoneAndSetsAPassword() throws Exception {
        String tel = newPhone();
        // A qq log-in, user_from 1, creates a user with no phone, which is cached as appUser and
        // given a token.
        UserModel user = call(ApiModel.getInstance().doLogin(params("user_from", "1", "unionid", "qq_" + tel,
                "nickname", "QQ用户", "registrationId", "test")));
        CacheUtil.saveObject(RuntimeEnvironment.getApplication(), "appUser", user);
        StaticConstant.token = user.getToken();
        Activity s = start(SettingActivity.class, new Intent());
        assertEquals("未绑定", text(s, R.id.set_chantel));
        assertEquals(View.GONE, s.findViewById(R.id.set_tel).getVisibility());
        expect(s, R.id.set_changePwd, "您还未绑定手机号");
        click(s, R.id.set_changeTel);
        Activity b = next(s);
        type(b, R.id.et_bindTel_tel, tel);
        expect(b, R.id.bt_bindTel_code, "验证码已发送");
        type(b, R.id.et_bindTel_code, server.lastCode(tel));
        // For a user with no phone, a verified number leads to UpdatePwdActivity to set the first
        // password.
        expect(b, R.id.iv_bindtel_bind, "验证成功,请设置登录密码");
        Activity u = next(b);
        assertTrue(u instanceof UpdatePwdActivity);
        expect(u, R.id.iv_updatePwd_sure, "请输入密码");
        type(u, R.id.et_updatePwd_pwd, "qwerty");
        expect(u, R.id.iv_updatePwd_sure, "确认密码不能为空");
        type(u, R.id.et_updatePwd_confirPwd, "qwerty");
        expect(u, R.id.iv_updatePwd_sure, "恭喜您绑定成功");
        assertEquals(tel, Utlis.getUser(u).getTel());
        assertTrue(u.isFinishing());
        assertTrue(canLogIn(tel, "qwerty"));
    }

    @Test
    public void bindPhoneAndSetPasswordSurviveHttpErrors() throws Exception {
        UserModel user = login();
        String tel = newPhone();
        Activity b = start(BindTelActivity.class, new Intent());
        type(b, R.id.et_bindTel_tel, tel);
        clickWhileBroken(b.findViewById(R.id.bt_bindTel_code), "user/sendcode");
        expect(b, R.id.bt_bindTel_code, "验证码已发送");
        type(b, R.id.et_bindTel_code, server.lastCode(tel));
        clickWhileBroken(b.findViewById(R.id.iv_bindtel_bind), "user/verifycode");
        // Only the final updateUserinfo call fails, so binding must neither finish nor change the
        // cached phone.
        server.broken.put("user/updateUserinfo", 500);
        click(b, R.id.iv_bindtel_bind);
        answered();
        assertFalse(b.isFinishing());
        assertEquals(user.getTel(), Utlis.getUser(b).getTel());
        // The set-password screen is opened directly with the new number and its code, to check
        // its own handling.
        Activity u = start(UpdatePwdActivity.class, new Intent().putExtra("tel", tel).putExtra("code", server.lastCode(tel)));
        type(u, R.id.et_updatePwd_pwd, "qwerty");
        type(u, R.id.et_updatePwd_confirPwd, "qwertz");
        expect(u, R.id.iv_updatePwd_sure, "两次输入的密码不一致");
        type(u, R.id.et_updatePwd_confirPwd, "qwerty");
        click(u, R.id.iv_updatePwd_sure);
        answered();
        assertFalse(u.isFinishing());
        // Neither failed update may change the log-in: the old phone and password still work.
        assertTrue(canLogIn(user.getTel(), "123456"));
    }
}
