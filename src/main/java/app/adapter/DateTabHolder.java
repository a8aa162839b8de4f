/*
 * A RecyclerView view holder for one date tab. The constructor looks up the tab's text, triangle,
 * divider and grayImage views, stores itself as the item view's tag and starts in the unselected
 * look. bindData fills the label through MainDateAdapter.formatDisplayDate and records the
 * position and raw day string. setSelected and setSelectedForType switch the triangle and text
 * colour. paymentTabBackground is static, so every instance shares it, and the last holder built
 * with type 0 decides which view setBackgroundRes changes.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import base.Logger;

public class DateTabHolder extends RecyclerView.ViewHolder {
    /**
     * Set by the constructor and overwritten by every bindData call, so after binding it holds the
     * bound position.
     */
    public int index;
    public String tabText;
    public TextView dateText;
    private ImageView grayImage;
    public View triangle;
    public View divider;

    /**
     * Static and shared by all holders, so it stays null until a type 0 holder is constructed.
     */
    public static ImageView paymentTabBackground;

    public DateTabHolder(int index, View v, int type) {
        super(v);
        this.index = index;
        // Storing the holder as the view's tag lets code that has only the View get the holder
        // back through getTag.
        v.setTag(this);
        this.dateText = (TextView) v.findViewById(R.id.list_item_main_date_text);
        this.triangle = v.findViewById(R.id.list_item_main_date_triangle);
        this.divider = v.findViewById(R.id.list_item_main_date_divider);
        this.grayImage = (ImageView) v.findViewById(R.id.list_item_main_date_hui);
        // Only type 0 replaces the shared reference, and a later type 0 holder overwrites the
        // earlier one.
        if (type == 0) {
            paymentTabBackground = (ImageView) v.findViewById(R.id.payment_tabbg);
        }

        // Starts in the same state that setSelected(false) produces, so a fresh tab looks
        // unselected.
        triangle.setVisibility(View.INVISIBLE);
        dateText.setTextColor(ColorHelper.getColor(16));
        if (type == 0) {
            v.findViewById(R.id.data_background).setBackgroundColor(Color.WHITE);
        } else {
            v.findViewById(R.id.data_background).setBackgroundColor(Color.WHITE);
        }
    }

    public void setSelected(boolean selected) {
        if (selected) {
            triangle.setVisibility(View.VISIBLE);
            dateText.setTextColor(ColorHelper.getColor(0));
            triangle.setBackgroundColor(ColorHelper.getColor(0));
        } else {
            triangle.setVisibility(View.INVISIBLE);
            dateText.setTextColor(ColorHelper.getColor(16));
        }
    }

    /**
     * Type 1 uses palette entry 12 for selected text and leaves the triangle's background alone.
     * Any other type defers to setSelected, which uses entry 0 for both text and triangle. For
     * example, setSelectedForType(true, 2) behaves exactly like setSelected(true).
     */
    public void setSelectedForType(boolean selected, int type) {
        if (type == 1) {
            if (selected) {
                triangle.setVisibility(View.VISIBLE);
                dateText.setTextColor(ColorHelper.getColor(12));
            } else {
                triangle.setVisibility(View.INVISIBLE);
                dateText.setTextColor(ColorHelper.getColor(16));
            }
        } else {
            setSelected(selected);
        }
    }


    public void setTitleRes(int res) {
        dateText.setText(res);
    }

    public void setBackgroundRes(int res) {
        // Works on the static view, so whichever instance is called changes the last type 0
        // holder's background. A type 0 holder must exist first.
        DateTabHolder.paymentTabBackground.setBackgroundResource(res);
    }

    public void bindData(Context context, String day, String showGray, int index) {
        dateText.setText(MainDateAdapter.formatDisplayDate(context, day));
        Logger.e("TabHolder", " bindData  text = " + dateText.getText());
        // The view is hidden first so a recycled holder does not keep it visible from an earlier
        // bind. It is shown again only when showGray is exactly "1", and showGray must not be null
        // because equals is called on it.
        grayImage.setVisibility(View.GONE);
        if (showGray.equals("1")) {
            grayImage.setVisibility(View.VISIBLE);
        }
        // The index passed in replaces the one given to the constructor.
        this.index = index;
        this.tabText = day;
    }
}
