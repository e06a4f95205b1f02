/*
 * Wraps an AlertDialog around a frameless layout with a title, a message, an optional icon, a
 * slide-to-unlock control and a cancel button. Callers set texts and listeners through the
 * setters, which write straight into the inflated views, and then call show(). The dialog is
 * closed by the cancel listener, an outside touch, or dismiss().
 */
package com.sj.baselibrary.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sj.baselibrary.R;
import com.valdelix.baselibrary.widgets.SlideUnLockView;

public class SJUnLookDialog {
    private Context context;
    private Dialog dialog;
    private View contentView;

    private ImageView iconTv;
    private TextView titleTv;

    private TextView messageTv;
    private SlideUnLockView slideUnLockView;
    private Button cancelBtn;



    public SJUnLookDialog(Context context) {
        this.context = context;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        // Cancelable is never turned back on in the constructor here; only show() enables
        // cancelling on an outside touch.
        dialogBuilder.setCancelable(false);
        dialog = dialogBuilder.create();
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_slide_sj_unlock, null);
        iconTv = (ImageView) contentView.findViewById(R.id.slide_image);
        // The icon stays hidden unless setIcon is called.
        iconTv.setVisibility(View.GONE);
        titleTv = (TextView) contentView.findViewById(R.id.title_tv);
        messageTv = (TextView) contentView.findViewById(R.id.slide_message);
        slideUnLockView = (SlideUnLockView) contentView.findViewById(R.id.slide_view);
        cancelBtn = (Button) contentView.findViewById(R.id.cancel_btn);

    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    /**
     * The size is applied in dip rather than sp, so it does not follow the user's font-size
     * setting.
     */
    public void setTitle(CharSequence title, int size) {
        titleTv.setText(title);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setTitle(int id) {
        titleTv.setText(id);
    }

    public void setTitle(int id, int size) {
        titleTv.setText(id);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setMessage(CharSequence message) {
        messageTv.setText(message);
    }

    public void setMessage(int id) {
        messageTv.setText(id);
    }

    public void setIcon(int id) {
        iconTv.setVisibility(View.VISIBLE);
        iconTv.setImageResource(id);
    }

    public void setSlideText(int id) {
        setSlideText(context.getResources().getString(id));
    }

    public void setSlideText(String text) {
        slideUnLockView.setText(text);
    }

    public void setSlideEnable(boolean enable) {
        slideUnLockView.setEnabled(enable);
    }

    public void setOnUnLockListener(SlideUnLockView.OnUnLockListener listener) {
        slideUnLockView.setOnUnLockListener(listener);
    }

    /**
     * The class adds no click handling of its own to the cancel button, so the listener given here
     * decides whether the dialog closes.
     */
    public void cancelClickListener(View.OnClickListener listener) {
        cancelBtn.setOnClickListener(listener);
    }

    public void show() {
        dialog.show();
        // Set after show() so the inflated layout replaces the AlertDialog's content; the null
        // background removes the default frame.
        dialog.getWindow().setContentView(contentView);
        dialog.getWindow().setBackgroundDrawable(null);
        // This is applied on every show. On the platform Dialog, turning it on also makes the
        // dialog cancelable.
        dialog.setCanceledOnTouchOutside(true);
    }

    public void dismiss() {
        dialog.dismiss();
    }

}
