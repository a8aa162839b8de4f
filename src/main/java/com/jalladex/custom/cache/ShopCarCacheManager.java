/*
 * Keeps one shopping cart per cinema id in memory, each holding a goods list and a foods list
 * together with a goods count, a food count, a food total price and per-type food counts. All
 * carts live in one static HashMap reached through the single instance; public methods find a cart
 * with getCar and write it back with add, which inserts or replaces, or update, which only
 * replaces an existing entry. Several methods take the cinema id from AppContext's current cinema
 * rather than a parameter. The cancel and single-item update methods dereference the looked-up
 * cart directly, so a cart must first exist through addGoods, updateFoods or updateGoods(List).
 */
package com.jalladex.custom.cache;

import android.view.View;
import android.widget.TextView;

import util.StringUtils;

import base.Logger;

import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.entity.FoodBean;
import com.jalladex.custom.entity.ShopCarCache;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 购物车缓存数据
 */
public class ShopCarCacheManager implements Serializable {

	private static final ShopCarCacheManager manager = new ShopCarCacheManager();
	/**
	 * Keyed by cinemaId; being static, it is shared by every caller for the life of the process.
	 */
	private static final HashMap<String, ShopCarCache> array = new HashMap<String, ShopCarCache>();

	private ShopCarCacheManager() {
	}

	public static ShopCarCacheManager getInstance() {
		return manager;
	}

	/**
	 * put replaces any cart already stored under the same cinema id.
	 */
	private void add(ShopCarCache cache) {
		array.put(cache.cinemaId, cache);
	}

	/**
	 * Writes only when a cart is already stored; carts obtained from getCar are the stored
	 * objects, so this re-puts the same reference.
	 */
	private void update(ShopCarCache cache) {
		if (array.get(cache.cinemaId) != null) {
			array.put(cache.cinemaId, cache);
		}
	}

	/**
	 * 购物车 添加商品
	 * 
	 * @param cinemaId
	 *            影院Id
	 * @param goods
	 *            商品
	 */
	public void addGoods(String cinemaId, FoodBean goods) {
		// A new cart starts at a count of 1 and an existing one is incremented; the item is
		// appended without checking its id, so isHasCinemaGoodsCache can be called first to avoid
		// duplicates.
		ShopCarCache cinemaCache = manager.getCar(cinemaId);
		if (cinemaCache == null) {
			cinemaCache = new ShopCarCache();
			cinemaCache.goodsCount = 1;
		} else {
			++cinemaCache.goodsCount;
		}
		
		cinemaCache.cinemaId = cinemaId;
		if (cinemaCache.goods == null) {
			cinemaCache.goods = new ArrayList<FoodBean>();
		}

		// Each newly added item counts as one unit, matching the single increment of goodsCount
		// above.
		goods.setSelectCount(1);//商品选择数量直接设为1
		goods.isSelected = true;//选中标记
		cinemaCache.goods.add(goods);
		
		add(cinemaCache);
	}

	/**
	 * 根据商品的选中状态更新商品总个数
	 * 
	 * @param goods
	 *            商品对象
	 * 
	 * */
	public void cancelGoods(String cinemaId, FoodBean goods) {
		// Finds the entry by id, then moves goodsCount by the passed object's select count in the
		// direction of its isSelected flag, e.g. count 3, flag false and goodsCount 5 give 2. The
		// entry itself stays in the list.
		ShopCarCache cinemaCache = manager.getCar(cinemaId);
		int size = cinemaCache.goods.size();
		for (int i = 0; i < size; i++) {
			FoodBean foodBean = cinemaCache.goods.get(i);
			if (goods.id.equals(foodBean.id)) {
				if (goods.isSelected) {
					cinemaCache.goodsCount += goods.getSelectCount();
					goods.isSelected = true;
				} else {
					cinemaCache.goodsCount -= goods.getSelectCount();
					goods.isSelected = false;

				}
				break;
			}
		}
		update(cinemaCache);
	}
	
	
	
	/**
	 * 从购物车里移除商品
	 * 
	 * @param goodids
	 *            商品id集合
	 * */
	public void cancelGoods(List<String> goodids) {
		// Uses the current cinema from AppContext, not a parameter.
		String cinemaid = AppContext.getInstance().cache.getCinema().id;
		ShopCarCache cinemaCache = manager.getCar(cinemaid);
		int size = cinemaCache.goods.size();
		int listsize = goodids.size();
		// Matches are collected and removed after the loop so the index-based iteration over the
		// goods list is not disturbed.
		List<FoodBean> removeGoods = new ArrayList<FoodBean>();
		for (int i = 0; i < size; i++) {
			FoodBean foodBean = cinemaCache.goods.get(i);
			for (int j = 0; j < listsize; j++) {
				if (goodids.get(j).equals(foodBean.id)) {
					// The count is subtracted before the select count is reset to 0, otherwise
					// nothing would be deducted.
					cinemaCache.goodsCount -= foodBean.getSelectCount();
					foodBean.additional_goods = null;
					foodBean.setSelectCount(0);
					foodBean.isSelected = false;
					removeGoods.add(foodBean);
					break;
				}
			}
		}
		// removeAll relies on FoodBean.equals to find the collected entries.
		cinemaCache.goods.removeAll(removeGoods);
		update(cinemaCache);
	}
	
	 
	
	/**
	 * 从购物车中移除食品
	 * 
	 * @param foodids
	 *            食品id集合
	 * */
	public void cancelFoods(List<String> foodids) {
		String cinemaid = AppContext.getInstance().cache.getCinema().id;
		ShopCarCache cinemaCache = manager.getCar(cinemaid);
		int size = cinemaCache.foods.size();
		int listsize = foodids.size();
		List<FoodBean> removeFoods = new ArrayList<FoodBean>();
		for (int i = 0; i < size; i++) {
			FoodBean foodBean = cinemaCache.foods.get(i);
			for (int j = 0; j < listsize; j++) {

				if (foodids.get(j).equals(foodBean.id)) {
					// The per-type count is reduced only when the type already has a key; a
					// missing type is left absent rather than going negative.
					if (cinemaCache.typeSelect.containsKey(foodBean.getType())) {
						cinemaCache.typeSelect.put(foodBean.getType(), cinemaCache.typeSelect.get(foodBean.getType()) - foodBean.getSelectCount());
					}
					long number = foodBean.getSelectCount();
					//食品总价格更新
					cinemaCache.foodsSumPrice = cinemaCache.foodsSumPrice.subtract(new BigDecimal(foodBean.getPrice()).multiply(BigDecimal.valueOf(number)));
					cinemaCache.foodsCount -= number;

					foodBean.setSelectCount(0);
					foodBean.additional_goods = null;
					foodBean.isSelected = false;
					removeFoods.add(foodBean);
					break;
				}
			}
		}
		cinemaCache.foods.removeAll(removeFoods);
		update(cinemaCache);
	}
	
	
	/**
	 * 商品 -- 更新所选商品的数量
	 * 
	 * @param cinemaId
	 *            影院Id
	 * @param food
	 *            商品
	 * @param isAdd
	 *            是否添加
	 */
	public void updateGoods(String cinemaId, FoodBean food, boolean isAdd) {
		// Adjusts one matching entry and keeps goodsCount in step by exactly one.
		ShopCarCache cinemaCarCache = manager.getCar(cinemaId);
		int size = cinemaCarCache.goods.size();
		for (int i = 0; i < size; i++) {
			FoodBean foodBean = cinemaCarCache.goods.get(i);
			if (food.id.equals(foodBean.id)) {
				
				// 当是加操作的时候  把 ==>  food.count+1 =foodbean.count;
				if (isAdd) {
					foodBean.isSelected = true;
					
					// On add the cached count is copied to food, incremented on the cached entry
					// and copied back, so both objects end equal; a cached 2 becomes 3 in each.
					food.setSelectCount(foodBean.getSelectCount());
					
					foodBean.setSelectCount(food.getSelectCount() + 1);
					cinemaCarCache.goodsCount += 1;
					food.setSelectCount(foodBean.getSelectCount());
				} else {
					// On remove the new count comes from food's count, not the cached one;
					// reaching 0 deselects the entry and drops its additional goods on both
					// objects.
					foodBean.setSelectCount(food.getSelectCount() -1);
					cinemaCarCache.goodsCount -= 1;
					
					if (foodBean.getSelectCount() == 0) {
						foodBean.isSelected = false;
						foodBean.additional_goods = null;
						food.additional_goods = null;
					}
				}
				// Returns as soon as the match is handled, so the update call below runs only when
				// no entry matches.
				return;
			}
		}
		update(cinemaCarCache);
	}
	
	
	/**
	 * 商品 -- 更新所选商品的附加商品
	 * 
	 * @param cinemaId
	 *            影院Id
	 * @param food
	 *            商品
	 */
	public void updateGoods(String cinemaId, FoodBean food) {
		// Copies the additional-goods reference from food onto the cached entry with the same id.
		ShopCarCache cinemaCarCache = manager.getCar(cinemaId);
		int size = cinemaCarCache.goods.size();
		for (int i = 0; i < size; i++) {
			FoodBean foodBean = cinemaCarCache.goods.get(i);
			if (food.id.equals(foodBean.id)) {
				foodBean.additional_goods = food.additional_goods;
				break;
			}
			Logger.e("cachemanager", "========i="+i);
		}
		update(cinemaCarCache);
	}


	public ShopCarCache getCar(String cinemaId) {
		return array.get(cinemaId);
	}

	/**
	 * 缓存购物车中是否存在该商品，防止添加多次
	 * 
	 * @return true 已经存在，false 反之
	 * */
	public boolean isHasCinemaGoodsCache(String cinemaId, FoodBean goodsBean) {
		// A null or empty cinema id, an unknown cinema or a missing goods list all answer false.
		if (!StringUtils.isNotEmpty(cinemaId)) {
			return false;
		}
		if (!array.containsKey(cinemaId)) {
			return false;
		}
		List<FoodBean> foods = array.get(cinemaId).goods;
		if (foods != null) {
			int size = foods.size();
			for (int i = 0; i < size; i++) {
				boolean ishas = goodsBean.id.equals(foods.get(i).id);
				if (ishas) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * 缓存购物车中是否存在该食品，防止添加多次
	 * 
	 * @return true 已经存在，false 反之
	 * */
	public boolean isHasCinemaFoodCache(String cinemaId, FoodBean foodBean) {
		if (!StringUtils.isNotEmpty(cinemaId)) {
			return false;
		}

		if (!array.containsKey(cinemaId)) {
			return false;
		}
		List<FoodBean> foods = array.get(cinemaId).foods;
		if (foods != null) {
			int size = foods.size();
			Logger.e("isHasCinemaFoodCache", "更新=================== cache size = "+size);
			for (int i = 0; i < size; i++) {
				Logger.e("isHasCinemaFoodCache", "更新=================== size = "+foodBean.id + "  == "+foods.get(i).id);
				if (foodBean.id.equals(foods.get(i).id)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	
	/**
	 * 更新食品购物车
	 * @param cinemaId
	 * @param count
	 * @param price
	 * @param foods
	 * @param typeSelect
	 */
	public void updateFoods(String cinemaId, int count, BigDecimal price, List<FoodBean> foods, HashMap<String, Long> typeSelect) {
		// Creates the cart when absent and overwrites its food count, total price, per-type map
		// and food list with the passed values.
		Logger.e("updateFoods", "更新=================== 购物车 size = "+foods.size());
		ShopCarCache car = manager.getCar(cinemaId);
		if (car == null) {
			car = new ShopCarCache();
		}
		if (car.foods == null) {
			car.foods = new ArrayList<FoodBean>();
		}
		car.typeSelect = typeSelect;
		car.foodsCount = count;
		car.foodsSumPrice = price;
		car.cinemaId = cinemaId;

		// clear then addAll copies the elements into the cart's own list, so later add or remove
		// calls on the caller's list do not change the cart.
		car.foods.clear();
		car.foods.addAll(foods);

		add(car);
	}
	
	
	/**
	 * 更新食品购物车 不改变总个数
	 * @param cinemaId
	 * @param price
	 * @param foods
	 */
	public void updateFoods(String cinemaId, BigDecimal price, List<FoodBean> foods) {
		// Same as the overload above but leaves foodsCount and typeSelect untouched.
		Logger.e("updateFoods", "更新=================== 购物车 size = "+foods.size());
		ShopCarCache car = manager.getCar(cinemaId);
		if (car == null) {
			car = new ShopCarCache();
		}
		if (car.foods == null) {
			car.foods = new ArrayList<FoodBean>();
		}
		car.foodsSumPrice = price;
		car.cinemaId = cinemaId;

		car.foods.clear();
		car.foods.addAll(foods);

		add(car);
	}

	/**
	 * 更新商品购物车
	 * @param goods
	 */
	public void updateGoods(List<FoodBean> goods) {
		// Replaces the current cinema's goods list without recalculating goodsCount.
		Logger.e("updateGoods", "更新=================== 购物车 size = "+goods.size());
		String cinemaId = AppContext.getInstance().cache.getCinema().id;
		ShopCarCache car = manager.getCar(cinemaId);
		if (car == null) {
			car = new ShopCarCache();
		}
		if (car.goods == null) {
			car.goods = new ArrayList<FoodBean>();
		}


		car.cinemaId = cinemaId;

		car.goods.clear();
		car.goods.addAll(goods);

		add(car);
	}
	
	/**
	 * 根据商品总个数，显示已选商品数量
	 * 
	 * @param count_show
	 * @param cinemaId
	 */
	public void setGoodsAllNum(TextView count_show, String cinemaId) {
		// No cart or a count of 0 or less hides the view; 1 to 99 shows the number; 100 or more
		// shows "...", so 120 displays "...".
		ShopCarCache car = getCar(cinemaId);
		if (car != null) {
			if (car.goodsCount > 0) {
				count_show.setVisibility(View.VISIBLE);
				count_show.setText(""+car.goodsCount);
				if (car.goodsCount >= 100) {
					count_show.setText("...");
				}
			} else {
				count_show.setVisibility(View.GONE);
			}
		} else {
			count_show.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * 删除购物车中某个商品
	 * @param goods
	 * @return
	 */
	public boolean deleteGood(FoodBean goods) {
		// The result comes from ShopCarCache.deleteGoods; false when the current cinema has no
		// cart.
		ShopCarCache car = getCar(AppContext.getInstance().cache.getCinema().id);
		if (car != null) {
			return car.deleteGoods(goods);
		}
		return false;
	}
	
	/**
	 * 清除购物车中的所有食品
	 */
	public void clearFoods() {
		ShopCarCache car = getCar(AppContext.getInstance().cache.getCinema().id);
		if (car != null) {
			car.clearFoods();
		}
	}
	
	
	/**
	 * 清除购物车中的所有商品
	 */
	public void clearGoods() {
		ShopCarCache car = getCar(AppContext.getInstance().cache.getCinema().id);
		if (car != null) {
			car.clearGoods();
		}

	}
	
	
	/**
	 * "1" clears goods, "2" clears foods, "3" clears both; null, empty or any other value does
	 * nothing.
	 */
	public void clears(String type) {
		if (StringUtils.isNotEmpty(type) && type.equals("1")) {
			clearGoods();
		} else if (StringUtils.isNotEmpty(type) && type.equals("2")) {
			clearFoods();
		} else if (StringUtils.isNotEmpty(type) && type.equals("3")) {
			clearFoods();
			clearGoods();
		}
	}
}
