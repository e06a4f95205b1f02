/*
 * Wraps a non-cancelable dialog with a slide-to-unlock control, a title, an optional icon, a
 * message, a cancel button and a fly button. Callers set texts and listeners through the setters
 * and then call show. The views exist from construction, so the setters work before or after show.
 * Neither button does anything until a listener is given, and only dismiss closes the dialog.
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

public class UnLockDialog {
    private View contentView;
    private Dialog dialog;
    private TextView titleTv;
    private ImageView iconTv;
    private TextView messageTv;
    private SlideUnLockView slideUnLockView;
    private Button cancelBtn;
    private Button flyBtn;
    private Context context;

    public UnLockDialog(Context context) {
        this.context = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Back press cannot close it, so the caller must call dismiss, for example from a button
        // listener.
        builder.setCancelable(false);
        dialog = builder.create();
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_slide_fly_lock, null);
        iconTv = contentView.findViewById(R.id.slide_image);
        // The icon starts hidden and appears only once setIcon is called.
        iconTv.setVisibility(View.GONE);
        titleTv = contentView.findViewById(R.id.title_tv);
        messageTv = contentView.findViewById(R.id.slide_message);
        slideUnLockView = contentView.findViewById(R.id.slide_view);
        cancelBtn = contentView.findViewById(R.id.stop_lock_btn);
        flyBtn = contentView.findViewById(R.id.take_off_btn);
    }

    public void cancelClickListener(View.OnClickListener click) {
        cancelBtn.setOnClickListener(click);
    }

    public void flyClickListener(View.OnClickListener click){

        flyBtn.setOnClickListener(click);

    }

    public void setTitle(String message) {
        titleTv.setText(message);
    }

    /**
     * The size is read as dp, so 18 gives 18 dp text.
     */
    public void setTitle(CharSequence message, int textSize) {
        titleTv.setText(message);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    public void setTitle(int id) {
        titleTv.setText(id);
    }

    public void setTitle(int id, int textSize) {
        titleTv.setText(id);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    public void setMessage(CharSequence message) {
        messageTv.setText(message);
    }

    public void setMessage(int id) {
        messageTv.setText(id);
    }

    public void setIcon(int resId) {
        iconTv.setVisibility(View.VISIBLE);
        iconTv.setImageResource(resId);
    }

    /**
     * Resolves the string through the constructor's context and hands it to the String overload.
     */
    public void setSlideText(int id) {
        setSlideText(context.getResources().getString(id));
    }

    public void setSlideText(String text) {
        slideUnLockView.setText(text);
    }

    public void setOnUnLockListener(SlideUnLockView.OnUnLockListener listener) {
        slideUnLockView.setOnUnLockListener(listener);
    }

    public void show() {
        dialog.show();
        // Set after show so that the custom layout replaces the content the AlertDialog builds
        // when it is first shown. The null background removes the default dialog frame.
        dialog.getWindow().setContentView(contentView);
        dialog.getWindow().setBackgroundDrawable(null);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
