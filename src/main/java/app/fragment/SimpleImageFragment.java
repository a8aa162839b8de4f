/*
 * Shows one poster image whose URL comes from the imgUrl argument, and on tap opens a preview of
 * the whole poster list. onCreate reads the URL, initViews sets a placeholder and then loads the
 * URL, and the click handler finds this poster's position in the static
 * CinemaDetailActivity.posters list.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalladex.custom.R;
import com.jalladex.custom.ui.BaseFragment;
import com.jalladex.custom.ui.activity.CinemaDetailActivity;
import com.jalladex.custom.ui.widget.navigation.NavBarLayout;

import app.util.ActivityNavigator;
import app.util.ImageLoaderUtil;
import util.JsonUtils;

import base.Logger;

public class SimpleImageFragment extends BaseFragment {

    private ImageView posterView;
    private String posterUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, posterUrl stays null.
        if (getArguments() != null) {
            posterUrl = getArguments().getString("imgUrl");
        }
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_simple_image;
    }

    @Override
    protected void initViews(LayoutInflater inflater, ViewGroup container, View rootView) {

        posterView = (ImageView) rootView.findViewById(R.id.simple_image_view);
        // The placeholder drawable is set first, so something is shown before the URL's image
        // loads with adOptions.
        posterView.setImageResource(R.drawable.home_ad_image);
        Logger.debug("", posterUrl);
        ImageLoaderUtil.displayImage(posterView, posterUrl, ImageLoaderUtil.adOptions);
        posterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preview receives the whole poster list serialized to JSON, this poster's
                // index and the value 2.
                ActivityNavigator.openStagePreview(getActivity(), "", findPosterIndex(), JsonUtils.toJson(CinemaDetailActivity.posters), 2);
            }
        });
    }

    /**
     * posterUrl must be non-null here. The method scans every poster and keeps the last index
     * whose original_poster_url matches, returning 0 when none does. Example: a URL found at
     * indexes 1 and 3 gives 3.
     */
    private int findPosterIndex() {
        int currentPosition = 0;
        for (int i = 0; i < CinemaDetailActivity.posters.size(); i++) {
            String posterUlr = CinemaDetailActivity.posters.get(i).original_poster_url;
            if (posterUrl.equals(posterUlr)) {
                currentPosition = i;
            }
        }
        return currentPosition;
    }

    @Override
    protected void initNavBar(NavBarLayout navBar) {

    }

    @Override
    protected void initArguments(Bundle args) {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initListeners() {

    }

}
