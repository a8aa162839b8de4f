package com.jalladex.custom;

import android.app.Activity;
import android.app.Dialog;

import com.jalladex.custom.ui.activity.PersonalCenterActivity;
import com.jalladex.custom.ui.activity.logon.LoginActivityNew;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account and member jobs' way through the app: a first run to the personal center, login and
 * register as a person does them, typing into fields, tapping rows, toasts and dialogs.
 */
public abstract class MemberTestCase extends AppTestCase {

    /** A first run from the app's start (北京, 星光影城（朝阳店）) to the personal center tab. */
    static PersonalCenterActivity personalCenter() {
        return tab(home(), "PersonalCenter");
    }

    /** 会员卡 asks a guest to log in: the login screen. */
    static Activity loginScreen(PersonalCenterActivity mine) {
        tap(mine, "会员卡");
        return opened(mine, LoginActivityNew.class);
    }

    /** 会员卡 asks a guest to log in; logs in with the password and waits for the center to show the user. */
    static void login(PersonalCenterActivity mine, String mobile, String password, String nickname) {
        tap(mine, "会员卡");
        login(mine, mobile, password);
        waitFor(() -> texts(mine).contains(nickname));
    }

    /** Registers the mobile (password pass1234) from the login screen; the center then shows 用户 + its last 4 digits. */
    static void register(PersonalCenterActivity mine, String mobile) {
        Activity login = loginScreen(mine);
        tap(login, "快速注册");
        type(login, R.id.et_mobile, mobile);
        tap(login, "获取验证码");
        waitFor(() -> server.smsCode(mobile) != null);
        type(login, R.id.et_pwd_code, server.smsCode(mobile));
        type(login, R.id.et_pwd_new, "pass1234");
        tap(login, "注册");
        waitFor(() -> login.isFinishing() && texts(mine).contains("用户" + mobile.substring(7)));
    }

    /** Waits for the toast with the text. */
    static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for a dialog on screen that shows the text. */
    static void dialog(String text) {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialogTexts().contains(text);
        });
    }
}
