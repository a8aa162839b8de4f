/*
 * Builds and shows the app's Android dialogs: a progress dialog, two length-limited text-input
 * dialogs, date and time pickers, list and item-choice dialogs, and confirmation or message
 * dialogs. Most builders inflate a layout or use AlertDialog.Builder, call show() themselves and
 * return the Dialog. The progress builder returns an unshown dialog, and the pickers return
 * nothing. Results go back through small callback interfaces, and most of them are keyed by a
 * caller-chosen requestCode. The confirmation overloads all lead into showMessageDialog, and the
 * static selectedIndex is rewritten by both list builders.
 */
package com.jalladex.custom.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;

import util.StringUtils;

import base.TextLimitUtils;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every member is static, so the only shared state is selectedIndex.
 */
public class DialogFactory {

    /**
     * Overwritten with the selected argument each time createListDialog or createItemsDialog runs,
     * so it holds the value from the most recent list dialog built in the process, not from any
     * particular dialog.
     */
    public static int selectedIndex;

    /**
     * Delegates with indeterminate and cancelable both true and no cancel listener. The returned
     * dialog is not shown yet.
     */
    public static Dialog createProgressDialog(Context context, String message) {
        return createProgressDialog(context, message, true, true, null);
    }

    /**
     * Builds a borderless progress dialog from dialog_progress_style, with message placed in the
     * dialog_downloading view. The caller must call show() on the result.
     */
    public static Dialog createProgressDialog(Context context, String message, boolean indeterminate, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener)
    {
        Dialog dialog = new Dialog(context, R.style.LeyingDialog);
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_progress_style, null, false);
        ColorHelper.setTransparentBackground(layout);
        dialog.setContentView(layout);
        // An empty BitmapDrawable replaces the window's default background. Together with the
        // transparent layout background, this leaves only the inflated content visible.
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        TextView textView = (TextView) dialog.findViewById(R.id.dialog_downloading);
        textView.setText(message);
        // With cancelable false, the back key does not cancel, so a supplied cancel listener never
        // fires.
        dialog.setCancelable(cancelable);
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        return dialog;
    }

    /**
     * Results from the input dialogs, tagged with the caller's requestCode. onCancel fires both
     * for the Cancel button and for back-key cancellation.
     */
    public interface InputCallback {
        public void onConfirm(int requestCode, String content);

        public void onCancel(int requestCode);
    }

    /**
     * Uses a plain text input type.
     */
    public static Dialog createInputDialog(final Context context, final int requestCode,
            String title, String hint, String strHint, String content, final InputCallback callback, final int maxLen)
    {
        return createInputDialog(context, requestCode, title, hint, strHint, content, callback, maxLen, (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL));
    }

    /**
     * Builds, shows and returns an input dialog: an optional hint label above an EditText
     * pre-filled with content, a delayed soft keyboard, a length limit measured by
     * TextLimitUtils.countLength, and OK/Cancel buttons that report through callback and then hide
     * the keyboard.
     */
    public static Dialog createInputDialog(final Context context, final int requestCode,
            String title, String hint, String strHint, String content, final InputCallback callback, final int maxLen, int inputtype)
    {
        AlertDialog.Builder builder = new Builder(context);
        builder.setTitle(title);
        builder.setCancelable(true);
        builder.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // If the dialog was created as an Activity managed dialog under id requestCode,
                // removeDialog drops it from the Activity's cache. The next showDialog then
                // rebuilds it with fresh content instead of reusing this instance.
                if (context instanceof Activity) {
                    ((Activity) context).removeDialog(requestCode);
                }
                if (callback != null) {
                    callback.onCancel(requestCode);
                }
            }
        });
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert_text_entry, null);
        final TextView tv_hint = (TextView) view.findViewById(R.id.tv_hint);
        tv_hint.setTextColor(ColorHelper.getBlackColor());
        // A null or empty hint hides the label with GONE, so it takes no space.
        if (hint != null && !hint.equals("")) {
            tv_hint.setVisibility(View.VISIBLE);
            tv_hint.setText(hint);
        } else {
            tv_hint.setVisibility(View.GONE);
        }
        final EditText editText = (EditText) view.findViewById(R.id.et_input);
        editText.setText(content);
        editText.setHint(strHint);
        // Focus is requested before the keyboard call so that the keyboard targets this field.
        editText.requestFocus();
        editText.setInputType(inputtype);
        editText.setSingleLine(false);
        editText.setMinLines(1);
        editText.setMaxLines(3);
        // The keyboard request is queued here but runs 300 ms later, after dialog.show() near the
        // end of this method.
        showSoftInputDelayed(context, editText);
        // Places the cursor after the pre-filled text. The step is skipped for null content,
        // because length() would throw on null.
        if (content != null) {
            editText.setSelection(content.length());
        }
        // A single Toast instance is reused. afterTextChanged cancels it and then shows it again,
        // so repeated overflows restart the message rather than queueing copies.
        final Toast toast = Toast.makeText(context, context.getString(R.string.dialogfactory_input_number_count_limit),
                Toast.LENGTH_SHORT);
        editText.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;// 监听前的文本
            private int editStart; // 光标开始位置
            private int editEnd; // 光标结束位置

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // editStart and editEnd are recorded, but the truncation below always moves the
                // cursor to the end of the text.
                editStart = editText.getSelectionStart();
                editEnd = editText.getSelectionEnd();
                editText.setVisibility(View.VISIBLE);
                String editable = temp.toString();
                // Length comes from TextLimitUtils.countLength, not String.length, so maxLen is
                // expressed in that helper's units.
                int len = TextLimitUtils.countLength(temp.toString());
                if (len > maxLen) {
                    toast.cancel();
                    toast.show();
                    // Setting the truncated text re-enters this watcher. The nested pass changes
                    // nothing once the truncated string no longer counts above maxLen.
                    editable = TextLimitUtils.truncate(editable, maxLen);
                    editText.setText(editable);
                    editText.setSelection(editable.length());
                }
            }
        });
        builder.setView(view);
        builder.setPositiveButton(R.string.common_ok, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The callback gets the whole current text, which may be empty. The keyboard is
                // then hidden, and the AlertDialog dismisses itself after the button handler
                // returns.
                String value = editText.getText().toString();
                if (context instanceof Activity) {
                    ((Activity) context).removeDialog(requestCode);
                }
                if (callback != null) {
                    callback.onConfirm(requestCode, value);
                }
                hideSoftInput(context, editText);
            }
        });
        builder.setNegativeButton(R.string.common_cancel, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (context instanceof Activity) {
                    ((Activity) context).removeDialog(requestCode);
                }
                if (callback != null) {
                    callback.onCancel(requestCode);
                }
                hideSoftInput(context, editText);
            }
        });
        Dialog dialog = builder.create();
        // Only outside touches are blocked. builder.setCancelable(true) still lets the back key
        // cancel, which runs the cancel listener above.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * Runs on the background thread of a new java.util.Timer after 300 ms. It calls showSoftInput
     * for view and then toggleSoftInput, both with SHOW_FORCED.
     */
    private static void showSoftInputDelayed(final Context context, final View view) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager m = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                m.showSoftInput(view, InputMethodManager.SHOW_FORCED);
                m.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }

        }, 300);
    }

    /**
     * Hides the keyboard through editText's window token, which exists only while the view is
     * attached to a window.
     */
    private static void hideSoftInput(Context context, View editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); // 隐藏键盘
    }

    /**
     * Works like createInputDialog but has no automatic keyboard, input type, hint colour or
     * keyboard hiding. Its limit counts plain chars and cuts the surplus just before the cursor
     * instead of at the end.
     */
    public static Dialog createSimpleInputDialog(final Context context, final int requestCode,
            String title, String hint, String strHint, String content, final InputCallback callback, final int maxLen)
    {
        AlertDialog.Builder builder = new Builder(context);
        builder.setTitle(title);
        builder.setCancelable(true);
        builder.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (context instanceof Activity) {
                    ((Activity) context).removeDialog(requestCode);
                }
                if (callback != null) {
                    callback.onCancel(requestCode);
                }
            }
        });
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert_text_entry, null);
        final TextView tv_hint = (TextView) view.findViewById(R.id.tv_hint);
        if (hint != null && !hint.equals("")) {
            tv_hint.setVisibility(View.VISIBLE);
            tv_hint.setText(hint);
        } else {
            tv_hint.setVisibility(View.GONE);
        }
        final EditText text = (EditText) view.findViewById(R.id.et_input);
        text.setText(content);
        if (content != null) {
            text.setSelection(content.length());
        }
        text.setHint(strHint);
        text.setSingleLine(false);
        text.setMinLines(1);
        text.setMaxLines(3);
        final Toast screenToast = Toast.makeText(context, context.getString(R.string.dialogfactory_input_number_count_limit),
                Toast.LENGTH_SHORT);
        text.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;// 监听前的文本
            private int editStart; // 光标开始位置
            private int editEnd; // 光标结束位置

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = text.getSelectionStart();
                editEnd = text.getSelectionEnd();
                text.setVisibility(View.VISIBLE);
                // Here the limit counts chars with temp.length(), unlike the countLength measure
                // used by createInputDialog.
                int len = temp.length();
                if (len > maxLen) {
                    screenToast.cancel();
                    screenToast.show();
                    // Worked example: maxLen is 10 and a paste brings the text to 13 chars with
                    // the cursor at 13. len - maxLen is 3, so delete(10, 13) removes the three
                    // chars just before the cursor, and the cursor is put back at 10. Any text
                    // after the cursor is kept.
                    s.delete(editStart - (len - maxLen), editEnd);
                    // the cursor goes to where the surplus characters were cut off
                    editStart = editStart - (len - maxLen);
                    // setText fires this watcher again. With a collapsed cursor the text is now
                    // exactly maxLen long, so the nested pass leaves it alone.
                    text.setText(s);
                    text.setSelection(editStart);
                }
            }

        });
        builder.setView(view);
        builder.setPositiveButton(R.string.common_ok, new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value = text.getText().toString();

                if (context instanceof Activity) {
                    ((Activity) context).removeDialog(requestCode);
                }
                if (callback != null) {
                    callback.onConfirm(requestCode, value);
                }
            }
        });
        builder.setNegativeButton(R.string.common_cancel, new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (context instanceof Activity) {
                    ((Activity) context).removeDialog(requestCode);
                }
                if (callback != null) {
                    callback.onCancel(requestCode);
                }
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * Receives the accepted date from showDatePicker as i (year), j (zero-based month) and k (day
     * of month).
     */
    public interface DateSetListener {
        public void onDateSet(int i, int j, int k);

        public void onCancel();

    }

    /**
     * showTimePicker calls onTimeSet with the hour in 24-hour form.
     */
    public interface TimeSetListener {
        public void onTimeSet(int hour, int miniute);

        public void onCancel();

        public void onDismiss();
    }

    /**
     * TargetApi covers getDatePicker and setMinDate. mouth is one-based (1–12) and is converted to
     * the zero-based month that DatePickerDialog expects. The listener must be non-null and is
     * called only for dates not after today; a later date just shows a toast while the dialog
     * closes.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void showDatePicker(final Context context, String title, int year, int mouth, int day,
            final DateSetListener listener)
    {
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

            int state = -1;// -1、小于或等于当前时间，1、大于当前时间

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar nowCal = Calendar.getInstance();
                int nowYear = nowCal.get(Calendar.YEAR);
                int nowMonth = nowCal.get(Calendar.MONTH);
                int nowDay = nowCal.get(Calendar.DAY_OF_MONTH);
                // Compares year, then month, then day; both sides of the month check are
                // zero-based. For example, picking the current year and month with tomorrow's day
                // sets state to 1, while an earlier month of the current year leaves state as it
                // was.
                if (year > nowYear) {
                    state = 1;
                } else if (year == nowYear) {
                    if (monthOfYear > nowMonth) {
                        state = 1;
                    } else if (monthOfYear == nowMonth) {
                        if (dayOfMonth > nowDay) {
                            state = 1;
                        }
                    }
                }
                if (state == 1) {
                    Toast.makeText(context, R.string.dialogfactory_cannotexceedcurdate,
                            Toast.LENGTH_SHORT).show();
                } else {
                    listener.onDateSet(year, monthOfYear, dayOfMonth);
                }
            }
        }, year, mouth - 1, day);
        DatePicker datePicker = dialog.getDatePicker();
        Calendar minDateCal = Calendar.getInstance();
        // Calendar.set changes only the date fields, so minDateCal keeps the current time of day.
        // Month index 0 is January.
        minDateCal.set(1900, 0, 1);
        datePicker.setMinDate(minDateCal.getTimeInMillis());

        dialog.setTitle(title);
        dialog.show();
    }

    /**
     * Opens a 24-hour time picker preset to hour and miniute. listener must be non-null and
     * receives the chosen values when the user sets the time.
     */
    public static void showTimePicker(Context context, String title, int hour, int miniute, final TimeSetListener listener)
    {

        TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                listener.onTimeSet(hourOfDay, minute);
            }
        }, hour, miniute, true);
        dialog.setTitle(title);
        dialog.show();
    }

    /**
     * Button results for the confirmation dialogs. Through showConfirmDialog each method receives
     * the caller's requestCode. When used directly with showMessageDialog, it receives the
     * DialogInterface button constant instead.
     */
    public interface ConfirmCallback {
        public void onPositive(int requestCode);

        public void onNegative(int requestCode);

        public void onNeutral(int requestCode);
    }

    /**
     * Result of a list or items dialog: either the tapped position into items, or a cancel that
     * passes the same array.
     */
    public interface ListCallback {
        public void onItemClick(int requestCode, CharSequence[] items, int position);

        public void onCancel(int requestCode, CharSequence[] items);
    }

    public interface ActionListener {
        public void onAction();
    }

    /**
     * Dispatches on itemsDialog: true gives a plain AlertDialog item list, and false gives the
     * custom styled list. Both paths show the dialog before returning it and store selected in
     * selectedIndex.
     */
    public static Dialog showListDialog(Context context, boolean itemsDialog, int requestCode, String title,
            CharSequence[] items, int selected, ListCallback callback)
    {
        if (itemsDialog) {
            return createItemsDialog(context, true, requestCode, title, items, selected, callback);
        } else {
            return createListDialog(context, requestCode, title, items, selected, callback);
        }
    }

    /**
     * Custom list dialog backed by CharSequenceAdapter, with an optional title that is hidden when
     * empty. A back press or outside touch cancels it and reports onCancel with the items.
     */
    private static Dialog createListDialog(Context context, final int requestCode, String title, final CharSequence[] items,
            int selected, final ListCallback callback)
    {
        selectedIndex = selected;

        final Dialog dialog = new Dialog(context, R.style.LeyingDialog);

        // The empty background is set on the window before the content, so only the transparent
        // layout's content shows.
        dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_list, null, false);
        ColorHelper.setTransparentBackground(layout);
        dialog.setContentView(layout);
        ListView mListView = (ListView) dialog.findViewById(R.id.listview);
        TextView txt_title = (TextView) dialog.findViewById(R.id.dialog_title);
        ColorHelper.setBlackText(txt_title);
        if (!TextUtils.isEmpty(title)) {
            txt_title.setText(title);
        } else {
            txt_title.setVisibility(View.GONE);
        }
        // Removes the ListView divider, because the adapter draws its own separator view in each
        // row.
        mListView.setDivider(null);
        mListView.setAdapter(new CharSequenceAdapter(context, items));
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callback != null) {
                    callback.onItemClick(requestCode, items, position);
                    dialog.dismiss();
                }
            }
        });
        dialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel(requestCode, items);
                }
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        dialog.show();
        return dialog;
    }

    /**
     * Builds and shows a standard AlertDialog item list. A tap reports which (the item index) and
     * dismisses the dialog whether or not callback is set. No cancel listener is registered, so a
     * back-key cancel does not reach callback.onCancel.
     */
    public static Dialog createItemsDialog(Context context, boolean itemsDialog, final int requestCode, String title,
            final CharSequence[] items, int selected, final ListCallback callback)
    {
        selectedIndex = selected;
        Builder builder = new Builder(context);

        builder.setItems(items, new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onItemClick(requestCode, items, which);
                }
                dialog.dismiss();
            }
        });
        if (StringUtils.isNotEmpty(title)) {
            builder.setTitle(title);
        }
        Dialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Uses the common_ok and common_cancel strings as the positive and negative labels.
     */
    public static Dialog showConfirmDialog(final Context context, final int requestCode, String title, String msg,
            int textColor, final ConfirmCallback callback)
    {
        return showConfirmDialog(context, requestCode, title, msg, context.getString(R.string.common_ok),
                context.getString(R.string.common_cancel), textColor, callback);
    }

    /**
     * Same confirmation with fixed labels: the positive button reads "back" and the negative
     * "continue selecting seats", so onPositive means going back.
     */
    public static Dialog showBackOrContinueDialog(final Context context, final int requestCode, String title, String msg,
            int textColor, final ConfirmCallback callback)
    {
        return showConfirmDialog(context, requestCode, title, msg, "返回", "继续选座", textColor, callback);
    }

    /**
     * No-op ConfirmCallback, so callers can override only the buttons they care about.
     */
    public static class ConfirmCallbackAdapter implements ConfirmCallback {

        @Override
        public void onPositive(int requestCode) {

        }

        @Override
        public void onNegative(int requestCode) {

        }

        @Override
        public void onNeutral(int requestCode) {

        }

    }

    /**
     * Two-button form with no neutral label.
     */
    public static Dialog showConfirmDialog(final Context context, final int requestCode, String title, String msg,
            String yesMsg, String noMsg, int textColor, final ConfirmCallback callback)
    {
        return showConfirmDialog(context, requestCode, title, msg, yesMsg, noMsg, null, textColor, callback);
    }

    /**
     * Single-button form: without noMsg, showMessageDialog adds no negative button.
     */
    public static Dialog showConfirmDialog(final Context context, final int requestCode, String title, String msg,
            String yesMsg, int textColor, final ConfirmCallback callback)
    {
        return showConfirmDialog(context, requestCode, title, msg, yesMsg, null, null, textColor, callback);
    }

    /**
     * Wraps callback so that each method receives requestCode in place of the button constant that
     * showMessageDialog passes, and always asks for auto-dismiss. A null callback stays null, so
     * showMessageDialog's null checks skip it.
     */
    private static Dialog showConfirmDialog(final Context context, final int requestCode, String title, String msg, String yesMsg,
            String noMsg, String neutralMsg, int textColor, final ConfirmCallback callback)
    {
        ConfirmCallback codeCallback = callback == null ? null : new ConfirmCallback() {
            @Override
            public void onPositive(int code) {
                callback.onPositive(requestCode);
            }

            @Override
            public void onNegative(int code) {
                callback.onNegative(requestCode);
            }

            @Override
            public void onNeutral(int code) {
                callback.onNeutral(requestCode);
            }
        };
        return showMessageDialog(context, title, msg, yesMsg, noMsg, codeCallback, true);
    }

    /**
     * Builds and shows an AlertDialog with message msg, an optional title, a positive button
     * labelled yesMsg and, when noMsg is non-empty, a negative button. Callbacks receive which,
     * the DialogInterface button constant, not a request code.
     */
    public static Dialog showMessageDialog(final Context context, String title, String msg, String yesMsg, String noMsg,
            final ConfirmCallback callback, final boolean autoDismiss)
    {
        Builder builder = new Builder(context);
        builder.setMessage(msg);

        if (StringUtils.isNotEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setPositiveButton(yesMsg, new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onPositive(which);
                }
                // With autoDismiss false, reflection writes false into the private mShowing field
                // declared on the dialog class's superclass. The dismissal AlertDialog performs
                // after the click then treats the dialog as already closed and leaves it on
                // screen. If the field cannot be found or set, the stack trace is printed and the
                // dialog closes as usual.
                if (!autoDismiss) {
                    try {
                        java.lang.reflect.Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                        field.setAccessible(true);
                        // 将mShowing变量设为false，表示对话框已关闭
                        field.set(dialog, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // A null or empty noMsg leaves a one-button dialog.
        if (StringUtils.isNotEmpty(noMsg)) {
            builder.setNegativeButton(noMsg, new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onNegative(which);
                    }
                    // Same reflection step as for the positive button.
                    if (!autoDismiss) {
                        try {
                            java.lang.reflect.Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            // 将mShowing变量设为false，表示对话框已关闭
                            field.set(dialog, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        Dialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * 列表对话框的Adapter适配器
     *
     */
    static class CharSequenceAdapter extends BaseAdapter {

        /**
         * Created once from the list dialog's context and reused for every row.
         */
        LayoutInflater inflater;
        /**
         * Holds the caller's array itself, not a copy.
         */
        CharSequence[] items;

        public CharSequenceAdapter(Context context, CharSequence[] items) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int pisition) {
            return items[pisition];
        }

        @Override
        public long getItemId(int pisition) {
            // A row's position doubles as its id.
            return pisition;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when the ListView supplies no recycled view. A recycled view
            // carries its ViewHolder in its tag, which saves the findViewById lookups.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.dialog_list_item, null);
                view.setBackgroundDrawable(ColorHelper.getLightBlueDrawable());
                holder.text = (TextView) view.findViewById(R.id.list_itme);
                holder.split = view.findViewById(R.id.view);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            CharSequence text = items[position];
            // For a non-null item, separator visibility is set on every call because a recycled
            // row may have been the last row before. With 4 items, only position 3 hides it, and
            // INVISIBLE keeps its space so row heights match.
            if (text != null) {
                if (position == items.length - 1) {
                    holder.split.setVisibility(View.INVISIBLE);
                } else {
                    holder.split.setVisibility(View.VISIBLE);
                }
            }
            holder.text.setText(text.toString());

            return view;
        }

        /**
         * Holds the row's text and separator views and is stored in the row's tag.
         */
        class ViewHolder {

            TextView text;
            View split;
        }
    }
}
