/*
 * Shows a frameless confirmation dialog that plays a frame animation for the chosen flight-mode
 * type, above a title, a message, a slide-to-unlock control and a cancel button. The constructor
 * maps the AnimType to a frame array and builds the animation, and show() installs the layout and
 * starts it. The PANORAMIC_PHOTOGRAPHY type instead hides the slider and the cancel button and
 * closes itself 2800 ms after show().
 */
package com.sj.baselibrary.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sj.baselibrary.R;
import com.sj.baselibrary.utils.AnimationsContainer;
import com.valdelix.baselibrary.widgets.SlideUnLockView;

public class SlideAnimDialog {
    private Context context;
    private Dialog dialog;
    private View contentView;
    private ImageView imageAnim;
    private TextView titleTv;
    private TextView messageTv;
    private SlideUnLockView slideUnLockView;
    private Button cancelBtn;

    private AnimationsContainer.FramesSequenceAnimation animation;
    private AnimType mAnimType;

    /**
     * The constructor maps each value to its own frame array. Only PANORAMIC_PHOTOGRAPHY also
     * changes the controls and the timing.
     */
    public enum AnimType {
        CIRCLE, FOLLOW_IMAGE, FOLLOW_GPS, PANORAMIC_PHOTOGRAPHY, FLY_SKY, FLY_FAR, FLY_SPIRAL
    }

    /**
     * Bound to the looper of the thread that creates the dialog; message 1 dismisses it. Returning
     * false lets the Handler's own handleMessage run too, which does nothing by default.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                dismiss();
            }
            return false;
        }
    });

    public SlideAnimDialog(Context context, AnimType animType) {
        this.context = context;
        mAnimType = animType;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        // Cancelable stays off, so the back key does not close the dialog; the cancel button below
        // and dismiss() do.
        dialogBuilder.setCancelable(false);
        dialog = dialogBuilder.create();
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_slide_anim, null);
        imageAnim = (ImageView) contentView.findViewById(R.id.image_anim);
        titleTv = (TextView) contentView.findViewById(R.id.title_tv);
        messageTv = (TextView) contentView.findViewById(R.id.slide_message);
        slideUnLockView = (SlideUnLockView) contentView.findViewById(R.id.slide_view);
        cancelBtn = (Button) contentView.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // These are separate checks, but an enum value matches at most one of them. All seven
        // types are covered, so animation stays null only when animType is null.
        if (animType == AnimType.CIRCLE) {
            animation = AnimationsContainer.getInstance(R.array.draw_anim_circle, 10).createProgressDialogAnim(imageAnim);
        }
        if (animType == AnimType.FOLLOW_GPS) {
            animation = AnimationsContainer.getInstance(R.array.draw_anim_gps_follow, 10).createProgressDialogAnim(imageAnim);
        }
        if (animType == AnimType.FOLLOW_IMAGE) {
            animation = AnimationsContainer.getInstance(R.array.draw_anim_image_follow, 10).createProgressDialogAnim(imageAnim);
        }
        if (animType == AnimType.PANORAMIC_PHOTOGRAPHY) {
            animation = AnimationsContainer.getInstance(R.array.draw_anim_panoramic, 10).createProgressDialogAnim(imageAnim);
            // The panoramic type has no confirm or cancel control; it closes on the delayed
            // message sent from show().
            cancelBtn.setVisibility(View.GONE);
            slideUnLockView.setVisibility(View.GONE);
        }
        if (animType == AnimType.FLY_FAR) {
            animation = AnimationsContainer.getInstance(R.array.draw_anim_fly_far, 10).createProgressDialogAnim(imageAnim);
        }
        if (animType == AnimType.FLY_SKY) {
            animation = AnimationsContainer.getInstance(R.array.draw_anim_fly_sky, 10).createProgressDialogAnim(imageAnim);
        }
        if (animType == AnimType.FLY_SPIRAL) {
            animation = AnimationsContainer.getInstance(R.array.draw_anim_fly_spiral, 10).createProgressDialogAnim(imageAnim);
        }
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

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

    /**
     * Resolves the string id through the constructor's context and passes the result to the String
     * overload.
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
        // Set after show() so the inflated layout replaces the AlertDialog's content; the null
        // background removes the default frame.
        dialog.getWindow().setContentView(contentView);
        dialog.getWindow().setBackgroundDrawable(null);

        if (mAnimType == AnimType.PANORAMIC_PHOTOGRAPHY) {
            // Example: a panoramic dialog shown at time 0 receives message 1 and dismisses itself
            // at 2800 ms.
            mHandler.sendEmptyMessageDelayed(1, 2800);
        }

        // Started after the layout is installed, so the image view is already in the dialog
        // window. A null animation, which comes from a null type, is skipped.
        if (animation != null) {
            animation.start();
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

}
