/*
 * Wraps an AlertDialog showing a title, a checkbox and two buttons, and sizes its window to the
 * display's full real resolution when shown. The caller sets the title and listeners through the
 * setters, then calls show. By default the check button just dismisses the dialog. It needs an
 * Activity rather than a plain Context because show reads the display through the Activity's
 * WindowManager.
 */
package com.sj.baselibrary.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sj.baselibrary.R;

import java.lang.reflect.Method;

public class CheckDialog {

    private Activity context;
    private Dialog dialog;
    private CheckBox cbIsShow;
    private Button checkBtn;
    private Button confirmBtn;
    private View line;
    private View contentView;
    private TextView titleTv;

    public CheckDialog(Activity context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
        // Must run before the dialog is shown, since window features cannot be requested once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_check, null);
        titleTv = contentView.findViewById(R.id.title_tv);
        cbIsShow = contentView.findViewById(R.id.cb_isShow);
        checkBtn = contentView.findViewById(R.id.check_btn);
        confirmBtn = contentView.findViewById(R.id.confirm_btn);
        line = contentView.findViewById(R.id.line);
        // Default behaviour only. setCheckClick replaces this listener, so a replacement that
        // should close the dialog has to call dismiss itself.
        checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    /**
     * The listener fires on every change of the checkbox state; what the check means is left to
     * the caller.
     */
    public void setCheckBoxClick(CompoundButton.OnCheckedChangeListener listener) {
        cbIsShow.setOnCheckedChangeListener(listener);
    }

    public void setConfirmClick(View.OnClickListener listener) {
        confirmBtn.setOnClickListener(listener);
    }

    public void setCheckClick(View.OnClickListener listener) {
        checkBtn.setOnClickListener(listener);
    }

    /**
     * show must come first because AlertDialog installs its own layout on first show. The content
     * view, zero decor padding and null background set afterwards replace that layout and drop the
     * default frame and insets.
     */
    public void show() {
        dialog.show();
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.CENTER);
        window.setContentView(contentView);
        window.setBackgroundDrawable(null);
        WindowManager.LayoutParams lp = window.getAttributes();
        if (Build.VERSION.SDK_INT < 17) {
            // getRealMetrics is hidden below API 17, call it via reflection
            Display display = context.getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            Class<?> c;
            try {
                c = Class.forName("android.view.Display");
                Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
                method.invoke(display, dm);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Real metrics include the system bar areas, so the window spans the whole physical
            // screen, for example 1080 × 2340 rather than that size minus the navigation bar.
            lp.width = dm.widthPixels;
            lp.height = dm.heightPixels;
        } else if (Build.VERSION.SDK_INT >= 17) {
            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            lp.width = dm.widthPixels;
            lp.height = dm.heightPixels;
        }
        // Attributes are applied after show and after the content view, so the resize acts on the
        // already-created window.
        dialog.getWindow().setAttributes(lp);
    }


    public void dismiss() {
        dialog.dismiss();
    }
}
