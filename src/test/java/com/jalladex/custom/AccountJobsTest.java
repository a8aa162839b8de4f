/*
 * Robolectric tests that drive the account screens by typing and tapping, starting from the
 * personal center. The helpers (personalCenter, loginScreen, type, tap, toast, dialog, waitFor,
 * opened, register) and server are inherited from MemberTestCase. server supplies the captcha and
 * SMS codes the tests type in. Each test first checks the toast or dialog for bad input, then
 * completes the step and checks the result on the personal center, the account screen or the
 * cached session id.
 */
package com.jalladex.custom;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.ui.activity.AboutActivity;
import com.jalladex.custom.ui.activity.HomePageActivity;
import com.jalladex.custom.ui.activity.PersonalCenterActivity;
import com.jalladex.custom.ui.activity.account.BindNewMobileActivity;
import com.jalladex.custom.ui.activity.account.CheckOldMobileActivity;
import com.jalladex.custom.ui.activity.account.UpdateNameActivity;
import com.jalladex.custom.ui.activity.account.UserAccountActivity;
import com.jalladex.custom.ui.activity.logon.LoginActivityNew;
import com.jalladex.custom.ui.activity.logon.RegisterServiceActivity;
import com.jalladex.custom.ui.activity.logon.ResetPasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login by password and by SMS code, register, forgotten and changed passwords, logout, and the
 * account screens, from the personal center against the API stand-in.
 */
public class AccountJobsTest extends MemberTestCase {

    @Test
    public void aWrongPasswordIsRefusedAndTheSessionIsKept() {
        PersonalCenterActivity mine = personalCenter();
        Activity login = loginScreen(mine);
        type(login, R.id.et_mobile, "");
        tap(login, "登录");
        toast("请输入手机号码");
        type(login, R.id.et_mobile, "13800000001");
        type(login, R.id.et_pwd, "abcdeg");
        tap(login, "登录");
        toast("手机号或密码错误");
        assertFalse(login.isFinishing());
        // turned sideways, the screen is made again and its login form still answers
        Activity turned = Robolectric.buildActivity(LoginActivityNew.class, login.getIntent()).setup().recreate().get();
        type(turned, R.id.et_mobile, "");
        tap(turned, "登录");
        toast("请输入手机号码");
        turned.finish();

        type(login, R.id.et_pwd, "abcdef");
        tap(login, "登录");
        // waitFor polls until the personal center shows the logged-in name, the membership level
        // and the value "20".
        waitFor(() -> texts(mine).containsAll(java.util.Arrays.asList("小李", "普通会员", "20")));
        String session = AppContext.getInstance().cache.getSessionId();
        assertFalse(session.isEmpty());
        // Relaunching the app and opening the personal center tab must reuse the same session id
        // rather than create a new one.
        PersonalCenterActivity again = tab(opened(launch(), HomePageActivity.class), "PersonalCenter");
        assertTrue(texts(again).contains("小李"));
        assertEquals(session, AppContext.getInstance().cache.getSessionId());
    }

    @Test
    public void smsLoginAsksForTheCaptchaAndRefusesAWrongCode() {
        PersonalCenterActivity mine = personalCenter();
        Activity login = loginScreen(mine);
        tap(login, "手机验证码登录");
        type(login, R.id.et_mobile, "13800000000");
        tap(login, "获取验证码");
        // The first code request is refused until a captcha is entered.
        toast("请输入图形验证码");
        // the captcha image that the screen loads for the mobile shows these digits
        waitFor(() -> ((ImageView) login.findViewById(R.id.iv_quick_code)).getDrawable() != null);
        type(login, R.id.et_quick_code_login, server.captchaCode("13800000000"));
        tap(login, "获取验证码");
        toast("验证码已发送，请注意查收");
        String code = server.smsCode("13800000000");
        // Always a wrong six-digit code: "123456" becomes "123457", and "999999" wraps to
        // "000000".
        type(login, R.id.et_pwd_code, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        tap(login, "登录");
        toast("验证码错误或已过期");

        type(login, R.id.et_pwd_code, code);
        tap(login, "登录");
        waitFor(() -> login.isFinishing() && texts(mine).containsAll(java.util.Arrays.asList("影迷小王", "白银会员")));
    }

    @Test
    public void registerChangeThePasswordLogOutAndResetIt() {
        PersonalCenterActivity mine = personalCenter();
        Activity login = loginScreen(mine);
        tap(login, "快速注册");
        tap(login, "《用户服务协议》");
        Activity agreement = opened(login, RegisterServiceActivity.class);
        assertTrue(texts(agreement).stream().anyMatch(t -> t.startsWith("欢迎使用本影城的购票服务")));
        ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(false);
        tap(login, "注册");
        toast(login.getString(R.string.user_agreement_not_check));
        login.finish();
        // The display name expected afterwards ends in the mobile's last four digits, "0101".
        register(mine, "13900000101");

        tap(mine, "用户0101");
        Activity account = opened(mine, UserAccountActivity.class);
        tap(account, "修改密码");
        Activity password = opened(account, ResetPasswordActivity.class);
        type(password, R.id.reset_pwd_oldpwd, "pass4321");
        type(password, R.id.reset_pwd_newpwd, "newpass1");
        // A mismatched confirmation is reported as a toast, while a wrong old password comes back
        // as a dialog.
        type(password, R.id.reset_pwd_confirm_pwd, "newpass2");
        tap(password, "完成");
        toast("两次输入的密码不一致");
        type(password, R.id.reset_pwd_confirm_pwd, "newpass1");
        tap(password, "完成");
        dialog("原密码错误");
        type(password, R.id.reset_pwd_oldpwd, "pass1234");
        tap(password, "完成");
        toast("修改成功");

        tap(account, "退出登录");
        tapInDialog("确定");
        waitFor(() -> account.isFinishing() && !texts(mine).contains("用户0101"));
        // Logging out leaves the cached session id empty, not null.
        assertEquals("", AppContext.getInstance().cache.getSessionId());

        Activity forgot = loginScreen(mine);
        tap(forgot, "忘记密码");
        type(forgot, R.id.et_mobile, "13900000101");
        // Confirming before any SMS code is entered is refused.
        tap(forgot, "确定");
        toast("请输入验证码");
        tap(forgot, "获取验证码");
        waitFor(() -> server.smsCode("13900000101") != null);
        type(forgot, R.id.et_pwd_code, server.smsCode("13900000101"));
        type(forgot, R.id.et_pwd_new, "reset999");
        tap(forgot, "确定");
        // the app logs in again with the new password
        waitFor(() -> forgot.isFinishing() && texts(mine).contains("用户0101"));
    }

    @Test
    public void accountNameMobileCacheUpdateAndAbout() {
        PersonalCenterActivity mine = personalCenter();
        register(mine, "13900000102");
        tap(mine, "用户0102");
        Activity account = opened(mine, UserAccountActivity.class);
        tap(account, "昵称");
        Activity name = opened(account, UpdateNameActivity.class);
        // An empty nickname is refused before anything is sent.
        tap(name, "完成");
        toast("昵称不能为空");
        type(name, R.id.update_name_input, "夜场常客");
        tap(name, "完成");
        // The new nickname must reach both the account screen and the personal center.
        waitFor(() -> texts(account).contains("夜场常客") && texts(mine).contains("夜场常客"));

        tap(account, "绑定手机");
        Activity old = opened(account, CheckOldMobileActivity.class);
        tap(old, "获取验证码");
        waitFor(() -> server.smsCode("13900000102") != null);
        type(old, R.id.check_old_code_edittext, server.smsCode("13900000102"));
        tap(old, "下一步");
        Activity bind = opened(old, BindNewMobileActivity.class);
        // This mobile is the one the SMS login test uses, so binding it must be refused.
        type(bind, R.id.bind_new_mobile_edittext, "13800000000");
        tap(bind, "获取验证码");
        dialog("该手机号已被其他账号使用");
        type(bind, R.id.bind_new_mobile_edittext, "13900000103");
        tap(bind, "获取验证码");
        waitFor(() -> server.smsCode("13900000103") != null);
        type(bind, R.id.bind_new_code_edittext, server.smsCode("13900000103"));
        tap(bind, "完成");
        // Finishing the bind screen must also close the old-mobile check screen, and the account
        // screen must show the new number.
        waitFor(() -> bind.isFinishing() && old.isFinishing() && texts(account).contains("13900000103"));

        tap(mine, "清除缓存");
        tapInDialog("确定");
        // Advances the main looper by one second so the delayed cache-cleared toast appears.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        toast("缓存已清除");
        tap(mine, "检查更新");
        toast("已是最新版本");
        tap(mine, "关于我们");
        opened(mine, AboutActivity.class);
    }
}
