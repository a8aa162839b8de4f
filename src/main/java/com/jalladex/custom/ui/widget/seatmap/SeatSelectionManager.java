/*
 * Works on the selectedSeats list owned by SeatMapParams. It offers direct add, toggle and clear,
 * an automatic best-block pick among registered single seats, a check against leaving lone empty
 * seats, and index lookups in seatArray. refreshSelection picks only seats registered through
 * addRelatedSeat since the last reset.
 */
package com.jalladex.custom.ui.widget.seatmap;

import com.jalladex.custom.entity.Seat;

import java.util.ArrayList;
import java.util.List;

import util.StringUtils;

/**
 * 选座：已选座位存在 SeatMapParams.selectedSeats。
 */
public class SeatSelectionManager {

    private final SeatMapParams params;
    /** 非情侣座，推荐选座只在这些座位里选 */
    private final List<Seat> singleSeats = new ArrayList<Seat>();
    private int maxSeats;

    SeatSelectionManager(SeatMapParams params) {
        this.params = params;
    }

    /** 换了座位图：清掉登记的座位 */
    public void reset() {
        singleSeats.clear();
    }

    /** 登记一个不与其他座位关联（非情侣座）的座位 */
    public void addRelatedSeat(Seat seat) {
        singleSeats.add(seat);
    }

    public void clearSelection() {
        params.selectedSeats.clear();
    }

    /** 推荐选座要选的座位数 */
    public void setMaxSeats(int count) {
        maxSeats = count;
    }

    /**
     * 推荐选座：在同一排里找 maxSeats 个相连的可选座位，取 priority 之和最大的一组选中；
     * 找不到时不选。
     */
    public void refreshSelection() {
        if (maxSeats <= 0 || params.seatArray == null) {
            return;
        }
        int bestRow = -1, bestColumn = -1, bestScore = Integer.MIN_VALUE;
        for (int row = 0; row < params.displayCols; row++) {
            int run = 0, score = 0;
            for (int column = 0; column < params.displayRows; column++) {
                Seat seat = params.seatAt(row, column);
                // A seat extends the run only if it is free, registered and not yet selected.
                // Anything else restarts the run.
                if (SeatMapParams.isAvailable(seat) && singleSeats.contains(seat)
                        && !params.selectedSeats.contains(seat)) {
                    run++;
                    score += seat.getPriority();
                    // Sliding window: once the run passes maxSeats, the seat that left on the left
                    // is subtracted. With maxSeats 3 and priorities 1, 4, 2, 5, the sums are 7 and
                    // then 11, so the block starting at the second seat wins.
                    if (run > maxSeats) {
                        score -= params.seatAt(row, column - maxSeats).getPriority();
                        run = maxSeats;
                    }
                    // The comparison is strictly greater, so on a tie the first block found (top
                    // row, then leftmost) is kept.
                    if (run == maxSeats && score > bestScore) {
                        bestScore = score;
                        bestRow = row;
                        bestColumn = column - maxSeats + 1;
                    }
                } else {
                    run = 0;
                    score = 0;
                }
            }
        }
        if (bestRow >= 0) {
            for (int i = 0; i < maxSeats; i++) {
                addSeat(params.seatAt(bestRow, bestColumn + i));
            }
        }
    }

    /**
     * 已选座位不能在同一排留下单独一个空座（夹在已选座位与过道、墙、已售座位或另一个已选座位之间）。
     * 没选座位时也不成立。
     */
    public boolean isSelectionValid() {
        if (params.selectedSeats.isEmpty()) {
            return false;
        }
        for (Seat seat : params.selectedSeats) {
            int index = indexOf(seat);
            if (index < 0) {
                continue;
            }
            int row = index / params.rows, column = index % params.rows;
            for (int dir = -1; dir <= 1; dir += 2) {
                // A lone gap means the neighbour is free but the cell beyond it is not.
                // Out-of-range cells are null and count as not free. So with column 4 selected,
                // column 5 free, and column 6 sold or past the row end, the check fails.
                if (isFree(params.seatAt(row, column + dir)) && !isFree(params.seatAt(row, column + 2 * dir))) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isFree(Seat seat) {
        return SeatMapParams.isAvailable(seat) && !params.selectedSeats.contains(seat);
    }

    /** 选中或取消选中一个座位 */
    public void toggleSeat(Seat seat) {
        // remove returns false when the seat was absent; only then is it added.
        if (!params.selectedSeats.remove(seat)) {
            params.selectedSeats.add(seat);
        }
    }

    /** 选中一个座位（已选中则不变） */
    public void addSeat(Seat seat) {
        if (seat != null && !params.selectedSeats.contains(seat)) {
            params.selectedSeats.add(seat);
        }
    }

    /** 与 seat 关联的座位（情侣座的另一半）在 seatArray 中的下标，没有为 -1 */
    public int indexOfSeat(Seat seat) {
        String relation = seat.getRelation_sit();
        if (StringUtils.isEmpty(relation) || params.seatArray == null) {
            return -1;
        }
        for (int i = 0; i < params.seatArray.length; i++) {
            Seat other = params.seatArray[i];
            // The identity test stops a seat from matching itself.
            if (other != seat && relation.equals(other.getSitid())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Compares references, so it finds only the very Seat object stored in seatArray.
     */
    int indexOf(Seat seat) {
        for (int i = 0; params.seatArray != null && i < params.seatArray.length; i++) {
            if (params.seatArray[i] == seat) {
                return i;
            }
        }
        return -1;
    }
}
