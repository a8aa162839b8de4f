/*
 * Lists the steps of a Baidu map RouteLine, one row per step, each showing the step's instruction
 * text and an icon. mode says how to cast each step: 1 for transit, whose icon depends on the step
 * type, 2 for driving and 3 for walking. Each branch casts to its own step class, so mode must
 * match the subtype of the route passed in. Rows are reused through a StepViewHolder kept in the
 * row tag.
 */
package app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.jalladex.custom.R;

import java.util.List;

import base.Logger;

public class NavigationStepAdapter extends BaseAdapter {
    public Context context;
    public RouteLine route;
    public int mode;

    public NavigationStepAdapter(RouteLine route, Context context, int mode) {
        this.context = context;
        this.route = route;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        int size = 0;
        // A null step list gives zero rows instead of failing.
        List<? extends Object> steps = route.getAllStep();
        if (steps != null) {
            Logger.e("NavigationAdapter", " size = " + steps.size());
            size = steps.size();
        }
        return size;
    }

    @Override
    public Object getItem(int arg0) {

        return arg0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        StepViewHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent, so the ListView supplies the row's layout params.
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_cinema_map_route_navigation_item, null);
            holder = new StepViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (StepViewHolder) convertView.getTag();
        }

        if (mode == 1) {
            // getAllStep is read again for each row, so the route must not change between getCount
            // and getView.
            TransitRouteLine.TransitStep step = (TransitRouteLine.TransitStep) route.getAllStep().get(position);

            TransitRouteLine.TransitStep.TransitRouteStepType transitRouteStepType = step.getStepType();
            // A null step type skips the icon update; the instruction text is still set below.
            if (transitRouteStepType != null) {

                String typeName = transitRouteStepType.name();
                Log.e("adapter", "typeName ==== " + typeName);
                // Matched by enum constant name: BUSLINE and SUBWAY get their own icons, and every
                // other type gets the walking icon.
                if (typeName.equals("BUSLINE")) {
                    holder.middleIcon.setImageResource(R.drawable.daohang_icon_gongjiao);
                } else if (typeName.equals("SUBWAY")) {
                    holder.middleIcon.setImageResource(R.drawable.daohang_icon_ditie);
                } else {
                    holder.middleIcon.setImageResource(R.drawable.daohang_icon_luxian_buxing);
                }
            }

            holder.instructionsText.setText(step.getInstructions());

        } else if (mode == 2) {

            DrivingRouteLine.DrivingStep step = (DrivingRouteLine.DrivingStep) route.getAllStep().get(position);
            Log.e("adapter", "position ==== " + position + " " + step.getInstructions());
            holder.instructionsText.setText(step.getInstructions());
            holder.middleIcon.setImageResource(R.drawable.daohang_icon_luxian_jiache);
        }

        // Written as a separate if, but mode holds one value, so at most one branch runs. A mode
        // outside 1 to 3 sets neither the text nor the icon.
        if (mode == 3) {

            WalkingRouteLine.WalkingStep step = (WalkingRouteLine.WalkingStep) route.getAllStep().get(position);
            holder.instructionsText.setText(step.getInstructions());
            holder.middleIcon.setImageResource(R.drawable.daohang_icon_luxian_buxing);
        }

        return convertView;
    }

    /**
     * Looks up the step row's children once at inflation so recycled rows skip findViewById.
     */
    public static class StepViewHolder {
        public TextView instructionsText;
        public ImageView bottomDot;

        public ImageView middleIcon;

        public StepViewHolder(View view) {
            instructionsText = (TextView) view.findViewById(R.id.tv_instructions);
            bottomDot = (ImageView) view.findViewById(R.id.iv_dian_bottom);
            middleIcon = (ImageView) view.findViewById(R.id.iv_middle);
        }
    }
}
