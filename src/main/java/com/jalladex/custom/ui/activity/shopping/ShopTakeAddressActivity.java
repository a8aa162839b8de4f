/*
 * Lets the user choose between front-desk pickup and delivery, then returns that choice to the
 * calling screen as a ShopAddress in the result intent. initData fills the scroll wheels, binds
 * their listeners and requests the delivery addresses; 400 ms later readIntentData restores the
 * caller's earlier choice from intent extras and builds the pickup time wheels through
 * applyEveryTime. Tapping the address, time or pickup-time rows opens or closes collapsible panels
 * through animatePanel. Opening the delivery time panel fetches times, and httpCallback turns them
 * into either a list of fixed ranges (timeType "1") or a start/end/interval window of day, hour
 * and minute wheels (timeType "2"). Listeners write the chosen labels into shared string fields,
 * and submitSelection packs those fields and the displayed texts into the result.
 */
package com.jalladex.custom.ui.activity.shopping;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.JsonUtils;
import util.StringUtils;
import app.util.ToastUtils;

import base.Logger;

import config.Broadcasts;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.MockData;
import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.EveryTime;
import com.jalladex.custom.entity.ShopAddress;
import com.jalladex.custom.entity.ShopTime;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.widget.pickview.LoopView;
import com.jalladex.custom.ui.widget.pickview.OnItemSelectedListener;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 取餐方式：前台自取或送餐到
 */
public class ShopTakeAddressActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rlQiantai;/*前台自取*/
    private ImageView ivQiantaiRight;/*前台自取*/
    private RelativeLayout rlSongcan;/*送餐到*/
    private ImageView ivSongcanRight;/*送餐到*/
    private LoopView loopAddress1;
    private LoopView loopAddress2;/*排*/
    private LoopView loopAddress3;/*号*/
    private RelativeLayout rlAddress;/*送餐地址*/
    private LoopView loopTime;
    private RelativeLayout rlTime;/*时间*/
    private LinearLayout llTimeAdd;
    private LinearLayout llAddressAdd;
    private TextView tvOk;/*确定*/
    /**
     * Twenty-six letter labels that buildRowList and buildSeatList use for entries 51 to 76, after
     * the fifty numbered entries.
     */
    private String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
            "U", "V", "W", "X", "Y", "Z"};
    private TextView tvAddressValue;
    private TextView tvTimeValue;
    /**
     * Ranges from the last fixed-range delivery-time response; applyTimeSelection looks up the
     * loopTime position in this list, so its order must match the wheel's data.
     */
    private ArrayList<String> timeRanges;
    private LoopView loopDays;
    private LoopView loopHours;
    /**
     * Day labels for the pickup day wheel; the hour listeners swap in a one-entry list holding
     * just one of these labels.
     */
    private String[] dayValues = {ShopOrderConfirmActivity.TODAY, ShopOrderConfirmActivity.NEXT_DAY};
    /**
     * Twenty-four zero-padded hour labels that fill both hour wheels before any server window
     * replaces them.
     */
    private String[] hourValues = {"00", "01", "02", "03", "04", "05", "06", "07", "08", "09",
            "10", "11", "12", "13", "14", "15", "16", "17", "18", "19",
            "20", "21", "22", "23"};
    /**
     * Twelve minute labels in 5-minute steps; the timeType "2" branch of applyTimeSelection reads
     * from minuteList, built from this array, by wheel position.
     */
    private String[] minuteValues = {"00", "05", "10", "15", "20", "25",
            "30", "35", "40", "45", "50", "55"};
    private RelativeLayout rlBody;/*body*/
    private LinearLayout llQiantaiLv;
    private LoopView loopQiantaiDay;
    private LoopView loopQiantaiHour;
    private LoopView loopQiantaiMinute;
    private RelativeLayout rlQiantaiTime;
    private TextView tvQiantaiTimeValue;/*前台自取时间*/
    private LinearLayout llSongcanBody;
    private ArrayList<String> rowList;
    private ArrayList<String> seatList;
    private ArrayList<String> addressNames;
    private ArrayList<String> dayList;
    private ArrayList<String> hourList;
    private ArrayList<String> minuteList;
    /**
     * Null until an address-list response succeeds, and set to an empty list when that response
     * body does not parse; the rl_address click fetches again on null and shows a toast on empty.
     * Positions match loopAddress1 and addressNames.
     */
    private List<ShopAddress> addresses;/*送货地址*/
    /**
     * Pickup window taken from the intent extra and passed to applyEveryTime.
     */
    private EveryTime everyTime;/*前台自取时间*/
    /**
     * Earlier selection passed in by the caller. The delayed runnables that open the address or
     * pickup panel consume it once and then set it to null, so later openings read the wheels
     * instead.
     */
    private ShopAddress intentAddress;/*当前地址数据*/
    /**
     * Bounds of the delivery window from parseTimeRange. The loopHours listener compares the
     * picked hour against startHour and endHour to choose the minute list.
     */
    private int startHour;/*开始时*/
    private int startMinute;/*开始分*/
    private int endHour;/*结束时*/
    private int endMinute;/*结束分*/
    /**
     * Set by parseTimeRange: 1 when the window starts and ends at 6 or later, 2 when it starts
     * before 6 (next day), 3 when only the end is before 6, which means the window runs past
     * midnight.
     */
    private int dayMode = 1;
    /**
     * Minutes allowed in the first hour of the window (startMinutes), in the last hour
     * (endMinutes), and in every hour between (allMinutes); parseTimeRange refills all three.
     */
    ArrayList<String> startMinutes = new ArrayList<String>();/*开始分钟*/
    ArrayList<String> endMinutes = new ArrayList<String>();/*结束分钟*/
    ArrayList<String> allMinutes = new ArrayList<String>();
    /**
     * Date from the pickup window, copied into the pickup result by submitSelection.
     */
    public String qiantaiDate = "";/*日期*/
    /**
     * Date from the last delivery-time response, copied into the delivery result.
     */
    public String date = "";/*日期*/
    private int qiantaiDayMode = 1;
    private int qiantaiStartHour;/*前台自取开始时*/
    private int qiantaiStartMinute;/*前台自取开始分*/
    private int qiantaiEndMinute;/*前台自取结束分*/
    private int qiantaiEndHour;/*前台自取结束时*/
    /**
     * Text shown for the delivery address, built as ting, then "-" and pai, then zuo, skipping any
     * part that is empty.
     */
    private String addressText = "";/*地址展示*/
    /**
     * ting, pai and zuo hold the labels picked on the first, second and third address wheels; pai
     * and zuo are blank for address types that hide those wheels.
     */
    private String ting = "";
    private String pai = "";/*pai*/
    private String zuo = "";/*zuo*/
    private String timeRange = "";
    private String selectedDay = "";/*天*/
    private String selectedHour = "";/*时*/
    private String selectedMinute = "";/*分*/
    /**
     * Delivery time mode of the chosen address: "1" means a list of fixed ranges and "2" means a
     * start/end/interval window. Any other value makes the time row ask for an address first.
     */
    private String timeType = "";/*类型*/
    /**
     * Id of the chosen delivery address; it is sent with the delivery-time request and returned in
     * the result.
     */
    private String addressId = "";/*地址Id*/
    private String qiantaiDay = "";
    private String qiantaiHour = "";
    private String qiantaiMinute = "";
    /**
     * Pickup counterparts of startMinutes, endMinutes and allMinutes, filled by applyEveryTime and
     * swapped into loopQiantaiMinute by the pickup hour listener.
     */
    private ArrayList<String> qiantaiStartMinutes = new ArrayList<String>();
    private ArrayList<String> qiantaiEndMinutes = new ArrayList<String>();
    private ArrayList<String> qiantaiAllMinutes = new ArrayList<String>();

    @Override
    protected int getLayoutId() {
        // Layout that holds both option rows, the collapsible address, time and pickup panels, and
        // the confirm button.
        return R.layout.shop_order_take_address;
    }

    @Override
    protected void initView() {
        // Looks up each view once. Every clickable row and icon is sent to onClick, which tells
        // them apart by view id.
        tvOk = (TextView) this.findViewById(R.id.tv_ok);
        /**前台自取*/
        rlQiantai = (RelativeLayout) this.findViewById(R.id.rl_qiantai);
        ivQiantaiRight = (ImageView) this.findViewById(R.id.iv_qiantai_right);
        tvAddressValue = (TextView) this.findViewById(R.id.tv_address_value);
        tvTimeValue = (TextView) this.findViewById(R.id.tv_time_value);
        tvQiantaiTimeValue = (TextView) this.findViewById(R.id.tv_qiantai_time_value);
        /*送餐到*/
        rlSongcan = (RelativeLayout) this.findViewById(R.id.rl_songcan);
        ivSongcanRight = (ImageView) this.findViewById(R.id.iv_songcan_right);
        rlAddress = (RelativeLayout) this.findViewById(R.id.rl_address);
        llAddressAdd = (LinearLayout) this.findViewById(R.id.ll_address_add);
        rlBody = (RelativeLayout) this.findViewById(R.id.rl_body);
        rlTime = (RelativeLayout) this.findViewById(R.id.rl_time);
        llTimeAdd = (LinearLayout) this.findViewById(R.id.ll_time_add);
        llSongcanBody = (LinearLayout) this.findViewById(R.id.ll_songcan_body);
        rlQiantaiTime = (RelativeLayout) this.findViewById(R.id.rl_qiantai_time);
        llQiantaiLv = (LinearLayout) this.findViewById(R.id.ll_qiantai_lv);
        loopQiantaiDay = (LoopView) this.findViewById(R.id.loop_qiantai_day);
        loopQiantaiHour = (LoopView) this.findViewById(R.id.loop_qiantai_hour);
        loopQiantaiMinute = (LoopView) this.findViewById(R.id.loop_qiantai_minute);
        loopAddress1 = (LoopView) this.findViewById(R.id.loop_address1);
        loopAddress2 = (LoopView) this.findViewById(R.id.loop_address2);
        loopAddress3 = (LoopView) this.findViewById(R.id.loop_address3);
        loopTime = (LoopView) this.findViewById(R.id.loop_time);
        loopDays = (LoopView) this.findViewById(R.id.loop_days);
        loopHours = (LoopView) this.findViewById(R.id.loop_hours);
        rlQiantai.setOnClickListener(this);
        ivQiantaiRight.setOnClickListener(this);
        rlSongcan.setOnClickListener(this);
        ivSongcanRight.setOnClickListener(this);
        rlAddress.setOnClickListener(this);
        rlTime.setOnClickListener(this);
        tvOk.setOnClickListener(this);
        rlBody.setOnClickListener(this);
        rlQiantaiTime.setOnClickListener(this);
        // Both selection marks start cleared, so nothing can be submitted until readIntentData or
        // a tap selects one option.
        ivQiantaiRight.setSelected(false);
        ivSongcanRight.setSelected(false);
    }

    @Override
    protected void initData() {
        // The secondary text color on the confirm button signals that no option is selected yet;
        // every path that selects an option switches it to the primary color.
        ColorHelper.applySecondaryText(tvOk);
        // Placeholder names shown until the address response replaces this list. The first-wheel
        // listener indexes addressNames and addresses with the same position, so the two lists are
        // expected to line up.
        addressNames = MockData.mockRooms(20);
        // Row and seat labels, 76 of each, fill the second and third address wheels unless an
        // address supplies its own tables.
        rowList = buildRowList();/*排*/
        seatList = buildSeatList();/*号*/
        dayList = toList(dayValues);/*前台自取天*/
        hourList = toList(hourValues);
        minuteList = toList(minuteValues);/*前台自取分钟*/
        // The pickup day, hour and minute wheels start on the fixed lists; applyEveryTime later
        // swaps in the server window.
        loopAddress2.setArrayList(rowList);
        loopAddress3.setArrayList(seatList);
        loopHours.setArrayList(hourList);
        loopQiantaiDay.setArrayList(dayList);
        loopQiantaiHour.setArrayList(hourList);
        loopQiantaiMinute.setArrayList(minuteList);
        // Every wheel is reset to position 0 before the listeners are attached, so the first reads
        // after setup take each wheel's first entry.
        resetLoopPositions();
        bindQiantaiListeners();
        // Picking an address uses its address_type to decide which sub-wheels are shown: "1" or
        // "3" hides both and clears pai and zuo, "2" shows rows and seats, "4" shows the address's
        // tables on the second wheel when it has any, and an empty type shows rows and seats.
        loopAddress1.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                ShopAddress address = addresses.get(index);
                ting = addressNames.get(index);
                timeType = address.time_type;/*送餐类型*/
                addressId = address.id;/*送餐地址id*/
                String type = address.address_type;
                if (StringUtils.isNotEmpty(type)) {
                    if (type.equals("1") || type.equals("3")) {
                        loopAddress3.setVisibility(View.GONE);
                        loopAddress2.setVisibility(View.GONE);
                        pai = "";/*第一个loop*/
                        zuo = "";/*第二个loop*/
                    } else if (type.equals("2")) {/* 选择排和号 */
                        loopAddress3.setVisibility(View.VISIBLE);
                        loopAddress2.setVisibility(View.VISIBLE);
                        loopAddress2.setArrayList(rowList);
                        loopAddress3.setArrayList(seatList);
                        // Reads the positions the second and third wheels already hold, so pai and
                        // zuo match what stays visible after the lists are put back.
                        pai = rowList.get(loopAddress2.getSelectedItem());/*排*/
                        zuo = seatList.get(loopAddress3.getSelectedItem());/*号*/
                    } else if (type.equals("4")) {
                        /*桌号*/
                        ArrayList<String> tables = address.tables;
                        loopAddress3.setVisibility(View.GONE);
                        if (tables != null && tables.size() > 0) {
                            loopAddress2.setVisibility(View.VISIBLE);
                            // Position 0 is set before the table list goes in, so the wheel opens
                            // on the same table that pai is set to below.
                            loopAddress2.setInitPosition(0);
                            loopAddress2.setArrayList(tables);
                            pai = tables.get(0);/*第一个loop*/
                            zuo = "";/*第二个loop*/
                        } else {
                            loopAddress2.setVisibility(View.GONE);
                        }
                    }
                } else {
                    loopAddress3.setVisibility(View.VISIBLE);
                    loopAddress2.setArrayList(rowList);
                    loopAddress3.setArrayList(seatList);
                    pai = rowList.get(loopAddress2.getSelectedItem());/*排*/
                    zuo = seatList.get(loopAddress3.getSelectedItem());/*号*/
                }
                Logger.e(className, "===========  loop_ting item = " + index + " time_type = " + timeType + " type = " + type + " pai = " + pai + " zuo = " + zuo);
                updateAddressText();
                // A new address makes any chosen time invalid, so an open time panel is collapsed
                // and the stored time parts are cleared.
                if (llTimeAdd.getVisibility() == View.VISIBLE) {
                    animatePanel(llTimeAdd);
                    selectedDay = "";
                    selectedHour = "";
                    timeRange = "";
                    tvTimeValue.setText("");
                }
                // The time text is cleared even when the time panel was closed, so submitSelection
                // then asks for a time again.
                tvTimeValue.setText("");
            }
        });
        loopAddress2.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The second wheel shows either the current address's tables or the row labels, so
                // pai is read from whichever list that address would have put there.
                ArrayList<String> tables = addresses.get(loopAddress1.getSelectedItem()).tables;
                if (tables != null && tables.size() > 0) {
                    pai = tables.get(loopAddress2.getSelectedItem());/*排*/
                } else {
                    pai = rowList.get(loopAddress2.getSelectedItem());/*排*/
                }
                Logger.e(className, "===========  loop_pai item = " + index);
                updateAddressText();
            }

        });
        loopAddress3.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The third wheel only ever holds seat labels, so seatList is indexed directly.
                zuo = seatList.get(loopAddress3.getSelectedItem());/*号*/
                updateAddressText();
                Logger.e(className, "===========  loop_zuo item = " + index);
            }

        });
        // Picking a delivery hour sets the day label (hours before 6 count as the next day) and
        // the minute list. For a window of 10:20 to 12:40, hour 10 gets startMinutes, 11 gets
        // allMinutes and 12 gets endMinutes; the start check runs last, so a window inside one
        // hour uses startMinutes.
        loopHours.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                selectedHour = loopHours.getData().get(index);
                Logger.e(className, "===========  loop_hours hour = " + selectedHour);
                try {
                    // Parsing accepts both padded and unpadded labels, so "07" and "7" both give
                    // 7. A label that is not a number skips the list changes and only refreshes
                    // the text below.
                    int hour = Integer.parseInt(selectedHour);
                    if (hour < 6) {
                        ArrayList<String> strings = new ArrayList<String>();
                        strings.add(ShopOrderConfirmActivity.NEXT_DAY);
                        loopDays.setArrayList(strings);
                    } else {
                        ArrayList<String> strings = new ArrayList<String>();
                        strings.add(ShopOrderConfirmActivity.TODAY);
                        loopDays.setArrayList(strings);
                    }
                    if (hour != endHour && hour != startHour) {
                        loopTime.setArrayList(allMinutes);
                        loopTime.setCurrentItem(0);
                    }
                    if (hour == endHour) {
                        loopTime.setArrayList(endMinutes);
                        loopTime.setCurrentItem(0);
                    }
                    if (hour == startHour) {
                        loopTime.setArrayList(startMinutes);
                        loopTime.setCurrentItem(0);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // After the lists are swapped, all three wheels are read again. The day is taken
                // from the first entry, which the branch above makes the only entry.
                selectedDay = loopDays.getData().get(0);
                selectedHour = loopHours.getData().get(loopHours.getSelectedItem());
                selectedMinute = loopTime.getData().get(loopTime.getSelectedItem());
                updateTimeText();
            }
        });
        // With fixed ranges ("1") the wheel position picks a whole range through
        // applyTimeSelection; in window mode ("2") it only changes the minute part of the text.
        loopTime.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                selectedMinute = loopTime.getData().get(index);
                if (StringUtils.isNotEmpty(timeType) && timeType.equals("1")) {
                    applyTimeSelection(index);
                }
                if (StringUtils.isNotEmpty(timeType) && timeType.equals("2")) {
                    selectedMinute = loopTime.getData().get(index);
                    updateTimeText();
                }
            }

        });
        /*请求外卖地址*/
        showDefaultWaiting();
        // Fetches the delivery addresses at startup; httpCallback fills loopAddress1 when the
        // response arrives.
        ApiClient.getDelivery("", httpCallback);
        // Posting with a 400 ms delay makes readIntentData run after initData has returned and the
        // wheel defaults above are in place, so the restored choice is applied on top of them.
        loopAddress1.postDelayed(new Runnable() {
            @Override
            public void run() {
                readIntentData();
            }
        }, 400L);
    }

    /**
     * Pickup versions of the delivery hour and minute listeners. They use the qiantai fields that
     * applyEveryTime fills and write to the pickup time text.
     */
    private void bindQiantaiListeners() {
        loopQiantaiHour.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                Logger.e(className, "===========  loop_qiantai_hour item = " + index);
                qiantaiHour = loopQiantaiHour.getData().get(index);
                Logger.e(className, "===========  loop_qiantai_hour  hour = " + qiantaiHour);
                try {
                    int hour = Integer.parseInt(qiantaiHour);
                    if (hour < 6) {
                        ArrayList<String> strings = new ArrayList<String>();
                        strings.add(ShopOrderConfirmActivity.NEXT_DAY);
                        loopQiantaiDay.setArrayList(strings);
                    } else {
                        ArrayList<String> strings = new ArrayList<String>();
                        strings.add(ShopOrderConfirmActivity.TODAY);
                        loopQiantaiDay.setArrayList(strings);
                    }
                    // The same rule as the delivery hour wheel: the start-hour list is checked
                    // last, so it wins when start and end fall in the same hour.
                    if (hour != qiantaiEndHour && hour != qiantaiStartHour) {
                        loopQiantaiMinute.setArrayList(qiantaiAllMinutes);
                        loopQiantaiMinute.setCurrentItem(0);
                    }
                    if (hour == qiantaiEndHour) {
                        loopQiantaiMinute.setArrayList(qiantaiEndMinutes);
                        loopQiantaiMinute.setCurrentItem(0);
                    }
                    if (hour == qiantaiStartHour) {
                        loopQiantaiMinute.setArrayList(qiantaiStartMinutes);
                        loopQiantaiMinute.setCurrentItem(0);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // The day comes from the first and only entry of the day wheel, which the hour
                // branch above has just replaced.
                qiantaiDay = loopQiantaiDay.getData().get(0);
                qiantaiHour = loopQiantaiHour.getData().get(loopQiantaiHour.getSelectedItem());
                qiantaiMinute = loopQiantaiMinute.getData().get(loopQiantaiMinute.getSelectedItem());
                updateQiantaiTimeText();
            }
        });
        loopQiantaiMinute.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                Logger.e(className, "===========  loop_qiantai_minute item = " + index);
                // The position is read from the wheel instead of using index, so the value matches
                // the wheel's current data.
                qiantaiMinute = loopQiantaiMinute.getData().get(loopQiantaiMinute.getSelectedItem());
                updateQiantaiTimeText();
            }

        });
    }

    /**
     * Builds the pickup text as the day label, the hour and then ":" with the minute, leaving out
     * empty parts. Day label plus "14" and "30" gives the label followed by "14:30"; if all three
     * are empty the text is cleared.
     */
    private void updateQiantaiTimeText() {
        /*更新时间*/
        String str = "";
        if (StringUtils.isNotEmpty(qiantaiDay)) {
            str = qiantaiDay;
        }
        if (StringUtils.isNotEmpty(qiantaiHour)) {
            str = str + qiantaiHour;
        }
        if (StringUtils.isNotEmpty(qiantaiMinute)) {
            str = str + ":" + qiantaiMinute;
        }
        tvQiantaiTimeValue.setText(str);
    }

    private void readIntentData() {
        // The take type sets which options this screen offers and is kept in takeType for
        // submitSelection. "1" preselects pickup, "2" restores either option, "3" hides the
        // delivery section and "4" hides the pickup time row.
        final String type = getIntent().getStringExtra(Broadcasts.ExtraKeys.EXTRA_TAKE_TYPE);
        takeType = type;
        everyTime = (EveryTime) getIntent().getSerializableExtra(Broadcasts.ExtraKeys.EXTRA_EVERY_TIME);/*前台自取*/
        Logger.e(className, "setIntentData address  type = " + type + " everyTime = " + everyTime);
        if (StringUtils.isNotEmpty(type)) {
            if (type.equals("1")) {
                Logger.e(className, "address  type ===================== ");
                ivQiantaiRight.setSelected(true);
                ivSongcanRight.setSelected(false);
                ColorHelper.applyPrimaryText(tvOk);
            } else if (type.equals("2")) {
                intentAddress = (ShopAddress) getIntent().getSerializableExtra(Broadcasts.ExtraKeys.EXTRA_ADDRESS);
                Logger.e(className, "setIntentData type 222  intentAddress   = " + intentAddress);
                // The pickup wheels are built before the stored pickup day and hour are copied
                // below, so in this branch applyEveryTime does not see those stored values.
                applyEveryTime(everyTime);
                if (intentAddress != null) {
                    addressId = intentAddress.id;
                    // Inside a type "2" caller, an address of type "1" is a previous pickup and
                    // type "2" a previous delivery; only the matching fields are restored.
                    if (intentAddress.type.equals("1")) {
                        ivQiantaiRight.setSelected(true);
                        ivSongcanRight.setSelected(false);
                        ColorHelper.applyPrimaryText(tvOk);
                        qiantaiDay = intentAddress.day;
                        qiantaiHour = intentAddress.hour;
                        qiantaiMinute = intentAddress.minute;
                        updateQiantaiTimeText();
                    } else if (intentAddress.type.equals("2")) {
                        ivQiantaiRight.setSelected(false);
                        ivSongcanRight.setSelected(true);
                        ColorHelper.applyPrimaryText(tvOk);
                        timeType = intentAddress.time_type;
                        ting = intentAddress.ting;
                        pai = intentAddress.pai;/*排*/
                        zuo = intentAddress.zuo;/*号*/
                        selectedDay = intentAddress.day;/*天*/
                        selectedHour = intentAddress.hour;/*时*/
                        selectedMinute = intentAddress.minute;/*分*/
                        // addressText is rebuilt from the stored parts so later calls to
                        // updateAddressText start from the same text, while the view shows the
                        // stored address1 and time1 exactly as saved.
                        addressText = ting + "-" + pai + zuo;
                        tvAddressValue.setText(intentAddress.address1);
                        tvTimeValue.setText(intentAddress.time1);
                        Logger.e(className, " time1 = " + intentAddress.time1 + " time_type = " + timeType + " " + selectedDay + " " + selectedHour + " " + selectedMinute);
                        // With no stored day, hour or minute, the saved time text is dropped, so
                        // the user has to pick a time again.
                        if (StringUtils.isEmpty(selectedDay) && StringUtils.isEmpty(selectedHour) && StringUtils.isEmpty(selectedMinute)) {
                            tvTimeValue.setText("");
                        }
                    }
                }
            } else if (type.equals("3")) {
                // Type "3" offers only pickup. The stored day and hour are set before
                // applyEveryTime here, so the pickup wheels open on the restored day and on the
                // minute list for the restored hour.
                llSongcanBody.setVisibility(View.GONE);
                intentAddress = (ShopAddress) getIntent().getSerializableExtra(Broadcasts.ExtraKeys.EXTRA_ADDRESS);
                Logger.e(className, "setIntentData type 3333  intentAddress   = " + intentAddress);
                if (intentAddress != null) {
                    ivQiantaiRight.setSelected(true);
                    ivSongcanRight.setSelected(false);
                    ColorHelper.applyPrimaryText(tvOk);
                    qiantaiDay = intentAddress.day;
                    qiantaiHour = intentAddress.hour;
                    qiantaiMinute = intentAddress.minute;
                    updateQiantaiTimeText();
                }
                applyEveryTime(everyTime);
            } else if (type.equals("4")) {
                // Type "4" hides the pickup time row. An address of type "3" means pickup was
                // chosen earlier; submitSelection then returns pickup without a time.
                rlQiantaiTime.setVisibility(View.GONE);
                intentAddress = (ShopAddress) getIntent().getSerializableExtra(Broadcasts.ExtraKeys.EXTRA_ADDRESS);
                Logger.e(className, "setIntentData type 44444  intentAddress   = " + intentAddress);
                if (intentAddress != null) {
                    addressId = intentAddress.id;
                    if (intentAddress.type.equals("3")) {
                        ivQiantaiRight.setSelected(true);
                        ivSongcanRight.setSelected(false);
                        ColorHelper.applyPrimaryText(tvOk);
                    } else {
                        ivQiantaiRight.setSelected(false);
                        ivSongcanRight.setSelected(true);
                        ColorHelper.applyPrimaryText(tvOk);
                        timeType = intentAddress.time_type;
                        ting = intentAddress.ting;
                        pai = intentAddress.pai;/*排*/
                        zuo = intentAddress.zuo;/*号*/
                        selectedDay = intentAddress.day;/*天*/
                        selectedHour = intentAddress.hour;/*时*/
                        selectedMinute = intentAddress.minute;/*分*/
                        addressText = ting + "-" + pai + zuo;
                        tvAddressValue.setText(intentAddress.address1);
                        tvTimeValue.setText(intentAddress.time1);
                        Logger.e(className, " time1 = " + intentAddress.time1 + " time_type = " + timeType + " " + selectedDay + " " + selectedHour + " " + selectedMinute);
                        if (StringUtils.isEmpty(selectedDay) && StringUtils.isEmpty(selectedHour) && StringUtils.isEmpty(selectedMinute)) {
                            tvTimeValue.setText("");
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets every wheel and puts each at its first entry. initData calls it before any listener
     * is attached.
     */
    private void resetLoopPositions() {
        loopAddress1.resetState();
        loopAddress2.resetState();
        loopAddress3.resetState();
        loopDays.resetState();
        loopHours.resetState();
        loopTime.resetState();
        loopQiantaiDay.resetState();
        loopQiantaiHour.resetState();
        loopQiantaiMinute.resetState();
        loopQiantaiDay.setInitPosition(0);
        loopQiantaiHour.setInitPosition(0);
        loopQiantaiMinute.setInitPosition(0);
        loopAddress1.setInitPosition(0);
        loopAddress2.setInitPosition(0);
        loopAddress3.setInitPosition(0);
        loopDays.setInitPosition(0);
        loopHours.setInitPosition(0);
        loopTime.setInitPosition(0);
    }

    /**
     * Delivery counterpart of updateQiantaiTimeText: day label, hour, then ":" with the minute,
     * skipping empty parts.
     */
    private void updateTimeText() {
        /*更新时间*/
        String str = "";
        if (StringUtils.isNotEmpty(selectedDay)) {
            str = selectedDay;
        }
        if (StringUtils.isNotEmpty(selectedHour)) {
            str = str + selectedHour;
        }
        if (StringUtils.isNotEmpty(selectedMinute)) {
            str = str + ":" + selectedMinute;
        }
        tvTimeValue.setText(str);
    }

    /**
     * In fixed-range mode the range at index gets a day label picked from its start hour:
     * "05:00-05:30" starts at 5, below 6, so it gets NEXT_DAY, while "11:30-12:00" gets TODAY. A
     * start that does not parse gives -1 and so TODAY, and a range without exactly one "-" is
     * shown with no label.
     */
    private void applyTimeSelection(int index) {
        if (StringUtils.isNotEmpty(timeType) && timeType.equals("1")) {
            if (timeRanges != null && timeRanges.size() > 0) {
                timeRange = timeRanges.get(index);/*弹出框上的时间*/
                if (StringUtils.isNotEmpty(timeRange)) {
                    String[] timeParts = timeRange.split("-");
                    if (timeParts != null && timeParts.length == 2) {
                        int preTimeStartHour = 0;
                        String preTime = timeParts[0];
                        Logger.e(className, " preTime = " + preTime);
                        if (StringUtils.isNotEmpty(preTime)) {
                            String preTimesTemp[] = preTime.split(":");
                            Logger.e(className, " preTimesTemp[0] = " + preTimesTemp[0]);
                            try {
                                preTimeStartHour = Integer.valueOf(preTimesTemp[0]);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                preTimeStartHour = -1;
                            }
                        }
                        if (preTimeStartHour >= 0 && preTimeStartHour < 6) {
                            timeRange = ShopOrderConfirmActivity.NEXT_DAY + timeRange;
                        } else {
                            timeRange = ShopOrderConfirmActivity.TODAY + timeRange;
                        }
                    }
                }
                // The text is set even when the range is empty, so the view always shows the entry
                // at index.
                tvTimeValue.setText(timeRange);
            }
        } else if (StringUtils.isNotEmpty(timeType) && timeType.equals("2")) {
            // In window mode the index is looked up in the fixed 5-minute list, not in the wheel's
            // current data.
            selectedMinute = minuteList.get(index);
            updateTimeText();
        }
    }

    /**
     * Runs only while the address panel is open, so calls made while it is closed leave the shown
     * text as it is. With ting "X", pai "12排" and zuo "7号" the text becomes "X-12排7号".
     */
    public void updateAddressText() {
        /*地址展示*/
        if (llAddressAdd.getVisibility() == View.VISIBLE) {
            if (StringUtils.isNotEmpty(ting)) {
                addressText = ting;
            }
            if (StringUtils.isNotEmpty(pai)) {
                addressText = addressText + "-" + pai;
            }
            if (StringUtils.isNotEmpty(zuo)) {
                addressText = addressText + zuo;
            }
            tvAddressValue.setText(addressText);
        }
    }


    @Override
    protected void initListener() {
        // The back arrow closes the screen without a result, the same as the system back key.
        navBar.setTitle("取餐方式");
        navBar.setHomeBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShopTakeAddressActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // No setResult call is made here, so the caller gets the default cancelled result and no
        // address.
        super.onBackPressed();
        finish();
    }

    /**
     * Counts i from 1 to 76: values up to 50 become "1排" to "50排", and 51 to 76 map through
     * letters[i - 51] to "A排" to "Z排", giving 76 labels in all.
     */
    public ArrayList<String> buildRowList() {
        int len = letters.length;
        ArrayList<String> mList = new ArrayList<String>();
        /*1-50排，之后为A-Z排*/
        for (int i = 1; i < len + 1 + 50; i++) {
            if (i > 50) {
                mList.add(letters[(i - 50 - 1)] + "排");
            } else {
                mList.add(i + "排");
            }
        }
        return mList;
    }

    /**
     * Same numbering as buildRowList with "号" as the suffix, so positions in the two lists line
     * up.
     */
    public ArrayList<String> buildSeatList() {
        int len = letters.length;
        ArrayList<String> mList = new ArrayList<String>();
        /*1-50号，之后为A-Z号*/
        for (int i = 1; i < len + 1 + 50; i++) {
            if (i > 50) {
                mList.add(letters[(i - 50 - 1)] + "号");
            } else {
                mList.add(i + "号");
            }
        }
        return mList;
    }

    /**
     * Copies the array into a new ArrayList, since the wheels take lists; changing the list does
     * not change the array.
     */
    public ArrayList<String> toList(String[] array) {
        int len1 = array.length;
        ArrayList<String> mList1 = new ArrayList<String>();
        for (int i = 0; i < len1; i++) {
            mList1.add(array[i]);
        }
        return mList1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the background collapses at most one open panel, chosen in the order
            // hidePanels checks them.
            case R.id.rl_body:
                hidePanels();
                break;
            case R.id.rl_qiantai_time:/*前台自取*/
                try {
                    // Other panels are hidden at once, without animation, so only the pickup panel
                    // animates and two panels never share the space.
                    if (llAddressAdd.getVisibility() == View.VISIBLE) {
                        llAddressAdd.setVisibility(View.GONE);
                    } else if (llTimeAdd.getVisibility() == View.VISIBLE) {
                        llTimeAdd.setVisibility(View.GONE);
                    }
                    animatePanel(llQiantaiLv);
                    // After the 400 ms delay the pickup text is read from the wheels. A held
                    // intentAddress is cleared here, so a later opening does not restore again.
                    llQiantaiLv.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Logger.e(className, " ll_qiantai_lv  intentAddress =" + String.valueOf(intentAddress));
                            if (intentAddress != null) {
                                readQiantaiSelection();
                                intentAddress = null;
                            } else {
                                qiantaiDay = loopQiantaiDay.getData().get(0);
                                qiantaiHour = loopQiantaiHour.getData().get(loopQiantaiHour.getSelectedItem());
                                qiantaiMinute = loopQiantaiMinute.getData().get(loopQiantaiMinute.getSelectedItem());
                                updateQiantaiTimeText();
                            }
                        }
                    }, 400L);
                    // Opening the pickup time panel also selects pickup, so confirming now takes
                    // the pickup path.
                    ivQiantaiRight.setSelected(true);
                    ivSongcanRight.setSelected(false);
                    ColorHelper.applyPrimaryText(tvOk);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast("数据异常");
                }
                break;
            case R.id.tv_ok:
                submitSelection();
                break;
            case R.id.rl_qiantai:
            case R.id.iv_qiantai_right:
                // Tapping the selected pickup row clears both marks, and the confirm button then
                // does nothing until an option is picked.
                if (ivQiantaiRight.isSelected()) {
                    ivQiantaiRight.setSelected(false);
                    ivSongcanRight.setSelected(false);
                    ColorHelper.applySecondaryText(tvOk);
                } else {
                    ivQiantaiRight.setSelected(true);
                    ivSongcanRight.setSelected(false);
                    ColorHelper.applyPrimaryText(tvOk);
                }
                break;
            case R.id.rl_songcan:/*送餐到*/
            case R.id.iv_songcan_right:
                // Tapping delivery toggles its mark, clears pickup when it selects, and closes any
                // open pickup panel.
                if (ivSongcanRight.isSelected()) {
                    ivSongcanRight.setSelected(false);
                    ivSongcanRight.setSelected(false);
                    ColorHelper.applySecondaryText(tvOk);
                } else {
                    ivSongcanRight.setSelected(true);
                    ivQiantaiRight.setSelected(false);
                    ColorHelper.applyPrimaryText(tvOk);
                }
                if (llQiantaiLv.getVisibility() == View.VISIBLE) {
                    llQiantaiLv.setVisibility(View.GONE);
                }
                break;
            case R.id.rl_address:/*地址*/
                if (llQiantaiLv.getVisibility() == View.VISIBLE) {
                    llQiantaiLv.setVisibility(View.GONE);
                }
                // A null list means no address response has succeeded, so the tap fetches again
                // instead of opening; an empty list means the server returned no addresses.
                if (addresses == null) {
                    showDefaultWaiting();
                    ApiClient.getDelivery("", httpCallback);/*获取外卖地址*/
                } else if (addresses.size() == 0) {
                    ToastUtils.showToast("暂无可选地址，请选择前台自取");
                } else {
                    // When the address panel is about to open, an open time panel is hidden at
                    // once so only one panel shows.
                    if (llAddressAdd.getVisibility() == View.GONE && llTimeAdd.getVisibility() == View.VISIBLE) {
                        llTimeAdd.setVisibility(View.GONE);
                    }
                    animatePanel(llAddressAdd);
                    ivSongcanRight.setSelected(true);
                    ivQiantaiRight.setSelected(false);
                    ColorHelper.applyPrimaryText(tvOk);
                    // The delayed runnable either restores the caller's saved address once, or
                    // repeats the first-wheel listener's logic for the current position so ting,
                    // pai, zuo, timeType and addressId are filled even if the wheel was never
                    // scrolled.
                    rlAddress.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (intentAddress != null) {
                                restoreSavedAddress();
                                intentAddress = null;
                            } else {
                                ting = addressNames.get(loopAddress1.getSelectedItem());
                                ArrayList<String> tables = addresses.get(loopAddress1.getSelectedItem()).tables;/*桌号*/
                                timeType = addresses.get(loopAddress1.getSelectedItem()).time_type;/*送餐类型*/
                                addressId = addresses.get(loopAddress1.getSelectedItem()).id;/*送餐地址id*/
                                String type = addresses.get(loopAddress1.getSelectedItem()).address_type;
                                if (StringUtils.isNotEmpty(type)) {
                                    if (type.equals("1") || type.equals("3")) {
                                        loopAddress3.setVisibility(View.GONE);
                                        loopAddress2.setVisibility(View.GONE);
                                        pai = "";/*第一个loop*/
                                        zuo = "";/*第二个loop*/
                                    } else if (type.equals("2")) {/* 选择排和号 */
                                        loopAddress3.setVisibility(View.VISIBLE);
                                        loopAddress2.setVisibility(View.VISIBLE);
                                        loopAddress2.setArrayList(rowList);
                                        loopAddress3.setArrayList(seatList);
                                        pai = rowList.get(loopAddress2.getSelectedItem());/*排*/
                                        zuo = seatList.get(loopAddress3.getSelectedItem());/*号*/
                                    } else if (type.equals("4")) {
                                        loopAddress3.setVisibility(View.GONE);
                                        if (tables != null && tables.size() > 0) {
                                            loopAddress2.setVisibility(View.VISIBLE);
                                            loopAddress2.setInitPosition(0);
                                            loopAddress2.setArrayList(tables);
                                            pai = tables.get(0);/*第一个loop*/
                                            zuo = "";/*第二个loop*/
                                        } else {
                                            loopAddress2.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    loopAddress3.setVisibility(View.VISIBLE);
                                    loopAddress2.setVisibility(View.VISIBLE);
                                    loopAddress2.setArrayList(rowList);
                                    loopAddress3.setArrayList(seatList);
                                    pai = rowList.get(loopAddress2.getSelectedItem());/*排*/
                                    zuo = seatList.get(loopAddress3.getSelectedItem());/*号*/
                                }
                                updateAddressText();
                            }
                            Logger.e(className, " pai item = " + loopAddress2.getSelectedItem() + " zuo item = " + loopAddress3.getSelectedItem() + " time_type =" + timeType + " type = " + dayMode);
                        }
                    }, 400L);
                }
                break;
            case R.id.rl_time:/*时间*/
                if (llQiantaiLv.getVisibility() == View.VISIBLE) {
                    llQiantaiLv.setVisibility(View.GONE);
                }
                // The time can only be chosen once an address text is shown that is not the
                // placeholder "请选择"; the delivery-time request needs addressId.
                String address = tvAddressValue.getText().toString();/*获取地址*/
                Logger.e(className, "rl_time111111111111111  addressId = " + addressId + " time_type = " + timeType);
                if (StringUtils.isNotEmpty(timeType) && timeType.equals("1")) {
                    if (StringUtils.isNotEmpty(address) && !address.equals("请选择")) {
                        // In fixed-range mode an open address panel is hidden at once. When the
                        // time panel is closed, a request is made and parseDeliveryTimes opens the
                        // panel on success; otherwise the panel is collapsed.
                        if (llTimeAdd.getVisibility() == View.GONE && llAddressAdd.getVisibility() == View.VISIBLE) {
                            llAddressAdd.setVisibility(View.GONE);
                        }
                        if (llTimeAdd.getVisibility() == View.GONE) {
                            /*请求送餐时间*/
                            showDefaultWaiting();
                            ApiClient.getDeliveryTime(addressId, httpCallback);
                        } else {
                            loopDays.setVisibility(View.GONE);
                            loopHours.setVisibility(View.GONE);
                            animatePanel(llTimeAdd);
                        }
                    } else {
                        ToastUtils.showToast("请您选择就餐地点");
                    }
                } else if (StringUtils.isNotEmpty(timeType) && timeType.equals("2")) {
                    if (llTimeAdd.getVisibility() == View.GONE) {
                        /*通过接口获取时间信息*/
                        if (StringUtils.isNotEmpty(address) && !address.equals("请选择")) {
                            /*时间段*/
                            showDefaultWaiting();
                            ApiClient.getDeliveryTime(addressId, httpCallback);
                        } else {
                            ToastUtils.showToast("请您选择就餐地点");
                        }
                    } else {/*动画收回*/
                        animatePanel(llTimeAdd);
                        // After the 300 ms collapse, the wheels are hidden 400 ms later, so
                        // parseTimeRange can decide again which ones to show.
                        llTimeAdd.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                loopDays.setVisibility(View.GONE);
                                loopHours.setVisibility(View.GONE);
                                loopTime.setVisibility(View.GONE);
                            }
                        }, 400L);
                    }
                } else {
                    ToastUtils.showToast("请您选择就餐地点");
                }
                break;
        }
    }

    /**
     * Collapses only the first open panel it finds, checking address, then time, then pickup.
     */
    private void hidePanels() {
        if (llAddressAdd.getVisibility() == View.VISIBLE) {
            animatePanel(llAddressAdd);
        } else if (llTimeAdd.getVisibility() == View.VISIBLE) {
            animatePanel(llTimeAdd);
        } else if (llQiantaiLv.getVisibility() == View.VISIBLE) {
            animatePanel(llQiantaiLv);
        }
    }

    private void submitSelection() {
        // setResult(-1) is Activity.RESULT_OK. With take type "4" pickup has no time row, so an
        // address of type "3" is returned with take type "1" and no time.
        if (ivQiantaiRight.isSelected()) {/*前台自取*/
            if (takeType.equals("4")) {
                ShopAddress address = new ShopAddress();
                address.type = "3";
                Intent intent = new Intent();
                intent.putExtra(Broadcasts.ExtraKeys.EXTRA_TAKE_TYPE, "1");
                intent.putExtra(Broadcasts.ExtraKeys.EXTRA_ADDRESS, address);/*地址*/
                setResult(-1, intent);
                finish();
            } else {
                String tiem = tvQiantaiTimeValue.getText().toString();/*获取时间*/
                // The pickup result needs a time text that is not empty and not the placeholder.
                // The stored day, hour, minute and window date go back so a later visit can
                // restore them.
                if (StringUtils.isNotEmpty(tiem) && !tiem.equals("请选择")) {
                    ShopAddress address = new ShopAddress();
                    address.date = qiantaiDate;
                    address.time1 = tiem;
                    address.day = qiantaiDay;
                    address.hour = qiantaiHour;
                    address.minute = qiantaiMinute;
                    address.type = "1";
                    Intent intent = new Intent();
                    intent.putExtra(Broadcasts.ExtraKeys.EXTRA_TIME_TEXT, tiem);
                    intent.putExtra(Broadcasts.ExtraKeys.EXTRA_TAKE_TYPE, takeType);
                    intent.putExtra(Broadcasts.ExtraKeys.EXTRA_ADDRESS, address);/*地址*/
                    setResult(-1, intent);
                    finish();
                } else {
                    ToastUtils.showToast("请您选择取餐时间");
                }
            }
        } else if (ivSongcanRight.isSelected()) {/*送餐到*/
            String address = tvAddressValue.getText().toString();/*获取地址*/
            String time = tvTimeValue.getText().toString();/*获取时间*/
            // Delivery needs both an address text and a time text that are not the placeholder;
            // otherwise a toast names the missing part.
            if (StringUtils.isNotEmpty(address) && !address.equals("请选择")) {
                if (StringUtils.isNotEmpty(time) && !time.equals("请选择")) {
                    Intent intent = new Intent();
                    intent.putExtra(Broadcasts.ExtraKeys.EXTRA_TAKE_TYPE, "2");/*送餐到*/
                    ShopAddress newAddress = new ShopAddress();
                    newAddress.date = date;
                    /*设置值*/
                    newAddress.setData(address, ting, pai, zuo, selectedDay, selectedHour, selectedMinute);
                    newAddress.id = addressId;/*送餐地址ID*/
                    newAddress.time_type = timeType;/*送餐时间类型*/
                    newAddress.type = "2";
                    String tiem = tvTimeValue.getText().toString();/*获取时间*/
                    // Clears the time if it is the placeholder, but the check above has already
                    // ruled that out.
                    if (StringUtils.isNotEmpty(tiem) && tiem.equals("请选择")) {
                        tiem = "";
                    }
                    newAddress.time1 = tiem;/*当前送时间*/
                    try {
                        // In fixed-range mode the minute field is set to the time text without its
                        // first two characters. A failure, such as a shorter text or a null
                        // timeType, is caught and leaves the minute as setData put it.
                        if (timeType.equals("1")) {
                            newAddress.minute = tiem.substring(2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logger.e(className, "setResultData  time1 = " + newAddress.time1 + " time_type = " + timeType + " " + selectedDay + " " + selectedHour + " " + newAddress.minute + " date =" + date + " addressId = " + addressId);
                    intent.putExtra(Broadcasts.ExtraKeys.EXTRA_ADDRESS, newAddress);/*地址*/
                    intent.putExtra(Broadcasts.ExtraKeys.EXTRA_TIME_TEXT, tiem);
                    setResult(-1, intent);
                    finish();
                } else {
                    ToastUtils.showToast("请您选择取餐时间");
                }
            } else {
                ToastUtils.showToast("请您选择就餐地点");
            }
        }
    }

    /**
     * Toggles a panel: a hidden one is made visible and grows from 0 to the loop_view_height_order
     * height over 300 ms, and a visible one shrinks to 0 and is hidden when it gets there. The
     * panel's layout params must be LinearLayout.LayoutParams.
     */
    private void animatePanel(final ViewGroup panel) {
        final int toheight = getResources().getDimensionPixelSize(R.dimen.loop_view_height_order);
        ValueAnimator localValueAnimator;
        /*0 展开，1 收起，收起结束后隐藏*/
        animState = 0;
        if (panel.getVisibility() == View.GONE) {
            animState = 0;
            panel.setVisibility(View.VISIBLE);
            localValueAnimator = ValueAnimator.ofInt(0, toheight);
        } else {
            // animState is a field that the update listener below reads, so the hide at height 0
            // happens only on collapse.
            animState = 1;
            localValueAnimator = ValueAnimator.ofInt(toheight, 0);
        }
        localValueAnimator.setDuration(300);
        localValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int i = ((Integer) animation.getAnimatedValue()).intValue();
                LinearLayout.LayoutParams panelParams = (LinearLayout.LayoutParams) panel.getLayoutParams();
                panelParams.height = i;
                panel.requestLayout();
                // Hiding at 0 makes the next call see GONE and expand again, which keeps each call
                // a toggle.
                if (animState == 1 && i == 0) {
                    panel.setVisibility(View.GONE);
                }
            }
        });
        localValueAnimator.start();
    }

    /**
     * Reads the pickup wheels into the qiantai fields and shows the result: the day from the first
     * entry, the hour and minute from the current positions.
     */
    private void readQiantaiSelection() {
        qiantaiDay = loopQiantaiDay.getData().get(0);
        qiantaiHour = loopQiantaiHour.getData().get(loopQiantaiHour.getSelectedItem());
        qiantaiMinute = loopQiantaiMinute.getData().get(loopQiantaiMinute.getSelectedItem());
        updateQiantaiTimeText();
    }

    /**
     * Rebuilds the address names with the same rules as the address response and looks for the
     * saved ting or address1 among them; with several matches the last one wins. It needs
     * addresses to be loaded, which the rl_address check ensures.
     */
    private void restoreSavedAddress() {
        if (intentAddress != null) {
            int len = addresses.size();
            addressNames = new ArrayList<String>();
            int indexTing = -1;
            for (int i = 0; i < len; i++) {
                String type = addresses.get(i).address_type;
                String address = "";
                if (StringUtils.isNotEmpty(type)) {
                    if (type.equals("1") || type.equals("3")) {
                        address = addresses.get(i).address;
                    } else if (type.equals("2") || type.equals("4")) {
                        address = addresses.get(i).name;
                    }
                } else {
                    address = addresses.get(i).name;
                }
                addressNames.add(address);
                if (intentAddress.ting.equals(address) || intentAddress.address1.equals(address)) {
                    indexTing = i;
                }
            }
            loopAddress1.setArrayList(addressNames);
            // With no matching name, the second and third wheels are moved to the saved pai and
            // zuo, or to position 0 when not found, and the address text is built from what the
            // wheels show.
            if (indexTing == -1) {
                Logger.e(className, "data = intentAddress" + intentAddress);
                int paiIndex = 0;
                int zuoIndex = 0;
                int len1 = loopAddress2.getData().size();
                for (int i = 0; i < len1; i++) {
                    if (loopAddress2.getData().get(i).equals(intentAddress.pai)) {
                        paiIndex = i;
                        break;
                    }
                }
                loopAddress2.setCurrentItem(paiIndex);
                int len2 = loopAddress3.getData().size();
                for (int i = 0; i < len2; i++) {
                    if (loopAddress3.getData().get(i).equals(intentAddress.zuo)) {
                        zuoIndex = i;
                        break;
                    }
                }
                loopAddress3.setCurrentItem(zuoIndex);
                ting = loopAddress1.getData().get(loopAddress1.getSelectedItem());
                pai = loopAddress2.getData().get(loopAddress2.getSelectedItem());/*排*/
                zuo = loopAddress3.getData().get(loopAddress3.getSelectedItem());/*号*/
                Logger.e(className, "data =  indexTing = " + indexTing + " paiIndex" + paiIndex + " zuoIndex = " + zuoIndex + " ting = " + ting + " pai = " + pai + " zuo = " + zuo);
                addressText = ting + "-" + pai + zuo;
                tvAddressValue.setText(addressText);
            } else {
                // With a match, only the first wheel is moved; the other fields keep the values
                // readIntentData restored.
                loopAddress1.setCurrentItem(indexTing);
            }
        }
    }

    String takeType = "";
    int animState = 0;

    /**
     * Tells the two responses apart by request URL: the address list fills the first wheel, and
     * delivery times are parsed by the current timeType. A failed response closes the loading
     * dialog and shows the server's message, if any.
     */
    private HttpClient.HttpCallback httpCallback = new HttpClient.HttpCallback() {
        @Override
        public void onResponse(String url, HttpResponse response) {
            Logger.e(className, "data = " + response.data);
            if (response.isSuccess()) {
                if (url.equals("http://api.cinema-app.example/order/get-delivery")) {
                    // A body that does not parse leaves an empty list, which the rl_address click
                    // reports instead of fetching again.
                    addresses = (List<ShopAddress>) JsonUtils.fromJsonType(response.data, new TypeToken<List<ShopAddress>>() {
                    }.getType());
                    if (addresses == null) {
                        addresses = new ArrayList<ShopAddress>();
                    }
                    if (addresses != null && addresses.size() > 0) {
                        int len = addresses.size();
                        addressNames = new ArrayList<String>();
                        for (int i = 0; i < len; i++) {
                            // Types "1" and "3" are listed by address and types "2", "4" or no
                            // type by name; any other type gets an empty label.
                            String type = addresses.get(i).address_type;
                            String address = "";
                            if (StringUtils.isNotEmpty(type)) {
                                if (type.equals("1") || type.equals("3")) {
                                    address = addresses.get(i).address;
                                } else if (type.equals("2") || type.equals("4")) {
                                    address = addresses.get(i).name;
                                }
                            } else {
                                address = addresses.get(i).name;
                            }
                            addressNames.add(address);
                            if (ting.equals(address)) {
                            }
                        }
                        loopAddress1.setArrayList(addressNames);
                        // Only the first address's type is applied, because the wheel starts at
                        // position 0; types "1" and "3" hide both sub-wheels.
                        String type = addresses.get(0).address_type;
                        if (StringUtils.isNotEmpty(type)) {
                            if (type.equals("1") || type.equals("3")) {
                                loopAddress3.setVisibility(View.GONE);
                                loopAddress2.setVisibility(View.GONE);
                                pai = "";/*第一个loop*/
                                zuo = "";/*第二个loop*/
                            }
                        }
                    }
                    dismissLoading();
                } else if (url.equals("http://api.cinema-app.example/order/get-delivery-time")) {
                    dismissLoading();
                    Logger.e(className, " time_type = " + timeType);
                    // Window mode ("2") is parsed into day, hour and minute wheels; every other
                    // timeType is treated as a list of fixed ranges.
                    if (StringUtils.isNotEmpty(timeType) && timeType.equals("2")) {
                        parseTimeRange(response);
                    } else {
                        parseDeliveryTimes(response);/*每一天的时间解析*/
                    }
                }
            } else {
                dismissLoading();
                if (null != response && !TextUtils.isEmpty(response.message)) {
                    ToastUtils.showToast(response.message);
                }
            }
        }
    };

    /**
     * Expects a "times" JSON array of range strings and a "date". A non-empty list shows only the
     * range wheel and opens the panel, which is closed at this point since rl_time only requests
     * while it is closed; an empty or unparsable list shows a toast.
     */
    private void parseDeliveryTimes(HttpResponse response) {
        String times = JsonUtils.getJsonString(response.data, "times");
        date = JsonUtils.getJsonString(response.data, "date");
        ArrayList<String> intervals = (ArrayList<String>) JsonUtils.fromJsonType(times, new TypeToken<ArrayList<String>>() {
        }.getType());
        if (intervals != null && intervals.size() > 0) {
            timeRanges = new ArrayList<String>();
            timeRanges.addAll(intervals);
            Logger.e(className, "setArrayList  data size = " + intervals.size() + " str size = " + timeRanges.size());
            loopTime.setInitPosition(0);
            loopTime.setArrayList(timeRanges);
            Logger.e(className, "setInitPosition = ");
            loopDays.setVisibility(View.GONE);
            loopHours.setVisibility(View.GONE);
            loopTime.setVisibility(View.VISIBLE);
            animatePanel(llTimeAdd);
            ivSongcanRight.setSelected(true);
            ivQiantaiRight.setSelected(false);
            ColorHelper.applyPrimaryText(tvOk);
            // After the panel opens, the range at the current position is shown, so the text is
            // filled before the wheel is scrolled.
            llTimeAdd.postDelayed(new Runnable() {

                @Override
                public void run() {
                    applyTimeSelection(loopTime.getSelectedItem());
                }
            }, 400L);
        } else {
            ToastUtils.showToast("暂无可选时间");
        }
    }

    /**
     * Turns "start_time", "end_time" (HH:mm) and "time_interval" (minutes) into wheels. For 10:20
     * to 12:40 every 15 minutes: hours 10, 11, 12; startMinutes 30, 45; endMinutes 00, 15, 30, 40;
     * allMinutes 00, 15, 30, 45.
     */
    private void parseTimeRange(HttpResponse response) {
        String start_time = JsonUtils.getJsonString(response.data, "start_time");/*时间段*/
        String end_time = JsonUtils.getJsonString(response.data, "end_time");
        String time_interval = JsonUtils.getJsonString(response.data, "time_interval");
        date = JsonUtils.getJsonString(response.data, "date");
        // The three minute lists are fields reused across requests, so they are emptied before
        // refilling.
        startMinutes.clear();
        endMinutes.clear();
        allMinutes.clear();
        try {
            String start_times[] = start_time.split(":");
            String end_times[] = end_time.split(":");
            startHour = Integer.parseInt(start_times[0]);
            startMinute = Integer.parseInt(start_times[1]);
            endHour = Integer.parseInt(end_times[0]);
            endMinute = Integer.parseInt(end_times[1]);
            int intervalTime = Integer.parseInt(time_interval);
            ArrayList<String> day = new ArrayList<String>();
            if (startHour < 6) {
                dayMode = 2;
                day.add(ShopOrderConfirmActivity.NEXT_DAY);
            } else if (endHour < 6) {
                dayMode = 3;
                day.add(ShopOrderConfirmActivity.TODAY);
            } else {
                dayMode = 1;
                day.add(ShopOrderConfirmActivity.TODAY);
            }
            loopDays.setArrayList(day);
            ArrayList<String> hours = new ArrayList<String>();
            if (dayMode == 1 || dayMode == 2) {
                // Without wrap the hours run from start to end inclusive and are not padded, so 7
                // to 9 gives "7", "8", "9".
                int len = endHour - startHour + 1;
                for (int i = 0; i < len; i++) {
                    hours.add((startHour + i) + "");
                }
            } else if (dayMode == 3) {/*dayMode=3取值范围*/
                // With wrap the count is the hours to midnight plus the hours after it: 22 to 2
                // gives 2 + 3 = 5 entries, "22", "23", "00", "01", "02". Hours 24 and up lose 24
                // and are padded, and 6 to 9 are padded too.
                int len = 23 - startHour + 1 + endHour + 1;
                for (int i = 0; i < len; i++) {
                    int hour = i + startHour;
                    if (hour >= 6 && hour <= 9) {
                        hours.add("0" + hour);/*6-9点*/
                    } else if (hour <= 23) {
                        hours.add(hour + "");
                    } else {
                        hour = hour - 24;
                        hours.add("0" + hour);
                    }
                }
            }
            // Counts the steps strictly inside an hour: interval 15 gives 60 / 15 - 1 = 3 (15, 30,
            // 45), and interval 25 gives 60 / 25 + 1 - 2 = 1 (25 only).
            int size = 0;
            if (60 % intervalTime == 0) {
                size = 60 / intervalTime - 1;
            } else {
                size = (60 / intervalTime + 1) - 2;
            }
            // "00" belongs to the first hour only when the window starts on the hour, while the
            // last hour always allows "00".
            if (startMinute == 0) {
                startMinutes.add("00");
            }
            endMinutes.add("00");
            for (int i = 0; i < size; i++) {/*添加数据*/
                int temp = intervalTime * (i + 1);
                String tempStr = "";
                if (temp < 10) {
                    tempStr = "0" + temp;
                } else {
                    tempStr = temp + "";
                }
                Logger.e("SHOPTIME", "tempStr = " + tempStr + " endTime2 =" + endMinute + " startTime2 = " + startMinute + " sizeMinutes = " + size + " intervalTime = " + intervalTime);
                // A step goes to the first hour when it is at or after the start minute, and also
                // before the end minute when the window lies inside one hour; it goes to the last
                // hour when it is before the end minute.
                if (temp >= startMinute) {
                    if (hours.size() == 1) {/*有一个*/
                        if (temp < endMinute) {
                            startMinutes.add(tempStr);
                        }
                    } else {
                        startMinutes.add(tempStr);
                    }
                }
                if (temp < endMinute) {
                    endMinutes.add(tempStr);
                }
            }
            // If no step fits, the start minute itself is used, unpadded: a start of 50 with steps
            // 15, 30, 45 gives "50".
            if (startMinutes.size() == 0) {/*没有可选分钟时使用开始分钟*/
                startMinutes.add(startMinute + "");
            }
            // A non-zero end minute is added to the last hour padded to two digits (5 gives "05"),
            // and also to the first hour when the window lies inside one hour.
            if (endMinute != 0) {
                if (endMinute > 9) {
                    endMinutes.add(endMinute + "");/*9以上*/
                    if (hours.size() == 1) {/*有一个*/
                        startMinutes.add(endMinute + "");/*9以上*/
                    }
                } else {
                    endMinutes.add("0" + endMinute);
                    if (hours.size() == 1) {/*有一个*/
                        startMinutes.add("0" + endMinute);
                    }
                }
            }
            ArrayList<String> totalMinutes = new ArrayList<String>();
            int toTalSize = 0;
            // Counts every step in an hour starting at 0: interval 15 gives 4 (00, 15, 30, 45),
            // and interval 25 gives 3 (00, 25, 50).
            if (60 % intervalTime == 0) {
                toTalSize = 60 / intervalTime;
            } else {
                toTalSize = (60 / intervalTime + 1);
            }
            for (int i = 0; i < toTalSize; i++) {/*添加数据*/
                int temp = intervalTime * i;
                String str = "";
                if (temp < 10) {
                    str = "0" + temp;
                    totalMinutes.add(str);
                } else {
                    str = temp + "";
                    totalMinutes.add(str);
                }
            }
            Logger.e("SHOPTIME", "days = " + day);
            Logger.e("SHOPTIME", "hours = " + hours);
            Logger.e("SHOPTIME", "minutes = " + totalMinutes);
            Logger.e("SHOPTIME", "intervalTime = " + intervalTime);
            Logger.e("SHOPTIME", "startMinutes = " + startMinutes);
            Logger.e("SHOPTIME", "endMinutes = " + endMinutes);
            loopDays.setInitPosition(0);
            loopHours.setInitPosition(0);
            loopTime.setInitPosition(0);
            allMinutes = totalMinutes;
            // A day picked earlier replaces the computed day label, so reopening the panel keeps
            // the user's day.
            if (StringUtils.isNotEmpty(selectedDay)) {
                day.clear();
                day.add(selectedDay);
                loopDays.setArrayList(day);
            } else {
                loopDays.setArrayList(day);
            }
            loopHours.setArrayList(hours);
            // A previously picked hour decides which minute list shows, with the start hour
            // checked first; with no earlier hour the wheel opens on the first hour's minutes to
            // match hour position 0.
            if (StringUtils.isNotEmpty(selectedHour)) {
                int hour = Integer.parseInt(selectedHour);
                if (hour == startHour) {
                    loopTime.setArrayList(startMinutes);
                } else if (hour == endHour) {
                    loopTime.setArrayList(endMinutes);
                } else {
                    loopTime.setArrayList(allMinutes);
                }
            } else {
                loopTime.setArrayList(startMinutes);
            }
            loopDays.setVisibility(View.VISIBLE);
            loopHours.setVisibility(View.VISIBLE);
            loopTime.setVisibility(View.VISIBLE);
            /*隐藏地址选择面板*/
            if (llAddressAdd.getVisibility() == View.VISIBLE) {
                llAddressAdd.setVisibility(View.GONE);
            }
            animatePanel(llTimeAdd);
            ivSongcanRight.setSelected(true);
            ivQiantaiRight.setSelected(false);
            ColorHelper.applyPrimaryText(tvOk);
            // After the panel opens, the current wheel values are copied into the selected fields
            // and shown.
            llTimeAdd.postDelayed(new Runnable() {

                @Override
                public void run() {
                    selectedDay = loopDays.getData().get(0);
                    selectedHour = loopHours.getData().get(loopHours.getSelectedItem());
                    selectedMinute = loopTime.getData().get(loopTime.getSelectedItem());
                    updateTimeText();
                }
            }, 400L);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            ToastUtils.showToast("暂无可选时间");
        }
    }

    /**
     * Pickup version of parseTimeRange: it fills the qiantai bounds, day mode and the three
     * qiantai minute lists from the EveryTime window and sets the pickup wheels, but it opens no
     * panel. A null window changes nothing.
     */
    private void applyEveryTime(EveryTime everyTime) {
        if (everyTime != null) {
            String start_time = everyTime.start_time;
            String end_time = everyTime.end_time;
            String time_interval = everyTime.time_interval;
            qiantaiDate = everyTime.date;
            Logger.e("前台取餐：处理任意时间段逻辑 SHOPTIME", " start_time =" + start_time + " end_time = " + end_time + " time_interval=" + time_interval);
            try {
                String qianTaiStartTimes[] = start_time.split(":");
                String qianTaiEndTimes[] = end_time.split(":");
                qiantaiStartHour = Integer.parseInt(qianTaiStartTimes[0]);
                qiantaiStartMinute = Integer.parseInt(qianTaiStartTimes[1]);
                qiantaiEndHour = Integer.parseInt(qianTaiEndTimes[0]);
                qiantaiEndMinute = Integer.parseInt(qianTaiEndTimes[1]);
                int intervalTime = Integer.parseInt(time_interval);
                ArrayList<String> day = new ArrayList<String>();
                if (qiantaiStartHour < 6) {
                    qiantaiDayMode = 2;
                    day.add(ShopOrderConfirmActivity.NEXT_DAY);
                } else if (qiantaiEndHour < 6) {
                    qiantaiDayMode = 3;
                    day.add(ShopOrderConfirmActivity.TODAY);
                } else {
                    qiantaiDayMode = 1;
                    day.add(ShopOrderConfirmActivity.TODAY);
                }
                loopQiantaiDay.setArrayList(day);
                ArrayList<String> hours = new ArrayList<String>();
                if (qiantaiDayMode == 1 || qiantaiDayMode == 2) {
                    int len = qiantaiEndHour - qiantaiStartHour + 1;
                    for (int i = 0; i < len; i++) {
                        hours.add((qiantaiStartHour + i) + "");
                    }
                } else if (qiantaiDayMode == 3) {/*qiantaiDayMode=3取值范围*/
                    int len = 23 - qiantaiStartHour + 1 + qiantaiEndHour + 1;
                    for (int i = 0; i < len; i++) {
                        int hour = i + qiantaiStartHour;
                        if (hour >= 6 && hour <= 9) {
                            hours.add("0" + hour);/*6-9点*/
                        } else if (hour <= 23) {
                            hours.add(hour + "");
                        } else {
                            hour = hour - 24;
                            hours.add("0" + hour);
                        }
                    }
                }
                int size = 0;
                if (60 % intervalTime == 0) {
                    size = 60 / intervalTime - 1;
                } else {
                    size = (60 / intervalTime + 1) - 2;
                }
                // As for delivery, the last hour always allows "00"; the first hour gets it only
                // when the window starts on the hour.
                qiantaiEndMinutes.add("00");
                if (qiantaiStartMinute == 0) {
                    qiantaiStartMinutes.add("00");
                }
                for (int i = 0; i < size; i++) {/*添加数据*/
                    int temp = intervalTime * (i + 1);
                    String tempStr = "";
                    if (temp < 10) {
                        tempStr = "0" + temp;
                    } else {
                        tempStr = temp + "";
                    }
                    Logger.e("SHOPTIME", " temp =" + temp + " tempStr = " + tempStr + " qianTaiEndTime2 =" + qiantaiEndMinute + " qianTaiStartTime2 = " + qiantaiStartMinute + " sizeMinutes = " + size + " intervalTime = " + intervalTime);
                    if (temp >= qiantaiStartMinute) {
                        if (hours.size() == 1) {/*有一个*/
                            if (temp < qiantaiEndMinute) {
                                qiantaiStartMinutes.add(tempStr);
                            }
                        } else {
                            qiantaiStartMinutes.add(tempStr);
                        }
                    }
                    if (temp < qiantaiEndMinute) {
                        qiantaiEndMinutes.add(tempStr);
                    }
                }
                // If no step fits the first hour, the start minute itself is used, unpadded.
                if (qiantaiStartMinutes.size() == 0) {
                    qiantaiStartMinutes.add(qiantaiStartMinute + "");
                }
                if (qiantaiEndMinute != 0) {
                    if (qiantaiEndMinute > 9) {
                        qiantaiEndMinutes.add(qiantaiEndMinute + "");/*9以上*/
                        if (hours.size() == 1) {/*有一个*/
                            qiantaiStartMinutes.add(qiantaiEndMinute + "");/*9以上*/
                        }
                    } else {
                        qiantaiEndMinutes.add("0" + qiantaiEndMinute);
                        if (hours.size() == 1) {/*有一个*/
                            qiantaiStartMinutes.add("0" + qiantaiEndMinute);
                        }
                    }
                }
                ArrayList<String> totalMinutes = new ArrayList<String>();
                int toTalSize = 0;
                if (60 % intervalTime == 0) {
                    toTalSize = 60 / intervalTime;
                } else {
                    toTalSize = (60 / intervalTime + 1);
                }
                for (int i = 0; i < toTalSize; i++) {/*添加数据*/
                    int temp = intervalTime * i;
                    String str = "";
                    if (temp < 10) {
                        str = "0" + temp;
                        totalMinutes.add(str);
                    } else {
                        str = temp + "";
                        totalMinutes.add(str);
                    }
                }
                Logger.e("SHOPTIME", "days = " + day);
                Logger.e("SHOPTIME", "hours = " + hours);
                Logger.e("SHOPTIME", "minutes = " + totalMinutes);
                Logger.e("SHOPTIME", "intervalTime = " + intervalTime);
                Logger.e("SHOPTIME", "startMinutes = " + qiantaiStartMinutes);
                Logger.e("SHOPTIME", "endMinutes = " + qiantaiEndMinutes);
                loopQiantaiDay.setInitPosition(0);
                loopQiantaiHour.setInitPosition(0);
                loopQiantaiMinute.setInitPosition(0);
                qiantaiAllMinutes = totalMinutes;
                // A restored pickup day replaces the computed label, and a restored hour picks the
                // minute list with the start hour checked first.
                if (StringUtils.isNotEmpty(qiantaiDay)) {
                    day.clear();
                    day.add(qiantaiDay);
                    loopQiantaiDay.setArrayList(day);
                } else {
                    loopQiantaiDay.setArrayList(day);
                }
                loopQiantaiHour.setArrayList(hours);
                if (StringUtils.isNotEmpty(qiantaiHour)) {
                    int hour = Integer.parseInt(qiantaiHour);
                    if (hour == qiantaiStartHour) {
                        loopQiantaiMinute.setArrayList(qiantaiStartMinutes);
                    } else if (hour == qiantaiEndHour) {
                        loopQiantaiMinute.setArrayList(qiantaiEndMinutes);
                    } else {
                        loopQiantaiMinute.setArrayList(qiantaiAllMinutes);
                    }
                } else {
                    loopQiantaiMinute.setArrayList(qiantaiStartMinutes);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                ToastUtils.showToast("暂无可选时间");
            }
        }
    }

    /**
     * Appends times from shopTimes in order until seven are collected, going back to the start
     * when the list runs out: three times a, b, c give a, b, c, a, b, c, a.
     */
    private void collectTimes(ArrayList<ShopTime> shopTimes, ArrayList<String> totalTimes) {
        int shopTimeSize = shopTimes.size();
        for (int i = 0; i < shopTimeSize; i++) {
            totalTimes.add(shopTimes.get(i).time);
            if (totalTimes.size() >= 7) {
                return;
            }
        }
        if (totalTimes.size() < 7) {
            collectTimes(shopTimes, totalTimes);
        }
    }
}
