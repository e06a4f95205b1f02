/*
 * Shows a title-less dialog with one text field and a confirm button; confirming closes the dialog
 * and hands the typed text, even when empty, to the listener set with setOnInputListener.
 */
package com.valdelix.baselibrary.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.valdelix.baselibrary.R;

/**
 * 输入密码的对话框，确定后把输入交给监听器，由调用方判断对错
 */
public class PasswordDialog extends Dialog {

    public interface OnInputListener {
        void onInput(String inputStr);
    }

    private OnInputListener onInputListener;
    private EditText passwordEt;

    public PasswordDialog(Context context) {
        super(context);
        // Window features must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_password);
        passwordEt = findViewById(R.id.password_et);
        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onInputListener != null) {
                    onInputListener.onInput(passwordEt.getText().toString());
                }
            }
        });
    }

    public PasswordDialog setOnInputListener(OnInputListener onInputListener) {
        this.onInputListener = onInputListener;
        // Returns the dialog for chaining, as in new
        // PasswordDialog(ctx).setOnInputListener(l).show().
        return this;
    }
}
