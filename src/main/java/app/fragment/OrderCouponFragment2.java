/*
 * Shows the coupons that can be applied while paying for an order, lets the user toggle them, and
 * asks the server to reprice the order after each change. requestCoupons fetches pages, and
 * couponListListener merges them into coupons, the same list the adapter displays. Taps reach the
 * handler, which stores the tapped coupon in currentCoupon and runs applyCouponSelection. That
 * method may first ask through showConfirmDialog before mixing coupon types within a category.
 * updateSelectedCoupons then posts the chosen ids to ApiClient.calculatePrice, and
 * discountCountListener hands the new Calculate to the host activity or reverts the toggle on
 * error.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.ActivityCouponAdapter;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.Calculate;
import com.jalladex.custom.entity.MyActivityCoupon;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.LoggedFragment;
import com.jalladex.custom.ui.activity.movies.MockDataFactory;
import com.jalladex.custom.ui.activity.order.OrderConfirmActivity;
import com.jalladex.custom.ui.activity.order.OrderCouponPayActivity;
import com.jalladex.custom.ui.widget.ConfirmDialog;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshBase;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshListView;
import com.jalladex.custom.ui.widget.navigation.NavBarLayout;

import app.util.CouponUtils;
import util.JsonUtils;
import util.StringUtils;

import base.Logger;

import net.ApiClient;
import net.HttpClient.HttpCallback;
import net.HttpResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the current selection in the adapter's selectedCoupons list, which every selection method
 * below reads and edits, and mirrors it in each coupon's isSelected flag.
 */
public class OrderCouponFragment2 extends LoggedFragment {
    /**
     * Set in onAttach and used for all order data (show, seats, card, goods, prices) and for
     * loading and error dialogs.
     */
    protected OrderCouponPayActivity payActivity;
    private PullToRefreshListView couponListView;
    
    public ActivityCouponAdapter couponAdapter;
    private List<MyActivityCoupon> coupons;
    private ImageView remindImage;
    private TextView priceText;
    private TextView confirmButton;
    private TextView xiaochiText;
    private TextView totalPriceText;
    /**
     * -1 means initial load or retry, 0 means pull-down and 1 means pull-up; couponListListener
     * uses it to choose between replacing and appending the list.
     */
    public int pullType = -1;
    /**
     * One-based page index, reset to 1 on pull-down and incremented on pull-up.
     */
    private int pageNo = 1;
    /**
     * Recounted from selectedCoupons in updateSelectedCoupons; the error path of
     * discountCountListener adjusts it by one when it reverts a toggle.
     */
    public int selectedCount = 0;
    public MyActivityCoupon currentCoupon;
    public Calculate calculate;
    
    /**
     * The adapter receives this handler in afterViewInit. Every message's obj is stored as
     * currentCoupon, but only what == 1 triggers a selection change.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int num = msg.what;
            currentCoupon = (MyActivityCoupon)msg.obj;
            if(num == 1){
                applyCouponSelection();
            }
        };
    };
    /**
     * coupon_type of the last selected ticket coupon (category "1") in selectedCoupons order, or
     * "0" when none; recomputed by updateSelectedTypes.
     */
    private String ticketSelectedType = "0";
    /**
     * Same as ticketSelectedType but for coupons whose category is "2".
     */
    private String cardSelectedType = "0";
    /**
     * Coupons deselected by the confirm dialog. They stay in selectedCoupons with isSelected false
     * and are only removed after a successful price response. The dialog clears this list before
     * refilling it.
     */
    private List<MyActivityCoupon> cancelledCoupons = new ArrayList<>();
    /**
     * Receives the repriced order for the current selection; both branches call
     * payActivity.dismissLoading.
     */
    private HttpCallback discountCountListener = new HttpCallback(){
        @Override
        public void onResponse(String url, HttpResponse result) {
            Logger.e("onHttpResult", "mHttpListenerGetDiscountCount  result = " + result);
            if (result.isSuccess()) {
                // The new totals come from the "price" field of the response body, parsed into a
                // Calculate.
                String price = JsonUtils.getJsonString(result.body, "price");
                calculate = JsonUtils.fromJson(price, Calculate.class);
                if(payActivity.tempCalculate == null){
                    payActivity.tempCalculate = new Calculate();
                }
                payActivity.tempCalculate = calculate;
                payActivity.updateCalculate(calculate);
            
                // Only now that the server has accepted the new selection are the coupons given up
                // in the confirm dialog dropped from the adapter's list.
                couponAdapter.selectedCoupons.removeAll(cancelledCoupons);
                Logger.e("handleMessage", "onHttpResult  selectedCoupons size  = " + couponAdapter.selectedCoupons.size()
                            + " cancel size = " + cancelledCoupons.size());
                cancelledCoupons.clear();
                couponAdapter.notifyDataSetChanged();
                payActivity.dismissLoading();
            } else {
                payActivity.dismissLoading();
                // A failure with a message shows the server's dialog and undoes the last toggle.
                // If currentCoupon ended up selected, it is unselected, and if it ended up
                // unselected, it is selected again. currentCoupon.position is used as the index
                // into coupons.
                if (result != null && !TextUtils.isEmpty(result.message)) {
                    payActivity.handleResponseWithCallback(BaseActivity.MODE_DIALOG, url, result, null);
                    if(currentCoupon != null && currentCoupon.isSelected){
                        coupons.get(currentCoupon.position).isSelected = false;
                        selectedCount = selectedCount -1;
                        
                        if(couponAdapter.selectedCoupons.remove(currentCoupon)){
                            Logger.e(tag, " remove = curSelectedCoupon");
                        }else{
                            Logger.e(tag, " remove ================== curSelectedCoupon");
                        }
                    }else if(currentCoupon != null){
                        coupons.get(currentCoupon.position).isSelected = true;
                        selectedCount = selectedCount +1;
                        couponAdapter.selectedCoupons.add(currentCoupon);
                    }
                    couponAdapter.notifyDataSetChanged();
                }
            }
        }
        
    };

    /**
     * Toggles currentCoupon and enforces the mixing rules before asking for a new price.
     * Deselecting always goes straight through. Selecting while nothing else is selected also goes
     * straight through. Otherwise the rules depend on the coupon's category and coupon_type. In
     * either category, a type "1" coupon and a type "2" coupon are not kept together without
     * confirmation. A new type "2" coupon replaces a selected type "2" coupon of the same
     * category.
     */
    private void applyCouponSelection() {
        int size = couponAdapter.selectedCoupons.size();
        Logger.e("handleMessage", "selectedCoupons size = " + size);
        // The coupon was selected, so this tap deselects it; updateSelectedCoupons then reprices
        // without it.
        if(currentCoupon.isSelected){
            currentCoupon.isSelected = false;
            couponAdapter.selectedCoupons.remove(currentCoupon);
            if(couponAdapter.selectedCoupons.remove(currentCoupon)){
                Logger.e("handleMessage", " remove = selectedCoupons");
            }else{
                Logger.e("handleMessage", " remove ================== selectedCoupons");
            }
        }else{
            // Conflict checks only matter when something is already selected.
            if(size > 0){
                String coupon_type = currentCoupon.coupon_type;
                String category = currentCoupon.category;
                // Refreshes ticketSelectedType and cardSelectedType from the current selection
                // before they are compared.
                updateSelectedTypes();
                Logger.e("handleMessage", "coupon_type= " + coupon_type + " category = " + category 
                                        + " ticketSelectedCouponType = " + ticketSelectedType );
                // Category "1" is ticketing and is checked against ticketSelectedType. Any other
                // category is checked against cardSelectedType.
                if(category.equals("1")){
                    if(coupon_type.equals("1")){
                        getTicketCount();
                        countSelectedTicketCoupons();
                        // Example: a selected ticket coupon of type "2" is followed by a tap on a
                        // ticket coupon of type "1". ticketSelectedType is "2", so the dialog with
                        // mode "1" opens. The method returns without selecting anything; selection
                        // only happens if the dialog is confirmed.
                        if(ticketSelectedType.equals("2")){
                            showConfirmDialog("使用兑换券将放弃使用代金券", "1");
                            return;
                        }
                    }else if(coupon_type.equals("2")){
                        if(ticketSelectedType.equals("1")){
                            showConfirmDialog("使用代金券将放弃使用兑换券", "2");
                            return;
                        } else if(ticketSelectedType.equals("2")){
                            // A type "2" ticket coupon is already selected and another type "2" is
                            // tapped, so the old one is dropped before the new one is added below.
                            cancelCouponsByCategory("1");
                        }
                    }
                }else{
                    if(coupon_type.equals("1")){
                        if(cardSelectedType.equals("2")){
                            showConfirmDialog("使用兑换券将放弃使用代金券", "3");
                            return;
                        }
                    }else if(coupon_type.equals("2")){
                        if(cardSelectedType.equals("1")){
                            showConfirmDialog("使用代金券将放弃使用兑换券", "4");
                            return;
                        } else if(cardSelectedType.equals("2")){
                            cancelCouponsByCategory("2");
                        }
                    }
                }
                
                if(coupon_type.equals("1")){
                }else if(coupon_type.equals("2")){
                    if(currentCoupon.coupon_type.equals("2")){}
                    else if(currentCoupon.coupon_type.equals("1")){}
                }
            }
            // Reached on a plain selection with no conflict; added to the shared list so
            // updateSelectedCoupons includes it.
            currentCoupon.isSelected = true;
            couponAdapter.selectedCoupons.add(currentCoupon);
        }
        updateSelectedCoupons();
    }
    
    /**
     * Drops at most one selected type "2" coupon of the given category from selectedCoupons,
     * because the loop breaks after the first match. It then clears isSelected on every loaded
     * coupon of that category. The caller re-adds and re-flags currentCoupon afterwards.
     */
    private void cancelCouponsByCategory(String category) {
        Iterator<MyActivityCoupon> iterator = couponAdapter.selectedCoupons.iterator();
        while (iterator.hasNext()) {
            MyActivityCoupon activityCoupon = iterator.next();
            if(activityCoupon.category.equals(category) && activityCoupon.coupon_type.equals("2")){
                iterator.remove();
                break;
            }
        }
        
        int size = coupons.size();
        for (int i = 0; i < size; i++) {
            MyActivityCoupon activityCoupon = coupons.get(i);
            if(activityCoupon.category.equals(category)){
                activityCoupon.isSelected = false;
            }
            if( activityCoupon.equals(currentCoupon.id)){
                activityCoupon.isSelected = true;
            }
        }
    }

    /**
     * Recounts the selection and sends it to the server for repricing. Only entries whose
     * isSelected is true count, so coupons just given up in the confirm dialog are left out even
     * though they are still in the list.
     */
    private void updateSelectedCoupons(){
        selectedCount = 0;
        StringBuilder cardBuilder = new StringBuilder();
        StringBuilder goodsBuilder = new StringBuilder(); 
        int size = couponAdapter.selectedCoupons.size();
        
        // Example: selected ids 11 and 12 in category "1" and 30 in category "2" give
        // cardCouponIds "11,12" and goodsCouponIds "30" once the trailing commas are cut.
        for (int i = 0; i < size; i++) {
            MyActivityCoupon activityCoupon = couponAdapter.selectedCoupons.get(i);
            if(activityCoupon.isSelected){
                selectedCount = selectedCount+1;
                if(activityCoupon.category.equals("1")){//票务
                    cardBuilder.append(activityCoupon.id).append(",");
                }else{  //商品
                    goodsBuilder.append(activityCoupon.id).append(",");
                }
            }
        }
        String cardCouponIds = "";
        String goodsCouponIds = "";
        if(cardBuilder.length() >0){
            cardCouponIds = cardBuilder.substring(0, cardBuilder.length()-1);
        }
        if(goodsBuilder.length() > 0){
            goodsCouponIds = goodsBuilder.substring(0, goodsBuilder.length()-1);
        }
        
        Logger.e("handleMessage", "selectedCount = " + selectedCount + "  size = " + size);
        payActivity.showWaiting(false);
        // With nothing selected the list is emptied, which also drops any flagged-off leftovers.
        // The request below is still sent with empty id strings so the price without coupons comes
        // back.
        if(selectedCount <= 0){
            couponAdapter.selectedCoupons.clear();
            couponAdapter.notifyDataSetChanged();
        }
        // The reply is handled by discountCountListener, which updates the host activity's totals.
        ApiClient.calculatePrice("0", payActivity.showId, payActivity.seatIds, payActivity.cardId, payActivity.goodInfos,
                "", cardCouponIds,goodsCouponIds,payActivity.additionalGoodsInfo, discountCountListener);
    }
    
    /**
     * Counts the comma-separated seat ids; an empty or null seatIds gives 0. Example: "A1,A2,A3"
     * gives 3, and String.split drops trailing empties, so "A1,A2," gives 2.
     */
    private int getTicketCount(){
        int ticketCount = 0;
        if(StringUtils.isNotEmpty(payActivity.seatIds)){
            try{
                String[] strings = payActivity.seatIds.split(",");
                ticketCount = strings.length;
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return ticketCount;
    }
    
    /**
     * Counts the selectedCoupons entries that are flagged selected and belong to category "1".
     */
    private int countSelectedTicketCoupons(){
        int cardSelectedCount = 0;
        try{
            int size = couponAdapter.selectedCoupons.size();
            for (int i = 0; i < size; i++) {
                MyActivityCoupon coupon = couponAdapter.selectedCoupons.get(i);
                if (coupon.isSelected && coupon.category.equals("1")) {
                    cardSelectedCount = cardSelectedCount + 1;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return cardSelectedCount;
    }
    
    /**
     * Resets both type fields to "0" and then takes the coupon_type of selected entries in list
     * order. If several coupons of one category are selected, the last one decides the value.
     */
    private void updateSelectedTypes(){
        try{
            ticketSelectedType = "0";
            cardSelectedType = "0";
            int size = couponAdapter.selectedCoupons.size();
            for (int i = 0; i < size; i++) {
                MyActivityCoupon coupon = couponAdapter.selectedCoupons.get(i);
                if (coupon.isSelected && coupon.category.equals("1")) {
                    ticketSelectedType = coupon.coupon_type;
                }else if (coupon.isSelected && coupon.category.equals("2")) {
                    cardSelectedType = coupon.coupon_type;
                }
            } 
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Asks before switching coupon types. Only the confirm button gets a listener here, so nothing
     * changes unless it is pressed. Modes "1" and "2" act on ticket coupons (category "1") and
     * give up type "2" or type "1" respectively. Modes "3" and "4" do the same for category "2".
     * Given-up coupons are only flagged off and recorded in cancelledCoupons; currentCoupon is
     * then selected and the order repriced.
     */
    private void showConfirmDialog(String messageStr, final String type){
        final ConfirmDialog dialog = new ConfirmDialog(payActivity);
        dialog.show();
        dialog.setDismissible(false).setMessage(messageStr).confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only this confirmation's given-up coupons should be removed when the price reply
                // succeeds.
                cancelledCoupons.clear();
                if (type.equals("1")) {// 兑换券 <-> 代金券
                    for (int i = 0; i < couponAdapter.selectedCoupons.size(); i++) {
                        MyActivityCoupon activityCoupon = couponAdapter.selectedCoupons.get(i);
                        if (activityCoupon.isSelected && activityCoupon.category.equals("1") && activityCoupon.coupon_type.equals("2") ) {
                            activityCoupon.isSelected = false;
                            cancelledCoupons.add(activityCoupon);
                        }
                    }
                }else if(type.equals("2")){// 代金券<-> 兑换券 
                    for (int i = 0; i < couponAdapter.selectedCoupons.size(); i++) {
                        MyActivityCoupon activityCoupon = couponAdapter.selectedCoupons.get(i);
                        if (activityCoupon.isSelected && activityCoupon.category.equals("1")
                                && activityCoupon.coupon_type.equals("1")) {
                            activityCoupon.isSelected = false;
                            cancelledCoupons.add(activityCoupon);
                        }
                    }
                }else if(type.equals("3")){
                    for (int i = 0; i < couponAdapter.selectedCoupons.size(); i++) {
                        MyActivityCoupon activityCoupon = couponAdapter.selectedCoupons.get(i);
                        if (activityCoupon.isSelected && activityCoupon.category.equals("2") && activityCoupon.coupon_type.equals("2") ) {
                            activityCoupon.isSelected = false;
                            cancelledCoupons.add(activityCoupon);
                        }
                    }
                }else if(type.equals("4")){
                    for (int i = 0; i < couponAdapter.selectedCoupons.size(); i++) {
                        MyActivityCoupon activityCoupon = couponAdapter.selectedCoupons.get(i);
                        if (activityCoupon.isSelected && activityCoupon.category.equals("2")
                                && activityCoupon.coupon_type.equals("1")) {
                            activityCoupon.isSelected = false;
                            cancelledCoupons.add(activityCoupon);
                        }
                    }
                }
                // After the conflicting coupons are flagged off, the tapped coupon is selected in
                // the same way as a plain selection in applyCouponSelection.
                currentCoupon.isSelected = true;
                couponAdapter.selectedCoupons.add(currentCoupon);
                updateSelectedCoupons();
            }
        });
    }
    
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.e("OrderCouponFragmentSelfActivity", "onAttach  " + activity);
        // The cast requires the host to be an OrderCouponPayActivity; any other activity throws
        // ClassCastException here.
        payActivity = (OrderCouponPayActivity) activity;
    }
    
    @Override
    protected int getLayoutId() {
        // getLayoutResId is protected, so a subclass can supply another layout through it.
        return this.getLayoutResId();
    }

    @Override
    protected void initViews() {
        confirmButton = (TextView) contentView.findViewById(R.id.order_payment_card_confirm);
        priceText = (TextView) contentView.findViewById(R.id.tv_ticket_price);
        xiaochiText = (TextView) contentView.findViewById(R.id.tv_ticket_xiaochi);
        totalPriceText = (TextView) contentView.findViewById(R.id.tv_all_price);
        remindImage = (ImageView) contentView.findViewById(R.id.iv_dialog_remind);
        
        couponListView = (PullToRefreshListView) contentView.findViewById(R.id.ptrlv_activity);
        // Both pull directions start enabled. A pull-up that returns an empty page restricts the
        // view to pull-down, and the next pull-down enables both directions again.
        couponListView.setMode(PullToRefreshBase.Mode.BOTH);
        couponListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down reloads page 1 and replaces the list instead of appending to it.
                pullType = 0;
                pageNo = 1;
                couponListView.setMode(PullToRefreshBase.Mode.BOTH);
                requestCoupons(""+pageNo);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up asks for the next page, which couponListListener appends to the list.
                pullType = 1;
                pageNo++;
                requestCoupons(""+pageNo);
            }
        });
    }

    protected int getLayoutResId() {
        return R.layout.fragment_order_coupon_pay_selfactivity;
    }

    protected void setupNavBar(NavBarLayout navBarLayout) {
    }

    /**
     * Waits two seconds on a background thread and then ends the refresh animation on the UI
     * thread, because list views must only be touched on that thread.
     */
    private void stopRefreshDelayed() {
        new Thread(){
            public void run() {
                try {
                    Thread.sleep(2000);
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            couponListView.onRefreshComplete();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    
    @Override
    protected void afterViewInit() {
        Logger.e("OrderCouponFragmentSelfActivity", "initData-------------------");
        // The adapter is built over this list object, and couponListListener later uses clear and
        // addAll on it, so the adapter sees the new data without being rebuilt.
        coupons = MockDataFactory.createActivityCoupons(0);
        couponAdapter = new ActivityCouponAdapter(getActivity(), handler, coupons, payActivity.cardTypeId);
        couponListView.setAdapter(couponAdapter);
        
        showDefaultWaitDialog();
        // pullType -1 marks the initial load, so the response also restores coupons already chosen
        // in payActivity.selectedOnlineCoupons.
        pullType = -1;
        this.requestCoupons("1");
    }
    
    /**
     * Asks for one page of coupons priced against the current order. couponType "1" uses the
     * non-member totals and no card id. Any other value uses the member totals and
     * payActivity.cardId. The price passed is payActivity.calcDiffPrice of the service fee and the
     * ticket price and subsidy.
     */
    private void requestCoupons(String pageNo){
        if(payActivity.couponType.equals("1")){
            String price = payActivity.calcDiffPrice(payActivity.nonMemberCalculate.total_service_fee, payActivity.nonMemberCalculate.ticket_price_and_coupon_subsidy);
            ApiClient.getCouponListWhenPay(pageNo, payActivity.showId, price, payActivity.nonMemberCalculate.promo_id,
                    payActivity.nonMemberCalculate.subsidy_type, "", "0",payActivity.goodInfos, couponListListener);
        }else{
            String price = payActivity.calcDiffPrice(payActivity.calculate.total_service_fee, payActivity.calculate.ticket_price_and_coupon_subsidy);
            ApiClient.getCouponListWhenPay(pageNo, payActivity.showId, price,payActivity.calculate.promo_id,
                    payActivity.calculate.subsidy_type, payActivity.cardId,"0",payActivity.goodInfos, couponListListener);
        }
    }
    /**
     * Merges a coupon page into the list and reports the coupon counts to the host activity.
     * Success is only acted on when the url is the coupon-list endpoint.
     */
    HttpCallback couponListListener = new HttpCallback() {
        @Override
        public void onResponse(String url, HttpResponse result) {
            dismissWaitDialog();
            if (result.isSuccess()) {
                hideErrorPage();
                if (url.equals("http://api.cinema-app.example/coupon/get-list-when-pay")) {
                    Logger.e(tag, " result.data = " + result.body);
                    String lists = JsonUtils.getJsonString(result.body, "lists");
                    String total_page = JsonUtils.getJsonString(result.body, "total_page");
                    String total_num = JsonUtils.getJsonString(result.body, "total_num");
                    List<MyActivityCoupon> activityCoupons = JsonUtils.fromJsonType(lists, new TypeToken<List<MyActivityCoupon>>(){}.getType());
                    
                    couponListView.onRefreshComplete();
                    // A first load or pull-down replaces the contents of the existing list in
                    // place.
                    if (pullType == 0 || pullType == -1) {
                        if (coupons == null) {
                            coupons = new ArrayList<MyActivityCoupon>();
                        }
                        coupons.clear();
                        coupons.addAll(activityCoupons);
                        
                        // Only on the first load are coupons chosen earlier in the payment flow
                        // marked again by id. selectedCount takes the size of that earlier list
                        // even if some ids are not found on this page.
                        if(pullType == -1 &&  payActivity.selectedOnlineCoupons != null && payActivity.selectedOnlineCoupons.size() > 0){
                            int size = payActivity.selectedOnlineCoupons.size();
                            int size1 = coupons.size();
                            selectedCount = size;
                            Logger.e(tag, " isPullDownToRefresh ===== " + pullType + "  " + payActivity.selectedOnlineCoupons);
                            for (int i = 0; i < size; i++) {
                                MyActivityCoupon selectedCoupon = payActivity.selectedOnlineCoupons.get(i);
                                for (int j = 0; j < size1; j++) {
                                    MyActivityCoupon myActivityCoupon = coupons.get(j);
                                    if(selectedCoupon.id.equals(myActivityCoupon.id)){
                                        myActivityCoupon.isSelected = true;
                                        couponAdapter.selectedCoupons.add(myActivityCoupon);
                                        break;
                                    }
                                }
                            }
                        }
                        
                        Logger.e(tag, " isPullDownToRefresh = " +pullType);
                        // Points each kept selection at the freshly loaded object with the same
                        // id. Without this, selectedCoupons would hold stale objects whose flags
                        // no longer match the displayed rows.
                        if(couponAdapter != null && couponAdapter.selectedCoupons.size() > 0){
                            int size = couponAdapter.selectedCoupons.size();
                            int size1 = coupons.size();
                            for (int i = 0; i < size; i++) {
                                MyActivityCoupon selectedCoupon = couponAdapter.selectedCoupons.get(i);
                                for (int j = 0; j < size1; j++) {
                                    MyActivityCoupon myActivityCoupon = coupons.get(j);
                                    if(selectedCoupon.id.equals(myActivityCoupon.id)){
                                        couponAdapter.selectedCoupons.set(i, myActivityCoupon);
                                        myActivityCoupon.isSelected = true;
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        // A pull-up with an empty page means there is nothing more to load.
                        // Pull-up is disabled and the method returns before the counts are
                        // updated.
                        if (activityCoupons != null && activityCoupons.size() == 0) {
                            showErrorToast("没有更多优惠券了");
                            couponListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            return;
                        } else {
                            coupons.addAll(activityCoupons);
                        }
                    }
                    
                    if (coupons != null && coupons.size() == 0) {
                        showErrorPageWithIcon("暂无优惠券", 0);
                    } else {
                        couponAdapter.notifyDataSetChanged();
                        //判断卡券是否可用 卡券总数
                        int count = 0;
                        // Marks each coupon usable or not for the goods in the order. Unfinished
                        // orders use the host's goods list, and other orders use
                        // OrderConfirmActivity's goodsList. The returned count is the number of
                        // usable coupons.
                        if(payActivity.isUnFinished){
                            count = CouponUtils.markCouponsUsableForGoods(coupons,payActivity.goodsList,payActivity.isMember);
                        }else{
                            count = CouponUtils.markCouponsUsableForStock(coupons, OrderConfirmActivity.goodsList, payActivity.isMember);
                        }
                        // When cardTypeId is "3", 0 is reported as the usable count; otherwise the
                        // counted value is used. A total_num that is not numeric leaves the count
                        // unchanged.
                        if(StringUtils.isNotEmpty(payActivity.cardTypeId) &&  payActivity.cardTypeId.equals("3")){
                            if(StringUtils.isNotEmpty(total_num)){
                                try{
                                    payActivity.setCouponCount(0,Integer.valueOf(total_num));
                                }catch(NumberFormatException e){e.printStackTrace();}
                            }
                        }else{
                            if(StringUtils.isNotEmpty(total_num)){
                                try{
                                    payActivity.setCouponCount(count,Integer.valueOf(total_num));
                                }catch(NumberFormatException e){e.printStackTrace();}
                            }
                        }
                    }
                }
            } else {
                // A failed first load or pull-down replaces the list with an error page, while a
                // failed pull-up keeps the list and shows a toast.
                if (pullType == 0 || pullType == -1) {
                    showErrorPageWithIcon("获取数据失败", 0);
                }else{
                    showErrorToast("获取数据失败");
                }
                // Response code 205 is also passed to the host's dialog handler with its url and
                // result.
                if (result.code == 205) {
                    payActivity.handleResponseWithCallback(BaseActivity.MODE_DIALOG, url, result, null);
                }
            }
        }
    };

    @Override
    protected void initListeners() {
        // Colours the confirm button and price labels from ColorHelper theme indexes.
        ColorHelper.setBackgroundStyle((View) confirmButton, 12, false, 6);
        ColorHelper.setTextColorByIndex(priceText, 14);
        ColorHelper.setTextColorByIndex(xiaochiText, 14);
        ColorHelper.setTextColorByIndex(totalPriceText, 11);
        ColorHelper.setTextColorByIndex(confirmButton, 13);
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onErrorRetry() {
        // Retries in the same way as the first load, with pullType -1, so earlier selections from
        // the host are applied again.
        showDefaultWaitDialog();
        pullType = -1;
        this.requestCoupons("1");
    }
    
    /**
     * 取消选中的卡券
     */
    public void clearSelection(){
        // Also resets every loaded coupon's flag and selectedCount. It does not call
        // updateSelectedCoupons, so no new price is requested here.
        couponAdapter.selectedCoupons.clear();
        int size = coupons.size();
        for (int i = 0; i < size; i++) {
            MyActivityCoupon myActivityCoupon = coupons.get(i);
            myActivityCoupon.isSelected = false;
        }
        couponAdapter.notifyDataSetChanged();
        selectedCount = 0;
    }
}
