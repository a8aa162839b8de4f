/*
 * Requests the adverts of one type for a cinema, passing itself as the callback, and hands out the
 * first advert from the inherited adverts list.
 */
package app.advert;

import android.content.Context;

import com.jalladex.custom.net.entity.Advert;

import net.ApiClient;

/**
 * 活动列表页的广告
 */
public class PromotionLoader extends AdvertManager {

    private static final int PROMOTION_TYPE = 2;

    public PromotionLoader(Context context) {
        super(context);
    }

    public void load(String cinemaId) {
        ApiClient.getAdvertList(cinemaId, PROMOTION_TYPE, this);
    }

    public Advert getAdvert() {
        // Returns null until a load has filled the list, or when the list came back empty.
        if (adverts == null || adverts.isEmpty()) {
            return null;
        }
        return adverts.get(0);
    }
}
