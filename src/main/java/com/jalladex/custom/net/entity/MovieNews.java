/*
 * Title, link and type code of one movie news item.
 */
package com.jalladex.custom.net.entity;

/**
 * 影片资讯
 */
public class MovieNews {
    public String movie_information_type; // 1、2 资讯类型
    public String movie_information_title;
    public String movie_information_url;
}
