/*
 * Shows a paged, pull-to-refresh list of movies now playing, with an optional advert header above
 * the rows. Movie requests follow the same flow as the coming-movies list: full loads and
 * pull-down ask for page 1, pull-up asks for pageNo plus one, and the shared callback uses
 * refreshMode to replace, append to or build the list. After a pull-down, or a first load that
 * returned rows, loadAdverts requests adverts for the cached cinema. The same callback then adds,
 * updates or removes the header. A wait dialog opened in initArguments is dismissed when the movie
 * response arrives.
 */
package app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.adapter.MovieListAdapter;

import util.JsonUtils;
import app.util.ToastUtils;

import base.Logger;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.entity.City;
import com.jalladex.custom.net.entity.Advert;
import com.jalladex.custom.net.entity.CinemaData;
import com.jalladex.custom.net.entity.MovieData;
import com.jalladex.custom.ui.BaseFragment;
import com.jalladex.custom.ui.activity.movies.MoviesHeadAdvert;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshBase;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshListView;
import com.jalladex.custom.ui.widget.navigation.NavBarLayout;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 热映的电影
 */
public class HotMovieFragment extends BaseFragment{
	/**
	 * -1 is a first or full load, 0 a pull-down and 1 a pull-up; the callback and showLoadError
	 * branch on it.
	 */
	public  int refreshMode = -1;
	public PullToRefreshListView listView;
	/**
	 * Page last requested. Pull-up raises it and a failed or empty pull-up lowers it back, so the
	 * same page is asked for again.
	 */
	public int pageNo = 1;
	private MovieListAdapter adapter;
	private ArrayList<MovieData> movies;
	/**
	 * Advert header, or null while none is attached. It is created from the first non-empty advert
	 * list and dropped when a list comes back empty or no cinema is cached.
	 */
	public MoviesHeadAdvert headerView;
	/**
	 * Starts true, unlike the coming list, so an onActivityResult reload shows a wait dialog
	 * unless this is changed elsewhere.
	 */
	public boolean selected = true;
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_hotmovie;
	}

	@Override
	protected void initViews(LayoutInflater inflater, ViewGroup container, View view) {
		listView = (PullToRefreshListView) view.findViewById(R.id.recyclerView_one);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshMode = 0;
				pageNo = 1;
				requestMovies(""+pageNo);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshMode = 1;
				pageNo++;
				requestMovies(""+pageNo);
			}
		});
	}

	@Override
	protected void initNavBar(NavBarLayout navBar) {

	}

	@Override
	protected void initArguments(Bundle savedInstanceState) {
		movies = new ArrayList<>();
		// The dialog stays open until the callback receives the movie list response.
		showDefaultWaitDialog();
		refreshMode = -1;
		requestMovies("1");
	}

	private void requestMovies(String pageNo) {
		City city = AppContext.getInstance().cache.getCity();
		if(city != null){
			// Same call as the coming list but with true. The callback matches this response by
			// the online-list URL.
			ApiClient.getMovieList(true, city.id, pageNo, AppContext.getInstance().cache.getCinemaId(), callback);
		}else{
			ApiClient.getMovieList(true, "499", pageNo, AppContext.getInstance().cache.getCinemaId(), callback);
		}
	}
	public void refresh() {
		refreshMode = -1;
		pageNo = 1;
		requestMovies("1");
	}
	private void loadAdverts() {
		// Without a cached cinema no adverts are requested. Any existing header has its pager's
		// auto scroll stopped, is removed from the ListView, and the field is cleared.
		CinemaData cinema = AppContext.getInstance().cache.getCinema();
		if(cinema != null) {
				// Passes the cinema id and 1; the result returns through the shared callback under
				// the advert URL.
				ApiClient.getAdvertList(cinema.id, 1, callback);
		} else {
			Logger.e("getAdvertData","切换城市清除 cinema = "+cinema);
			if(headerView != null) {
				headerView.headPager.stopAutoScroll();
				((ListView) listView.getRefreshableView()).removeHeaderView(headerView.headView);
				headerView = null;
			}
		}
	}
	@Override
	protected void initListeners() {

	}

	@Override
	protected void loadData() {

	}

	private void showLoadError(){
		// Unlike the coming list, the wait dialog is also closed here before the error page or
		// toast.
		dismissWaitDialog();
		if(refreshMode == -1 || refreshMode == 0){
			showErrorPage(getString(R.string.network_service_error), true);
		}else{
			pageNo--;
			ToastUtils.showToast(getString(R.string.network_service_error));
		}
	}

	@Override
	public void onErrorRetry() {
		showDefaultWaitDialog();
		requestMovies("1");
	}

	/**
	 * One callback serves both the advert and movie requests, told apart by request URL.
	 */
	private HttpClient.HttpCallback callback = new HttpClient.HttpCallback() {
		@SuppressWarnings("unchecked")
		@Override
		public void onResponse(String requestUrl, HttpResponse result) {
			if (requestUrl.equals("http://api.cinema-app.example/advert/list")) {
				if (result.isSuccess()) {
					Logger.e("HotMovieFragment", " ADVERT_LIST data = "+result.data);
					try {
						// Parses result.data directly as a list of Advert. Any exception is only
						// printed, and the header is left as it was.
						ArrayList<Advert> mList = (ArrayList<Advert>) JsonUtils.fromJsonType(result.data, new TypeToken<List<Advert>>() {
						}.getType());
						Logger.e("HotMovieFragment", " ADVERT_LIST mList = "+mList);
						// An empty advert list takes the header down: auto scroll stops, the
						// header view leaves the ListView, and the field is cleared so a later
						// list builds a new one.
						if(mList != null && mList.size() == 0) {
							if(headerView != null) {
								headerView.headPager.stopAutoScroll();
								((ListView) listView.getRefreshableView()).removeHeaderView(headerView.headView);
								headerView = null;
							}
							return;
						}
						Logger.e("HotMovieFragment", " ADVERT_LIST mList size = "+mList.size()+" headVP = "+headerView);
						// The first non-empty list builds a header and adds it to the ListView;
						// later lists only replace the adverts shown in it.
						if(headerView == null) {
							headerView = new MoviesHeadAdvert(getActivity(), HotMovieFragment.this, mList);
							((ListView) listView.getRefreshableView()).addHeaderView(headerView.headView);
						} else {
							headerView.setAdverts(mList);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (result.code == HttpResponse.CODE_PARSE_ERROR) {
					}
				}
			}else if(requestUrl.equals("http://api.cinema-app.example/movie/movie-online-list")){
				// For movie responses, the pull indicator and wait dialog are closed before
				// success is checked.
				listView.onRefreshComplete();
				dismissWaitDialog();
				if (result.isSuccess()) {
					String movie_data = JsonUtils.getJsonString(result.data, "movie_data");
					Logger.e("MOVIES_HOT", "movie_data = " + movie_data);
					ArrayList<MovieData> mList;
					try{
						Type type = new TypeToken<List<MovieData>>(){}.getType();
						mList = (ArrayList<MovieData>) JsonUtils.fromJsonType(movie_data, type);
					}catch (Exception e){
						e.printStackTrace();
						Logger.e("onHttpResult","isPullDownToRefresh==================" + refreshMode);
						showLoadError();
						return;
					}
					//显示
					if(refreshMode == 0){
						// Pull-down replaces the rows as in the coming list, then requests adverts
						// again so the header matches the current cached cinema.
						Logger.e("onHttpResult","==================头部刷新");
						//下拉刷新
						if(adapter == null){
							movies.clear();
							movies.addAll(mList);
							hideErrorPage();
							adapter = new MovieListAdapter(movies, getActivity(), true);
							listView.setAdapter(adapter);
						}else{
							movies.clear();
							movies.addAll(mList);
							adapter.notifyDataSetChanged();
						}
						//加载广告
						loadAdverts();

					}else if(refreshMode == 1){
						Logger.e("onHttpResult","================== 底部加载更多");
						//加载更多
						if(mList == null || mList.size() == 0){
							// An empty page on pull-up shows a toast and lowers pageNo. For
							// example, an empty page 4 leaves pageNo at 3, and the next pull-up
							// asks for 4 again.
							ToastUtils.showToast(getString(R.string.movies_no_more));
							pageNo--;
						}else{
							movies.addAll(mList);
							if(adapter == null){
								hideErrorPage();
								adapter = new MovieListAdapter(movies, getActivity(), true);
								listView.setAdapter(adapter);
							}else{
								adapter.notifyDataSetChanged();
							}
						}
					}else{
						Logger.e("onHttpResult","==================默认第一次请求");
						//初始化
						movies.clear();
						// First load: zero rows shows the no-result page and requests no adverts.
						// Otherwise the adapter is built and adverts are requested.
						movies.addAll(mList);
						if(movies.size() == 0){
							//没有找到数据
							showErrorPage(getString(R.string.network_result_no), false);
						}else{
							hideErrorPage();
							adapter = new MovieListAdapter(movies, getActivity(), true);
							listView.setAdapter(adapter);
							//加载广告
							loadAdverts();
						}
					}
				} else {
					// Both branches end in showLoadError; a parse error is only logged in
					// addition.
					if(result.code == HttpResponse.CODE_PARSE_ERROR){
						Logger.e("onHttpResult","==================数据解析错误");
						showLoadError();
					} else {
						showLoadError();
					}
				}
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On request code 2 with RESULT_OK, page 1 is reloaded as a first load, with a wait dialog
		// only while this fragment is selected.
		if(requestCode == 2 && resultCode == Activity.RESULT_OK){
			Logger.e("onActivityResult","HotMovieFragment isSelected = "+selected);
			if(selected){
				showDefaultWaitDialog();
			}
			refreshMode = -1;
			requestMovies("1");
		}
	}
}
