/*
 * Push message payload; cinema_include and movie_id hold id lists, and it is Serializable so it
 * can go into an Intent.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 推送消息（JPush 自定义消息的 extras）
 */
public class PushBean implements Serializable {
    public String title;
    public String content;
    public String type;
    public String url;
    public String cinema_all;           // 1 推送给全部影院
    public List<String> cinema_include; // 推送到的影院 id
    public List<String> movie_id;
    public String start_time;
}
