/*
 * Shows short toasts. The overloads without a Context use the application context from AppContext,
 * and showToastRes first resolves a string resource.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

import com.jalladex.custom.application.AppContext;

/**
 * Toast 提示
 */
public class ToastUtils {

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(String text) {
        show(AppContext.getInstance().getContext(), text);
    }

    public static void showToast(String text) {
        show(AppContext.getInstance().getContext(), text);
    }

    public static void showToastRes(int resId) {
        Context context = AppContext.getInstance().getContext();
        // getString throws Resources.NotFoundException for an unknown resId.
        show(context, context.getString(resId));
    }
}
