/*
 * The title, text, link and image link for one share action, held in a Serializable object.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;

/**
 * 分享内容
 */
public class ShareInfo implements Serializable {
    public String title;
    public String content;
    public String url;
    public String img_url;
}
