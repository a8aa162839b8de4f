/*
 * Dialog showing a ticket order: the start time and movie name and, when the order allows it, the
 * ticket code as spaced text, a QR code and a barcode. onCreate inflates the layout and binds the
 * views, so bindOrder must run after the dialog has been created, for example after show(). The
 * optional Handler gets message 100 when ticketRemindText is tapped, and the dialog then closes.
 */
package app.util;

import util.StringUtils;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorHelper;
import com.jalladex.custom.entity.LastOrder;

public class TicketDialog extends Dialog {
    Handler handler;
    private Context context;

    private ImageView oneCodeImage;
    private ImageView twoCodeImage;

    private TextView codeValueText;
    private TextView movieText;
    private TextView codeRemindText;
    private TextView ticketRemindText;
    private ImageView closeImage;
    private TextView okText;
    private LinearLayout qrLayout;
    private LinearLayout qrBodyLayout;

    public TicketDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        init(context, true);
    }

    /**
     * The handler is stored after init; without one, tapping ticketRemindText does nothing.
     */
    public TicketDialog(@NonNull Context context, Handler fromhandler) {
        super(context, R.style.DialogStyle);
        init(context, true);
        handler=fromhandler;
    }

    private void init(Context context, boolean cancelable) {
        this.context = context;
        setCancelable(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views exist only from here on; until then every view field is null and bindOrder would
        // throw.
        this.setContentView(R.layout.dialog_main_order);
        oneCodeImage = (ImageView) findViewById(R.id.iv_one_code);
        twoCodeImage = (ImageView) findViewById(R.id.iv_two_code);
        codeValueText = (TextView) findViewById(R.id.tv_code_value);
        movieText = (TextView) findViewById(R.id.tv_movie);
        okText = (TextView) findViewById(R.id.tv_ok);
        codeRemindText = (TextView) findViewById(R.id.tv_code_remind);
        ticketRemindText = (TextView) findViewById(R.id.tv_qupiao_remind);
        qrLayout = (LinearLayout) findViewById(R.id.ll_qr);
        closeImage = (ImageView) findViewById(R.id.iv_close);
        qrBodyLayout = (LinearLayout) findViewById(R.id.ll_qr_body);


        ColorHelper.setTextColorByIndex(ticketRemindText, 12);
        ColorHelper.setBackgroundStyle(ticketRemindText,12
                ,true,30);

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        ticketRemindText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both the message and the dismiss happen only when a handler was given.
                if (handler!=null) {
                    handler.sendEmptyMessage(100);
                    dismiss();
                }

            }
        });

    }

    @Override
    public void show() {
        super.show();

    }

    /**
     * Returns this for chaining; order must not be null, and is_show_qrcode is compared with
     * equals, so it must be set too.
     */
    public TicketDialog bindOrder(LastOrder order) {
        try {
            StringBuilder builder;
            String mov = "";
            String codeValue = "";
            String formatStartTime = "";
//1.电影
            formatStartTime = StringUtils.formatTime(order.show_start_time);
            mov = formatStartTime + "上映《" + order.movie_name + "》";
            // Colors only the leading start-time part of the text, from 0 to its length.
            UiUtils.setColorSpanText(movieText, mov
                    , ColorHelper.getColor(11), 0, formatStartTime.length());
            if (order.is_show_qrcode.equals("1")) {
                codeValue = order.ticket_code;
                if (codeValue.length()>0) {

                    // A code of exactly two comma-separated parts is joined, e.g. "1234,5678"
                    // becomes "12345678"; any other count is left as is, commas included.
                    String[] result=codeValue.split(",");
                    if (result.length==2) {
                        codeValue=result[0]+result[1];
                    }
                }




//2.二维码
                builder=new StringBuilder();
                if (StringUtils.isNotEmpty(codeValue)) {
                    int length = codeValue.length();
                    // Adds a space after every sixth character: "1234567890" shows as "123456
                    // 7890", and a 12-character code ends with a space.
                    for (int i = 0; i < length; i++) {
                        builder.append(codeValue.charAt(i));
                        if ((i+1)%6==0)
                            builder.append(" ");
                    }
                }
                codeValueText.setText(builder);
                // The QR code and barcode use the joined code without the display spaces; the QR
                // is 125 by 125, the barcode 320 by 52 dp converted to pixels.
                twoCodeImage.setImageBitmap(UiUtils.createQrBitmap(codeValue, 125, 125));
                //3.条形码
                oneCodeImage.setImageBitmap(UiUtils.createBarcodeBitmap(codeValue, UiUtils.dpToPx(context, 320.0), UiUtils.dpToPx(context, 52.0)));
            } else {
                // Without a code the code views are hidden; the movie line stays visible.
                oneCodeImage.setVisibility(View.GONE);
                twoCodeImage.setVisibility(View.GONE);
                codeRemindText.setVisibility(View.GONE);
                codeValueText.setVisibility(View.GONE);

            }

        } catch (WriterException e) {
            // A WriterException from either bitmap is only printed; views already set keep their
            // values and the dialog is still returned.
            e.printStackTrace();
        }

        return this;

    }


}
