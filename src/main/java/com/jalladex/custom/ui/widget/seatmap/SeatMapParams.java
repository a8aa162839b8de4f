/*
 * Holds shared state for one seat map: the grid and its sizes, the selected-seat list, a selection
 * manager bound to this object, the views that draw it, and two static limits shared by every
 * instance. seatAt turns a row and column into an index into seatArray. The two status tests
 * separate blank cells, free seats and the rest.
 */
package com.jalladex.custom.ui.widget.seatmap;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.custom.entity.Seat;

import java.util.ArrayList;

/**
 * 座位图的数据和各部件，SeatActivity 填入，SeatMapLayout / ThumbnailImageView 使用。
 * seatArray 按 SeatActivity 的填法：下标 = 排号（ordinate_vertical）* rows + 列号（ordinate_horizontal），
 * 即 rows 是一排的格数，cols 是排数；displayRows / displayCols 是画出来的部分，含义相同。
 * 没有座位的格子是状态为 "-1" 的 Seat。
 */
public class SeatMapParams {

    /** 最多可选的座位数 */
    public static int maxSelectable;
    /** 活动限购的座位数，-1 为没有活动 */
    public static int promoCount = -1;

    public final float density;
    public LinearLayout screenLayout;
    public TextView screenNameText;
    public int rows;
    public int cols;
    public int displayRows;
    public int displayCols;
    public Seat[] seatArray;
    /** 屏幕宽、高（像素） */
    public int[] screenSize;
    public final ArrayList<Seat> selectedSeats = new ArrayList<Seat>();
    public final SeatSelectionManager selectionManager = new SeatSelectionManager(this);
    public SeatMapLayout seatMapLayout;
    public ThumbnailImageView thumbnailView;

    public SeatMapParams(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    /** 第 row 排第 column 格的座位，超出范围为 null */
    Seat seatAt(int row, int column) {
        // The column >= rows test catches cells past the row end, which would otherwise wrap into
        // the next row. With rows 12, row 3 column 5 is index 41.
        if (seatArray == null || row < 0 || column < 0 || column >= rows || row * rows + column >= seatArray.length) {
            return null;
        }
        return seatArray[row * rows + column];
    }

    /** 可以选（未售出、未锁定）的座位 */
    static boolean isAvailable(Seat seat) {
        return seat != null && "0".equals(seat.getStatus());
    }

    /** 是座位（不是空格） */
    static boolean isSeat(Seat seat) {
        return seat != null && !"-1".equals(seat.getStatus());
    }
}
