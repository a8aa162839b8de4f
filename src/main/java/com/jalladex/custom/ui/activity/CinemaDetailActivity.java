/*
 * Shows details of the cinema cached in AppContext: a paged header of its photos and a list of
 * label/value rows such as address, phone, notices and features. initData starts the cinema info
 * request. The callback parses cinema_data, adds header fragments, fills infoItems and refreshes
 * CinemaDetailAdapter, which reads infoItems directly. A Handler loop started in onResume and
 * stopped in onPause flips the header page every two seconds. Tapping the phone row dials it, and
 * offers a choice when several numbers are comma-separated.
 */
package com.jalladex.custom.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.InfoItem;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.net.entity.FeatureInfo;
import com.jalladex.custom.net.entity.PosterData;
import com.jalladex.custom.ui.BaseActivity;
import com.jalladex.custom.ui.DialogFactory;
import com.jalladex.custom.ui.widget.pagedheadlistview.PagedHeadListView;
import com.jalladex.custom.ui.widget.pagedheadlistview.utils.PageTransformerTypes;

import app.fragment.SimpleImageFragment;

import app.util.ActivityNavigator;
import util.JsonUtils;

import base.Logger;

import java.util.ArrayList;
import java.util.List;

public class CinemaDetailActivity extends BaseActivity {

    /**
     * Delay between automatic header page flips, including the first flip after each resume.
     */
    private static final int REFRESH_INTERVAL_MS = 2000;
    private LayoutInflater inflater;

    private PagedHeadListView headListView;
    private CinemaDetailAdapter adapter;
    /**
     * Static, so the list is shared by all instances. initPosterHeaders clears and refills it only
     * when the cinema has photos; otherwise earlier entries stay.
     */
    public static List<PosterData> posters = new ArrayList<PosterData>();
    private String cinemaId;
    private final Handler handler = new Handler();
    /**
     * Row data for the adapter; buildInfoItems appends to it and nothing here clears it.
     */
    private List<InfoItem> infoItems = new ArrayList<InfoItem>();
    private CinemaData cinemaData;

    /**
     * Advances the header one page and re-posts itself, so once started it runs every
     * REFRESH_INTERVAL_MS until onPause removes it.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            headListView.showNextPage();
            handler.postDelayed(refreshTask, REFRESH_INTERVAL_MS);
        }
    };

    /**
     * On success the cinema_data object is parsed, headers and rows are built and the list is
     * refreshed. On failure the response goes to handleResponse in error-page mode.
     */
    private HttpClient.HttpCallback callback = new HttpClient.HttpCallback() {
        @Override
        public void onResponse(String baseUrl, HttpResponse r) {
            dismissLoading();
            if (r.isSuccess()) {
                hideErrorPage(null);

                String cinema_data = JsonUtils.getJsonString(r.data, "cinema_data");
                cinemaData = JsonUtils.fromJson(cinema_data, CinemaData.class);
                Logger.e("", " mCinemaData.photo.length:" + (cinemaData != null && cinemaData.photo != null ? cinemaData.photo.length : 0));
                // Called even when cinemaData is null, so that the empty header is set in that
                // case.
                initPosterHeaders();
                if (cinemaData != null) {
                    buildInfoItems();
                }

                adapter.notifyDataSetChanged();
            } else {
                handleResponse(MODE_ERROR_PAGE, baseUrl, r);
            }
        }
    };

    // 创建显示单张海报的Fragment
    static SimpleImageFragment newPosterFragment(String info) {
        SimpleImageFragment fragment = new SimpleImageFragment();
        Bundle args = new Bundle();
        // The image URL travels in the fragment arguments under the imgUrl key.
        args.putSerializable("imgUrl", info);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cinema_detail;
    }

    @Override
    protected void initView() {
        inflater = LayoutInflater.from(this);

        headListView = (PagedHeadListView) findViewById(R.id.cinema_detail_list);
        headListView.setIndicatorBgColor(ColorHelper.getColor(3));
        headListView.setIndicatorColor(ColorHelper.getColor(0));
        headListView.setHeaderOffScreenPageLimit(4);
        headListView.setHeaderPageTransformer(PageTransformerTypes.ACCORDION);
    }

    @Override
    protected void initData() {
        adapter = new CinemaDetailAdapter();
        headListView.setAdapter(adapter);
        // The cinema id comes from the cached cinema selection and is kept for the retry in
        // onErrorMessage.
        cinemaId = AppContext.getInstance().cache.getCinema().id;
        // 加载影城海报
        showDefaultWaiting();
        /**
         * 影城信息接口
         */
        ApiClient.getCinemaInfo(cinemaId, callback);

        headListView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void initListener() {
        navBar.setHomeAsUp(this);
        String cinemaName = AppContext.getInstance().cache.getCinema().name;
        navBar.setTitle(cinemaName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the page-flip loop each time the screen becomes visible. The removal in onPause
        // keeps a second copy of the loop from stacking up on the next resume.
        handler.postDelayed(refreshTask, REFRESH_INTERVAL_MS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(refreshTask);
    }

    /**
     * Builds rows in display order. Address and phone are always added, then notice, bus route and
     * subway only when non-empty, then one row per feature keyed by its name. For example, a
     * cinema with a notice and two features but no bus or subway info gets five rows.
     */
    private void buildInfoItems() {
        infoItems.add(new InfoItem("地址", cinemaData.address));
        infoItems.add(new InfoItem("联系电话", cinemaData.phone));
        if (!TextUtils.isEmpty(cinemaData.notice)) {

            infoItems.add(new InfoItem("影院公告", cinemaData.notice));
        }
        if (!TextUtils.isEmpty(cinemaData.bus_line)) {

            infoItems.add(new InfoItem("路线", cinemaData.bus_line));
        }
        if (!TextUtils.isEmpty(cinemaData.subway)) {

            infoItems.add(new InfoItem("地铁", cinemaData.subway));
        }
        if (cinemaData.feature != null && !cinemaData.feature.isEmpty()) {

            for (FeatureInfo info : cinemaData.feature) {
                infoItems.add(new InfoItem(info.name, info.desc));
            }
        }
    }

    @Override
    public void onErrorMessage(String baseUrl) {
        super.onErrorMessage(baseUrl);
        // Shows the waiting indicator and re-requests the same cinema with the same callback.
        showDefaultWaiting();
        ApiClient.getCinemaInfo(this.cinemaId, this.callback);
    }

    /**
     * Adapter over infoItems. getItem and getItemId return fixed values, so rows are read from
     * infoItems by position.
     */
    private class CinemaDetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return infoItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View itemView = inflater.inflate(R.layout.layout_cinema_detail, null, false);
            CinemaDetailViewHolder holder = new CinemaDetailViewHolder(itemView);
            InfoItem info = infoItems.get(position);
            holder.bind(info.getKey(), info.getValue());
            // The last row hides its divider. Every row is freshly inflated, so an earlier hide
            // never carries over to another row.
            if (position == infoItems.size() - 1) {
                holder.hideDivider();
            }
            return holder.itemView;
        }
    }

    /**
     * Holds a row's key, content and divider views. Colors are applied once in the constructor,
     * after bindViews has found the views.
     */
    class CinemaDetailViewHolder extends RecyclerView.ViewHolder {

        private TextView keyView;
        private TextView contentView;
        private View divider;

        public CinemaDetailViewHolder(View itemView) {
            super(itemView);
            bindViews();
            applyColors();
        }

        private void bindViews() {
            itemView.setBackgroundColor(ColorHelper.getColor(1));
            keyView = (TextView) itemView.findViewById(R.id.cinema_detail_key);
            contentView = (TextView) itemView.findViewById(R.id.cinema_detail_content);
            divider = itemView.findViewById(R.id.cinema_detail_divider);
        }

        private void applyColors() {

            keyView.setTextColor(ColorHelper.getAccentColor());
            contentView.setTextColor(ColorHelper.getColor(14));
            ColorHelper.setPanelBackground(divider);
        }

        private void bind(String key, String value) {
            // Appends a full-width colon to the key label.
            keyView.setText(key + "：");
            contentView.setText(value);
        }

        public void hideDivider() {
            divider.setVisibility(View.GONE);
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions include header views, so the header count is subtracted to index
            // infoItems. Taps on headers give a negative index and are ignored.
            int index = position - headListView.getHeaderViewsCount();
            if (index >= 0 && index < infoItems.size()) {

                InfoItem info = infoItems.get(index);
                Logger.e("onItemClick", "index:" + index + " getKey:" + info.getKey());
                // Only the phone row reacts; it is matched by the literal key that buildInfoItems
                // gives it.
                if (info.getKey().equals("联系电话")) {

                    // Numbers are comma-separated. For 123,456 a chooser dialog lists both
                    // numbers. A value with no comma, such as 123, splits into one element and is
                    // dialed directly.
                    String[] phoneS = cinemaData.phone.split(",");
                    if (phoneS.length > 1) {

                        DialogFactory.createItemsDialog(CinemaDetailActivity.this, false, 0, "影院联系电话", phoneS, 0, new DialogFactory.ListCallback() {

                            @Override
                            public void onItemClick(int which, CharSequence[] list, int position) {
                                // Dials the entry the user picked from the shown list.
                                ActivityNavigator.dialPhone(CinemaDetailActivity.this, list[position].toString());
                            }

                            @Override
                            public void onCancel(int which, CharSequence[] list) {

                            }
                        });
                    } else {
                        ActivityNavigator.dialPhone(CinemaDetailActivity.this, phoneS[0]);
                    }
                }
            }
        }
    };

    /**
     * When the cinema has at least one photo, posters is refilled and one header page per photo
     * URL is added in order. Otherwise the list is asked for its empty header.
     */
    private void initPosterHeaders() {
        if (cinemaData != null && cinemaData.photo != null && cinemaData.photo.length > 0) {
            posters.clear();
            Logger.e("", "mCinemaData!=null");
            PosterData pp = null;
            for (String info : cinemaData.photo) {
                pp = new PosterData();
                pp.original_poster_url = info;
                posters.add(pp);
                Logger.e("", "info:" + info);
                headListView.addHeaderFragment(newPosterFragment(info));
            }
        } else {
            Logger.e("", "mCinemaData ==null");
            newPosterFragment("null");
            headListView.setEmptyHeader();
        }
    }

    /**
     * 半角转换为全角
     */
    public static String toFullWidth(String input) {
        // Spaces become the ideographic space U+3000. Every other char below U+007F is shifted up
        // by 65248 (0xFEE0) into the fullwidth block, so 'A' (U+0041) becomes U+FF21. All other
        // chars are kept.
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == ' ') {
                c[i] = '　';
            } else if (c[i] < '\177') {
                c[i] = (char) (c[i] + 65248);

            }
        }
        return new String(c);
    }

    /**
     * 全角转半角
     */
    public static String toHalfWidth(String input) {
        // Turns U+3000 back into a space and shifts chars strictly between U+FF00 and U+FF5F down
        // by 65248, so U+FF21 becomes 'A' again.
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 65248);
            }
        }
        String returnString = new String(c);

        return returnString;
    }

    /**
     * 空格全部转为全角，其余只转换第一个半角字符
     */
    public static String toFullWidthFirst(String input) {
        // Converts every space, but only the first other char below U+007F. For "ab c" the result
        // is fullwidth a, plain b, an ideographic space, then plain c.
        char c[] = input.toCharArray();
        boolean first = true;
        for (int i = 0; i < c.length; i++) {
            if (c[i] == ' ') {
                c[i] = '　';
            } else if (first && c[i] < '\177') {
                first = false;
                c[i] = (char) (c[i] + 65248);

            }
        }
        return new String(c);
    }
}
