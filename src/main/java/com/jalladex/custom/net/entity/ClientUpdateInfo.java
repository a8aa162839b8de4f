/*
 * Holds the result of an update check. isUpdate is true when url is non-empty, and isAvailable is
 * true only when current_version_status is exactly "1".
 */
package com.jalladex.custom.net.entity;

import util.StringUtils;

import java.io.Serializable;

public class ClientUpdateInfo implements Serializable {
    public String version;
    public String desc;
    public boolean isNeedWarning = true;
    public String url;
    public String current_version_status;//是否可用 1可用
    public String size;

    public boolean isUpdate() {
        return StringUtils.isNotEmpty(url);
    }

    public boolean isAvailable() {
        return "1".equals(current_version_status);
    }
}
