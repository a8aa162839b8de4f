/*
 * Shows upcoming movies in a RecyclerView, one row per MovieData with poster, name, release date,
 * director, cast and format. The adapter itself is the click listener for every row: createHolder
 * registers it once per holder. bindHolder stores the current movie as the row tag, so onClick
 * reports whichever movie a recycled row is showing. The list starts empty, and setMovies swaps in
 * the caller's list without notifying.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ImageLoaderUtil;
import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.net.entity.MovieData;

import java.util.ArrayList;
import java.util.List;

public class ComingMovieAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    private List<MovieData> movies;
    private MovieClickListener listener;

    public ComingMovieAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        movies = new ArrayList<MovieData>();
    }

    /**
     * Optional. While no listener is set, taps on rows are ignored.
     */
    public void setOnMovieClickListener(MovieClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ComingMovieViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onMovieClicked((MovieData) v.getTag());
        }
    }

    public ComingMovieViewHolder createHolder(ViewGroup parent, int type) {
        // Inflated without a parent, so the XML root's layout attributes are not applied and the
        // RecyclerView's default item layout params are used instead.
        View itemView = inflater.inflate(R.layout.list_item_coming_movie, null, false);
        ComingMovieViewHolder holder = new ComingMovieViewHolder(itemView);

        holder.itemView.setOnClickListener(this);
        return holder;
    }

    public void bindHolder(ComingMovieViewHolder holder, int position) {
        MovieData movie = movies.get(position);
        // Setting the tag on each bind keeps a recycled row's click pointing at its current movie.
        holder.itemView.setTag(movie);
        holder.bind(movie);
    }

    @Override
    public int getItemCount() {
        return movies.size();
    }

    /**
     * Keeps the given list by reference. The caller must notify the adapter after setting or
     * changing it.
     */
    public void setMovies(List<MovieData> movies) {
        this.movies = movies;
    }

    public interface MovieClickListener {
        public void onMovieClicked(MovieData entity);
    }

    //create a view holder
    public static class ComingMovieViewHolder extends RecyclerView.ViewHolder {
        private TextView leftTimeText, nameText, timeHeadText, timeText,
                directorHeadText, directorText, castHeadText, castText, typeText;
        private ImageView leftIcon, stageImage;
        private View leftTopLine, leftBottomLine, dividerView;

        public ComingMovieViewHolder(View view) {
            super(view);
            // bindViews must run first because applyColors dereferences the views it finds.
            bindViews();
            applyColors();
        }

        private void bindViews() {
            leftTimeText = (TextView) itemView.findViewById(R.id.coming_movie_left_time);
            leftIcon = (ImageView) itemView.findViewById(R.id.coming_movie_left_icon);
            leftTopLine = itemView.findViewById(R.id.coming_movie_left_top);
            leftBottomLine = itemView.findViewById(R.id.coming_movie_left_bottom);
            stageImage = (ImageView) itemView.findViewById(R.id.coming_movie_stage);
            nameText = (TextView) itemView.findViewById(R.id.coming_movie_name);
            timeHeadText = (TextView) itemView.findViewById(R.id.coming_movie_time_head);
            timeText = (TextView) itemView.findViewById(R.id.coming_movie_time);
            directorHeadText = (TextView) itemView.findViewById(R.id.coming_movie_director_head);
            directorText = (TextView) itemView.findViewById(R.id.coming_movie_director);
            castHeadText = (TextView) itemView.findViewById(R.id.coming_movie_cast_head);
            castText = (TextView) itemView.findViewById(R.id.coming_movie_cast);
            typeText = (TextView) itemView.findViewById(R.id.coming_movie_type);
            dividerView = itemView.findViewById(R.id.coming_movie_divider);
        }

        private void applyColors() {
            nameText.setTextColor(ColorHelper.getAccentColor());
            int bodyColor = ColorHelper.getColor(14);
            timeHeadText.setTextColor(bodyColor);
            timeText.setTextColor(bodyColor);
            directorHeadText.setTextColor(bodyColor);
            directorText.setTextColor(bodyColor);
            castHeadText.setTextColor(bodyColor);
            castText.setTextColor(bodyColor);
            typeText.setTextColor(bodyColor);
            ColorHelper.setPanelBackground(dividerView);

            leftTopLine.setBackgroundColor(ColorHelper.getColor(4));
            leftBottomLine.setBackgroundColor(ColorHelper.getColor(4));
        }

        public void bind(MovieData movie) {
            // Every poster uses the shared posterOptions display settings.
            ImageLoaderUtil.displayImage(stageImage, movie.movie_img_url, ImageLoaderUtil.posterOptions);
            // movie name
            nameText.setText(movie.movie_name);
            // movie show date
            if (!movie.movie_show_date.equals("")) {
                // Reached only for a non-empty movie_show_date, which must be non-null. An empty
                // date blanks the text so a recycled row does not keep the previous movie's date.
                timeText.setText(MainDateAdapter.formatChineseDate(itemView.getContext(), movie.movie_show_date));
            } else {
                timeText.setText("");
            }

            directorText.setText(movie.movie_director);
            castText.setText(movie.movie_cast);
            String format = movie.movie_format;
            // The format string is shown as received.
            typeText.setText(format);
        }
    }
}
