/*
 * One film in a cinema's schedule: basic film info, the dates that have shows with their discount
 * marks, and a map from each date to that day's shows.
 */
package com.jalladex.custom.net.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 影院排期中的一部影片及其各日场次
 */
public class PlayInfo implements Serializable {
    public String movie_id;
    public String movie_name;
    public String movie_img_url;
    public String movie_desc;
    public String duration;                  // 片长（分钟）
    public String genre;                     // 类型
    public String promotion_type;            // 1 有营销活动
    public List<DaysAndPreferential> days;   // 有排期的日期
    /**
     * A day's shows are looked up by date key; Map.get returns null for a date that has no entry,
     * so callers need a null check.
     */
    public Map<String, List<ShowInfo>> shows; // 日期 -> 当天场次
}
