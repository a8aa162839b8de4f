/*
 * Lets a member reset a card password in two server steps: request an SMS code for the card, then
 * submit the code together with the new password. `initData` stores the `MemberCard` passed as the
 * "CARD" extra, and both requests in `onClick` read that card's number. Both requests report to
 * the same `smsCallback`, which decides what to do by comparing the request URL. The password
 * field also has an icon that switches the input between hidden and visible text.
 */
package com.jalladex.custom.ui.activity.card;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.net.entity.MemberCard;
import com.jalladex.custom.ui.BaseActivity;

import util.JsonUtils;
import util.StringUtils;
import app.util.ToastUtils;

import base.CodeUtils;
import base.Logger;

public class ModifyCardPwdActivity extends BaseActivity implements View.OnClickListener {
    private TextView mobileText;
    private TextView getCodeText;
    private EditText mobileCodeEdit;
    private EditText pwdEdit;
    private ImageView pwdClearImage;
    private TextView okText;
    /**
     * Set only in `initData` from the "CARD" intent extra. `onClick` reads `card_num` and
     * `cinema_id` from it for both requests, so a card must have been passed in.
     */
    MemberCard memberCard;
    private TextView msgText;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_card_modify_pwd;
    }

    @Override
    protected void initView() {
        mobileText = (TextView) findViewById(R.id.tv_mobile);
        getCodeText = (TextView) findViewById(R.id.tv_get_code);
        msgText = (TextView) findViewById(R.id.tv_msg);
        mobileCodeEdit = (EditText) findViewById(R.id.et_mobile_code);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        pwdClearImage = (ImageView) findViewById(R.id.iv_pwd_clear);
        okText = (TextView) findViewById(R.id.tv_ok);
        okText.setOnClickListener(this);
        pwdClearImage.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    pwdEdit.setHint("");
                }
                else
                {
                    pwdEdit.setHint("");
                }
            }
        });
    }

    @Override
    protected void initData() {
        // When the extra is missing, this stays null and the mobile label keeps its layout text.
        memberCard = (MemberCard) this.getIntent().getSerializableExtra("CARD");
        if (memberCard != null) {
            mobileText.setText(memberCard.mobile);
        }
    }

    @Override
    protected void onPostInit() {
        ColorHelper.setBackgroundStyle(getCodeText, 12, true, 50);
        ColorHelper.setTextColorByIndex(getCodeText, 12);
		ColorHelper.applyPrimaryText(okText);
    }

    @Override
    protected void initListener() {
        navBar.setHomeAsUp(this);
        navBar.setTitle(getString(R.string.reset_pwd_title));
    }
    /**
     * Receives the responses to both the send-SMS request and the password update, and branches on
     * the request URL. `dismissLoading` runs before the branch, so the waiting indicator shown in
     * `onClick` closes whichever request answered. Any exception thrown while handling is caught
     * and only printed.
     */
    private HttpClient.HttpCallback smsCallback = new HttpClient.HttpCallback() {
        @Override
        public void onResponse(String url, HttpResponse response) {
            try {
                Logger.e(className, "result11111 = " + response.body);
                dismissLoading();
                // A successful SMS response can still carry a "message" field in its body. If that
                // field is non-empty, it is shown under the input and passed to `handleResponse`
                // as a dialog. If it is empty, a sent toast appears and the label is cleared.
                if (url.equals("http://api.cinema-app.example/card/send-sms-by-card-num")) {
                    if (response.isSuccess()) {
                        String message = JsonUtils.getJsonString(response.body, "message");
                        if (StringUtils.isNotEmpty(message)) {
                            response.message = message;
                            msgText.setText(message);
                            handleResponse(MODE_DIALOG, url, response);
                        } else {
                            ToastUtils.showToast("验证码已发送");
                            msgText.setText("");
                        }
                    }
                    else
                    {
                        handleResponse(MODE_DIALOG, url, response);
                    }
                } else if (url.equals("http://api.cinema-app.example/card/update-card-password")) {
                    // Only a successful update closes the screen; a failure stays on this screen
                    // and shows the response through `handleResponse` as a dialog.
                    if (response.isSuccess()) {
                        ToastUtils.showToast("密码修改成功");
                        finish();
                    }
                    else
                    {
                        handleResponse(MODE_DIALOG, url, response);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_code:
                // 发送验证码
                showDefaultWaiting();
                ApiClient.sendCardSms(memberCard.card_num, smsCallback);

                break;
            case R.id.tv_ok:
                // The code is checked before the password, so when both fields are empty only the
                // code-empty toast appears and no request is sent.
                String checkCode = mobileCodeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(checkCode)) {
                    ToastUtils.showToastRes(R.string.code_not_empty);
                    return;
                }
                String newPassword = pwdEdit.getText().toString().trim();
                if (TextUtils.isEmpty(newPassword)) {
                    ToastUtils.showToastRes(R.string.pwd_new_not_empty);
                    return;
                }
                // The server receives the value returned by `CodeUtils.encode`, not the text as
                // typed; both fields have already been trimmed.
                String password = CodeUtils.encode(newPassword);
                // 提交密码修改
                showDefaultWaiting();
                ApiClient.updateCardPassword(memberCard.card_num, password, memberCard.cinema_id, checkCode, smsCallback);
                break;
            case R.id.iv_pwd_clear:
                // 129 equals `InputType.TYPE_CLASS_TEXT` (1) | `TYPE_TEXT_VARIATION_PASSWORD`
                // (128), the hidden state set in the else branch. So a hidden field becomes
                // visible, and any other type, including the visible state, is switched back to
                // hidden.
                int inputType = pwdEdit.getInputType();
                if (129 == inputType) {
                    // 输入密码可见
                    pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // The icon swaps together with the input type, so it always matches the state
                    // just set.
                    pwdClearImage.setImageResource(R.drawable.mima_xianshi_hui);
                } else {
                    // 输入密码不可见
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdClearImage.setImageResource(R.drawable.mima_yincang_hui);
                }
                // Moves the cursor to the end of the existing text after the input type change.
                pwdEdit.setSelection(pwdEdit.getText().length());
                break;
            default:
                break;
        }
    }
}
