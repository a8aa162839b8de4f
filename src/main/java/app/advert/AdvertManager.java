/*
 * Fetches the advert list for a cinema and keeps the most recently parsed list. The manager
 * registers itself as the HTTP callback, so loadAdverts starts a request and onResponse later
 * replaces the list and announces the change.
 */
package app.advert;

import android.content.Context;

import net.ApiClient;
import net.HttpClient;
import net.HttpResponse;

import com.google.gson.reflect.TypeToken;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.net.entity.Advert;

import util.JsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AdvertManager implements HttpClient.HttpCallback {

    /**
     * Starts empty, so getAdverts returns an empty list rather than null before the first
     * successful response.
     */
    protected List<Advert> adverts = new ArrayList<Advert>();

    public AdvertManager(Context context) {
    }

    public void loadAdverts(String cinemaId) {
        ApiClient.getAdvertList(cinemaId, 1, this);
    }

    @Override
    public void onResponse(String url, HttpResponse response) {
        try {
            if (response.isSuccess()) {
                // The anonymous TypeToken subclass carries the generic List<Advert> type, which a
                // plain class literal would lose.
                Type listType = new TypeToken<List<Advert>>() {
                }.getType();
                adverts = JsonUtils.fromJsonType(response.body, listType);
                AppContext.getInstance().getEventDispatcher().dispatch("ADVERT_CHANGED", 0, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<Advert> getAdverts() {
        return adverts;
    }

}
