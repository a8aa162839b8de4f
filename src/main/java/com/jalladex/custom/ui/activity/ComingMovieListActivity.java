/*
 * Lists upcoming movies fetched once from the server and filters them locally by name as the user
 * types. The callback stores the full list in movies and hands it to ComingMovieAdapter. Typing or
 * the keyboard search action schedule searchTask through a shared Handler, which filters movies
 * and swaps the adapter's list, showing an error message when nothing matches. Tapping a movie
 * opens its detail screen.
 */
package com.jalladex.custom.ui.activity;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import app.adapter.ComingMovieAdapter;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.net.entity.MovieData;
import com.jalladex.custom.ui.BaseActivity;

import app.util.ActivityNavigator;
import util.JsonUtils;
import app.util.KeyboardUtils;

import base.Logger;

import java.util.ArrayList;
import java.util.List;

public class ComingMovieListActivity extends BaseActivity implements
        View.OnClickListener, ComingMovieAdapter.MovieClickListener {

    private EditText searchInput;
    private TextView searchButton;
    private RecyclerView movieList;
    private ComingMovieAdapter adapter;
    private View searchLayout;
    /**
     * Full, unfiltered result of the last successful load. searchTask gives the adapter either
     * this list or a filtered copy of it.
     */
    private List<MovieData> movies;
    private final Handler handler = new Handler();

    private HttpClient.HttpCallback callback = new HttpClient.HttpCallback() {
        @Override
        public void onResponse(String baseUrl, HttpResponse r) {
            dismissLoading();
            if (r.isSuccess()) {
                hideErrorPage(null);
                String movie_data = JsonUtils.getJsonString(r.data, "movie_data");
                // A response without movie_data shows the error page with no message.
                if (TextUtils.isEmpty(movie_data)) {
                    showErrorPage((String) null, (View) null);
                    return;
                }

                movies = (List<MovieData>) JsonUtils.fromJsonType(movie_data,
                        new TypeToken<List<MovieData>>() {
                        }.getType());
                // An empty or unparsable list becomes an error page; a fixed no-upcoming-movies
                // message is put into the response before handleResponse.
                if (movies == null || movies.size() <= 0) {
                    r.message = "暂无即将上映影片";
                    handleResponse(MODE_ERROR_PAGE, baseUrl, r);
                    return;
                }
                adapter.setMovies(movies);
                adapter.notifyDataSetChanged();
            } else {
                handleResponse(MODE_ERROR_PAGE, baseUrl, r);
            }
        }
    };

    private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideKeyboard(getCurrentFocus());
                scheduleSearch();
            }
            // Returning false lets the editor's default handling continue after the search is
            // scheduled.
            return false;
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Each keystroke reschedules the search, so filtering waits for a 500 ms pause in
            // typing.
            scheduleSearch();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coming_movie;
    }

    @Override
    protected void initView() {
        searchLayout = findViewById(R.id.coming_movie_search_input_layout);
        searchInput = (EditText) findViewById(R.id.coming_movie_search_input);
        searchButton = (TextView) findViewById(R.id.coming_movie_search_btn);
        movieList = (RecyclerView) findViewById(R.id.coming_movie_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        movieList.setLayoutManager(linearLayoutManager);
        searchButton.setOnClickListener(this);

        searchInput.setOnEditorActionListener(editorListener);
        searchInput.addTextChangedListener(textWatcher);
        // Touching the list hides the keyboard. Returning false leaves scrolling and clicks to the
        // list.
        movieList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyboardUtils.hideKeyboard(v);
                return false;
            }
        });
    }

    @Override
    protected void onPostInit() {
        super.onPostInit();
        ColorHelper.setNavBackground(searchLayout);
        searchInput.setTextColor(ColorHelper.getAccentColor());
        searchButton.setTextColor(ColorHelper.getColor(11));
    }

    @Override
    protected void initData() {
        adapter = new ComingMovieAdapter(this);
        adapter.setOnMovieClickListener(this);
        movieList.setAdapter(adapter);
        showDefaultWaiting();
        ApiClient.getComingMovies(callback);
    }

    @Override
    protected void initListener() {
        navBar.setHomeAsUp(this);
        navBar.setTitle(R.string.coming_movie_list_title);
    }

    @Override
    public void onClick(View v) {
        // The button only hides the keyboard, because the text watcher has already scheduled the
        // search for the current text.
        if (v.getId() == R.id.coming_movie_search_btn) {
            KeyboardUtils.hideKeyboard(getCurrentFocus());
        }
    }

    @Override
    public void onErrorMessage(String baseUrl) {
        // Logs the URL, then reloads the list with the waiting indicator shown.
        Logger.log("httpRetry", "baseUrl:" + baseUrl);
        showDefaultWaiting();
        ApiClient.getComingMovies(callback);
    }

    @Override
    public void onMovieClicked(MovieData movie) {
        if (movie != null) {
            ActivityNavigator.openMovieDetail(this, movie.movie_id,
                    movie.movie_name, true);
        }
    }

    /**
     * Runs on the main thread through handler. Until the first load succeeds, movies is null or
     * empty and typing has no effect.
     */
    private Runnable searchTask = new Runnable() {
        @Override
        public void run() {
            if (movies == null || movies.isEmpty()) {
                return;
            }

            String text = searchInput.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                // 清空输入后，显示全部
                adapter.setMovies(movies);
                hideErrorPage(movieList);
            } else {
                // 过滤影片
                List<MovieData> filtered = new ArrayList<MovieData>();
                for (MovieData movie : movies) {
                    // Case-sensitive substring match on the name. For text "et" with movies Alpha
                    // and Beta, only Beta is kept.
                    if (movie.movie_name.indexOf(text) >= 0) {
                        filtered.add(movie);
                    }
                }
                adapter.setMovies(filtered);
                // When nothing matches, the search-empty message is shown for movieList; a later
                // match or cleared input hides it again.
                if (filtered.size() == 0) {
                    showErrorPageWithRetry(
                            getString(R.string.coming_movie_search_empty),
                            movieList, false);
                } else {
                    hideErrorPage(movieList);
                }
            }

            // A single notify after either branch refreshes the list for the new data set.
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Debounces the search: the pending task is removed before posting again, so only the last
     * call within 500 ms runs. Typing three letters 100 ms apart triggers one search, 500 ms after
     * the third.
     */
    private void scheduleSearch() {
        handler.removeCallbacks(searchTask);
        handler.postDelayed(searchTask, 500);

    }
}
