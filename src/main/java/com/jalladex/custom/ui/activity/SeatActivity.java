/*
 * Seat-selection screen for one cinema show. It takes the chosen show and the day-by-day show list
 * from the Intent, requests the seat plan from ApiClient, and builds a SeatMapLayout from the
 * returned grid. The user picks seats by tapping the map or by choosing a seat-count tab. Every
 * seat-plan response goes through seatMapListener, which parses SeatMapData, rebuilds the area
 * price legend, calls initSeatMap and, when the server session matches the local one, restores
 * seats this user already holds. All selection changes funnel into onSeatAction(0), which
 * refreshes the selected-seat grid and recomputes totals in calculatePrice; confirming sends
 * lockSeat and opens order confirmation, while backing out with a lock asks to unlock first.
 */
package com.jalladex.custom.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.HttpClient;

import net.HttpResponse;

import net.ApiClient;

import app.adapter.MainDateAdapter;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.LockSeatInfo;
import com.jalladex.custom.entity.Seat;
import com.jalladex.custom.entity.SeatFenquInfo;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.net.entity.PlayInfo;
import com.jalladex.custom.net.entity.SeatMapData;
import com.jalladex.custom.net.entity.ShowInfo;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogFactory;
import com.jalladex.custom.ui.widget.seatmap.SeatMapLayout;
import com.jalladex.custom.ui.widget.seatmap.SeatMapParams;
import com.jalladex.custom.ui.widget.seatmap.ThumbnailImageView;

import app.util.ActivityNavigator;
import util.JsonUtils;
import util.StringUtils;
import app.util.ToastUtils;

import base.NumberUtil;
import base.ScreenUtil;
import base.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SeatActivity extends BaseActivity implements View.OnClickListener, SeatMapLayout.OnSeatActionListener {

    /**
     * Static, so the current show is shared across instances and is reassigned when the user picks
     * another show in the strip; the lock, unlock and lock-log requests read its show_id.
     */
    public static ShowInfo showInfo = null;
    public static String movieName;
    public static PlayInfo playInfo;
    /**
     * Position of the current show in showInfos; being static, it keeps its previous value when
     * initData finds no matching entry.
     */
    public static int showIndex;
    private RelativeLayout movieInfoLayout, changciLayout;
    private TextView movieNameText, changci, movieInfoText, reselectBtn,  changciDateText,  dateText, cinemaNameText, movieLanguageText, priceDetailView,
            buyBtn, screenText;
    /**
     * Seat count chosen from the number tabs; initSeatMap replaces it with the promo count when a
     * promotion applies.
     */
    private int selectCount = 2;
    private LinearLayout fenquPriceLayout;
    /**
     * Area price list taken from area_price in each seat plan; calculatePrice, the legend and
     * initSeatMap all index into it, and the area_flag "0" paths read only its first entry.
     */
    private List<SeatFenquInfo> seatFenquList = new ArrayList<SeatFenquInfo>();
    /**
     * Totals rebuilt from zero on every calculatePrice call; serviceFeeTotal is copied into the
     * order only after the lock succeeds.
     */
    private float totalPrice,serviceFeeTotal=0.0f;
    private TextView  topRemind;
    private LinearLayout screenNameLayout, seatListLayout, recommendLayout, seatNumberLayout;
    private SeatInfoAdapter seatInfoAdapter;
    /**
     * Cleared after the first consecutive-show dialog, so later seat-plan reloads in this activity
     * do not show it again.
     */
    private boolean lianchangShown = true;
    private GridView seatInfoGrid;
    /**
     * Upper bound for seats per order, parsed from allow_buy_seat_num and possibly lowered to the
     * promo count in initSeatMap.
     */
    private int maxBuySeatNum;
    int screenWidth;
    /**
     * existUnfinishedOrder comes from the lock response; when it equals "1", handleBack finishes
     * without offering to unlock.
     */
    private String existUnfinishedOrder, showId,priceDetailText;
    private ImageView moveArrow;
    private TextView priceText, seatConfirmBtn;
    private boolean mapReady = false;
    private String selectedSeatIds;
    private String today;
    /**
     * Flat list for the show strip: each day contributes one date header entry followed by that
     * day's shows, in playInfo.days order.
     */
    private List<ShowInfo> showInfos = new ArrayList<>();
    private LinearLayout seatIconLayout;
    LinearLayout wufenquLayout;
    /**
     * True while the movie info block is visible and the show strip is hidden; each arrow click
     * flips it.
     */
    private boolean changciExpanded = true;
    private Animation slideAnimation;
    public RecyclerView changciRecycler;
    private ShowInfoAdapter showAdapter;
    LinearLayoutManager  changciLayoutManager;
    private FrameLayout seatMapContainer;
    private RelativeLayout titleLayout,remindLayout;
    private LinearLayout seatSelectedLayout;
    private ImageView backImage, headerImage;
    private float ticketPrice;
    private SeatMapParams seatMapParams;
    private SeatMapData seatMapData;
    /**
     * Price strings of all areas in area_price order; its size decides icon alignment in both the
     * legend and the seat flags.
     */
    List<String> fenquPrices = new ArrayList<>();
    /**
     * True after a successful or restored lock until a new seat-plan response or a PAY_BACK
     * broadcast; handleBack uses it to decide whether an unlock is needed.
     */
    private boolean seatLocked;
    private LockSeatInfo lockSeatInfo = new LockSeatInfo();
    /**
     * Legend icon table chosen per response: six icons when the first area id is "1", otherwise
     * the same sequence without its first icon.
     */
    private int[] fenquIcons;
    boolean seatLockedFlag=false;
    private Order order;

    private int pendingCount;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_seat;
    }

    @Override
    protected void initView() {

        // Screen width in pixels drives the tab widths in buildNumberTabs and the legend margins
        // in seatMapListener.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        titleLayout = (RelativeLayout) findViewById(R.id.title_re);
        remindLayout = (RelativeLayout) findViewById(R.id.rl_remind);
        topRemind = (TextView) findViewById(R.id.tv_remind_top);
        remindLayout.setOnClickListener(this);
        backImage = (ImageView) findViewById(R.id.back_image);
        backImage.setOnClickListener(this);
        cinemaNameText = (TextView) findViewById(R.id.cinema_name_tx);
        wufenquLayout = (LinearLayout)findViewById(R.id.seat_icon_layout_wufenqu);
        movieInfoLayout = (RelativeLayout) findViewById(R.id.movieinfo_re);
        changciLayout = (RelativeLayout) findViewById(R.id.change_changci_view);
        moveArrow = (ImageView) findViewById(R.id.move_xia);
        moveArrow.setOnClickListener(this);
        dateText = (TextView) findViewById(R.id.date_tx);
        ColorHelper.setBackgroundStyle(dateText, 27, false, 15);

        // Horizontal strip of date headers and shows; every item is offset by changci_item_width
        // through ItemSpacingDecoration.
        changciRecycler = (RecyclerView) findViewById(R.id.changci_rv);
        changciLayoutManager = new LinearLayoutManager(this);
        changciLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        changciRecycler.setLayoutManager(changciLayoutManager);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.changci_item_width);
        changciRecycler.addItemDecoration(new ItemSpacingDecoration(spacingInPixels));
        // 检测滚动事件
        changciRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean userScrolled = false;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount();
                    layoutManager.findFirstVisibleItemPosition();
                    if (lastVisibleItemPosition == totalItemCount - 1 && userScrolled) {
                    }
                }
            }

            // Keeps the date label above the strip in step with the first visible entry while the
            // strip scrolls.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                layoutManager.findLastCompletelyVisibleItemPosition();

                // Scrolling right updates the label only when the first visible entry is a date
                // header (start_time null); scrolling left, or a zero dx, always rewrites it from
                // that entry's show_date.
                if (dx > 0) {
                    // 向右滚动
                    if (showInfos.get(firstVisibleItemPosition).start_time == null) {
                        dateText.setText( formatShowDate(SeatActivity.this,showInfos.get(firstVisibleItemPosition).show_date));
                    }
                    userScrolled = true;
                } else  {
                    // 向左滚动
                        dateText.setText( formatShowDate(SeatActivity.this,showInfos.get(firstVisibleItemPosition).show_date));

                    userScrolled = false;
                }
            }
        });
        fenquPriceLayout =(LinearLayout) findViewById(R.id.fenqu_price_li);
        movieNameText = (TextView) findViewById(R.id.moviename);
        movieLanguageText = (TextView) findViewById(R.id.movie_lan);
        screenText = (TextView) findViewById(R.id.text_screen_middle);
        movieInfoText = (TextView) findViewById(R.id.seat_movie_info);
        seatNumberLayout = (LinearLayout) findViewById(R.id.tuijiantxli);

        recommendLayout = (LinearLayout) findViewById(R.id.tuijianli);
        seatListLayout = (LinearLayout) findViewById(R.id.seatli);
        reselectBtn = (TextView) findViewById(R.id.reselection_tx);
        reselectBtn.setOnClickListener(this);
        seatInfoGrid = (GridView) findViewById(R.id.seatgridview);
        // Tapping a seat in the selected-seat grid toggles that seat in the selection manager; if
        // the manager then still reports an index for it, the seat at that index of seatArray is
        // toggled as well.
        seatInfoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Seat seat = seatMapParams.selectedSeats.get(position);
                seatMapParams.selectionManager.toggleSeat(seat);
                int seatIndex = seatMapParams.selectionManager.indexOfSeat(seat);
                Logger.log(className, " onItemClick index =" + seatIndex + " select seat size = " + seatMapParams.selectedSeats.size());
                if (seatIndex != -1) {
                    seatMapParams.selectionManager.toggleSeat(seatMapParams.seatArray[seatIndex]);
                }
                // The grid and totals are refreshed before the redraw, so the map and the list
                // below it show the same selection.
                onSeatAction(0);
                seatMapParams.seatMapLayout.redraw();
            }
        });

        priceText = (TextView) findViewById(R.id.price_tx);
        priceDetailView = (TextView) findViewById(R.id.pricedetaili_tx);
        buyBtn = (TextView) findViewById(R.id.buybtn);
        seatConfirmBtn = (TextView) findViewById(R.id.seat_confirm_btn);
        seatIconLayout = (LinearLayout)findViewById(R.id.seat_icon_layout);
        seatSelectedLayout = (LinearLayout) findViewById(R.id.seat_selected_layout);
        seatMapContainer = (FrameLayout) findViewById(R.id.seat_map_layout);
        seatConfirmBtn.setOnClickListener(this);

    }

    /**
     * Applies theme colors from ColorHelper once initView has bound the views; the screen bar and
     * buy button use fixed colors instead.
     */
    @Override
    protected void onPostInit() {
        super.onPostInit();
        titleLayout.setBackgroundColor(ColorHelper.getColor(0));
        movieInfoText.setTextColor(ColorHelper.getColor(12));
        buyBtn.setTextColor(ColorHelper.getColor(13));
        ColorHelper.applyPrimaryText(seatConfirmBtn);
        screenText.setBackgroundColor(Color.parseColor("#DDDDDD"));
        buyBtn.setBackgroundColor(Color.parseColor("#FF6600"));
        ColorHelper.setTextColorByIndex(topRemind, 12);
    }

    @Override
    protected void initData() {

        // SHOW_INFO and MYPLAYINFO are read without null checks, so launching without them throws
        // here.
        Intent intent = getIntent();
        showInfo = (ShowInfo) intent.getSerializableExtra("SHOW_INFO");
        today=showInfo.taday;
        movieName = intent.getStringExtra("MOVIENAME");
        playInfo = (PlayInfo) intent.getSerializableExtra("MYPLAYINFO");

        // Days with no shows under their show_date key are skipped, so the strip never shows a
        // date header without shows after it.
        for (int i = 0; i < playInfo.days.size(); i++) {
            List<ShowInfo> ShowInfo  = new ArrayList<>();
            ShowInfo = playInfo.shows.get(playInfo.days.get(i).show_date);
            if (ShowInfo == null  || ShowInfo.size() == 0) {
                continue;
            }

            ShowInfo showInfo1 = new ShowInfo(playInfo.days.get(i).show_date);
            showInfos.add(showInfo1);
            for (int j = 0; j < ShowInfo.size(); j++) {
                // Stamping each show with its day's date lets the search below match on show_id
                // and show_date together.
                ShowInfo.get(j).show_date = playInfo.days.get(i).show_date;
                showInfos.add(ShowInfo.get(j));
            }
        }


        // Finds the entry matching the launching show; if several entries match, the last one
        // wins.
        for (int j = 0; j < showInfos.size(); j++) {
            if (showInfo.show_id.equals(showInfos.get(j).show_id) && showInfo.show_date.equals(showInfos.get(j).show_date)) {
                showIndex = j;
            }
        }


        showAdapter = new ShowInfoAdapter(this, showInfos,showIndex);
        changciRecycler.setAdapter(showAdapter);
        // Scrolls the strip so the preselected show is in view on open.
        changciRecycler.scrollToPosition(showIndex);
        showAdapter.setSelectListener(new ShowInfoAdapter.OnShowSelectListener() {
            @Override
            public void onShowSelected(View view, ShowInfo showInfo, int position) {
                ApiClient.getSeatPlan(showInfo.show_id,"3.0",( seatMapListener));
                showDefaultWaiting();
                SeatActivity.showInfo = showInfo;
                showId = showInfo.show_id;
                seatMapParams.screenNameText.setText(AppContext.getInstance().appInfo.cinema.name + SeatActivity.showInfo.hall_name);
            }
        });

        Logger.log("showInfos==============", "" + showInfos.size());
        String cinemaName = AppContext.getInstance().cache.getCinema().name;
        String showTime = showInfo.start_date + " " + showInfo.start_time;
        showId = showInfo.show_id;
        String price = showInfo.nonmember_price;

        movieNameText.setText(movieName);
        Logger.log("movieName====", "" + showInfo.movie_name);

        // parseAmount turns the nonmember price string into a float for the price display.
        ticketPrice = NumberUtil.parseAmount(price);

        movieInfoText.setText(showTime);
        movieLanguageText.setText(showInfo.language + " " + showInfo.media);
        cinemaNameText.setText(cinemaName);
        updatePriceDisplay(ticketPrice, 0);

        // SeatMapParams is created here, before onResume sends the first seat-plan request,
        // because seatMapListener and initSeatMap write into it.
        seatMapParams = new SeatMapParams(this);
        seatMapParams.screenLayout = (LinearLayout) findViewById(R.id.screenLayout);
        seatMapParams.screenNameText = (TextView) findViewById(R.id.text_screen_Name);
        seatMapParams.screenNameText.setText(AppContext.getInstance().appInfo.cinema.name + showInfo.hall_name);
    }

    @Override
    protected void initListener() {
        // Only hides the navigation bar; click listeners are already set in initView.
        navBar.hide();
    }

    @Override
    public void onBroadcast(String broadcastName, int what, Bundle data) {

        // After a payment timeout the local selection list is emptied and seatLockedFlag is
        // raised.
        if (broadcastName.equals("PAY_TIME_OUT_ACTIVITY")) {
            seatLockedFlag = true;
            if (seatMapParams!= null && seatMapParams.selectedSeats!= null) {
                seatMapParams.selectedSeats.clear();
            }
        } else if(broadcastName.equals("PAY_BACK")) {
            seatLocked = false;
        }
    }

    @Override
    protected void onResume() {
        // The plan is requested on every resume, the first included, so coming back from order
        // confirmation shows fresh seat states; seatMapListener dismisses the waiting indicator.
        super.onResume();
        showDefaultWaiting();
        ApiClient.getSeatPlan(showId,"3.0",( seatMapListener));
        mapReady = true;
    }

    @Override
    protected View getErrorTargetView() {
        // Target view for showErrorPage and hideErrorPage in seatMapListener.
        return seatSelectedLayout == null ? null : seatSelectedLayout;
    }

    private void updatePriceDisplay(float price, int service_fee) {
    }

    /**
     * Recomputes totalPrice, serviceFeeTotal and both price labels from the given selection;
     * seatMapData must already be parsed, as it is whenever onSeatAction(0) runs.
     */
    private void calculatePrice(ArrayList<Seat> selSeatArray) {
        totalPrice = 0.0f;
        serviceFeeTotal=0.0f;
        List<Float> prices = new ArrayList<>();

        // Without areas every seat costs the first area's price and fee. Example: 3 seats at price
        // 35 and fee 2 give a total of 105 and a fee total of 6.
        if (seatMapData.area_flag.equals("0")) {
            for(int i=0;i<selSeatArray.size();i++) {
                prices.add(NumberUtil.parseAmount(seatFenquList.get(0).price));
                totalPrice = totalPrice + NumberUtil.parseAmount(seatFenquList.get(0).price);
                serviceFeeTotal = serviceFeeTotal + NumberUtil.parseAmount(seatFenquList.get(0).service_fee);
                Logger.log("FenquInfo=====", "area_flag 0  = " + totalPrice + " service_fee_all = " + serviceFeeTotal);
            }
        }else {
            // With areas, each seat adds the price and fee of every area whose area_id equals its
            // area id; initSeatMap remaps unknown ids to "1", so a seat adds nothing only when no
            // area has id "1".
            for (int i = 0; i < selSeatArray.size(); i++) {
                for (int j = 0; j < seatFenquList.size(); j++) {
                    if (selSeatArray.get(i).getFenquId().equals(seatFenquList.get(j).area_id)) {
                        prices.add(NumberUtil.parseAmount(seatFenquList.get(j).price));
                        totalPrice = totalPrice + NumberUtil.parseAmount(seatFenquList.get(j).price);
                        serviceFeeTotal = serviceFeeTotal + NumberUtil.parseAmount(seatFenquList.get(j).service_fee);
                        Logger.log("FenquInfo=====", "" + totalPrice + " service_fee_all = " + serviceFeeTotal);
                    }
                }
            }
        }

        // The total label is set on every call, showing the formatted zero when nothing is
        // selected.
        priceText.setText("" + NumberUtil.formatAmount(totalPrice));
        // In area mode with a positive fee total, the detail label shows only the formatted fee
        // total, or nothing when no seat is selected.
        if (seatMapData.area_flag.equals("1") && serviceFeeTotal > 0) {
            if(selSeatArray.size() > 0){
                priceDetailView.setText("" +NumberUtil.formatAmount(serviceFeeTotal) + ")");
            } else {
                priceDetailView.setText("");
            }
        } else {
            if (selSeatArray.size() > 0) {
                // When all prices differ, each formatted price is listed with "+" between them,
                // e.g. 30 and 45 give two amounts joined by a plus; a single seat always takes
                // this path.
                if (hasDistinctElements(prices)) {
                    priceDetailText = "";
                    for (int i = 0; i < prices.size(); i++) {
                        priceDetailText = (priceDetailText + NumberUtil.formatAmount(prices.get(i)) + "+");
                        priceDetailView.setText("" + priceDetailText.substring(0, priceDetailText.length() - 1));
                    }
                } else {
                    // Repeated prices are grouped with a count each. Example: 30, 30, 45 give the
                    // map {30: 2, 45: 1}, so each formatted price is followed by 元× and its count;
                    // HashMap iteration order decides which part comes first.
                    Map<Float, Integer> myHashMap = new HashMap<>();

                    for (Float number : prices) {
                        Integer count = myHashMap.get(number);
                        myHashMap.put(number, (count == null) ? 1 : count + 1);
                    }
                    Logger.log("myHashMap", "" + myHashMap.size());

                    priceDetailText = "";
                    // 使用 entrySet 迭代 myHashMap
                    Set<Map.Entry<Float, Integer>> entrySet = myHashMap.entrySet();
                    for (Map.Entry<Float, Integer> entry : entrySet) {
                        Float key = entry.getKey();
                        Integer value = entry.getValue();
                        priceDetailText = (priceDetailText + NumberUtil.formatAmount(key) + "元×" + value + "+");
                        // The label is rewritten on every pass with the trailing "+" cut off, so
                        // only the last pass's full text remains.
                        priceDetailView.setText("" + priceDetailText.substring(0, priceDetailText.length() - 1));
                    }
                }

                // A positive fee total is appended to the detail text for more than one seat and
                // replaces it for a single seat.
                if (serviceFeeTotal > 0) {
                    if (selSeatArray.size() > 1) {
                        priceDetailView.setText("(" + priceDetailView.getText().toString() + "" + NumberUtil.formatAmount(serviceFeeTotal) + ")");
                    } else {
                        priceDetailView.setText("" + NumberUtil.formatAmount(serviceFeeTotal) + ")");
                    }
                } else {
                    priceDetailView.setText("(" + priceDetailView.getText().toString() + ")");
                }
            } else {
                priceDetailView.setText("");
            }
        }

    }

    // 检查列表中是否所有元素都是不同的
    private static boolean hasDistinctElements(List<?> list) {
        // Null counts as not distinct and an empty list as distinct. Example: [30, 30, 45] gives a
        // set of size 2 against a list of size 3, so false.
        if (list == null) {
            return false;
        }
        // 使用HashSet来检查重复元素
        HashSet<Object> set = new HashSet<>(list);
        return list.size() == set.size();
    }

    /**
     * Rebuilds one tab per seat count from 1 to maxBuySeatNum, each followed by a one-pixel
     * divider; zero or a negative count leaves the row empty.
     */
    public void buildNumberTabs(int maxBuySeatNum) {

        seatNumberLayout.removeAllViews();

        for (int i = 0; i < maxBuySeatNum; i++) {
            TextView view = new TextView(this);
            view.setText((i + 1) + "");
            view.setTextSize(12);
            // The view id holds the tab index, so the click handler derives the seat count as id +
            // 1.
            view.setId(i);
            view.setTextColor(Color.parseColor("#666666"));
            view.setGravity(Gravity.CENTER);

            seatNumberLayout.addView(view);

            // Layout params are read after addView, because only then does the view carry
            // LinearLayout params to change.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            // Tab width is a quarter of the screen less 50 px with integer division, e.g. (1080 -
            // 50) / 4 = 257, so about four tabs fit across.
            layoutParams.width = (screenWidth - 50) / 4;
            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(layoutParams);

            ImageView imageView = new ImageView(this);
            imageView.setBackgroundColor(ColorHelper.getColor(4));
            seatNumberLayout.addView(imageView);
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams2.width = 1;
            layoutParams2.height = LinearLayout.LayoutParams.MATCH_PARENT;
            imageView.setLayoutParams(layoutParams2);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing a count needs a session; without one the login screen opens and the
                    // selection stays as it was.
                    if (StringUtils.isEmpty(AppContext.getInstance().appInfo.getSessionId())) {
                        ActivityNavigator.openLogin(SeatActivity.this, true);
                    }else {
                        recommendLayout.setVisibility(View.GONE);
                        seatListLayout.setVisibility(View.VISIBLE);
                        selectCount = v.getId() + 1;
                        if (seatMapParams != null && seatMapParams.seatMapLayout != null) {
                            // Order matters: drop the old picks, set the new cap, let the
                            // selection manager refresh, then update the grid, totals and map.
                            seatMapParams.selectionManager.clearSelection();
                            seatMapParams.selectionManager.setMaxSeats(selectCount);
                            seatMapParams.selectionManager.refreshSelection();
                            onSeatAction(0);
                            seatMapParams.seatMapLayout.redraw();
                            Logger.log("seatMapParams.SelectSeatArray", "" + seatMapParams.selectedSeats.size());
                            // If the selection is still empty after the refresh, the
                            // seat_best_failure message is shown.
                            if (seatMapParams.selectedSeats.size() == 0) {
                                showAlert(getString(R.string.seat_best_failure));
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.seat_confirm_btn) {
                Logger.log("showInfo.taday====",showInfo.taday+"-----"+showInfo.show_date);
                // isSelectionValid gates the lock; when it fails, seat_alone_tip is shown and
                // nothing is sent.
                if (seatMapParams.selectionManager.isSelectionValid()) {
                    // Seats for today lock at once; for any other day the user first confirms a
                    // dialog that names the start date.
                    if (today.equals(showInfo.show_date)) {
                        lockSelectedSeats();
                    } else {
                        DialogFactory.showConfirmDialog(this, 0, getString(R.string.warm_tip), getString(R.string.seat_other_day_tip, showInfo.start_date), 0, new DialogFactory.ConfirmCallback() {
                            @Override
                            public void onPositive(int i) {
                                lockSelectedSeats();

                            }

                            @Override
                            public void onNegative(int i) {

                            }

                            @Override
                            public void onNeutral(int i) {

                            }
                        });
                    }
                } else {
                    showAlert(getString(R.string.seat_alone_tip));
                }
        } else if (viewId == R.id.reselection_tx) {
                // 重新选择座位
                seatListLayout.setVisibility(View.GONE);
                // Reselect returns to the count tabs, drops the whole selection and zeroes the
                // totals through onSeatAction(0); the map is not redrawn here.
                recommendLayout.setVisibility(View.VISIBLE);
                seatMapParams.selectionManager.clearSelection();
                onSeatAction(0);
        } else if (viewId == R.id.move_xia) {
                // While the info block shows, the arrow hides the legend, info and icon rows and
                // slides the show strip in from 210 px above over 500 ms.
                if (changciExpanded) {
                    fenquPriceLayout.setVisibility(View.GONE);
                    movieInfoLayout.setVisibility(View.GONE);
                    seatIconLayout.setVisibility(View.GONE);
                    changciLayout.setVisibility(View.VISIBLE);
                   // 创建平移动画
                    slideAnimation = new TranslateAnimation(0f, 0f, -210f, 0f);
                    slideAnimation.setDuration(500); // 设置动画持续时间
                    slideAnimation.setFillAfter(true); // 动画结束后保持状态

                    // 监听动画结束事件
                    slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // clearAnimation drops the fill-after transform so the strip sits at
                            // its laid-out position; the date label then takes the first visible
                            // entry's date.
                            changciLayout.clearAnimation();
                            int firstVisibleItemPosition = ((LinearLayoutManager) changciRecycler.getLayoutManager()).findFirstVisibleItemPosition();
                            dateText.setText( formatShowDate(SeatActivity.this,showInfos.get(firstVisibleItemPosition).show_date));
                            moveArrow.setBackgroundResource(R.drawable.xuanzuo_jiantou_shang);
                        }
                    });

                    // 开始动画
                    changciLayout.startAnimation(slideAnimation);

                    changciExpanded = false;

                } else {
                    // 将 changciLayout 移动到初始位置
                    slideAnimation = new TranslateAnimation(0f, 0f, 0f, -210f);
                    // Collapsing slides the strip 210 px up; visibility changes wait for the
                    // animation end so the strip is seen moving before it hides.
                    slideAnimation.setDuration(500); // 设置动画持续时间
                    slideAnimation.setFillAfter(true); // 动画结束后保持状态
                    slideAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            changciLayout.clearAnimation();
                            fenquPriceLayout.invalidate();
                            // The area legend returns only in area mode (area_flag "1");
                            // seatMapData must be loaded by the time the strip is collapsed.
                            if (seatMapData.area_flag!= null && seatMapData.area_flag.equals("1")) {
                                fenquPriceLayout.setVisibility(View.VISIBLE);
                            } else {
                                fenquPriceLayout.setVisibility(View.GONE);
                            }
                            changciLayout.setVisibility(View.GONE);
                            movieInfoLayout.setVisibility(View.VISIBLE);
                            seatIconLayout.setVisibility(View.VISIBLE);
                            moveArrow.setBackgroundResource(R.drawable.xuanzuo_jiantou_xia);
                        }
                    });
                    changciLayout.startAnimation(slideAnimation);
                    changciExpanded = true;
                }
        } else if (viewId == R.id.back_image) {
                handleBack();
        } else if (viewId == R.id.rl_remind) {
                remindLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Builds the Order that travels to order confirmation and sends one lockSeat request for all
     * selected seats; the selection must be non-empty, because the trailing comma is cut with
     * substring.
     */
    private void lockSelectedSeats() {

        order = new Order();
        order.show_id = showInfo.show_id;
        order.cinema_name = AppContext.getInstance().appInfo.cinema.name;
        order.cinema_id = AppContext.getInstance().appInfo.cinema.id;
        order.movie_name = movieNameText.getText().toString();
        order.movie_img_url = showInfo.movie_img_url;
        order.start_date = showInfo.start_date;
        order.start_time = showInfo.start_time;
        order.hall_name = showInfo.hall_name;
        order.media = showInfo.media;
        order.language = showInfo.language;

        // Ticket total and order total both come from the totalPrice last computed by
        // calculatePrice; the service fee is set only in lockSeatListener after the lock succeeds.
        order.total_money = order.total_ticket_price = NumberUtil.formatAmount(totalPrice);
        order.total_fee = "0";
        order.order_money = order.total_money;
        order.order_fee = order.total_fee;
        order.price = seatMapData.price;
        order.origi_price = seatMapData.origi_price;
        order.promo_id = seatMapData.promo_id;
        order.promo_rule_id = seatMapData.promo_rule_id;

        Logger.log("seatMapParams.SelectSeatArray===", "" + seatMapParams.selectedSeats.size());

        // Kept in a field so the retry after a 504 response in lockSeatListener resends the same
        // ids.
        selectedSeatIds = "";
        // Seat ids are joined with commas, e.g. ids 11 and 12 build "11,12," and the request sends
        // "11,12".
        for (int i = 0; i < seatMapParams.selectedSeats.size(); i++) {
            selectedSeatIds += seatMapParams.selectedSeats.get(i).getSitid() + ",";
        }
        Logger.log("seat_idss====", selectedSeatIds);

        showDefaultWaiting();
        // The third argument is "-1" here and "1" on the retry after the unpaid-order dialog.
        ApiClient.lockSeat(showInfo.show_id, selectedSeatIds.substring(0, selectedSeatIds.length() - 1), "-1", lockSeatListener);
    }

    private void checkLianchangTip() {
        // Shows the hall reminder from the seat plan: type "1" in the banner above the map, type
        // "2" as an alert; an empty reminder or any other type shows nothing, and the banner stays
        // until tapped.
        if (seatMapData == null) {
            return;
        }

        Logger.log("mSeatMapData", " hall_reminder = " + seatMapData.hall_reminder + " type = " + seatMapData.hall_reminder_type);
        if (NumberUtil.isNotEmpty(seatMapData.hall_reminder)) {
            if (seatMapData.hall_reminder_type.equals("1")) {
                remindLayout.setVisibility(View.VISIBLE);
                topRemind.setText(seatMapData.hall_reminder);
            } else if (seatMapData.hall_reminder_type.equals("2")) {
                showAlert(seatMapData.hall_reminder);
            }
        }
    }

    private HttpClient.HttpCallback lockSeatListener = new HttpClient.HttpCallback() {
        @Override
        public void onResponse(String tag, HttpResponse response) {
            dismissLoading();

            Logger.log("=================", "" + response);

            // On success the lock info is kept for a later unlock, and order confirmation receives
            // the lock info, the order and the current selection.
            if (response.isSuccess()) {

                seatLocked = true;
                lockSeatInfo = JsonUtils.fromJson(response.body, LockSeatInfo.class);
                if (lockSeatInfo != null) {
                    existUnfinishedOrder = lockSeatInfo.exist_unfinished_order;
                }
                // The order's service fee is the serviceFeeTotal computed by calculatePrice for
                // this selection.
                order.service_fee = NumberUtil.formatAmount(serviceFeeTotal);
                ActivityNavigator.openOrderConfirm(SeatActivity.this, lockSeatInfo, order, seatMapParams.selectedSeats,false);

            } else {

                Logger.log(className, "========" + response.body + " getSessionId = " + AppContext.getInstance().appInfo.getSessionId());

                // A 504 response leads to a confirm dialog; confirming resends the lock with "1"
                // and the same ids through this listener, without showing the waiting indicator.
                if (response.code == 500) {
                    handleResponseWithCallback(MODE_DIALOG, tag, response, null);
                } else if (response.code == 504) {
                    DialogFactory.showConfirmDialog(SeatActivity.this, 0, getString(R.string.warm_tip),
                            "您有未支付订单，重新选择将取消之前的订单 ", 0, new DialogFactory.ConfirmCallback() {
                                @Override
                                public void onPositive(int i) {
                                    ApiClient.lockSeat(showInfo.show_id, selectedSeatIds.substring(0, selectedSeatIds.length()
                                            - 1), "1", lockSeatListener);
                                }

                                @Override
                                public void onNegative(int i) {

                                }

                                @Override
                                public void onNeutral(int i) {

                                }
                            });

                } else if (response.code == 205) {
                    // Code 205 goes to showLoginExpired; 500 and every other failure code go to
                    // the shared dialog handler.
                    showLoginExpired(response);
                } else {
                    handleResponseWithCallback(MODE_DIALOG, tag, response, null);
                }
            }

        }
    };

    private HttpClient.HttpCallback lockSeatsResultListener = new HttpClient.HttpCallback() {
        @Override
        public void onResponse(String tag, HttpResponse response) {
            dismissLoading();

            Logger.log("getlockSeatListener====", "" + response);

            if (response.isSuccess()) {

                // A non-empty msg field in a successful body means there is nothing to restore, so
                // the map stays as built.
                if (!TextUtils.isEmpty(JsonUtils.getJsonString(response.body, "msg"))) return;

                lockSeatInfo = JsonUtils.fromJson(response.body, LockSeatInfo.class);
                existUnfinishedOrder = lockSeatInfo.exist_unfinished_order;
                // Each comma-separated id is compared with every cell of seatArray; cells whose id
                // is null are skipped.
                String[] seatIds = lockSeatInfo.seat_id.split(",");
                Logger.log("seatMapParams.seatArray", "" + seatMapParams.seatArray.length+seatMapParams.seatArray[0].getSitid());
                for (int i = 0; i < seatIds.length; i++) {
                    for (int j = 0; j < seatMapParams.seatArray.length; j++) {
                        if (seatMapParams.seatArray[j].getSitid() != null){
                            if (seatMapParams.seatArray[j].getSitid().equals(seatIds[i])) {
                                Seat mSeat = seatMapParams.seatArray[j];
                                // Matching seats get status "0" and join the selection, so the map
                                // and grid show them as picked.
                                mSeat.setStatus("0");
                                Logger.log("mSeat.type", mSeat.getType() + "");
                                seatMapParams.selectionManager.addSeat(mSeat);
                            }
                        }
                    }

                }

                onSeatAction(0);
                seatMapParams.seatMapLayout.redraw();
                // seatLocked is set so backing out offers to unlock the restored seats.
                seatLocked = true;

            }

        }
    };

    private HttpClient.HttpCallback unlockListener = new HttpClient.HttpCallback() {
        @Override
        public void onResponse(String tag, HttpResponse response) {
            dismissLoading();

            Logger.log("getlockSeatListener====", "" + response);

            // A successful unlock clears seatLocked and closes the screen; failures show a message
            // and keep the user here.
            if (response.isSuccess()) {
                seatLocked = false;
                finish();
            } else if (response.code == 205) {
                showLoginExpired(response);
            } else {
                showAlert(response.message);
            }
        }
    };

    private void showLoginExpired(HttpResponse response) {
        // Acts only on code 205 while a local session still exists, so it does nothing for other
        // responses, which lets seatMapListener call it on any failure.
        if (response.code == 205 && !TextUtils.isEmpty(AppContext.getInstance().appInfo.getSessionId())) {
            // The dialog cannot be cancelled; its OK opens login, dispatches USER_LOG_OUT, clears
            // user data and finishes this screen, in that order.
            DialogFactory.showConfirmDialog(this, 0, getString(R.string.warm_tip),
                    getString(R.string.login_expire_tip), getString(R.string.common_ok), 0,
                    new DialogFactory.ConfirmCallback() {
                        @Override
                        public void onPositive(int i) {
                            ActivityNavigator.openLoginWithType(SeatActivity.this, false, "");
                            AppContext.getInstance().getEventDispatcher().dispatch("USER_LOG_OUT", 0, null);
                            AppContext.getInstance().clearUserData();
                            finish();
                        }

                        @Override
                        public void onNegative(int i) {
                        }

                        @Override
                        public void onNeutral(int i) {

                        }
                    }).setCancelable(false);
        }
    }

    private HttpClient.HttpCallback seatMapListener = new HttpClient.HttpCallback() {

        @Override
        public void onResponse(String tag, HttpResponse response) {
            dismissLoading();
            // A new plan resets the lock state; restored locks set it again in
            // lockSeatsResultListener.
            seatLocked = false;
            if (!response.isSuccess()) {
                // On failure the error page covers the selected-seat area, with the server message
                // when there is one.
                showErrorPage(response != null && !TextUtils.isEmpty(response.message) ? response.message : null, getErrorTargetView());

                showLoginExpired(response);
                return;
            }
            try {
                hideErrorPage(getErrorTargetView());

                // The plan is nested under play_data, and session_id sits beside it for the
                // session comparison further down.
                String message = JsonUtils.getJsonString(response.body, "play_data");
                String session_id = JsonUtils.getJsonString(response.body, "session_id");

                seatMapData = JsonUtils.fromJson(message, SeatMapData.class);


                Logger.log("mSeatMapData", "" + response.body);

                checkLianchangTip();
                seatFenquList = seatMapData.area_price;
                Logger.log("11111 seatFenquInfoList.size()", "" + seatFenquList);
                Logger.log("11111 seatFenquInfoList.size()", "" + seatFenquList.size());

                // The first area's id picks the icon table: when it is "1" the legend may use the
                // first icon, otherwise the table starts at the second one.
                if (seatFenquList.get(0).area_id != null && seatFenquList.get(0).area_id.equals("1")) {
                    fenquIcons = new int[]{R.drawable.fenqu_ex, R.drawable.fenqu_ex_2, R.drawable.fenqu_ex_3, R.drawable.fenqu_ex_4, R.drawable.fenqu_ex_5, R.drawable.fenqu_ex_6};
                } else {
                    fenquIcons = new int[]{R.drawable.fenqu_ex_2, R.drawable.fenqu_ex_3, R.drawable.fenqu_ex_4,  R.drawable.fenqu_ex_5, R.drawable.fenqu_ex_6};
                }

                // area_flag "0" means no areas, so the plain seat legend shows and the price
                // legend hides.
                if (seatMapData.area_flag != null && seatMapData.area_flag.equals("0")) {
                    wufenquLayout.setVisibility(View.VISIBLE);
                    fenquPriceLayout.setVisibility(View.GONE);
                } else {
                    wufenquLayout.setVisibility(View.GONE);
                    if (fenquPrices != null && fenquPrices.size() != 0){
                        fenquPrices.clear();
                    }

                    // fenquPrices is refilled from scratch on each response, in area order.
                    for (int k = 0; k < seatFenquList.size(); k++) {
                        fenquPrices.add(seatFenquList.get(k).price);
                    }
                    Logger.log("11111 fenquPrice.size()====", "" + fenquPrices);
                    Logger.log("11111 fenquPrice.size()====", "" + fenquPrices.size());
                    fenquPriceLayout.removeAllViews();
                    for (int i = 0; i < fenquPrices.size(); i++) {

                        // Areas beyond the icon table's length get no legend entry.
                        if (i < fenquIcons.length) {
                            ImageView imageView = new ImageView(SeatActivity.this);
                            // A single area uses the first icon when its id is "1", otherwise
                            // index 4, the last icon of the five-icon table.
                            if (fenquPrices != null && fenquPrices.size() == 1) {
                                if (seatFenquList.get(0).area_id != null && seatFenquList.get(0).area_id.equals("1")) {
                                    imageView.setBackgroundResource(fenquIcons[0]);
                                } else {
                                    imageView.setBackgroundResource(fenquIcons[4]);
                                }

                            } else {
                                // With fewer areas than icons, icons come from the end of the
                                // table at index length - count + i. Example: five icons and three
                                // areas give indices 2, 3, 4; six icons, first id "1" and three
                                // areas give 0 for the first area and 4 and 5 for the others.
                                if (fenquPrices.size() < fenquIcons.length) {
                                    if (i == 0) {
                                        Logger.log("0000000000", "" + (fenquIcons.length - fenquPrices.size()));
                                        if (seatFenquList.get(0).area_id != null && seatFenquList.get(0).area_id.equals("1")) {
                                            imageView.setBackgroundResource(fenquIcons[0]);
                                        } else {
                                            imageView.setBackgroundResource(fenquIcons[fenquIcons.length - fenquPrices.size()]);
                                        }

                                    } else {
                                        imageView.setBackgroundResource(fenquIcons[fenquIcons.length - fenquPrices.size() + i]);
                                    }
                                } else {
                                    imageView.setBackgroundResource(fenquIcons[i]);
                                }
                            }
                            fenquPriceLayout.addView(imageView);
                            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                            layoutParams1.width = 30;
                            layoutParams1.height = 30;
                            layoutParams1.gravity = Gravity.CENTER_VERTICAL;
                            imageView.setLayoutParams(layoutParams1);

                            TextView textView = new TextView(SeatActivity.this);
                            Logger.log("fenquPrice.get(i)=====", "" + fenquPrices.get(i));

                            if (seatFenquList.get(0).area_id != null && seatFenquList.get(0).area_id.equals("1")) {
                                if (i > 4 && fenquPrices.size() > 6) {
                                    textView.setText("" + NumberUtil.formatAmount(NumberUtil.parseAmount(fenquPrices.get(i))) + "");
                                } else {
                                    textView.setText("" + NumberUtil.formatAmount(NumberUtil.parseAmount(fenquPrices.get(i))));
                                }
                            } else {
                                if (i > 3 && fenquPrices.size() > 5) {
                                    textView.setText("" + NumberUtil.formatAmount(NumberUtil.parseAmount(fenquPrices.get(i))) + "");
                                } else {
                                    textView.setText("" + NumberUtil.formatAmount(NumberUtil.parseAmount(fenquPrices.get(i))));
                                }
                            }

                            textView.setTextSize(11);
                            textView.setTextColor(Color.parseColor("#666666"));
                            textView.setGravity(Gravity.CENTER_VERTICAL);
                            fenquPriceLayout.addView(textView);
                            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) textView.getLayoutParams();
                            layoutParams2.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                            layoutParams2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            // Margins are fixed pixel pairs chosen by exact screen width: 1080 and
                            // 720 have their own, and every other width uses the widest pair.
                            if (screenWidth == 1080) {
                                layoutParams2.leftMargin = 10;
                                layoutParams2.rightMargin = 15;
                            } else if (screenWidth == 720) {
                                layoutParams2.leftMargin = 5;
                                layoutParams2.rightMargin = 8;
                            } else {
                                layoutParams2.leftMargin = 25;
                                layoutParams2.rightMargin = 30;
                            }

                            textView.setLayoutParams(layoutParams2);
                        }
                    }
                }

                // parseInt throws on a missing or non-numeric value; the catch below then shows
                // the toast and initSeatMap is skipped for this response.
                maxBuySeatNum = Integer.parseInt(seatMapData.allow_buy_seat_num);
                // Static cap shared through SeatMapParams; initSeatMap may lower it to the promo
                // count.
                SeatMapParams.maxSelectable = maxBuySeatNum;
                String price = seatMapData.price;
                ticketPrice = NumberUtil.parseAmount(price);
                updatePriceDisplay(ticketPrice, 0);
                updateShowTime();
                AppContext.getInstance().appInfo.cinema.have_goods = "0";

                // Builds the seat map and shows the consecutive-show dialog; it must run after
                // seatFenquList, fenquIcons, fenquPrices and maxSelectable are set above, because
                // initSeatMap reads all of them.
                checkLianchangTipUnused();

                // An empty server session, or one that differs from the local session, clears
                // local user data; only a match fetches this user's earlier locks.
                if (NumberUtil.isEmpty(session_id)) {
                    AppContext.getInstance().clearUserData();
                } else if (session_id.equals(AppContext.getInstance().appInfo.getSessionId())) {
                    ApiClient.getLockSeatLog(showInfo.show_id, lockSeatsResultListener);
                } else {
                    AppContext.getInstance().clearUserData();
                }

            } catch (Exception e) {
                // Any exception while parsing or building leaves the screen as far as it got and
                // shows a toast.
                ToastUtils.showToast("服务器有点小问题");
                e.printStackTrace();
            }
        }
    };

    private void updateShowTime() {

        // Replaces the info line and showInfo's start date and time with the plan's values, so the
        // order built in lockSelectedSeats carries them.
        if (seatMapData == null) {
            return;
        }

        try {
            String playDate = MainDateAdapter.formatDisplayDate(this, seatMapData.play_date);
            String[] strings = seatMapData.start_time.split(":");

            if (strings == null || strings.length < 2) {
                return;
            }

            // Keeps hours and minutes only, e.g. "19:30:00" becomes "19:30"; fewer than two parts
            // leaves everything unchanged.
            String startTime = strings[0] + ":" + strings[1];
            movieInfoText.setText(playDate + " " + startTime);
            if (showInfo != null) {
                showInfo.start_date = playDate;
                showInfo.start_time = startTime;

                Logger.log("setAndGetTimeValue", " time = " + movieInfoText.getText().toString() + " showinfo start_date = "
                        + showInfo.start_date);
            }
        } catch (Exception e) {
            // Errors are only printed, so the previous info text stays.
            e.printStackTrace();
        }
    }


    private void checkLianchangTipUnused() {
        // Builds the map first, then shows the consecutive-show message when is_lianchang is "1",
        // at most once per activity instance.
        initSeatMap();
        if (seatMapData.is_lianchang.equals("1") && lianchangShown) {
            lianchangShown = false;
            DialogFactory.showConfirmDialog(SeatActivity.this, 0, getString(R.string.warm_tip),
                    seatMapData.getLianChangMsg(this), getString(R.string.common_i_know),
                    0, new DialogFactory.ConfirmCallback() {
                        @Override
                        public void onPositive(int i) {
                        }

                        @Override
                        public void onNegative(int i) {

                        }

                        @Override
                        public void onNeutral(int i) {

                        }
                    });
        }
    }

    private void initSeatMap() {
        // Old views go first and the selection is reset and cleared, so nothing from a previous
        // show or response carries over.
        seatMapContainer.removeAllViews();
        seatMapParams.selectionManager.reset();
        seatMapParams.selectionManager.clearSelection();
        onSeatAction(0);

        // The grid is two larger than the largest coordinate each way, e.g. max_x 20 and max_y 10
        // give 22 columns, 12 rows and 264 cells.
        seatMapParams.rows = NumberUtil.parseInt(seatMapData.max_y) + 2;
        seatMapParams.cols = NumberUtil.parseInt(seatMapData.max_x) + 2;
        seatMapParams.displayRows = seatMapParams.rows;
        seatMapParams.displayCols = seatMapParams.cols;
        seatMapParams.seatArray = new Seat[seatMapParams.cols * seatMapParams.rows];

        // 处理选座数量
        SeatMapParams.promoCount = -1;
        // A promotion with a count caps the selection at that count, itself capped by
        // maxSelectable: allow 4 with promo 6 gives 4, allow 6 with promo 2 gives 2. Without one,
        // promoCount stays -1 and the tabs follow allow_buy_seat_num.
        if (NumberUtil.isNotEmpty(seatMapData.promo_id) && NumberUtil.isNotEmpty(seatMapData.promo_num)) {
            SeatMapParams.promoCount = NumberUtil.parseInt(seatMapData.promo_num);
            if (SeatMapParams.promoCount > SeatMapParams.maxSelectable) {
                SeatMapParams.promoCount = SeatMapParams.maxSelectable;
            }
            selectCount = SeatMapParams.promoCount;
            maxBuySeatNum = SeatMapParams.promoCount;
            SeatMapParams.maxSelectable = maxBuySeatNum;
        }
        // Tabs are rebuilt after the promo adjustment so their number matches the final cap.
        buildNumberTabs(maxBuySeatNum);

        float maxSize = (seatMapParams.cols * seatMapParams.rows);

        // Each row must carry at least nine entries, in this order: id, type, status, vertical and
        // horizontal coordinate, name, related seat, priority and area id.
        for (List<String> list : seatMapData.seat_data) {

            Seat seat = new Seat();
            seat.setSitid(list.get(0));
            seat.setType(list.get(1));
            seat.setStatus(list.get(2));
            seat.setOrdinate_vertical(list.get(3));
            seat.setOrdinate_horizontal(list.get(4));
            seat.setSitname(list.get(5));
            seat.setRelation_sit(list.get(6));

            int x = NumberUtil.parseInt(seat.getOrdinate_vertical());
            int y = NumberUtil.parseInt(seat.getOrdinate_horizontal());
            // 座位在数组中的下标：行 * 每行座位数 + 列
            int direction = x * seatMapParams.rows + y;
            int priority = NumberUtil.parseInt(list.get(7));

            String areaId = list.get(8);
            seat.setFenquId(areaId);
            boolean fenquIdFind = false;
            // An area id absent from the price list is replaced by "1".
            if (seatFenquList != null) {
                int sizeForFenQu = seatFenquList.size();
                for (int i = 0; i < sizeForFenQu; i++) {
                    if (seat.getFenquId().equals(seatFenquList.get(i).area_id)) {
                        fenquIdFind = true;
                        break;
                    }
                }

                if (fenquIdFind == false){
                    seat.setFenquId("1");
                    Logger.log(className, "不再分区里 initSeatMap sitname = " + seat.getSitname() + ""+ seat.getFenquId());
                }
            }

            // Without areas every seat gets flag 0 and the first area's price and fee.
            if (seatMapData.area_flag != null && seatMapData.area_flag.equals("0")) {
                seat.setSeatFlag(0);
                seat.setPrice(seatFenquList.get(0).price);
                seat.service_fee = seatFenquList.get(0).service_fee;
            } else {
                // Each area with a matching id sets price, fee and flag. Flags follow the legend's
                // icon choice as positions in the six-icon sequence: with first id "1" they equal
                // the legend index, otherwise the legend index plus one. Example: three areas,
                // first id not "1", get flags 3, 4, 5 for legend indices 2, 3, 4.
                for (int i = 0; i < seatFenquList.size(); i++) {
                    if (list.get(8).equals(seatFenquList.get(i).area_id)) {
                        seat.setPrice(seatFenquList.get(i).price);
                        seat.service_fee = seatFenquList.get(i).service_fee;
                        if (seatFenquList.get(0).area_id != null && seatFenquList.get(0).area_id.equals("1")) {
                            if (i < fenquIcons.length) {
                                if (fenquPrices.size() < fenquIcons.length) {
                                    if (i == 0) {
                                        seat.setSeatFlag(0);
                                    } else {
                                        seat.setSeatFlag(fenquIcons.length - fenquPrices.size() + i);

                                    }
                                } else {
                                    seat.setSeatFlag( i);

                                }
                            } else {
                                seat.setSeatFlag(i);
                            }
                        } else {
                            if (fenquPrices != null && fenquPrices.size() == 1) {
                                seat.setSeatFlag(5);
                            } else {
                                if (i < fenquIcons.length) {
                                    if (fenquPrices.size() < fenquIcons.length) {
                                        if (i == 0) {
                                            seat.setSeatFlag(6 - fenquPrices.size());
                                        } else {
                                            seat.setSeatFlag(6 - fenquPrices.size() + i );

                                        }
                                    } else {
                                        seat.setSeatFlag( i + 1);

                                    }
                                } else {
                                    seat.setSeatFlag( i + 1);
                                }
                            }
                        }
                    }
                }
            }

            seat.setPriority(priority);

            // A later row with the same index overwrites the earlier seat in that cell.
            seatMapParams.seatArray[direction] = seat;
            // Seats whose related-seat field is empty are registered with the selection manager
            // through addRelatedSeat.
            if (NumberUtil.isEmpty(seat.getRelation_sit())) {
                seatMapParams.selectionManager.addRelatedSeat(seat);
            }
        }

        // One shared placeholder with status "-1" fills every empty cell, so seatArray holds no
        // nulls when the layout reads it; a change to it shows in every empty cell.
        Seat mSeat = new Seat();
        mSeat.setStatus("-1");
        mSeat.setRelation_sit("");

        for (int i = 0; i < seatMapParams.seatArray.length; i++) {
            if (seatMapParams.seatArray[i] == null) {
                seatMapParams.seatArray[i] = mSeat;
            }
        }

        seatMapParams.screenSize = ScreenUtil.getScreenSize(this);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The layout, its listener and the thumbnail are recreated on every call; onSeatAction
        // receives the map's action codes through setOnSeatMapChangeListener.
        seatMapParams.seatMapLayout = new SeatMapLayout(this);
        seatMapParams.seatMapLayout.setParams(seatMapParams);
        seatMapContainer.addView(seatMapParams.seatMapLayout, layoutParams);
        seatMapParams.seatMapLayout.setOnSeatMapChangeListener(this);

        seatMapParams.thumbnailView = new ThumbnailImageView(this);
        seatMapParams.thumbnailView.attach(seatMapContainer, seatMapParams.seatMapLayout, seatMapParams);
    }

    public List<Seat> removeDuplicateSeats(List<Seat> seats) {
        // Drops repeated seats in place by Seat's equals and hashCode, keeping first occurrences
        // in order, and returns the same list, so the caller's selectedSeats itself changes.
        // Example: A, B, A becomes A, B.
        Set<Seat> set = new HashSet<>();
        List<Seat> uniqueSeats = new ArrayList<>();

        for (Seat seat : seats) {
            if (set.add(seat)) {
                uniqueSeats.add(seat);
            }
        }

        // 清空原始列表
        seats.clear();

        // 将去重后的元素添加回原始列表
        seats.addAll(uniqueSeats);

        return seats;
    }

    @Override
    public void onSeatAction(int action) {

        // Action 0 refreshes after any selection change, 2 and 3 report the seat cap, 4 opens
        // login; other codes do nothing.
        switch (action) {
            case 0:
                // With seats picked, the count tabs give way to the seat grid, rebuilt with a new
                // adapter that shows per-seat prices only in area mode.
                if (seatMapParams != null && seatMapParams.selectedSeats.size() > 0) {
                    recommendLayout.setVisibility(View.GONE);
                    seatListLayout.setVisibility(View.VISIBLE);
                    Logger.log("seatMapParams.SelectSeatArray", "" + seatMapParams.selectedSeats);

                    if (seatMapData != null && StringUtils.isNotEmpty(seatMapData.area_flag) && seatMapData.area_flag.equals("1")) {
                        seatInfoAdapter = new SeatInfoAdapter(this, removeDuplicateSeats(seatMapParams.selectedSeats),1);
                    } else {
                        seatInfoAdapter = new SeatInfoAdapter(this, removeDuplicateSeats(seatMapParams.selectedSeats), 0);
                    }

                    seatInfoGrid.setAdapter(seatInfoAdapter);

                    ticketPrice = NumberUtil.parseAmount(seatMapData.price);
                } else {
                    recommendLayout.setVisibility(View.VISIBLE);
                    seatListLayout.setVisibility(View.GONE);
                }
                // Totals are recomputed on every action 0, an empty selection included, which
                // zeroes them.
                calculatePrice(seatMapParams.selectedSeats);
                break;
            case 2:
                Logger.log("~~~~~~~~~~~~", "~~~~~~~~~~~~");
                showAlert("亲，您只能选择" + maxBuySeatNum + "");
                break;

            case 3:
                // When the promo count exceeds the cap the cap is reported, otherwise the promo
                // count.
                if (NumberUtil.parseInt(seatMapData.promo_num) > maxBuySeatNum) {
                    showAlert("亲，您只能选择" + maxBuySeatNum + "");
                } else {
                    showAlert("" + SeatMapParams.promoCount + "");
                }
                break;
            case 4:
                ActivityNavigator.openLogin(this, true);
                break;
            default:
                break;
        }

    }

    /**
     * Lists selected seats by name, with the price column visible only in mode 1; it keeps a
     * reference to the list it is given rather than a copy.
     */
    public class SeatInfoAdapter extends BaseAdapter {

        LayoutInflater inflater;
        private List<Seat> seats;
        private SeatInfoViewHolder holder;
        private Context context;
        private int priceMode;

        public SeatInfoAdapter(Context context2, List<Seat> selSeatArray, int mode) {
            inflater = LayoutInflater.from(context2);
            this.seats = selSeatArray;
            this.context = context2;
            this.priceMode = mode;
        }

        @Override
        public int getCount() {
            Logger.log("SelectSeatArray.size", seats.size()+"");
            return seats.size();
        }

        @Override
        public Object getItem(int position) {
            return seats.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every position; convertView is never reused.
            holder = new SeatInfoViewHolder();
            convertView = inflater.inflate(R.layout.seatinfoitem, null);
            holder.seatNameText = (TextView) convertView.findViewById(R.id.seatinfotx);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_price_gvitem);
            holder.seatNameText.setText(seats.get(position).getSitname());
            // A seat with a service fee shows its price field with trailing zeros trimmed;
            // otherwise the formatted getPrice value is shown.
            if (StringUtils.isNotEmpty(seats.get(position).service_fee) ) {
                holder.priceText.setText("" + StringUtils.trimTrailingZeros(seats.get(position).price));
            }else {
                holder.priceText.setText("" + NumberUtil.formatPriceText(seats.get(position).getPrice()));
            }
            if (priceMode == 1) {
                holder.priceText.setVisibility(View.VISIBLE);
            }else {
                holder.priceText.setVisibility(View.GONE);
            }

            return convertView;
        }

        public final class SeatInfoViewHolder {
            TextView seatNameText;
            TextView priceText;
        }

    }

    /**
     * Renders the strip with two row types: date headers, recognised by a null start_time, and
     * show rows with time, language, format and price. The selected show row gets the highlighted
     * background and colors. Tapping a show row moves the highlight and reports the show to
     * OnShowSelectListener, which must be set before any tap.
     */
    public static class ShowInfoAdapter extends RecyclerView.Adapter<ShowInfoAdapter.ShowViewHolder>  {
        // 定义两种视图类型的常量
        private static final int TYPE_DATE = 0;
        private static final int TYPE_TIME = 1;
        private LayoutInflater inflater;
        private List<ShowInfo> showInfos;
        private int selectedPosition;
        private Context context;
        private OnShowSelectListener selectListener; // 点击事件监听器


        // ViewHolder 用于持有列表项的视图
        public class ShowViewHolder extends RecyclerView.ViewHolder {
            public ShowViewHolder( View itemView) {
                super(itemView);
            }
            TextView dateText;
            TextView timeText, infoText, priceText;
        }

        // 接口用于处理点击事件
        public interface OnShowSelectListener {
            void onShowSelected(View view, ShowInfo showInfo, int position);
        }

        public void setSelectListener(OnShowSelectListener listener) {
            this.selectListener = listener;
        }
        /**
         * selectedPosition starts at the index found in initData, so the launching show is
         * highlighted on open.
         */
        public ShowInfoAdapter(Context context2, List<ShowInfo> showInfos, int selectedPosition) {
            inflater = LayoutInflater.from(context2);
            this.showInfos = showInfos;
            this.selectedPosition = selectedPosition;
            this.context = context2 ;
        }

        @Override
        public int getItemCount() {
            return showInfos.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // 根据位置获取视图类型
        @Override
        public int getItemViewType(int position) {
            if (showInfos.get(position).start_time != null) {
                return TYPE_TIME;
            }else {
                return TYPE_DATE;
            }
        }

        @Override
        public ShowInfoAdapter.ShowViewHolder onCreateViewHolder( ViewGroup parent, int getItemViewType) {
            ShowInfoAdapter.ShowViewHolder viewHolder = null;

            if (getItemViewType(getItemViewType) == TYPE_TIME) {
                View view = inflater.inflate(R.layout.change_changci_item, parent, false);
                viewHolder = new ShowInfoAdapter.ShowViewHolder(view);
                viewHolder.timeText = (TextView) view.findViewById(R.id.time);
                viewHolder.infoText = (TextView) view.findViewById(R.id.date_tx);
                viewHolder.priceText = (TextView) view.findViewById(R.id.jiage);
            } else {
                View dateView = inflater.inflate(R.layout.change_changci_item_date, parent, false);
                viewHolder = new ShowInfoAdapter.ShowViewHolder(dateView);
                viewHolder.dateText = (TextView) dateView.findViewById(R.id.item_date_tx1);
            }

            return viewHolder;
        }
        // 在 onBindViewHolder 中根据视图类型绑定数据到相应的 ViewHolder
        @Override
        public void onBindViewHolder( ShowInfoAdapter.ShowViewHolder holder, int position) {
            if (getItemViewType(position) == TYPE_TIME) {
                // 绑定时间数据到时间的 ViewHolder
                holder.timeText.setText(showInfos.get(position).start_time);
                holder.infoText.setText(showInfos.get(position).language + " " + showInfos.get(position).media);
                // A nonmember price of "-1" shows the member price instead.
                if (showInfos.get(position).nonmember_price.equals("-1")) {
                    if (showInfos.get(position).min_price_desc != null &&!showInfos.get(position).min_price_desc.equals("")){
                        holder.priceText.setText(showInfos.get(position).member_price + "");
                    }else {
                        holder.priceText.setText(showInfos.get(position).member_price);
                    }

                }else {
                    if (showInfos.get(position).min_price_desc != null &&!showInfos.get(position).min_price_desc.equals("")){
                        holder.priceText.setText(showInfos.get(position).nonmember_price + "");
                    }else {
                        holder.priceText.setText(showInfos.get(position).nonmember_price);
                    }
                }

                Logger.log("showInfos.get(i).nonmember_price===", showInfos.get(position).nonmember_price);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // notifyDataSetChanged rebinds every row so the old highlight clears
                        // before the listener reloads the plan.
                        selectedPosition = position;
                        notifyDataSetChanged();
                        selectListener.onShowSelected(holder.itemView, showInfos.get(position), selectedPosition);
                    }
                });

                // Both branches set the background and all three colors, because recycled holders
                // keep whatever an earlier binding set.
                if ( position == selectedPosition) {
                    holder.itemView.setBackgroundResource(R.drawable.xuanzuo_bg2);
                    holder.timeText.setTextColor(ColorHelper.getColor(12));
                    holder.infoText.setTextColor(ColorHelper.getColor(12));
                    holder.priceText.setTextColor(ColorHelper.getColor(12));
                }else {
                    holder.timeText.setTextColor(Color.parseColor("#333333"));
                    holder.infoText.setTextColor(Color.parseColor("#999999"));
                    ColorHelper.setTextColorByIndex(holder.priceText, 11);
                    holder.itemView.setBackgroundResource(R.drawable.xuanzuo_bg1);
                }
            } else {
                // 绑定日期数据到日期的 ViewHolder
                ColorHelper.setBackgroundStyle(holder.dateText, 27, false, 15);
                // Headers show today, tomorrow, the day after, or the weekday text, through
                // formatShowDate.
                holder.dateText.setText(formatShowDate(context, showInfos.get(position).show_date));
            }
        }
    }


    // 每个 item 左侧留出固定间距
    public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        /**
         * Left offset in pixels, applied to every item, the first included.
         */
        private int spacing;

        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // 获取 item 的位置
            int position = parent.getChildPosition(view);

            if (position == 0) {
                outRect.left = spacing;
            } else {
                outRect.left = spacing;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // System back goes through the same unlock check as the back image.
        handleBack();
    }

    private void handleBack() {
        if (seatLocked) {
            // When the lock reported an unfinished order, the screen closes without unlocking.
            if (existUnfinishedOrder != null && existUnfinishedOrder.equals("1")) {
                finish();
                return;
            }
            DialogFactory.showBackOrContinueDialog(this, 0, getString(R.string.warm_tip), "返回后您选择的座位将不作保留", 0, new DialogFactory.ConfirmCallback() {
                @Override
                public void onPositive(int i) {
                    showDefaultWaiting();
                    // Unlocking uses the seat ids and lock flag from the last lock info;
                    // unlockListener closes the screen on success.
                    ApiClient.unlockSeat(showInfo.show_id, lockSeatInfo.seat_id, lockSeatInfo.lock_flag, unlockListener);
                }

                @Override
                public void onNegative(int i) {

                }

                @Override
                public void onNeutral(int i) {

                }
            });
        } else {
            finish();
        }
    }


    @Override
    public void onErrorMessage(String message) {
        // After the base handling, the seat plan for the current show is requested again.
        super.onErrorMessage(message);
        showDefaultWaiting();
        ApiClient.getSeatPlan(showId, "3.0", seatMapListener);
    }

    /**
     * Turns a date split on "-" into a relative day label, with the month made 0-based to match
     * Calendar; a date that cannot be split or parsed comes back unchanged.
     */
    public static String formatShowDate(Context context, String ptime) {
        boolean isBroken = false;//是否坏时间

        StringBuilder sb = new StringBuilder();
        try {
            String[] split = ptime.split("-");
            Calendar instance = Calendar.getInstance();
            int month = Integer.valueOf(split[1]) - 1;
            int day = Integer.valueOf(split[2]);
            int currentMonth = instance.get(Calendar.MONTH);
            int currentDay = instance.get(Calendar.DAY_OF_MONTH);

            // 默认按超过后天处理
            int dayDistance = 30;
            // Same month uses the day difference; a later month, or January seen from December,
            // uses day + days in this month - today, e.g. the 30th of a 30-day month to the 1st
            // gives 1 + 30 - 30 = 1, tomorrow. Other cases keep 30 and fall to the weekday text.
            if (month == currentMonth) {
                dayDistance = day - currentDay;

            } else if (month > currentMonth || (month == 0 && currentMonth == 11)) {
                int daysInCurrentMonth = instance.getActualMaximum(Calendar.DAY_OF_MONTH);
                dayDistance = day + daysInCurrentMonth - currentDay;
            }

            if (dayDistance == 0) {
                sb.append(context.getString(R.string.common_today));
            } else if (dayDistance == 1) {
                sb.append(context.getString(R.string.common_tomorrow));
            } else if (dayDistance == 2) {
                sb.append(context.getString(R.string.common_day_after_tomorrow));
            } else {
                sb.append( "" +getWeekdayText(ptime));
            }
        } catch (Exception e) {
            isBroken = true;
        }
        return isBroken ? ptime : sb.toString();
    }

    /**
     * Parses the date as yyyy-MM-dd and branches on Calendar.DAY_OF_WEEK, which runs from 1 for
     * Sunday to 7 for Saturday; on a parse failure the calendar keeps the current time.
     */
    private static String getWeekdayText(String showDate) {
        String todayString = showDate;
        String s = "";

        // 使用SimpleDateFormat解析日期
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar today = Calendar.getInstance();
        try {
            today.setTime(format.parse(todayString));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (today.get(Calendar.DAY_OF_WEEK) == 1) {
            s += "" + "";
        }

        if (today.get(Calendar.DAY_OF_WEEK) == 2) {
            s += "";
        }
        if (today.get(Calendar.DAY_OF_WEEK) == 3) {
            s += "";
        }
        if (today.get(Calendar.DAY_OF_WEEK) == 4) {
            s += "";
        }
        if (today.get(Calendar.DAY_OF_WEEK) == 5) {
            s += "";
        }
        if (today.get(Calendar.DAY_OF_WEEK) == 6) {
            s += "";
        }
        if (today.get(Calendar.DAY_OF_WEEK) == 7) {
            s += "";
        }
        return s;
    }

}
