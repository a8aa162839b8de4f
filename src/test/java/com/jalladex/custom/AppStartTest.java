package com.jalladex.custom;

import android.app.Activity;

import com.jalladex.custom.ui.activity.HomePageActivity;
import com.jalladex.custom.ui.activity.MainActivity;
import com.jalladex.custom.ui.activity.LauncherActivity;
import com.jalladex.custom.ui.activity.PersonalCenterActivity;
import com.jalladex.custom.ui.activity.SelectCinemaActivity;
import com.jalladex.custom.ui.activity.SelectCityActivity;
import com.jalladex.custom.ui.activity.movies.MoviesListActivity;
import com.jalladex.custom.ui.activity.shopping.ShoppingMainActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * The app's start: splash, permissions, a first run's city and cinema choice, then the home page
 * with its four tabs filled from the API stand-in; a later start goes straight to the home page.
 * Prints what a person sees on each screen.
 */
public class AppStartTest extends AppTestCase {

    @Test
    public void firstRunChoosesCityAndCinemaThenHomePageShowsItsTabs() {
        // Grants every permission the splash asked for, so the launcher goes on to the first
        // screen of a first run.
        LauncherActivity launcher = launch();
        SelectCityActivity city = next(launcher);
        // The city list loads from the server, so the test waits until a listed city shows before
        // it taps one.
        waitFor(() -> texts(city).contains("广州"));
        show(city);
        tap(city, "北京");
        SelectCinemaActivity cinema = next(city);
        show(cinema);
        tap(cinema, "星光影城（朝阳店）");
        HomePageActivity home = next(cinema);
        show(home);

        // Waits for the showtimes to arrive before the chosen cinema's name is read from the page.
        MainActivity main = showtimes(home);
        show(main);
        assertTrue(texts(main).contains("星光影城（朝阳店）"));
        MoviesListActivity movies = tab(home, "movies");
        waitFor(() -> texts(movies).contains("江湖夜雨"));
        show(movies);
        ShoppingMainActivity shop = tab(home, "PromotionList");
        waitFor(() -> texts(shop).size() > 3);
        show(shop);
        PersonalCenterActivity mine = tab(home, "PersonalCenter");
        show(mine);
        assertTrue(texts(mine).contains("5.4.0"));

        // A second start finds the city and cinema kept from the first, so the launcher skips both
        // choices.
        Activity again = next(launch());
        assertTrue(again instanceof HomePageActivity);
    }
}
