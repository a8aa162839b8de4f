/*
 * Drives the city and cinema screens both from a fresh launch and from the home page's cinema
 * name, then checks the choice in AppContext's cache and on the next launch.
 * LocationClient.setLocation decides what fix the city screen gets, and noFix clears it after each
 * test. offline points the API address at a closed port, which exercises both lists' error pages.
 * staysOn drains an activity's started intents and fails on any that names a screen of the app.
 */
package com.jalladex.custom;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.ui.activity.HomePageActivity;
import com.jalladex.custom.ui.activity.LauncherActivity;
import com.jalladex.custom.ui.activity.MainActivity;
import com.jalladex.custom.ui.activity.SelectCinemaActivity;
import com.jalladex.custom.ui.activity.SelectCityActivity;
import com.jalladex.custom.ui.activity.movies.MoviesListActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Choosing the city (with the located one offered) and the cinema, from the app's start and from the
 * home page; the choice is kept across starts.
 */
public class CityCinemaJobsTest extends AppTestCase {

    @After
    public void noFix() {
        LocationClient.setLocation(null);
    }

    @Test
    public void theLocatedCityAndItsNearestCinemaAreChosenAndKept() {
        // Set before launch, so the city screen asks for a location once this fix is already
        // there.
        LocationClient.setLocation(new BDLocation(39.98, 116.31, "北京市", "北京市海淀区中关村大街"));
        SelectCityActivity city = next(launch());
        waitFor(() -> texts(city).containsAll(asList("北京", "广州")));
        // the located city, by the name of the fix or of the list's city that it matched
        List<String> shown = texts(city);
        // In screen order, the located city's text comes right after the GPS定位城市 heading.
        String located = shown.get(shown.indexOf("GPS定位城市") + 1);
        assertTrue(located, located.startsWith("北京"));
        // the letter bar brings the last section (S) into view
        assertFalse(texts(city).contains("上海"));
        View letters = city.findViewById(R.id.select_city_quick_letter);
        long now = SystemClock.uptimeMillis();
        // A press one pixel above the bar's bottom edge lands on its last letter.
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, letters.getHeight() - 1, 0));
        waitWhileRunning(() -> texts(city).contains("上海"));

        // The located entry is tapped, not the list's own 北京 row.
        tap(city, located);
        SelectCinemaActivity cinema = next(city);
        waitFor(() -> texts(cinema).contains("星光影城（朝阳店）"));
        List<String> cinemas = texts(cinema);
        // nearest first, with how far each is
        assertTrue(cinemas.indexOf("星光影城（海淀店）") < cinemas.indexOf("0.7km"));
        assertTrue(cinemas.indexOf("0.7km") < cinemas.indexOf("星光影城（朝阳店）"));
        assertTrue(cinemas.indexOf("星光影城（朝阳店）") < cinemas.indexOf("16.3km"));
        // Only the chosen city's cinemas are listed, so the Shanghai one is absent.
        assertFalse(cinemas.contains("海上影城（徐汇店）"));
        tap(cinema, "星光影城（海淀店）");
        MainActivity main = showtimes(next(cinema));
        assertTrue(texts(main).contains("星光影城（海淀店）"));

        // A second launch skips the city and cinema screens because the choice was kept.
        Activity again = next(launch());
        assertTrue(again instanceof HomePageActivity);
        MainActivity mainAgain = showtimes((HomePageActivity) again);
        assertTrue(texts(mainAgain).contains("星光影城（海淀店）"));
        assertEquals("北京", AppContext.getInstance().cache.getCity().name);
    }

    @Test
    public void anotherCityAndCinemaChosenFromTheHomePageChangeItsFilms() {
        HomePageActivity home = home();
        MainActivity main = showtimes(home);
        MoviesListActivity movies = tab(home, "movies");
        waitFor(() -> texts(movies).contains("星河守望者"));

        // The cinema name on the showtimes tab opens the cinema list, and the city name on that
        // list opens city selection.
        tap(main, "星光影城（朝阳店）");
        SelectCinemaActivity all = next(main);
        waitFor(() -> texts(all).containsAll(asList("星光影城（朝阳店）", "星光影城（海淀店）")));
        tap(all, "北京");
        SelectCityActivity otherCity = next(all);
        tap(otherCity, "广州");
        SelectCinemaActivity guangzhou = next(otherCity);
        waitFor(() -> texts(guangzhou).contains("花城影城（天河店）"));
        // The Guangzhou list no longer holds the Beijing cinemas.
        assertFalse(texts(guangzhou).contains("星光影城（朝阳店）"));
        tap(guangzhou, "花城影城（天河店）");
        HomePageActivity newHome = next(guangzhou);

        // the films page open since the start follows the new cinema: only what Guangzhou shows
        waitFor(() -> texts(movies).contains("江湖夜雨") && !texts(movies).contains("星河守望者"));
        MainActivity newMain = showtimes(newHome);
        assertTrue(texts(newMain).containsAll(asList("花城影城（天河店）", "14:20", "19:10")));
        assertEquals("广州", AppContext.getInstance().cache.getCity().name);
        assertEquals("花城影城（天河店）", AppContext.getInstance().cache.getCinema().name);
    }

    @Test
    public void noFixALateFixAndAFixInACityWithoutCinemas() {
        SelectCityActivity city = next(launch());
        waitFor(() -> texts(city).contains("广州"));
        // With no fix, the located slot reads 定位失败, and tapping it only shows that same text as a
        // toast.
        tap(city, "定位失败");
        assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
        staysOn(city);

        // the location client tries again every 30 s: a fix that comes late still shows
        LocationClient.setLocation(new BDLocation(23.13, 113.33, "广州市", "广州市天河区天河路"));
        // Advancing the looper clock 30 s lets the retry run. 广州 then shows twice: once as the
        // located city and once in the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitWhileRunning(() -> Collections.frequency(texts(city), "广州") == 2);

        LocationClient.setLocation(new BDLocation(22.54, 114.06, "深圳市", "深圳市福田区深南大道"));
        SelectCityActivity again = next(launch());
        // A located city with no cinemas carries the suffix, and tapping it toasts the suffix and
        // opens nothing.
        tap(again, "深圳市(该城市下无影院信息)");
        assertEquals("(该城市下无影院信息)", ShadowToast.getTextOfLatestToast());
        staysOn(again);
    }

    @Test
    public void listsThatFailToLoadAreLoadedAgainFromTheirErrorPage() {
        LauncherActivity launcher = launch();
        // Cut off after launch() but before the city screen is created, so only the city list's
        // request fails.
        offline(true);
        SelectCityActivity city = next(launcher);
        waitFor(() -> texts(city).contains("网络连接失败，请检查网络设置"));
        assertFalse(texts(city).contains("北京"));
        offline(false);
        tap(city, "网络连接失败，请检查网络设置");
        waitFor(() -> texts(city).contains("北京"));

        tap(city, "北京");
        // Cut off again before the cinema screen is created, so its first request fails as well.
        offline(true);
        SelectCinemaActivity cinema = next(city);
        waitFor(() -> texts(cinema).contains("网络连接失败，请检查网络设置"));
        offline(false);
        tap(cinema, "网络连接失败，请检查网络设置");
        waitFor(() -> texts(cinema).contains("星光影城（朝阳店）"));
    }

    /** The activity opened no screen of the app (it may have asked for a permission). */
    private static void staysOn(Activity activity) {
        // Intents with no component, such as a permission request, are passed over. The loop runs
        // until the queue is empty, so it also leaves the queue cleared for the next step.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNull("opened " + started, started.getComponent());
        }
    }
}
