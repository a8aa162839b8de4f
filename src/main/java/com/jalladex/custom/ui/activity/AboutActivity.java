/*
 * Shows an about screen with the app name, a version line and a tappable service phone number.
 * Views are found in initView and colored in onPostInit. initData then fills them from package
 * data through loadAppInfo, which writes the appName and versionName fields before they are
 * displayed.
 */
package com.jalladex.custom.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.ui.BaseActivity;

import app.util.ActivityNavigator;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private TextView nameView;
    private TextView versionView;
    private TextView phoneView;
    private TextView copyrightView;

    /**
     * Starts empty through the instance initializer and is overwritten by loadAppInfo before
     * initData shows it.
     */
    String appName;
    String versionName;

    {
        appName = "";
        versionName = "";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        nameView = (TextView) findViewById(R.id.tv_name);
        versionView = (TextView) findViewById(R.id.tv_version);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        copyrightView = (TextView) findViewById(R.id.tv_copyright);

        phoneView.setOnClickListener(this);
    }

    @Override
    protected void onPostInit() {
        super.onPostInit();

        ColorHelper.setTextColorByIndex(nameView, 16);
        ColorHelper.setTextColorByIndex(versionView, 16);
        ColorHelper.setTextColorByIndex(phoneView, 12);
        ColorHelper.setTextColorByIndex(copyrightView, 14);
    }

    @Override
    protected void initData() {
        loadAppInfo();
        nameView.setText(appName);
        // For a versionName of 1.2 the line reads the localized about-version text followed by
        // V1.2.
        versionView.setText(getResources().getString(R.string.text_layout_about_verion_info) + "V" + versionName);
    }

    /**
     * Looks up the label resource and version name of this app's own package. If any step throws,
     * both fields fall back to the app_name string and the version held by AppContext. The return
     * value is not used by initData.
     */
    private String loadAppInfo() {

        try {
            String pkName = this.getPackageName();
            int labelRes = this.getPackageManager().getPackageInfo(pkName, 0).applicationInfo.labelRes;
            appName = getResources().getString(labelRes);
            versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (Exception e) {
            appName = getResources().getString(R.string.app_name);
            versionName = AppContext.getInstance().appInfo.versionName;
        }
        return null;
    }

    @Override
    protected void initListener() {
        navBar.setHomeAsUp(this);
        navBar.setTitle(R.string.personalcenter_about_us);
    }

    @Override
    public void onClick(View v) {
        // Dials the service phone number cached in AppContext.
        if (v.getId() == R.id.tv_phone) {
            String service_phone = AppContext.getInstance().cache.getServicePhone();
            ActivityNavigator.dialPhone(this, service_phone);
        }
    }
}
