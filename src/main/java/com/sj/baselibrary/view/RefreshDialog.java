/*
 * Wraps an AlertDialog that shows a custom layout with a title, a confirm button and an optional
 * cancel button, and stretches its window to the full real display size. Cancel dismisses by
 * default, while confirm has no handler until setConfirmClick is called. show must be called to
 * apply the layout and size. The setters can be used before or after show, because they act on
 * views held in fields.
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
import android.widget.TextView;

import com.sj.baselibrary.R;

import java.lang.reflect.Method;

public class RefreshDialog {
    private Dialog dialog;
    private View contentView;
    private TextView titleTv;
    private Button cancelBtn, confirmBtn;
    private View line;
    private Activity context;

    public RefreshDialog(Activity context) {
        this.context = context;
        // This is an AlertDialog with no title bar. Its real content is only attached in show.
        dialog = new AlertDialog.Builder(context).create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_slide_refresh, null);
        titleTv = contentView.findViewById(R.id.title_tv);
        cancelBtn = contentView.findViewById(R.id.cancel_btn);
        confirmBtn = contentView.findViewById(R.id.confirm_btn);
        line = contentView.findViewById(R.id.line);
        // This is the default cancel action. setCancelClick replaces it, so a replacement listener
        // must call dismiss itself if the dialog should close.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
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
     * The cancel button and its divider line are hidden together, leaving confirm on its own.
     */
    public void cancelGone() {
        cancelBtn.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
    }

    public void cancelVisible() {
        cancelBtn.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);
    }

    public void setConfirmClick(View.OnClickListener confirmClickListener) {
        confirmBtn.setOnClickListener(confirmClickListener);
    }

    public void setCancelClick(View.OnClickListener cancelClickListener) {
        cancelBtn.setOnClickListener(cancelClickListener);
    }

    public void show() {
        dialog.show();
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // The content is set after dialog.show() because AlertDialog installs its own layout when
        // first shown and would otherwise replace this view. The null background removes the
        // default frame.
        window.setContentView(contentView);
        window.setBackgroundDrawable(null);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Both branches size the window to the real display metrics, so it covers the whole screen
        // including system bar areas.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display defaultDisplay = context.getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            try {
                // getRealMetrics is hidden before API 17, so it is reached by reflection
                Class<?> c = Class.forName("android.view.Display");
                Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
                method.invoke(defaultDisplay, dm);
            } catch (Exception e) {
                // If reflection throws, the exception is only printed, and dm keeps its initial
                // values when it is applied below.
                e.printStackTrace();
            }
            attributes.width = dm.widthPixels;
            attributes.height = dm.heightPixels;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            attributes.width = dm.widthPixels;
            attributes.height = dm.heightPixels;
        }
        dialog.getWindow().setAttributes(attributes);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
