/*
 * Collects a six-digit PIN through a grid keypad inside a cancelable full-width dialog. onCreate
 * inflates the layout and binds six indicator images and the keypad grid, whose adapter receives
 * keyListener. Each key tap edits inputDigits, then updatePinViews redraws the indicators and
 * dismisses the dialog once six digits are held. Callers read the digits with getPassword. The
 * close area also dismisses, so fewer than six digits may then be present.
 */
package com.jalladex.custom.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.adapter.NumberKeypadAdapter;

import com.jalladex.custom.R;

import java.util.LinkedList;

/**
 * 数字键盘对话框
 */
public class PasswordKeyboardDialog extends Dialog {

    private RelativeLayout closeLayout;
    private GridView numberGrid;
    private ImageView pinView1;
    private ImageView pinView2;
    private ImageView pinView3;
    private ImageView pinView4;
    private ImageView pinView5;
    private ImageView pinView6;
    /**
     * Holds the indicators in the order iv_1 to iv_6, so the indicator at index i shows whether
     * digit i has been entered.
     */
    private LinkedList<ImageView> pinViews = new LinkedList<ImageView>();
    /**
     * Entered digits as one-character strings, oldest first; the key listener keeps the count at
     * six or fewer.
     */
    private LinkedList<String> inputDigits = new LinkedList<String>();
    public Context context;


    /**
     * context must be an Activity, because onCreate casts it to read the display height.
     */
    public PasswordKeyboardDialog(Context context) {
        super(context, R.style.transparentFrameWindowStyle);
        this.context = context;
        configure();
    }

    private void configure() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_num_keyboard);
        Window window = getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);//设置窗口弹出动画
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;//设置Dialog的位置
        wl.y = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;// 设置宽度
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;//设置高度;

        bindViews();
    }

    private void bindViews() {
        closeLayout = (RelativeLayout) findViewById(R.id.rl_close);
        numberGrid = (GridView) findViewById(R.id.gv_num);
        pinView1 = (ImageView) findViewById(R.id.iv_1);
        pinView2 = (ImageView) findViewById(R.id.iv_2);
        pinView3 = (ImageView) findViewById(R.id.iv_3);
        pinView4 = (ImageView) findViewById(R.id.iv_4);
        pinView5 = (ImageView) findViewById(R.id.iv_5);
        pinView6 = (ImageView) findViewById(R.id.iv_6);

        // The order here matters, because updatePinViews fills the indicators from index 0 upward.
        pinViews.add(pinView1);
        pinViews.add(pinView2);
        pinViews.add(pinView3);
        pinViews.add(pinView4);
        pinViews.add(pinView5);
        pinViews.add(pinView6);

        // keyListener reads each key view's tag as an Integer position, so the adapter's key views
        // must carry such tags.
        numberGrid.setAdapter(new NumberKeypadAdapter(keyListener));

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }


    /**
     * As a field initializer this is set at construction, well before bindViews hands it to the
     * adapter in onCreate.
     */
    private KeyClickListener keyListener = new KeyClickListener() {


        @Override
        public void onClick(View view) {
            Object obj = view.getTag();
            if (obj != null) {
                // A tag that is not an Integer makes this cast throw ClassCastException.
                int key = (Integer) obj;
                // Once six digits are held, every key except delete (position 11) is ignored. For
                // example, with "123456" held, tapping position 0 returns here without change.
                if (inputDigits.size() >= 6 && key != 11) {
                    return;
                }
                // 位置0-8对应数字1-9，位置10为0，位置11为删除
                if (key < 9) {
                    // Position 4 adds "5". Position 9 matches no branch, so it adds nothing but
                    // still refreshes the indicators.
                    inputDigits.add("" + (key + 1));
                } else if (key == 10) {
                    inputDigits.add("0");
                } else if (key == 11) {
                    if (inputDigits.size() > 0) {
                        inputDigits.removeLast();
                    }
                }
                updatePinViews();
            }
        }
    };


    public interface KeyClickListener {
        public void onClick(View view);

    }

    /**
     * With three digits held, the first three indicators show the mima drawable and the other
     * three are cleared.
     */
    public void updatePinViews() {
        int size = pinViews.size();
        int digitSize = inputDigits.size();
        for (int i = 0; i < size; i++) {
            ImageView pinView = pinViews.get(i);
            if (i < digitSize) {
                pinView.setImageResource(R.drawable.mima);
            } else {
                pinView.setImageDrawable(null);
            }
        }
        // Reaching six digits closes the dialog without any further action from the user.
        if (digitSize == 6) {
            dismiss();
        }
    }

    /**
     * Joins the digits in entry order; returns an empty string when none have been entered.
     */
    public String getPassword() {
        StringBuilder sb = new StringBuilder();
        int size = inputDigits.size();
        for (int i = 0; i < size; i++) {
            sb.append(inputDigits.get(i));
        }
        return sb.toString();
    }





}
