/*
 * Shows a pickup code enlarged, as a QR code when the "type" extra is "2" and as a barcode
 * otherwise, with the code text underneath. The bitmap is generated with ZXing through UiUtils. A
 * tap on the root layout closes the page.
 */
package com.jalladex.custom.ui.activity.shopping;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.jalladex.custom.R;
import com.jalladex.custom.ui.BaseActivity;

import app.util.UiUtils;

/**
 * 放大显示取货码：type 为 2 时显示二维码，为 1 时显示条形码，点击关闭
 */
public class BigCodeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView codeImage;
    private TextView codeText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_big_code;
    }

    @Override
    protected boolean hasNavBar() {
        return false;
    }

    @Override
    protected void initView() {
        codeImage = (ImageView) findViewById(R.id.iv_big_code);
        codeText = (TextView) findViewById(R.id.tv_code_value);
        // Only the root layout is registered, and onClick finishes without checking the id.
        findViewById(R.id.ll_big_code).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // type is compared as a string, so any other value, including a missing extra, produces a
        // barcode.
        String type = getIntent().getStringExtra("type");
        String content = getIntent().getStringExtra("content");
        codeText.setText(content);
        try {
            if ("2".equals(type)) {
                // The QR bitmap is square, using the same 280dp converted to pixels for both
                // sides.
                int size = UiUtils.dpToPx(this, 280.0);
                codeImage.setImageBitmap(UiUtils.createQrBitmap(content, size, size));
            } else {
                // The barcode uses a 340dp by 110dp bitmap, with each side converted to pixels
                // separately.
                codeImage.setImageBitmap(UiUtils.createBarcodeBitmap(content, UiUtils.dpToPx(this, 340.0),
                        UiUtils.dpToPx(this, 110.0)));
            }
        } catch (WriterException e) {
            e.printStackTrace();
            codeImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
