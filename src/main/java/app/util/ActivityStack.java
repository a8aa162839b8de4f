/*
 * Keeps a static list of open activities so they can be finished together; activities register and
 * unregister themselves, and exitApp finishes every one in the list.
 */
package app.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 已打开的 Activity，用于退出应用
 */
public class ActivityStack {

    private static final List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static int getActivityCount() {
        return activities.size();
    }

    /**
     * 关闭所有 Activity
     */
    public static void exitApp() {
        // Loops over a copy, so changes to the list while activities finish cannot break the
        // iteration.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        // Cleared afterwards, so the list ends up empty even if some activity never calls
        // removeActivity.
        activities.clear();
    }
}
