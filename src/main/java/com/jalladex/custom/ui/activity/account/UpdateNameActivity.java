/*
 * Edits the user's nickname. A text watcher shows the clear icon only while the field holds text,
 * and tapping the icon empties the field. The complete button trims the input, refuses an empty
 * name and sends it with ApiClient.updateUserInfo. On success, requestCallback writes the name
 * into the shared user data, saves it, broadcasts USER_DATA_CHANGE and closes the screen.
 */
package com.jalladex.custom.ui.activity.account;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.net.entity.UserData;
import com.jalladex.custom.ui.BaseActivity;

import app.util.ToastUtils;

public class UpdateNameActivity extends BaseActivity implements View.OnClickListener {

    private TextView nameTitle,completeButton;
    
    private EditText nameEdit;

    /**
     * Trimmed name captured at the click. requestCallback stores this value, not the field's
     * current text.
     */
    private String name;
    
    private ImageView clearIcon;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_name;
    }

    @Override
    protected void initView() {
        nameTitle = (TextView)findViewById(R.id.update_name_title);
        nameEdit = (EditText)findViewById(R.id.update_name_input);
        completeButton = (TextView)findViewById(R.id.update_name_complete);
        clearIcon = (ImageView) findViewById(R.id.iv_clear);
        
        completeButton.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        
        nameEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				 
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				 
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, including the setText("") from the clear icon, so
				// clearing also hides the icon.
				if (s.length() == 0) {
					clearIcon.setVisibility(View.GONE);
				} else {
					clearIcon.setVisibility(View.VISIBLE);
				} 
			}
		});
    }

    @Override
    protected void initData() {
        isMainSession = false;
    }
    
    @Override
    protected void onPostInit() {
    	super.onPostInit();
    	nameTitle.setTextColor(ColorHelper.getAccentColor());
    	nameEdit.setTextColor(ColorHelper.getAccentColor());
    	ColorHelper.applyPrimaryText(completeButton);
	}

    @Override
    protected void initListener() {
        navBar.setHomeAsUp(this);
        navBar.setTitle(R.string.update_name_title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_name_complete:
                // Because the input is trimmed, a name of only spaces counts as empty and is
                // refused.
                name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToastRes(R.string.name_not_empty);
                } else {
                    showDefaultWaiting();
                    ApiClient.updateUserInfo(name, requestCallback);
                }
                break;
                
            case R.id.iv_clear:
				nameEdit.setText("");
				break;
                
        }
    }

    private HttpClient.HttpCallback requestCallback = new HttpClient.HttpCallback() {

        @Override
        public void onResponse(String url, HttpResponse res) {
            dismissLoading();
            // This callback serves only one request, so unlike the phone screens it never checks
            // the URL.
            if (res.isSuccess()) {
                ToastUtils.showToast(getString(R.string.update_success));
                // The shared object is changed in place before saving, so readers of appInfo see
                // the new nickname at once.
                UserData userDaata = AppContext.getInstance().appInfo.userData;
                userDaata.nickname = name;
                AppContext.getInstance().cache.saveUserData(userDaata);
                // Sent before finish so other listeners can refresh the shown name.
                dispatchAction("USER_DATA_CHANGE", 0, null);
                finish();
            } else {
                // Failures go to the base class's dialog handling. finish is not called, so the
                // user can retry.
                handleResponse(MODE_DIALOG, url, res);
            }
        }
    };
}
