/*
 * Shows a non-cancelable slide-to-unlock dialog with a title, an optional icon, a message and a
 * cancel button that closes it. Callers set texts and the unlock listener, then call show. The
 * views are built at construction, so the setters may run before or after show. A completed slide
 * does not close the dialog here; any reaction to it is left to the listener.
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

public class UnLookDialog {
    private View contentView;
    private Dialog dialog;
    private TextView titleTv;
    private ImageView iconTv;
    private TextView messageTv;
    private SlideUnLockView slideUnLockView;
    private Button cancelBtn;
    private Context context;

    public UnLookDialog(Context context) {
        this.context = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        dialog = builder.create();
        // Inflated with no parent, so the root's layout params are ignored. The view is attached
        // to the dialog window in show.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_slide_unlock, null);
        iconTv = contentView.findViewById(R.id.slide_image);
        iconTv.setVisibility(View.GONE);
        titleTv = contentView.findViewById(R.id.title_tv);
        messageTv = contentView.findViewById(R.id.slide_message);
        slideUnLockView = contentView.findViewById(R.id.slide_view);
        cancelBtn = contentView.findViewById(R.id.cancel_btn);
        // Cancel is wired here and always dismisses. No setter lets a caller add its own callback
        // to it.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTitle(String message) {
        titleTv.setText(message);
    }

    /**
     * The size is in dp, so 16 gives 16 dp text.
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

    /**
     * Reveals the icon that the constructor hid.
     */
    public void setIcon(int resId) {
        iconTv.setVisibility(View.VISIBLE);
        iconTv.setImageResource(resId);
    }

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
        // Must follow dialog.show so the layout replaces the dialog's own content. The null
        // background removes the default frame.
        dialog.getWindow().setContentView(contentView);
        dialog.getWindow().setBackgroundDrawable(null);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
