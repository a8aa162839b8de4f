/*
 * Holds event id constants and sends them to Baidu Mobile Statistics through one static helper;
 * callers pass one of these ids to track.
 */
package analytics;

import android.content.Context;

import com.baidu.mobstat.StatService;

/**
 * 统计事件 (百度统计)
 */
public class EventTracker {

    public static final String MOVIE_DETAIL = "movie_detail";
    public static final String PLAY_TRAILER = "play_trailer";
    public static final String POSTER_LIST = "poster_list";
    public static final String STAGE_PREVIEW = "stage_preview";
    public static final String EVENT_ADD_CARD = "add_card";
    public static final String EVENT_EXPAND_CARD = "expand_card";
    public static final String PAY_TAB_SELECTED = "pay_tab_selected";
    public static final String PAY_CONFIRM = "pay_confirm";
    public static final String PAGE_MY_CARD_LIST = "my_card_list";
    public static final String plusEvent = "goods_plus";
    public static final String minusEvent = "goods_minus";

    public static void track(Context context, String eventId) {
        // The id is passed as both the event id and its label, so every recorded event carries its
        // own name as the label.
        StatService.onEvent(context, eventId, eventId);
    }
}
