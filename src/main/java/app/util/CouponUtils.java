/*
 * Decides which goods-restricted coupons an order can use and writes the answer into each coupon's
 * is_use. Both public marking paths first total the order per goods id as price times quantity,
 * adding the totals when an id repeats. They then share markCoupons, which sums the totals of the
 * goods a coupon lists and compares that sum with the coupon's threshold. mapGoodsById is a
 * separate lookup helper.
 */
package app.util;

import com.jalladex.custom.entity.FoodBean;
import com.jalladex.custom.entity.MyActivityCoupon;
import com.jalladex.custom.entity.maipinInfo;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import base.NumberUtil;

/**
 * 判断优惠券对所购商品是否可用：限定商品（can_use_goods）的券，
 * 订单中有可用商品且其金额达到使用条件（condition_price）时可用（is_use = "1"）
 */
public class CouponUtils {

    /**
     * @return 可用券数
     */
    public static int markCouponsUsableForGoods(List<MyActivityCoupon> coupons, List<maipinInfo> goods, boolean isMember) {
        // Keys are goods ids as strings so they can be matched against the string ids in
        // can_use_goods.
        Map<String, BigDecimal> amounts = new HashMap<String, BigDecimal>();
        for (maipinInfo info : goods) {
            // The price follows membership: member_price for members, nonmember_price otherwise.
            // NumberUtil.multiply treats unparsable text as 0.
            String price = isMember ? info.member_price : info.nonmember_price;
            addAmount(amounts, info.goods_id + "", NumberUtil.multiply(price, info.getMaipinShu() + ""));
        }
        return markCoupons(coupons, amounts);
    }

    public static int markCouponsUsableForStock(List<MyActivityCoupon> coupons, List<maipinInfo> goods, boolean isMember) {
        return markCouponsUsableForGoods(coupons, goods, isMember);
    }

    /**
     * 卖品订单
     */
    public static void markUsableCoupons(List<MyActivityCoupon> coupons, List<FoodBean> goods) {
        Map<String, BigDecimal> amounts = new HashMap<String, BigDecimal>();
        for (FoodBean food : goods) {
            addAmount(amounts, food.id, NumberUtil.multiply(food.price, food.getSelectCount() + ""));
        }
        // Only the is_use marks are needed here, so the usable count is dropped.
        markCoupons(coupons, amounts);
    }

    /**
     * 按商品 id 索引
     */
    public static HashMap<String, maipinInfo> mapGoodsById(List<maipinInfo> goods) {
        HashMap<String, maipinInfo> map = new HashMap<String, maipinInfo>();
        for (maipinInfo info : goods) {
            // A repeated goods id keeps the last item.
            map.put(info.goods_id + "", info);
        }
        return map;
    }

    private static void addAmount(Map<String, BigDecimal> amounts, String goodsId, BigDecimal amount) {
        BigDecimal sum = amounts.get(goodsId);
        // Example: two lines for goods "7" at 30 and 12 leave 42 under "7".
        amounts.put(goodsId, sum == null ? amount : sum.add(amount));
    }

    private static int markCoupons(List<MyActivityCoupon> coupons, Map<String, BigDecimal> amounts) {
        int count = 0;
        for (MyActivityCoupon coupon : coupons) {
            // Coupons without a goods list keep whatever is_use they already had, and still count
            // if it is "1".
            if (coupon.can_use_goods != null && !coupon.can_use_goods.isEmpty()) {
                BigDecimal amount = null;
                for (String goodsId : coupon.can_use_goods) {
                    BigDecimal goodsAmount = amounts.get(goodsId);
                    if (goodsAmount != null) {
                        amount = amount == null ? goodsAmount : amount.add(goodsAmount);
                    }
                }
                // Example: goods A totals 30 and B totals 20. A coupon listing A and B sums to 50,
                // so it becomes "1" with condition "45" and "0" with condition "60". If none of a
                // coupon's listed goods are in the order, the amount stays null and the coupon
                // becomes "0". An unparsable condition_price reads as 0.
                boolean usable = amount != null
                        && amount.compareTo(BigDecimal.valueOf(CommonUtil.toDouble(coupon.condition_price))) >= 0;
                coupon.is_use = usable ? "1" : "0";
            }
            if ("1".equals(coupon.is_use)) {
                count++;
            }
        }
        return count;
    }
}
