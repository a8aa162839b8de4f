/*
 * Small and full-size poster URLs plus an int position; Serializable so it can be passed between
 * screens.
 */
package com.jalladex.custom.net.entity;

import java.io.Serializable;

/**
 * 海报/剧照
 */
public class PosterData implements Serializable {
    public String small_poster_url;
    public String original_poster_url;
    public int position;
}
