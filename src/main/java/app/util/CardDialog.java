/*
 * Builds a dialog in code that shows a membership card's level, a QR code, a barcode and the card
 * number, and closes when tapped. The constructor creates the empty views once. setCardInfo must
 * then be called to fill them, and it makes both bitmaps from the same card number.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.jalladex.custom.R;

/**
 * 会员卡出示码：等级、二维码、条形码和卡号，点击关闭
 */
public class CardDialog extends Dialog {

    private final TextView levelText;
    private final ImageView qrCodeImage;
    private final ImageView barCodeImage;
    private final TextView numberText;

    public CardDialog(Context context) {
        super(context, R.style.DialogStyle);
        // The padding is given in dp and converted, so it looks the same at any screen density.
        int padding = UiUtils.dpToPx(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(padding, padding, padding, padding);

        levelText = new TextView(context);
        levelText.setTextSize(16);
        qrCodeImage = new ImageView(context);
        barCodeImage = new ImageView(context);
        numberText = new TextView(context);
        numberText.setTextSize(16);

        layout.addView(levelText);
        layout.addView(qrCodeImage);
        layout.addView(barCodeImage);
        layout.addView(numberText);
        // The listener sits on the whole layout, so a tap anywhere on the content dismisses the
        // dialog.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(layout);
    }

    public void setCardInfo(String cardNum, String level) {
        Context context = getContext();
        levelText.setText(level);
        StringBuilder numBuilder = new StringBuilder();
        // Adds a space after every fourth character. For example, 12345678 becomes "1234 5678 ",
        // with a trailing space whenever the length is a multiple of four.
        for (int i = 0; i < cardNum.length(); i++) {
            numBuilder.append(cardNum.charAt(i));
            if ((i + 1) % 4 == 0) {
                numBuilder.append(" ");
            }
        }
        numberText.setText(numBuilder);
        try {
            // The QR code is a 200 dp square and the barcode is 280 by 60 dp, both converted to
            // pixels for the current screen.
            int qrSize = UiUtils.dpToPx(context, 200);
            qrCodeImage.setImageBitmap(UiUtils.createQrBitmap(cardNum, qrSize, qrSize));
            barCodeImage.setImageBitmap(UiUtils.createBarcodeBitmap(cardNum, UiUtils.dpToPx(context, 280), UiUtils.dpToPx(context, 60)));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
