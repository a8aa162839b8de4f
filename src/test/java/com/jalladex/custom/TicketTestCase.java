package com.jalladex.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jalladex.custom.ui.activity.HomePageActivity;
import com.jalladex.custom.ui.activity.MainActivity;
import com.jalladex.custom.ui.activity.SeatActivity;
import com.jalladex.custom.ui.activity.PersonalCenterActivity;
import com.jalladex.custom.ui.activity.order.OrderConfirmActivity;
import com.jalladex.custom.ui.activity.order.OrderListActivity;
import com.jalladex.custom.ui.widget.seatmap.SeatMapLayout;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The ticket jobs' way through the app: showtimes, seat map, login, seat lock, order screen, member
 * card and card password, as a person taps them. Shows are tomorrow's, so that none has closed. A
 * phone-sized screen leaves the seat map room below the show's details (Robolectric's default is smaller).
 */
@Config(qualifiers = "w411dp-h891dp")
public abstract class TicketTestCase extends AppTestCase {

    /** Film positions in the cover flow of 星光影城（朝阳店） */
    protected static final int STARWATCH = 0, RAIN = 1, PANDA = 2, ECHOES = 3;

    /**
     * Set only by showtimes(). myOrders() and tab(home, ...) need showtimes() to have run first.
     */
    protected HomePageActivity home;

    /** A first run from the app's start to the showtimes of 星光影城（朝阳店）. */
    protected MainActivity showtimes() {
        home = home();
        return showtimes(home);
    }

    /** The order list, from the home page's personal center. */
    protected OrderListActivity myOrders() {
        PersonalCenterActivity mine = tab(home, "PersonalCenter");
        tap(mine, "我的订单");
        return opened(mine);
    }

    /** Swipes the cover flow to the film, taps the day's tab and the show at the time: its seat map. */
    protected static SeatActivity seats(MainActivity main, int film, String time) {
        main.stageFlow.setSelection(film);
        settle();
        tap(main, startingWith(main, "明天"));
        tap(main, time);
        SeatActivity seat = opened(main);
        // tapSeat places its taps from the map's size, so this waits until the map is in the
        // window and has been laid out. Zero height means it has not been laid out yet. The map is
        // looked up again on each check because it may be added later.
        waitWhileRunning(() -> seatMap(seat.getWindow().getDecorView()) != null
                && seatMap(seat.getWindow().getDecorView()).getHeight() > 0);
        return seat;
    }

    /**
     * Taps the number of recommended seats, which asks a guest to log in first: logs in, taps it again
     * and locks the seats. The order screen.
     */
    protected static OrderConfirmActivity lockRecommended(SeatActivity seat, String count, String mobile, String password) {
        tap(seat, count);
        login(seat, mobile, password);
        tap(seat, count);
        return lock(seat);
    }

    /** Confirms the chosen seats of tomorrow's show and opens the order screen, once it shows the price. */
    protected static OrderConfirmActivity lock(SeatActivity seat) {
        confirmSeats(seat, () -> started(seat));
        OrderConfirmActivity order = opened(seat);
        // The order screen fills in its prices after it opens. Waiting for the coupon row and the
        // ticket price makes later taps find them.
        waitFor(() -> texts(order).contains("选择优惠券") && texts(order).stream().anyMatch(text -> text.startsWith("电影票¥")));
        return order;
    }

    /**
     * Confirms the chosen seats of tomorrow's show, giving up the user's unpaid order if the app asks
     * (another test may have left one), until the answer comes.
     */
    protected static void confirmSeats(SeatActivity seat, BooleanSupplier answered) {
        tap(seat, "确认选座");
        confirm();
        // The unpaid-order question can come instead of the answer, so this waits for whichever
        // comes first.
        waitFor(() -> answered.getAsBoolean() || dialogSays("未支付订单"));
        if (dialogSays("未支付订单")) {
            confirm();
            // Giving up the old order starts the lock again, so the answer has to be awaited once
            // more.
            waitFor(answered);
        }
    }

    /** Opens the member cards on the order screen and picks the one with the number (as shown, "8800 0000 01"). */
    protected static void pickCard(OrderConfirmActivity order, String number) {
        // The row that shows "no member card" is the one that opens the card list.
        tap(order, "不使用会员卡");
        settle();
        tap(order, number);
        settle();
        // "实付：" appears once the price has been worked out with the chosen card.
        waitFor(() -> texts(order).contains("实付："));
    }

    /** Taps the seat at the row and column on the seat map, as a finger would; cells is the hall's width plus 2. */
    protected static void tapSeat(SeatActivity seat, int cells, int row, int column) {
        SeatMapLayout map = seatMap(seat.getWindow().getDecorView());
        // A cell is the map's width divided by the cells, but no larger than 40 dp. Example: a
        // width of 411 px, 8 cells and density 1 give min(51.4, 40) = 40.
        float cell = Math.min(map.getWidth() / (float) cells, 40 * seat.getResources().getDisplayMetrics().density);
        // A capped grid is centred across the map. In the example above, the left margin is (411 −
        // 320) / 2 = 45.5, so column 0 is tapped at x = 65.5. The rows start at the map's top
        // edge, with no margin.
        float x = (map.getWidth() - cell * cells) / 2 + (column + 0.5f) * cell;
        float y = (row + 0.5f) * cell;
        long time = SystemClock.uptimeMillis();
        // Both events share one down time, which makes them a single gesture.
        map.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event lands 50 ms later at the same point, so the map reads a tap, not a drag.
        map.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /**
     * A depth-first search that returns the first SeatMapLayout found, or null when the tree holds
     * none.
     */
    private static SeatMapLayout seatMap(View view) {
        if (view instanceof SeatMapLayout) {
            return (SeatMapLayout) view;
        }
        // For a view that is not a ViewGroup the loop never runs, and the search returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SeatMapLayout map = seatMap(((ViewGroup) view).getChildAt(i));
            if (map != null) {
                return map;
            }
        }
        return null;
    }

    /** Whether a message dialog on screen says the text. */
    protected static boolean dialogSays(String text) {
        // Only the latest dialog is checked. An older dialog that is still showing is not seen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // String.valueOf turns a missing message into "null", which contains none of the texts
        // looked for.
        return dialog instanceof AlertDialog && dialog.isShowing()
                && String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).contains(text);
    }

    /** The first text on screen that starts with the prefix. */
    protected static String startingWith(Activity activity, String prefix) {
        for (String text : texts(activity)) {
            if (text.startsWith(prefix)) {
                return text;
            }
        }
        // Failing here names the prefix that was looked for, instead of giving a null to the
        // caller.
        throw new AssertionError("no view shows " + prefix + "...");
    }

    /** Runs the main looper for the time, for answers that show nothing until they come. */
    protected static void pause(long millis) {
        // System.currentTimeMillis is the real clock, not the looper's SystemClock, so the pause
        // lasts the given time in real time.
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
