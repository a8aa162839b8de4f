/*
 * Loads two feature flags and the API server address from the config.properties asset into static
 * fields whenever an instance is constructed. Because the fields are static, every reader sees the
 * values from the most recent load. Before any load, the flags are false and apiServer is null.
 */
package com.jalladex.custom.application;

import android.content.Context;

import util.StringUtils;

import java.io.IOException;
import java.util.Properties;

public class ConfigLoader {
    private Context context;

    public ConfigLoader(Context context) {
        this.context = context;
        // The static fields are filled only once some code constructs a ConfigLoader.
        loadConfig("config.properties");
    }

    //控制App配置
    public static boolean nonsupportCard = false;    //不支持会员卡支付(true 不支持/false 支持)
    public static boolean orderConfirmInfo = false;  //order confirm 页面是否显示提示信息
    public static String apiServer;                  //接口服务器地址

    public void loadConfig(String conigName) {
        Properties properties = new Properties();
        try {
            properties.load(context.getAssets().open(conigName));

            // Only the exact value "1" turns a flag on, and a missing key defaults to "0". Any
            // other value leaves the flag as it was, so a true value from an earlier load is never
            // reset.
            String nonsupportCardValue = properties.getProperty("NonsupportCard", "0");
            if (StringUtils.isNotEmpty(nonsupportCardValue) && nonsupportCardValue.equals("1")) {
                nonsupportCard = true;
            }

            String orderConfirmInfoValue = properties.getProperty("orderConfirmInfo", "0");
            if (StringUtils.isNotEmpty(orderConfirmInfoValue) && orderConfirmInfoValue.equals("1")) {
                orderConfirmInfo = true;
            }

            // There is no default, so a missing key sets apiServer to null.
            apiServer = properties.getProperty("apiServer");

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
