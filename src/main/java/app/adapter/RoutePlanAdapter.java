/*
 * Lists route options from a Baidu map route search in a ListView, one row per RouteLine.
 * routeType decides how each row is read. Type 1 casts lines to transit routes and shows vehicle
 * titles, time, walking distance and station count. Types 2 and 3 cast them to driving and walking
 * routes and build a "via X and Y" name from the road names in their turn instructions. For types
 * 2 and 3 the map button is visible only on the last row. A tap on it sends routeType to the
 * handler given at construction.
 */
package app.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.CommonUtil;
import app.util.DisplayFormat;
import base.Logger;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.VehicleInfo;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanAdapter extends BaseAdapter {

    public Context context;
    /**
     * Held by reference and read on every getView. Its elements must match routeType, because each
     * branch casts them to its own RouteLine subtype.
     */
    public List<RouteLine> routeLines;
    public int routeType;
    private Handler handler;

    public RoutePlanAdapter(ArrayList<RouteLine> routLines, Context context, int routeType, Handler handler) {
        this.context = context;
        this.routeLines = routLines;
        this.routeType = routeType;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return routeLines.size();
    }

    @Override
    public Object getItem(int position) {
        return routeLines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RouteViewHolder viewHolder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_cinema_map_route_plan_item, parent, false);
            viewHolder = new RouteViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RouteViewHolder) convertView.getTag();
        }
        ColorHelper.applyPrimaryText(viewHolder.mapButton);
        // Type 1 gathers walking metres, vehicle titles and pass-station counts over all steps of
        // the transit line.
        if (1 == routeType) {
            List<TransitRouteLine.TransitStep> list = ((TransitRouteLine) routeLines.get(position)).getAllStep();
            StringBuilder routeName = new StringBuilder();
            StringBuilder routeDetails = new StringBuilder();
            // Sums the metre values parsed from each step; the total goes to formatDistance and is
            // logged divided by 1000.
            int walk_km = 0;
            int stations = 0;

            for (int i = 0; i < list.size(); i++) {
                TransitRouteLine.TransitStep nowRouteStep = list.get(i);
                String temp = nowRouteStep.getInstructions();

                // 步行距离
                if (CommonUtil.isNotEmpty(temp)) {
                    try {
                        // The metre figure is read from index 2 up to 米, so "步行500米…" gives "500".
                        // Text that does not parse as an int is caught, and that step adds
                        // nothing.
                        int mIndexStart = temp.indexOf("米");
                        if (-1 != mIndexStart) {
                            String tempWakl = temp.substring(2, mIndexStart);
                            walk_km += Integer.parseInt(tempWakl);
                            Log.e("adapter", "tempWakl = " + tempWakl);
                        } else {
                            temp.indexOf("公里");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                VehicleInfo vehicleInfo = nowRouteStep.getVehicleInfo();
                // Steps without a vehicle, such as walking legs, add no title and no stations.
                if (null != vehicleInfo) {
                    routeDetails.append(vehicleInfo.getTitle());
                    routeDetails.append(" > ");
                    // 站数
                    stations += vehicleInfo.getPassStationNum();
                }

                if (null != nowRouteStep.getInstructions()) {
                    routeName.append(i + 1);
                    routeName.append(nowRouteStep.getInstructions());
                    routeName.append("\n");
                }
            }

            // Removes the final " > ", which is 3 characters: "A > B > " becomes "A > B". Math.max
            // keeps the start at 0 when the builder is empty, as for a route with no vehicle
            // steps.
            viewHolder.routeName.setText(routeDetails.delete(Math.max(0, routeDetails.length() - 3), routeDetails.length()));
            // 耗时
            int time = routeLines.get(position).getDuration();
            viewHolder.timeText.setText(DisplayFormat.formatDuration(time));
            // 步行公里
            viewHolder.walkKmText.setText("步行" + DisplayFormat.formatDistance(walk_km));
            viewHolder.stationsText.setText((stations + "站"));

            Log.e("adapter", "walk_km ==== " + (((double) walk_km) / 1000));
        } else if (2 == routeType) {
            viewHolder.stationsText.setVisibility(View.GONE);
            viewHolder.lineStations.setVisibility(View.GONE);

            DrivingRouteLine drivingRouteLine = (DrivingRouteLine) routeLines.get(position);
            List<DrivingRouteLine.DrivingStep> list = drivingRouteLine.getAllStep();
            StringBuilder instruction = new StringBuilder();

            for (int i = 0; i < list.size(); i++) {
                DrivingRouteLine.DrivingStep nowRouteStep = list.get(i);
                Logger.e("adapter", "i = " + i + " getInstructions = " + nowRouteStep.getInstructions());
                String temp = nowRouteStep.getInstructions();
                String adapterVal = "";
                if (CommonUtil.isNotEmpty(temp)) {
                    // Only steps that go straight or turn onto a road are kept. What follows the
                    // 4-character phrase (the road name) is appended, and every other step is
                    // skipped by continue.
                    if (temp.contains("直行进入")) {
                        adapterVal = temp.substring(temp.indexOf("直行进入") + 4, temp.length());
                    } else if (temp.contains("右转进入")) {
                        adapterVal = temp.substring(temp.indexOf("右转进入") + 4, temp.length());
                    } else if (temp.contains("左转进入")) {
                        adapterVal = temp.substring(temp.indexOf("左转进入") + 4, temp.length());
                    } else {
                        continue;
                    }
                    instruction.append(adapterVal);
                    instruction.append(" > ");
                }
            }
            try {
                if (CommonUtil.isNotEmpty(instruction.toString())) {
                    // split drops trailing empty strings, so "A > B > C > " gives 3 parts. If
                    // every kept step has nothing after its phrase, the result is empty and the
                    // "线路" fallback is used.
                    String[] instructions = instruction.toString().split(" > ");
                    int sizes = instructions.length;
                    String textValue = "";
                    // With three or more roads the first is skipped: [A, B, C, D] gives "途径B和C".
                    if (sizes >= 3) {
                        textValue = "途径" + instructions[1] + "和" + instructions[2];
                    } else if (sizes == 2) {
                        textValue = "途径" + instructions[0] + "和" + instructions[1];
                    } else if (sizes == 1) {
                        textValue = "途径" + instructions[0];
                    } else {
                        textValue = "线路" + (position + 1);
                    }
                    viewHolder.routeName.setText(textValue);
                } else {
                    // The fallback name is "线路" plus the 1-based row number, so row 0 shows "线路1".
                    viewHolder.routeName.setText("线路" + (position + 1));
                }
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.routeName.setText("线路" + (position + 1));
            }

            //耗时时间
            int time = routeLines.get(position).getDuration();
            viewHolder.timeText.setText(DisplayFormat.formatDuration(time));
            //里程
            viewHolder.walkKmText.setText(DisplayFormat.formatDistance(drivingRouteLine.getDistance()));
            // Both branches set visibility because rows are recycled.
            if (position == getCount()-1) {
                viewHolder.mapButton.setVisibility(View.VISIBLE);
            }else {
                viewHolder.mapButton.setVisibility(View.GONE);
            }

        }

        // Walking rows use the same road-name logic as driving rows, applied to WalkingRouteLine
        // steps.
        if (3 == routeType) {
            viewHolder.stationsText.setVisibility(View.GONE);
            viewHolder.lineStations.setVisibility(View.GONE);

            WalkingRouteLine walkingRouteLine = (WalkingRouteLine) routeLines.get(position);
            List<WalkingRouteLine.WalkingStep> list = walkingRouteLine.getAllStep();
            StringBuilder instruction = new StringBuilder();

            for (int i = 0; i < list.size(); i++) {
                WalkingRouteLine.WalkingStep nowRouteStep = list.get(i);
                Logger.e("adapter", "position = " + position + " getInstructions = " + nowRouteStep.getInstructions());
                String temp = nowRouteStep.getInstructions();
                String adapterVal = "";
                if (CommonUtil.isNotEmpty(temp)) {
                    if (temp.contains("直行进入")) {
                        adapterVal = temp.substring(temp.indexOf("直行进入") + 4, temp.length());
                    } else if (temp.contains("右转进入")) {
                        adapterVal = temp.substring(temp.indexOf("右转进入") + 4, temp.length());
                    } else if (temp.contains("左转进入")) {
                        adapterVal = temp.substring(temp.indexOf("左转进入") + 4, temp.length());
                    } else {
                        continue;
                    }
                    instruction.append(adapterVal);
                    instruction.append(" > ");
                }
            }
            // Any exception while building the name falls back to "线路" plus the row number.
            try {
                if (CommonUtil.isNotEmpty(instruction.toString())) {
                    String[] instructions = instruction.toString().split(" > ");
                    int sizes = instructions.length;
                    String textValue = "";
                    if (sizes >= 3) {
                        textValue = "途径" + instructions[1] + "和" + instructions[2];
                    } else if (sizes == 2) {
                        textValue = "途径" + instructions[0] + "和" + instructions[1];
                    } else if (sizes == 1) {
                        textValue = "途径" + instructions[0];
                    } else {
                        textValue = "线路" + (position + 1);
                    }
                    viewHolder.routeName.setText(textValue);
                } else {
                    viewHolder.routeName.setText("线路" + (position + 1));
                }
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.routeName.setText("线路" + (position + 1));
            }

            //耗时时间
            viewHolder.timeText.setText(DisplayFormat.formatDuration(walkingRouteLine.getDuration()));
            //里程
            viewHolder.walkKmText.setText(DisplayFormat.formatDistance(walkingRouteLine.getDistance()));
            // As for driving, only the last row shows the map button, and both branches set it
            // because rows are recycled.
            if (position == getCount()-1) {
                viewHolder.mapButton.setVisibility(View.VISIBLE);
            }else {
                viewHolder.mapButton.setVisibility(View.GONE);
            }

        }

        // Runs after the type branches, so the tag holds the name the row currently shows.
        viewHolder.routeName.setTag(viewHolder.routeName.getText().toString());
        viewHolder.mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message's what field is routeType, which tells the handler which kind of
                // route the button belongs to.
                handler.sendEmptyMessage(routeType);
            }
        });
        return convertView;
    }

    /**
     * Holds the row's views, looked up once per inflated row; getView keeps it in the row's tag.
     */
    public static class RouteViewHolder {

        public TextView routeName;
        public TextView mapButton;
        public TextView timeText;
        public TextView stationsText;
        public TextView walkKmText;
        public View lineTime;
        public View lineStations;
        public View lineWalkKm;


        public RouteViewHolder(View view) {
            routeName = (TextView) view.findViewById(R.id.tv_route_name);
            mapButton = (TextView) view.findViewById(R.id.tv_user_app_map);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            stationsText = (TextView) view.findViewById(R.id.tv_stations);
            walkKmText = (TextView) view.findViewById(R.id.tv_wakl_km);
            lineTime = view.findViewById(R.id.line_time);
            lineStations = view.findViewById(R.id.line_stations);
            lineWalkKm = view.findViewById(R.id.line_walk_km);
        }
    }

    /**
     * Only the stored type changes, and routeLines stays as it was given to the constructor. Rows
     * use the new type on their next getView.
     */
    public void setRouteType(List<RouteLine> list, int routeType) {
        this.routeType = routeType;
    }

}
