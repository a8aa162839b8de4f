/*
 * Walks the films tab, a film's details and the ways into buying, each test from a fresh home page
 * built by home() against the API server. Lists fill only after layout passes, so most waits use
 * waitWhileRunning, which lets the looper's clock run. offline() swaps the app's server address
 * for a loopback port where nothing listens and then restores it, to drive the failure paths.
 * toastOf reads the toast that one action brings by comparing ShadowToast's count before and
 * after.
 */
package com.jalladex.custom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.VideoView;

import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.ui.activity.ComingMovieListActivity;
import com.jalladex.custom.ui.activity.HomePageActivity;
import com.jalladex.custom.ui.activity.MainActivity;
import com.jalladex.custom.ui.activity.MovieDetailActivity;
import com.jalladex.custom.ui.activity.MovieSmallImageActivity;
import com.jalladex.custom.ui.activity.SelectCinemaActivity;
import com.jalladex.custom.ui.activity.StagePreviewActivity;
import com.jalladex.custom.ui.activity.VideoFullScreenPlayActivity;
import com.jalladex.custom.ui.activity.movies.MoviesListActivity;
import com.jalladex.custom.ui.widget.fancycoverflow.FancyCoverFlow;
import com.jalladex.custom.ui.widget.maipinrefreshlistview.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.ActivityNavigator;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The films showing and coming at the chosen cinema, paged by pulling the list, and a film's details:
 * its stills, its trailer, and buying it into the showtimes.
 */
public class FilmJobsTest extends AppTestCase {

    @Test
    public void filmsShowingAndComingAtTheChosenCinema() {
        MoviesListActivity movies = tab(home(), "movies");
        // The rows show only after a layout pass, so waitFor, which does not advance the clock,
        // would not see them.
        waitWhileRunning(() -> texts(movies).contains("江湖夜雨"));
        tap(movies, "即将上映");
        waitWhileRunning(() -> texts(movies).containsAll(asList("深海回声", "时间的褶皱"))
                && movies.findViewById(R.id.vp_head_movies) != null);
        List<String> shown = texts(movies);
        // The texts of both pages of the list pager are expected at once: films showing and
        // coming, with their 购票 and 预售 buttons.
        assertTrue(shown.containsAll(asList("星河守望者", "江湖夜雨", "深海回声", "时间的褶皱", "购票", "预售")));
        // isShown holds only when the header and every parent up to the window are visible.
        assertTrue("the cinema's adverts head the list", movies.findViewById(R.id.vp_head_movies).isShown());
        // rows are reused: each film shows its own labels and news only
        assertEquals(1, Collections.frequency(shown, "导演谈星河守望者的拍摄"));
        assertEquals(1, Collections.frequency(shown, "3D"));
    }

    @Test
    public void theListIsLoadedAgainAfterAFailureAndPagedByPulling() {
        HomePageActivity home = home();
        // home() has already loaded its start data from the server, so only the tab's own request
        // meets the dead port.
        offline(true);
        MoviesListActivity movies = tab(home, "movies");
        waitFor(() -> texts(movies).contains("服务器繁忙，请稍后重试"));
        offline(false);
        // Tapping the error text asks for the list again, which now reaches the server.
        tap(movies, "服务器繁忙，请稍后重试");
        waitWhileRunning(() -> texts(movies).contains("江湖夜雨"));
        // The first page of the pager vp_main holds the list of films now showing.
        PullToRefreshListView hot = (PullToRefreshListView) ((ViewGroup) movies.findViewById(R.id.vp_main))
                .getChildAt(0).findViewById(R.id.recyclerView_one);
        // Each check scrolls the list further down, because texts() sees only rows that have been
        // laid out, and page 2's rows sit below page 1.
        BooleanSupplier secondPage = () -> {
            hot.getRefreshableView().scrollListBy(1000);
            return texts(movies).contains("熊猫快递");
        };

        // a page that failed is asked for again by the next pull: page 2 then, not 3
        offline(true);
        assertEquals("服务器繁忙，请稍后重试", toastOf(() -> pull(hot, true)));
        offline(false);
        pull(hot, true);
        waitWhileRunning(secondPage);
        // Paging trace: page 1 loaded, the pull for page 2 failed, the next pull got page 2, so
        // this pull asks for page 3, which has no films.
        assertEquals("没有更多影片了", toastOf(() -> pull(hot, true)));
        pull(hot, false);
        // Pulling down from the top loads page 1 alone, so the film from page 2 disappears.
        waitWhileRunning(() -> texts(movies).contains("星河守望者") && !texts(movies).contains("熊猫快递"));

        // another cinema lists page 1 again, and the next pull asks for page 2
        pull(hot, true);
        waitWhileRunning(secondPage);
        movies.findViewById(R.id.ll_city).performClick();
        // ll_city opened the cinema choice last, so next() takes it.
        SelectCinemaActivity cinemas = next(movies);
        tap(cinemas, "星光影城（海淀店）");
        // No returnTo is made, yet the movies screen that is still open is expected to load page 1
        // of the new cinema by itself.
        waitWhileRunning(() -> texts(movies).contains("星河守望者") && !texts(movies).contains("熊猫快递"));
        pull(hot, true);
        waitWhileRunning(secondPage);
    }

    @Test
    public void aFilmsDetailsStillsAndTrailerAndBuyingItIntoTheShowtimes() {
        HomePageActivity home = home();
        MoviesListActivity movies = tab(home, "movies");
        waitWhileRunning(() -> texts(movies).contains("星河守望者"));
        tap(movies, "星河守望者");
        MovieDetailActivity detail = next(movies);
        // The synopsis is waited for because the details arrive from the server after the screen
        // opens.
        waitFor(() -> texts(detail).contains("远航舰队在星河边缘失去联络，年轻的领航员必须独自带领船员穿越风暴回家。"));
        assertTrue(texts(detail).containsAll(asList("Starwatch", "128分钟", "科幻", "冒险", "林远", "8.6")));

        tap(detail, "更多");
        MovieSmallImageActivity stills = next(detail);
        assertTrue(texts(stills).contains("剧照(2)"));
        GridView grid = stills.findViewById(R.id.mgridview);
        // The grid makes its two cells only after layout, so they are waited for before one of
        // them is clicked.
        waitWhileRunning(() -> grid.getChildCount() == 2);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        StagePreviewActivity preview = next(stills);
        // The cell clicked is at position 1, and the preview counts from one, so it shows 2 of 2.
        assertTrue(texts(preview).contains("2/2"));

        // Playing the trailer inline shows the full-screen button that is checked next.
        detail.findViewById(R.id.movie_detail_video_play_image).performClick();
        View fullScreen = detail.findViewById(R.id.movie_detail_video_full_screen_btn);
        assertTrue(fullScreen.isShown());
        fullScreen.performClick();
        VideoFullScreenPlayActivity trailer = next(detail);
        assertTrue(texts(trailer).contains("星河守望者"));
        // ShadowVideoView keeps the URI given to the VideoView, so the trailer address can be read
        // without playback.
        assertEquals("http://video.cinema-app.example/trailer/m1.mp4",
                shadowOf((VideoView) trailer.findViewById(R.id.video_view)).getVideoURIString());

        tap(detail, "选座购票");
        SelectCinemaActivity playing = next(detail);
        waitFor(() -> texts(playing).containsAll(asList("星光影城（朝阳店）", "星光影城（海淀店）")));
        tap(playing, "星光影城（海淀店）");
        // Choosing a cinema opens a new home page, and its main tab is started by hand to read
        // that cinema's showtimes.
        MainActivity showtimes = tab(next(playing), "main");
        waitWhileRunning(() -> texts(showtimes).containsAll(asList("星光影城（海淀店）", "星河守望者", "13:00", "20:00")));
        // The chosen cinema is also kept in the app's cache, not only shown on screen.
        assertEquals("星光影城（海淀店）", AppContext.getInstance().cache.getCinema().name);
    }

    @Test
    public void buyingReturnsToTheHomePagesShowtimesOrListsOnlyTheCinemasPlayingTheFilm() {
        HomePageActivity home = home();
        MainActivity main = showtimes(home);
        // the home page's second cover, and its details
        FancyCoverFlow covers = main.findViewById(R.id.main_stage_flow);
        // Selecting the second cover makes the page show that film's tagline and showtimes.
        covers.setSelection(1);
        waitWhileRunning(() -> texts(main).containsAll(asList("十年一剑，夜雨归人", "12:00", "21:00")));
        covers.performItemClick(covers.getSelectedView(), 1, 1);
        MovieDetailActivity detail = next(main);
        waitFor(() -> texts(detail).contains("Rain Over Jianghu"));
        tap(detail, "选座购票");
        // Opened from the home page's showtimes, buying finishes the details screen instead of
        // starting the cinema choice.
        assertTrue("back to the film's showtimes", detail.isFinishing());

        MoviesListActivity movies = tab(home, "movies");
        waitWhileRunning(() -> texts(movies).contains("时间的褶皱"));
        // a coming film without a trailer
        assertEquals("该影片暂无预告片", toastOf(() -> tapInRow(movies, "时间的褶皱", R.id.iv_movie_play)));
        tap(movies, "江湖夜雨");
        MovieDetailActivity fromList = next(movies);
        waitFor(() -> texts(fromList).contains("Rain Over Jianghu"));
        tap(fromList, "选座购票");
        SelectCinemaActivity playing = next(fromList);
        waitFor(() -> texts(playing).contains("星光影城（朝阳店）"));
        // Opened from the films list, the cinema choice lists only cinemas playing this film, so
        // the other cinema is absent.
        assertFalse(texts(playing).contains("星光影城（海淀店）"));
    }

    @Test
    public void comingFilmsAreFoundByName() {
        MoviesListActivity movies = tab(home(), "movies");
        // nothing in the app opens this list: it is opened as its navigator method does
        ActivityNavigator.openComingMovies(movies);
        ComingMovieListActivity coming = next(movies);
        waitWhileRunning(() -> texts(coming).containsAll(asList("深海回声", "时间的褶皱")));
        EditText search = coming.findViewById(R.id.coming_movie_search_input);
        search.setText("时间");
        tap(coming, "搜索");
        // The filter is applied after 搜索 is tapped, so the film that does not match drops out.
        waitWhileRunning(() -> !texts(coming).contains("深海回声"));
        assertTrue(texts(coming).contains("时间的褶皱"));
        // No tap follows this change or the next one: the list is expected to follow the text as
        // it changes.
        search.setText("无此片");
        waitWhileRunning(() -> texts(coming).contains("没有找到相关影片"));
        search.setText("");
        waitWhileRunning(() -> texts(coming).containsAll(asList("深海回声", "时间的褶皱")));
        tap(coming, "深海回声");
        MovieDetailActivity detail = next(coming);
        waitFor(() -> texts(detail).contains("Echoes of the Deep"));
    }

    /** The text of the toast that the action brings. */
    private static String toastOf(Runnable action) {
        // The count is taken before the action, so the action must not reset ShadowToast as tap()
        // does, or the later count could fall back below it.
        int before = ShadowToast.shownToastCount();
        action.run();
        waitFor(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }
}
