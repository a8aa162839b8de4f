/*
 * Fills a ListView with movies from a list of MovieData, reusing rows through a MovieItemHolder
 * stored in each row's tag. getView restyles the row and tags the row and its tappable children
 * with the movie. It also rebuilds the news entries and labels and sets the buy button from
 * sell_status. isHot decides whether date headers appear; in a non-hot list a row shows its date
 * only when it differs from the previous movie's. One shared click listener reads those tags to
 * open the movie detail, jump to the home page with the movie id, or play the trailer.
 */
package app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.net.entity.MovieData;
import com.jalladex.custom.net.entity.MovieNews;
import com.jalladex.custom.net.entity.PromotionData;

import java.util.ArrayList;
import java.util.List;

import analytics.EventTracker;
import base.Logger;
import imageloader.ImageLoader2;
import app.util.ActivityNavigator;
import app.util.ImageLoaderUtil;
import util.StringUtils;
import app.util.ToastUtils;
import app.util.UiUtils;

public class MovieListAdapter extends BaseAdapter {

    /**
     * Indexed directly by position. getView also reads position - 1 to compare show dates, so the
     * order of this list sets where date headers fall.
     */
    public ArrayList<MovieData> movies = null;
    public Activity activity;
    /**
     * True hides every date header; false groups consecutive rows under a header for each distinct
     * movie_show_date.
     */
    public boolean isHot = true;

    /**
     * Volley callback tied to one ImageView; a failed request shows errorResId.
     */
    class CoverImageListener implements ImageLoader.ImageListener {
        public ImageView imageView;
        public int errorResId;

        public CoverImageListener(ImageView view, int errorResId) {
            this.imageView = view;
            this.errorResId = errorResId;
            Logger.e("MyListener", "imageView = " + view);
        }

        @Override
        public void onErrorResponse(VolleyError arg0) {
            imageView.setImageResource(errorResId);
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
            // The view's tag is expected to hold the URL it currently wants. A bitmap for another
            // URL is ignored, so a recycled view is not overwritten by a late response. A view
            // with no tag gets the error image instead.
            if (imageView.getTag() != null && imageView.getTag().toString().equals(response.getRequestUrl())) {
                imageView.setImageBitmap(response.getBitmap());
            } else if (imageView.getTag() == null) {
                imageView.setImageResource(errorResId);
            }
        }
    }

    public MovieListAdapter(ArrayList<MovieData> movies, Activity activity, boolean isHot) {
        this.movies = movies;
        this.activity = activity;
        this.isHot = isHot;
        Logger.e("MoviesListAdapter", " isHot = " + isHot);
    }

    public int getSize() {
        return movies.size();
    }

    @Override
    public int getCount() {
        return movies.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem gives null and getItemId gives 0; the click handling reaches each movie through
        // the view tags set in getView instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MovieItemHolder holder = null;
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the row itself; the parent is passed
            // so the XML root's layout params apply.
            convertView = LayoutInflater.from(activity).inflate(R.layout.fragment_hotmovie_item, parent, false);
            holder = new MovieItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MovieItemHolder) convertView.getTag();
        }

        // set text colors and backgrounds for the item views
        applyTextStyles(holder);

        MovieData movie = movies.get(position);
        if (movie != null) {
            // The row's default tag already holds the holder, so the movie goes under
            // movie_item_tag on the row, poster and play image. buyButton uses its plain tag,
            // which the listener reads with getTag().
            convertView.setTag(R.id.movie_item_tag, movie);
            holder.buyButton.setTag(movie);
            holder.posterImage.setTag(R.id.movie_item_tag, movie);
            holder.playImage.setTag(R.id.movie_item_tag, movie);

            // Called on every bind because bindNews clears the previous movie's news views before
            // adding new ones.
            bindNews(holder, movie.movie_information);

            if (movie.movie_label != null && movie.movie_label.size() > 0) {
                holder.labelLayout.setVisibility(View.VISIBLE);
                List<String> labels = movie.movie_label;
                bindLabels(holder, labels);
            } else {
                // INVISIBLE rather than GONE, so the label row keeps its space in the layout.
                holder.labelLayout.setVisibility(View.INVISIBLE);
            }

            // Made visible first, because a recycled row may have been hidden by an earlier movie
            // whose sell_status hides the button.
            holder.buyButton.setVisibility(View.VISIBLE);
            // sell_status must be non-null. "1" and "2" show the button with different text and
            // styling; "3" and any other value hide it.
            if (movie.sell_status.equals("1")) {
                holder.buyButton.setText("购票");
                ColorHelper.applyPrimaryText(holder.buyButton);
            } else if (movie.sell_status.equals("2")) {
                holder.buyButton.setText("预售");
                ColorHelper.setBackgroundByIndex(holder.buyButton, 12);
            } else if (movie.sell_status.equals("3")) {
                holder.buyButton.setVisibility(View.GONE);
            } else {
                holder.buyButton.setVisibility(View.GONE);
            }

            // Worked case for a non-hot list with show dates A, A, B: row 0 shows its date and no
            // divider, row 1 hides the date and shows the divider, and row 2 shows its date with
            // no divider again.
            if (isHot) {
                holder.timeText.setVisibility(View.GONE);
                if (position == 0) {
                    holder.dividerView.setVisibility(View.GONE);
                } else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                }
            } else {
                if (position == 0) {
                    holder.timeText.setVisibility(View.VISIBLE);
                    holder.dividerView.setVisibility(View.GONE);
                } else {
                    MovieData preMovie = movies.get(position - 1);
                    // equals is called on the previous movie's date, so movie_show_date must be
                    // non-null for every movie in a non-hot list.
                    if (preMovie.movie_show_date.equals(movie.movie_show_date)) {
                        holder.timeText.setVisibility(View.GONE);
                        holder.dividerView.setVisibility(View.VISIBLE);
                    } else {
                        holder.timeText.setVisibility(View.VISIBLE);
                        holder.dividerView.setVisibility(View.GONE);
                    }
                }
            }

            holder.formatText.setText(movie.movie_format);

            UiUtils.setVisibleIfNotEmpty(holder.formatText, movie.movie_format);
            holder.scoreText.setText(movie.movie_rate);
            holder.timeText.setText(movie.movie_show_date + " " + movie.movie_show_week);
            holder.nameText.setText(movie.movie_name);
            holder.descriptionText.setText(movie.movie_abstract);
            holder.playerText.setText("主演：" + movie.movie_cast);
            // The score is read back from the view for styling. If it contains a dot, every
            // character after the first is drawn at 11dp: "8.5" keeps "8" at normal size and
            // shrinks ".5". An empty score clears the view.
            String rate = holder.scoreText.getText().toString();
            if (StringUtils.isNotEmpty(rate)) {
                SpannableString spanString = new SpannableString(rate);
                if (rate.contains("."))
                    spanString.setSpan(new AbsoluteSizeSpan(11, true), 1, spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.scoreText.setText(spanString);
            } else {
                holder.scoreText.setText("");
            }
            Logger.e("img_url====", " ====movie.movie_img_url = " + movie.movie_img_url + " " + movie.movie_id);

            // load the poster with the default display options
            ImageLoader2.getInstance().displayImage(movie.movie_img_url, holder.posterImage, ImageLoaderUtil.DEFAULT_OPTIONS);

        }

        // Every tap goes to one listener that branches on view id. The row branch requires the
        // inflated root to have the id ll_item_parent.
        convertView.setOnClickListener(clickListener);
        holder.buyButton.setOnClickListener(clickListener);
        holder.posterImage.setOnClickListener(clickListener);
        holder.playImage.setOnClickListener(clickListener);
        holder.label1Text.setOnClickListener(clickListener);
        holder.label2Text.setOnClickListener(clickListener);

        return convertView;
    }

    /**
     * Adds one inflated recommend_tip view per MovieNews, in list order, after removing every
     * earlier child. A null or empty list leaves the area empty.
     */
    private void bindNews(MovieItemHolder holder, List<MovieNews> newsList) {
        holder.newsLayout.removeAllViews();
        if (newsList == null || newsList.size() == 0)
            return;

        for (int i = 0; i < newsList.size(); i++) {
            View itemView = View.inflate(activity, R.layout.recommend_tip, null);
            TextView typeText = (TextView) itemView.findViewById(R.id.tv_info_type);
            TextView valueText = (TextView) itemView.findViewById(R.id.tv_info_content);
            View divider = itemView.findViewById(R.id.view_news_divider);
            MovieNews news = newsList.get(i);
            // Types "1" and "2" set a type label and the title; any other type leaves both texts
            // as inflated, though the colors and click handler are still applied.
            if (news.movie_information_type.equals("1")) {
                typeText.setText("专题");
                valueText.setText(news.movie_information_title);
            } else if (news.movie_information_type.equals("2")) {
                typeText.setText("影评");
                valueText.setText(news.movie_information_title);
            }
            // set color
            ColorHelper.setTextColorByIndex(typeText, 12);
            ColorHelper.setTextColorByIndex(valueText, 14);
            ColorHelper.setBackgroundByIndex(divider, 4);

            // The news item is stored as the view's tag, and the click reads it back. The click
            // builds a PromotionData of type 2 from the news URL and title and passes it to
            // ActivityNavigator.
            itemView.setTag(news);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MovieNews news = (MovieNews) view.getTag();
                    PromotionData promotion = new PromotionData();
                    promotion.promotion_url = news.movie_information_url;
                    promotion.promotion_name = news.movie_information_title;
                    promotion.type = 2;
                    ActivityNavigator.openOnlineCardAgreement(activity, promotion);
                }
            });
            holder.newsLayout.addView(itemView);

        }
    }

    /**
     * Fills the label row's children by index, so the layout needs at least as many children as
     * there are labels; getChildAt returns null past the last child.
     */
    private void bindLabels(MovieItemHolder holder, List<String> labels) {
        int size = labels.size();
        for (int i = 0; i < size; i++) {
            TextView labelText = (TextView) holder.labelLayout.getChildAt(i);
            labelText.setVisibility(View.VISIBLE);
            String label = labels.get(i);
            if (StringUtils.isNotEmpty(label)) {
                // Labels longer than four characters are cut: "ABCDEF" shows as "ABCD".
                if (label.length() > 4) {
                    label = label.substring(0, 4);
                }
            } else {
                // An empty label hides its slot, but the slot is still given the text and style
                // below.
                labelText.setVisibility(View.GONE);
            }
            labelText.setText(label);
            // The style alternates along the row: even indexes get 0 and odd indexes get 20.
            if (i % 2 == 0)
                ColorHelper.applyStyleDefault(labelText, 0);
            else
                ColorHelper.applyStyleDefault(labelText, 20);
        }
        // 复用的条目里多出的标签（上一部影片的）要隐藏
        for (int i = size; i < holder.labelLayout.getChildCount(); i++) {
            holder.labelLayout.getChildAt(i).setVisibility(View.GONE);
        }
    }

    /**
     * A non-empty URL opens the full-screen player with the movie name; an empty or null URL shows
     * the no-trailer message instead.
     */
    private void playTrailer(String trailerUrl, String name) {
        if (StringUtils.isNotEmpty(trailerUrl)) {
            ActivityNavigator.openVideoFullScreen(activity, trailerUrl, name);
        } else {
            ToastUtils.showToast(activity.getString(R.string.movies_no_trailer_url));
        }

    }

    // apply the color indexes to the item's texts, format tag and divider
    private void applyTextStyles(MovieItemHolder holder) {

        ColorHelper.setTextColorByIndex(holder.descriptionText, 14);
        ColorHelper.setTextColorByIndex(holder.playerText, 14);
        ColorHelper.setTextColorByIndex(holder.nameText, 17);
        ColorHelper.setTextColorByIndex(holder.scoreText, 6);
        ColorHelper.setTextColorByIndex(holder.timeText, 14);
        // The format tag gets a fixed raw background color, while the other views take indexed
        // colors.
        ColorHelper.setBackgroundStyleRaw(holder.formatText, Color.parseColor("#c5c5c5"), false, 6);
        ColorHelper.setTextColorByIndex(holder.formatText, 13);
        ColorHelper.setBackgroundByIndex(holder.dividerView, 4);
    }

    /**
     * Looks up each child once at inflation so recycled rows skip findViewById; the four label
     * views are the same children bindLabels reaches by index.
     */
    public static class MovieItemHolder {
        public TextView timeText;
        public TextView formatText;
        public TextView nameText;
        public LinearLayout labelLayout;
        public TextView label1Text;
        public TextView label2Text;
        public TextView label3Text;
        public TextView label4Text;
        public TextView descriptionText;
        public TextView playerText;
        public TextView scoreText;
        public TextView buyButton;
        public LinearLayout newsLayout;
        public ImageView posterImage;
        public ImageView playImage;
        public View dividerView;

        public MovieItemHolder(View view) {
            timeText = (TextView) view.findViewById(R.id.tv_time);
            nameText = (TextView) view.findViewById(R.id.tv_movie_name);
            formatText = (TextView) view.findViewById(R.id.tv_movie_format);
            labelLayout = (LinearLayout) view.findViewById(R.id.ll_tip);
            label1Text = (TextView) view.findViewById(R.id.tv_lable1);
            label2Text = (TextView) view.findViewById(R.id.tv_lable2);
            label3Text = (TextView) view.findViewById(R.id.tv_lable3);
            label4Text = (TextView) view.findViewById(R.id.tv_lable4);
            descriptionText = (TextView) view.findViewById(R.id.tv_description);
            playerText = (TextView) view.findViewById(R.id.tv_player);
            scoreText = (TextView) view.findViewById(R.id.tv_score);
            buyButton = (TextView) view.findViewById(R.id.tv_buy);
            newsLayout = (LinearLayout) view.findViewById(R.id.ll_news);
            posterImage = (ImageView) view.findViewById(R.id.iv_movie_pic);
            playImage = (ImageView) view.findViewById(R.id.iv_movie_play);
            dividerView = view.findViewById(R.id.view_divider);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.ll_item_parent) {
                MovieData movie = (MovieData) v.getTag(R.id.movie_item_tag);
                if (movie != null) {
                    // For sell_status "1" or "2" the detail opens with the first flag false,
                    // otherwise true; the second flag is always true. Either way the detail event
                    // is tracked afterwards.
                    if (movie.sell_status.equals("2") || movie.sell_status.equals("1")) {
                        ActivityNavigator.openMovieDetailWithBuy(activity, movie.movie_id, movie.movie_name, false, true);
                    } else {
                        ActivityNavigator.openMovieDetailWithBuy(activity, movie.movie_id, movie.movie_name, true, true);
                    }

                    EventTracker.track(activity, EventTracker.MOVIE_DETAIL);
                }
            } else if (id == R.id.tv_buy) {
                // The movie id goes into a Bundle under MOVIE_ID. The Bundle is sent with the
                // gotomain event before the home page opens at index 0.
                MovieData movie = (MovieData) v.getTag();
                Bundle bundle = new Bundle();
                bundle.putString("MOVIE_ID", movie.movie_id);
                AppContext.getInstance().getEventDispatcher().dispatch("gotomain", 0, bundle);
                ActivityNavigator.openHomePageAtIndex(activity, 0);
            } else if (id == R.id.iv_movie_pic || id == R.id.iv_movie_play) {
                // The poster and the play image share this branch. Both read the movie from
                // movie_item_tag, which getView sets on them.
                MovieData movie = (MovieData) v.getTag(R.id.movie_item_tag);
                playTrailer(movie.movie_trailer_url, movie.movie_name);

                EventTracker.track(activity, EventTracker.PLAY_TRAILER);
            }
        }
    };

}
