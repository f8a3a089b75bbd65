/*
 * Stand-in for lib_zxing's CaptureActivity (com.uuzuche.lib_zxing), a camera QR scanner: the
 * camera is a device, so the scanned text is typed into a field instead. The button answers
 * RESULT_OK with extras int "result_type" (1 decoded, 2 failed, for empty text) and String
 * "result_string".
 */
package com.uuzuche.lib_zxing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText editText = new EditText(this);
        editText.setHint("QR code text");
        Button button = new Button(this);
        button.setText("OK");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                Bundle bundle = new Bundle();
                bundle.putInt("result_type", TextUtils.isEmpty(text) ? 2 : 1);
                bundle.putString("result_string", text);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(editText);
        layout.addView(button);
        setContentView(layout);
    }
}
