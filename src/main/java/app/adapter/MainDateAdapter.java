/*
 * Shows a row of date tabs, tracks which tab is selected, and offers static helpers that turn
 * "yyyy-MM-dd" strings into display labels or shift them by a day. Two lists given to setData feed
 * bindHolder by position. The selection lives in two fields, the holder drawn as selected and its
 * position, and clicks, selectHolder and holder recycling in bindHolder keep them in step. A click
 * updates both fields, then reports the tab's index and date text to the DateSelectListener when
 * one is set.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import base.Logger;
import base.NumberUtil;

import com.jalladex.custom.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainDateAdapter extends RecyclerView.Adapter {

    public DateTabHolder selectedHolder;
    private Context context;
    private List<String> dates = new ArrayList<>();
    private List<String> subtitles;
    /**
     * Position of the selected tab. It survives recycling, while selectedHolder may be dropped and
     * reassigned in bindHolder.
     */
    public int selectedPosition = 0;
    private boolean enabled;
    private DateSelectListener dateSelectListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DateTabHolder holder1 = (DateTabHolder) holder;
        bindHolder(holder1, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        DateTabHolder holder = createItemHolder(viewGroup, i);
        return holder;
    }

    public MainDateAdapter(Context context) {
        this.context = context;
    }

    /**
     * Requires a selected holder. With no selection this dereferences null and throws.
     */
    public String getSelectedDate() {
        return selectedHolder.dateText.getText().toString();
    }

    public String getSelectedText() {
        return selectedHolder.tabText;
    }

    /**
     * Unmarks the previous holder before marking the new one, so at most one tab is drawn as
     * selected. The position is taken from the holder's index.
     */
    public void selectHolder(RecyclerView.ViewHolder h) {
        if (selectedHolder != null) {
            selectedHolder.setSelected(false);
        }
        selectedHolder = (DateTabHolder) h;
        selectedHolder.setSelected(true);
        Logger.e("MainDateAdapter", "setChecked  mSelectedHolder = " + selectedHolder);

        selectedPosition = selectedHolder.index;
    }

    public void setDateSelectListener(DateSelectListener dateSelectListener) {
        this.dateSelectListener = dateSelectListener;
    }

    /**
     * One click listener is shared by all items. It expects each item view's tag to be its
     * DateTabHolder, because onClick casts v.getTag().
     */
    public DateTabHolder createItemHolder(ViewGroup parent, int viewtype) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.list_item_main_date, parent, false);
        DateTabHolder holder = new DateTabHolder(viewtype, convertView, 1);
        convertView.setOnClickListener(itemClickListener);
        return holder;
    }

    /**
     * Holders are recycled, so the selection is checked again on every bind. If the selected
     * holder now shows another position, it is unmarked and dropped. The next holder bound at
     * selectedPosition then takes the selection. Example: with position 0 selected, scrolling its
     * holder to position 7 clears it, and when position 0 is bound again that holder becomes
     * selected.
     */
    public void bindHolder(DateTabHolder holder, int position) {
        String day = dates.get(position);
        String text = subtitles.get(position);
        holder.bindData(context, day, text, position);
        if (holder == selectedHolder && position != selectedPosition) {
            selectedHolder.setSelected(false);
            selectedHolder = null;
        }
        if (selectedHolder == null && position == selectedPosition) {
            selectedHolder = holder;
            selectedHolder.setSelected(true);
        }
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    /**
     * Stores both lists as given and does not refresh, so the caller must notify the adapter.
     * subtitles must be at least as long as dates, because the item count comes from dates.
     */
    public void setData(List<String> dates, List<String> subtitles) {
        this.dates = dates;
        this.subtitles = subtitles;
    }

    /**
     * Clears the highlight but keeps selectedPosition. The next bind of that position therefore
     * marks it selected again.
     */
    public void clearSelection() {
        if (selectedHolder != null) {
            selectedHolder.setSelected(false);
        }
        selectedHolder = null;
    }

    /**
     * Builds a label from a relative-day word or a weekday, followed by the month and a
     * zero-padded day. Any exception, such as a string without three dash-separated numbers,
     * returns the input unchanged.
     */
    public static String formatDisplayDate(Context context, String date) {
        boolean findMapping = true;
        StringBuilder sb = new StringBuilder();
        try {
            String[] split = date.split("-");
            Calendar calendar = Calendar.getInstance();
            // Shifts the month to Calendar's zero-based numbering so it can be compared with
            // today. The year is never compared.
            int month = Integer.valueOf(split[1]) - 1;
            int day = Integer.valueOf(split[2]);
            int month1 = calendar.get(Calendar.MONTH);
            int day1 = calendar.get(Calendar.DAY_OF_MONTH);
            // The default of 30 sends dates in any other month to the weekday label.
            int interval = 30;
            if (month == month1) {
                interval = day - day1;
            } else if (month == month1 + 1 || (month == 0 && month1 == 11)) {
                interval = calendar.getActualMaximum(Calendar.DAY_OF_MONTH) + day - day1;
            }

            // Only 0, 1 and 2 get relative words. Negative intervals, meaning earlier days this
            // month, fall through to the weekday branch.
            if (interval == 0) {
                sb.append(context.getString(R.string.common_today));
            } else if (interval == 1) {
                sb.append(context.getString(R.string.common_tomorrow));
            } else if (interval == 2) {
                sb.append(context.getString(R.string.common_day_after_tomorrow));
            } else {
                String week = getWeekdayText(date);
                sb.append(context.getString(R.string.common_week) + week);
            }
            int dayNum = Integer.valueOf(split[2]);
            // The day is padded to two digits but the month is not, so month part "3" and day part
            // "5" print as 3 and 05.
            String dayText = dayNum < 10 ? "0" + dayNum : "" + dayNum;
            sb.append(Integer.valueOf(split[1]))
                    .append(context.getString(R.string.common_month))
                    .append(dayText)
                    .append(context.getString(R.string.common_day));
        } catch (Exception e) {
            findMapping = false;
        }
        if (findMapping) {
            date = sb.toString();
        }
        return date;
    }

    /**
     * Maps Calendar.DAY_OF_WEEK, 1 for Sunday through 7 for Saturday, to one character each. If
     * parsing fails, the calendar keeps the current date and that date's weekday is returned.
     */
    private static String getWeekdayText(String date) {
        String week = "";
        SimpleDateFormat myFmt2 = new java.text.SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(myFmt2.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
            week += "日";
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == 2) {
            week += "一";
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == 3) {
            week += "二";
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == 4) {
            week += "三";
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == 5) {
            week += "四";
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == 6) {
            week += "五";
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == 7) {
            week += "六";
        }
        return week;
    }

    /**
     * A start hour before 6 moves the date one day forward, so a 01:30 show listed under a date is
     * given the next calendar day. ScheduleViewHolder.timeOfDayIcon uses the same cutoff.
     */
    public static String getBusinessDate(String targetDate, String startTime) {
        String[] split = startTime.split(":");
        int hour = NumberUtil.toInt(split[0]);
        int minute = NumberUtil.toInt(split[1]);
        if (hour < 6) {
            targetDate = getNextDay(targetDate);
        }
        return targetDate;
    }

    public static String getNextDay(String targetDate) {
        Calendar calendar = Calendar.getInstance();
        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd").parse(targetDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.setTime(date);
        // The default lenient Calendar rolls past the end of a month. Day 31 of a 31-day month
        // plus one becomes day 1 of the next month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1);
        targetDate = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        return targetDate;
    }

    /**
     * Three dash-separated parts become year, month and day, each followed by a suffix character.
     * With two parts, a first number above 12 is read as year and month; otherwise the parts are
     * month and day, so "5-20" becomes month 5, day 20. Any other shape is returned unchanged.
     */
    public static String formatChineseDate(Context context, String date) {
        String[] split = date.split("-");
        if (split.length == 3) {
            date = NumberUtil.toInt(split[0]) + "年" + NumberUtil.toInt(split[1]) + "月" + NumberUtil.toInt(split[2]) + "日";
        } else if (split.length == 2) {
            int i1 = NumberUtil.toInt(split[0]);
            int i2 = NumberUtil.toInt(split[1]);
            if (i1 > 12) {
                date = i1 + "年" + i2 + "月";
            } else {
                date = i1 + "月" + i2 + "日";
            }
        }
        return date;
    }

    /**
     * Updates the same two selection fields as selectHolder, then passes the index and the tab's
     * date text to the listener.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (selectedHolder != null) {
                selectedHolder.setSelected(false);
            }
            selectedHolder = (DateTabHolder) v.getTag();
            selectedHolder.setSelected(true);
            selectedPosition = selectedHolder.index;
            Logger.e("MainDateAdapter", "onClick   size = "
                    + getItemCount() + "----" + selectedHolder.index);

            if (dateSelectListener != null) {
                dateSelectListener.onDateSelected(selectedHolder.index,
                        selectedHolder.dateText.getText().toString());
            }
        }
    };

    public interface DateSelectListener {
        public void onDateSelected(int position, String data);
    }
}
