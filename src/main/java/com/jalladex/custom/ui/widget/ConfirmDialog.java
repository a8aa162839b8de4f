/*
 * Builds a white, rounded dialog in code: an icon, a hidden title, a message, and a row of two
 * equal-width text buttons. Its views are public final fields, so callers can change text,
 * visibility or click listeners directly. The chained setters cover common message and button
 * setups. Each button's default listener only dismisses the dialog.
 */
package com.jalladex.custom.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示确认对话框：图标、标题、内容，以及“取消”“确定”两个按钮（默认点击都关闭对话框）
 */
public class ConfirmDialog extends Dialog {

    public final ImageView icon;
    public final TextView title;
    public final TextView content;
    public final TextView cancelButton;
    public final TextView confirmButton;

    public ConfirmDialog(Context context) {
        super(context);
        // The title feature has to be dropped before setContentView, which the constructor calls
        // at its end.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // 16 dp in pixels; at density 2 this is 32 px. It is used for the outer padding, half of
        // it goes above the message, and three quarters of it goes above and below each button's
        // text.
        int padding = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        root.setBackgroundDrawable(background);

        icon = new ImageView(context);
        icon.setImageResource(android.R.drawable.ic_dialog_info);
        root.addView(icon);

        title = new TextView(context);
        title.setTextSize(17);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        // Hidden from the start; a caller that sets a title must also make this view visible.
        title.setVisibility(View.GONE);
        root.addView(title);

        content = new TextView(context);
        content.setTextSize(15);
        content.setTextColor(Color.DKGRAY);
        content.setGravity(Gravity.CENTER);
        content.setPadding(0, padding / 2, 0, padding);
        root.addView(content, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        cancelButton = createButton(context, "取消", Color.GRAY, padding);
        confirmButton = createButton(context, "确定", Color.parseColor("#FF6600"), padding);
        // Width 0 with weight 1 splits the row evenly; if one button is GONE, the other takes the
        // whole row.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The content is 80% of the screen width in pixels. The window background is cleared so
        // the rounded corners of the white background show.
        setContentView(root, new ViewGroup.LayoutParams(
                (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private TextView createButton(Context context, String text, int color, int padding) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(16);
        button.setTextColor(color);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, padding * 3 / 4, 0, padding * 3 / 4);
        // Callers replace this listener through the public button fields when a click should do
        // more than close the dialog.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return button;
    }

    public ConfirmDialog setMessage(String message) {
        content.setText(message);
        return this;
    }

    /** 设置内容及“确定”“取消”按钮的文字 */
    public ConfirmDialog setContent(String message, String confirmText, String cancelText) {
        content.setText(message);
        confirmButton.setText(confirmText);
        cancelButton.setText(cancelText);
        return this;
    }

    /** 只显示一个按钮的提示 */
    public ConfirmDialog showMessage(String message, String buttonText) {
        content.setText(message);
        confirmButton.setText(buttonText);
        // Hiding the cancel button lets the confirm button fill the row through its weight.
        // Nothing here shows it again, so a reused dialog keeps it hidden.
        cancelButton.setVisibility(View.GONE);
        return this;
    }

    /** false：返回键和点对话框外都不能关闭 */
    public ConfirmDialog setDismissible(boolean dismissible) {
        setCancelable(dismissible);
        setCanceledOnTouchOutside(dismissible);
        return this;
    }
}
