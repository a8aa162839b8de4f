/*
 * Sets a ListView's layout height to the sum of its adapter rows' measured heights plus the
 * dividers between them.
 */
package app.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

public class ListViewUtils {

    private static int totalHeight = 0;

    public static void setListViewHeightToContent(ListView list) {
        Adapter adapter = list.getAdapter();

        totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, list);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural size.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        // For example, three 100 px rows with 2 px dividers give 300 + 2 × 2 = 304.
        totalHeight += list.getDividerHeight() * (list.getCount() - 1);

        ViewGroup.LayoutParams params = list.getLayoutParams();
        params.height = totalHeight;
        list.setLayoutParams(params);
    }
}
