/*
 * Renders one show in a schedule list: its times, hall, language and format, prices chosen by
 * member status, and a buy button that is enabled, stopped or sold out. create caches a typeface
 * and the screen width in static fields and inflates the row. The constructor looks up the views
 * and applies base palette colors, and bind then fills them for one ShowInfo. bind returns the
 * show's time-of-day icon, which the caller passes as previousIcon for the next row, so only the
 * first show of each period displays it. bind also stores the ShowInfo as the row's tag, which
 * both click handlers hand to the ItemClickListener.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.net.entity.PlayInfo;
import com.jalladex.custom.net.entity.ShowInfo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import base.Logger;
import app.util.CommonUtil;

public class ScheduleViewHolder extends RecyclerView.ViewHolder {

    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final int UNSET_VALUE = -2;
    /**
     * Returned by timeOfDayIcon for start hours before 6. It marks late-night shows, which get the
     * next-day header instead of a period icon.
     */
    private static final int NO_INDEX = -1;
    public static List<PlayInfo> playInfos;
    //会员价和不是会员认布局切换
    private LinearLayout memberMoneyLayout;
    private LinearLayout nonMemberLayout;
    private LinearLayout priceLayout;
    private TextView buyButton;
    private ImageView timeIcon;
    private View timeIconBottom;
    private View dividerView;
    private TextView startTimeText;
    private TextView yuanText;
    private TextView endTimeText;
    private TextView cinemaPriceText;
    private TextView serviceFeeText;
    private TextView cardLeftText;
    private TextView cardMinDesc;
    private TextView mediaText;
    private TextView hallText;
    private TextView areaPriceText;
    private TextView memberPriceText;
    private TextView priceText;
    private TextView minPriceDescText;
    private ImageView memberMoneyIcon;
    private boolean expanded;
    private boolean flag;

    private ItemClickListener listener;

    /**
     * Static, so all holders share it. Each create call overwrites it, and it is set to -1 when
     * the lookup throws, for example when the context is not an Activity.
     */
    private static int screenWidth = 480;
    /**
     * Loaded from assets on the first create call and then cached on the class for the life of the
     * process.
     */
    private static Typeface typeface;

    private View emptyView;

    public static ScheduleViewHolder create(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/DS-DIGII.TTF");
        }

        try {
            screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        } catch (Exception e) {
            e.printStackTrace();
            screenWidth = -1;
        }
        // Inflated without a parent, so the layout_* attributes on the row's root element are not
        // applied at inflation time.
        View sView = LayoutInflater.from(context).inflate(R.layout.layout_main_schedule, null, false);

        return new ScheduleViewHolder(sView);
    }

    public ScheduleViewHolder(View itemView) {
        super(itemView);
        bindViews();
        applyColors();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    private void bindViews() {
        memberMoneyLayout = (LinearLayout) itemView.findViewById(R.id.fa_member_money);
        priceLayout = (LinearLayout) itemView.findViewById(R.id.li_jiage);
        cinemaPriceText = (TextView) itemView.findViewById(R.id.cinema_price);
        serviceFeeText = (TextView) itemView.findViewById(R.id.tv_service_fee2);
        cardLeftText = (TextView) itemView.findViewById(R.id.tv_card_left);
        cardMinDesc = (TextView) itemView.findViewById(R.id.card_min_desc);
        nonMemberLayout = (LinearLayout) itemView.findViewById(R.id.schedule_nonmenber);

        yuanText = (TextView) itemView.findViewById(R.id.schedule_yuan);
        memberPriceText = (TextView) itemView.findViewById(R.id.tv_member_price);
        memberMoneyIcon = (ImageView) itemView.findViewById(R.id.view_member_money);
        timeIcon = (ImageView) itemView.findViewById(R.id.schedule_time_icon);
        timeIconBottom = itemView.findViewById(R.id.schedule_time_icon_bottom);

        startTimeText = (TextView) itemView.findViewById(R.id.schedule_time_start);
        endTimeText = (TextView) itemView.findViewById(R.id.schedule_time_end);
        mediaText = (TextView) itemView.findViewById(R.id.schedule_media);
        hallText = (TextView) itemView.findViewById(R.id.schedule_hall);
        areaPriceText = (TextView) itemView.findViewById(R.id.fenqu_price);
        minPriceDescText = (TextView) itemView.findViewById(R.id.min_price_desc);
        priceText = (TextView) itemView.findViewById(R.id.schedule_price);

        buyButton = (TextView) itemView.findViewById(R.id.schedule_btn);

        // The button and the whole row report the same item: the tag set in bind, or null before
        // the first bind.
        buyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(itemView.getTag());
                }
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(itemView.getTag());
                }
            }
        });

        dividerView = itemView.findViewById(R.id.schedule_divider_h);
    }

    /**
     * Sets colors once for the holder's lifetime. bind later restyles several of these views for
     * each show.
     */
    private void applyColors() {
        itemView.setBackgroundColor(ColorHelper.getColor(1));

        yuanText.setTextColor(ColorHelper.getColor(20));
        cinemaPriceText.setTextColor(ColorHelper.getColor(14));
        serviceFeeText.setTextColor(ColorHelper.getColor(14));
        startTimeText.setTextColor(ColorHelper.getAccentColor());
        endTimeText.setTextColor(ColorHelper.getColor(14));
        mediaText.setTextColor(ColorHelper.getAccentColor());
        hallText.setTextColor(ColorHelper.getColor(14));

        ColorHelper.setBackgroundStyleRaw(areaPriceText,
                Color.parseColor("#9CB3D2"), true, 6);
        areaPriceText.setTextColor(Color.parseColor("#9CB3D2"));
        priceText.setTextColor(ColorHelper.getColor(20));
        minPriceDescText.setTextColor(ColorHelper.getColor(20));

        cardLeftText.setTextColor(ColorHelper.getColor(20));
        cardMinDesc.setTextColor(ColorHelper.getColor(20));
    }

    /**
     * previousIcon is the value bind returned for the preceding row. updateMillis is how long
     * before the start time sales stop. dayFlow decides whether a late-night row also shows the
     * night icon.
     */
    public int bind(ShowInfo show, int previousIcon, String movieDate, long updateMillis, boolean dayFlow) {
        Log.e("show.member_price====", show.member_price + "");
        //服务费的显示
        if (show != null && CommonUtil.isNotEmpty(show.service_fee)) {
            // Both fee labels are hidden first because holders are reused. A fee of "0" shows
            // nothing. Otherwise the fee goes to serviceFeeText when only a member price exists
            // (nonmember_price "-1") and to cinemaPriceText in all other cases.
            String service = CommonUtil.trimTrailingZeros(show.service_fee);
            cinemaPriceText.setText("");
            cinemaPriceText.setVisibility(View.GONE);
            serviceFeeText.setText("");
            serviceFeeText.setVisibility(View.GONE);
            if (!service.equals("0")) {
                if (show.nonmember_price.equals("-1")) {
                    serviceFeeText.setVisibility(View.VISIBLE);
                    serviceFeeText.setText("含服务费¥" + service);
                } else {
                    cinemaPriceText.setVisibility(View.VISIBLE);
                    cinemaPriceText.setText("含服务费¥" + service);
                }

            }
        } else {
            cinemaPriceText.setText("");
            cinemaPriceText.setVisibility(View.GONE);
        }
        // Removes any strike-through left by an earlier bind. The card-with-promotion branch below
        // is the only place that adds it.
        memberPriceText.getPaint().setFlags(memberPriceText.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        // Writes default price texts first. The branches below then override parts of them for
        // each price case.
        showPrice(show);
        //判断是否有会员 如果有显示会员卡价如果没有不显示
        if (show.nonmember_price.equals("-1")) {
            cardLeftText.setVisibility(View.VISIBLE);
            cardMinDesc.setVisibility(View.VISIBLE);
            cardMinDesc.setText("元");
            memberPriceText.getPaint().setFakeBoldText(true);
            memberPriceText.setText(formatPrice(show.member_price));
            memberPriceText.setTextColor(ColorHelper.getColor(11));
            nonMemberLayout.setVisibility(View.GONE);
        } else if (show.member_price.equals("-1")) {
            priceText.setText(formatPrice(show.nonmember_price));
            if (CommonUtil.isNotEmpty(show.promo_desc)) {
                yuanText.setVisibility(View.VISIBLE);
                yuanText.setText("特惠");

            } else {
                yuanText.setVisibility(View.GONE);
            }
            memberMoneyLayout.setVisibility(View.GONE);
        } else {
            // With all three prices present, the styling depends on user_type. Non-members see the
            // member price as a badge. Card users see it struck through when there is a promotion
            // and as a badge otherwise. If market_price is "-1", only the defaults from showPrice
            // remain.
            if (!show.member_price.equals("-1") && !show.market_price.equals("-1") && !show.nonmember_price.equals("-1")) {
                priceText.setText(formatPrice(show.nonmember_price));
                memberPriceText.setText(" 会员价" + formatPrice(show.member_price) + "元 ");
                if (show.user_type.equals("nonmember")) {
                    if (CommonUtil.isNotEmpty(show.promo_desc)) {
                        yuanText.setVisibility(View.VISIBLE);
                        yuanText.setText("特惠");

                    } else {
                        yuanText.setVisibility(View.GONE);
                        memberPriceText.setTextSize(11);
                    }
                    memberPriceText.setTextColor(ColorHelper.getColor(13));

                    ColorHelper.setBackgroundStyle(memberPriceText,
                            12, false, 6);
                } else if (show.user_type.equals("card")) {
                    if (CommonUtil.isNotEmpty(show.promo_desc)) {
                        yuanText.setVisibility(View.VISIBLE);
                        yuanText.setText("会员特惠");

                        ColorHelper.setTextColorByIndex(yuanText, 13);
                        ColorHelper.setBackgroundStyle(yuanText,
                                11, false, 6);
                        memberPriceText.setTextSize(11);
                        memberPriceText.setText("¥" + formatPrice(show.member_price));
                        memberPriceText.setBackgroundResource(0);
                        memberPriceText.setTextColor(ColorHelper.getColor(14));
                        memberPriceText.getPaint().setFlags(memberPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        memberPriceText.getPaint().setAntiAlias(true);
                    } else {
                        memberPriceText.setTextSize(11);
                        ColorHelper.setBackgroundStyle(memberPriceText,
                                12, false, 6);
                        memberPriceText.setTextColor(ColorHelper.getColor(13));
                    }

                }

            }
        }

        // Read back by both click handlers and passed to the listener.
        itemView.setTag(show);
        startTimeText.setText(show.start_time);
        endTimeText.setText(show.end_time + itemView.getContext().getString(R.string.common_end));
        mediaText.setText(show.language + "/" + show.media);
        hallText.setText(show.hall_name);
        Log.e("show.area_flag===", show.area_flag + "");
        // Null-checked because area_flag may be absent. Only "1" shows the area price label.
        if (show.area_flag != null && show.area_flag.equals("1")) {
            areaPriceText.setVisibility(View.VISIBLE);
        } else {
            areaPriceText.setVisibility(View.GONE);
        }

        // Used as an index into the remain_seat_type string array for the button text, so it must
        // lie within that array's range.
        int remainSeatType = Integer.valueOf(show.remain_seat_type);
        int periodIcon = timeOfDayIcon(show.start_time);
        itemView.findViewById(R.id.schedule_tomorrow_layout).setVisibility(View.GONE);
        // If the period matches the previous row, the icon is hidden. This also covers consecutive
        // late-night rows, so the next-day header appears only on the first of them. Example: rows
        // at 23:40, 00:30 and 01:50 return the night icon, NO_INDEX and NO_INDEX, and only the
        // 00:30 row shows the header.
        if (previousIcon == periodIcon) {
            timeIcon.setVisibility(View.GONE);
        } else if (periodIcon == NO_INDEX) {
            View mor = itemView.findViewById(R.id.schedule_tomorrow_layout);
            mor.setVisibility(View.VISIBLE);
            View view = itemView.findViewById(R.id.schedule_tomorrow_line);
            ColorHelper.setDividerBackground(view);
            TextView text = (TextView) itemView.findViewById(R.id.schedule_tomorrow_text);
            text.setTextColor(ColorHelper.getColor(17));
            if (dayFlow) {
                timeIcon.setVisibility(View.VISIBLE);
                timeIcon.setImageResource(R.drawable.home_icon_night);
            } else {
                timeIcon.setVisibility(View.GONE);
            }
        } else {
            timeIcon.setImageResource(periodIcon);
        }

        // Seconds are appended to match DATE_TIME_PATTERN, so "19:00" becomes "19:00:00".
        String movieTime = movieDate + " " + show.start_time + ":00";
        // Sales stop updateMillis before the start. With 30 minutes (1,800,000 ms), a 19:00 show
        // counts as stopped from 18:30. Late-night rows are never marked outdated by this check.
        boolean isOutDated = (periodIcon != NO_INDEX) ? ((parseTimeMillis(movieTime) - updateMillis) < System.currentTimeMillis())
                : false;
        // The outdated check comes before the sold-out check, so a past show reads as stopped even
        // if it also sold out.
        if (isOutDated) {
            buyButton.setEnabled(false);
            buyButton.setText("停售");
            buyButton.setBackgroundDrawable(null);
            buyButton.setTextColor(ColorHelper.getScheme().createTextColor(
                    ColorHelper.getColor(7), 0));
        } else if (show.is_all_sold.equals("1")) {
            buyButton.setEnabled(false);
            buyButton.setText("售完");
            buyButton.setBackgroundDrawable(null);
            buyButton.setTextColor(ColorHelper.getScheme().createTextColor(
                    ColorHelper.getColor(7), 0));
        } else {
            buyButton.setEnabled(true);
            // With a promotion, the button shows a fixed buy label. Otherwise it shows the
            // seat-availability text for remainSeatType.
            if (CommonUtil.isNotEmpty(show.promo_desc)) {
                buyButton.setText("购票");
            } else {
                String[] remainSeatTypeStrings = itemView.getContext()
                        .getResources().getStringArray(R.array.remain_seat_type);
                buyButton.setText(remainSeatTypeStrings[remainSeatType]);
            }

            applyBuyStyle(show);
        }
        return periodIcon;
    }

    /**
     * Non-member and card users get the same outlined style. Any other user_type keeps the
     * button's current background and text color.
     */
    public void applyBuyStyle(ShowInfo item) {
        if (item.user_type.equals("nonmember")) {
            ColorHelper.setBackgroundStyleFull(buyButton,
                    11, true, 120, 2);
            ColorHelper.setTextColorByIndex(buyButton, 11);
        } else if (item.user_type.equals("card")) {
            ColorHelper.setBackgroundStyleFull(buyButton, 11,
                    true, 120, 2);
            ColorHelper.setTextColorByIndex(buyButton, 11);
        } else if (!item.member_price.equals("-1") && !item.market_price.equals("-1") && !item.nonmember_price.equals("-1")) {
        }
    }

    /**
     * Shows nonmember_price when it is non-empty and appends min_price_desc after the currency
     * unit. It then sets the member label from member_price.
     */
    public void showPrice(ShowInfo event) {
        if (event != null) {
            if (CommonUtil.isNotEmpty(event.nonmember_price)) {
                priceText.setText(formatPrice(event.nonmember_price));
                minPriceDescText.setVisibility(View.VISIBLE);
                minPriceDescText.setText("元" + event.min_price_desc);
            } else {
                minPriceDescText.setText("元");
            }
        }
        memberPriceText.setText("会员" + formatPrice(event.member_price));
    }

    /**
     * Only the hour is used. Before 6 gives NO_INDEX, before 12 morning, before 18 afternoon, and
     * anything later night; "14:30" gives the afternoon icon.
     */
    private int timeOfDayIcon(String time) {
        String[] parts = time.split(":");
        int hour = Integer.valueOf(parts[0]);
        // for night flow
        if (hour < 6) {
            return NO_INDEX;
        }

        if (hour < 12)
            return R.drawable.home_icon_morning;
        else if (hour < 18)
            return R.drawable.home_icon_afternoon;
        else
            return R.drawable.home_icon_night;
    }

    /**
     * If parsing fails, the calendar keeps the current time, so the result is now.
     */
    public static long parseTimeMillis(String date) {
        DateFormat dateFormate = new SimpleDateFormat(DATE_TIME_PATTERN);
        Calendar cal = Calendar.getInstance();

        try {
            cal.setTime(dateFormate.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return cal.getTimeInMillis();
    }

    /**
     * Cuts the price to one decimal digit, then shortens it by the size of the integer part.
     * "35.00" gives "35", "35.50" gives "35.5", "120.50" gives "120" and "1200.5" gives "1200".
     * Empty or null input, and prices without a dot, are returned unchanged.
     */
    private String formatPrice(String price) {
        String value = price;
        try {
            if (!CommonUtil.isNotEmpty(price)) {
                return value;
            } else if (!price.contains(".")) {
                return value;
            } else {
                // Needs at least one character after the dot. A trailing dot throws here, and the
                // outer catch then returns the original price.
                value = price.substring(0, price.indexOf(".") + 2);
                Logger.e("getPrice", "price = " + value);
                String[] split = value.split("[.]");
                String yuan = split[0];
                String jiao = split[1];
                // Four-digit and three-digit integer parts drop the decimal. For three digits,
                // substring(0, 3) equals the integer part.
                if (yuan.length() == 4) {
                    return yuan;
                } else if (yuan.length() == 3) {
                    return value.substring(0, 3);
                } else {
                    try {
                        int jiaoNum = Integer.valueOf(jiao);
                        if (jiaoNum == 0) {
                            return yuan;
                        } else {
                            return value;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        return value;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Receives the row's tag, which is the ShowInfo passed to the most recent bind.
     */
    public interface ItemClickListener {

        public void onItemClick(Object item);
    }
}
