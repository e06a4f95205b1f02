/*
 * Shows a non-focusable popup near the top centre with a distance readout and a background image
 * for one of two warning levels. It keeps a warning sound in step with that level through
 * SoundPoolUtils. setDis updates the text and switches between levels 1 and 2 around a threshold
 * of 6, restarting the sound only when the level changes. The level field outlives dismiss(), so
 * the next show() plays the last level.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sj.baselibrary.R;
import com.sj.baselibrary.utils.SoundPoolUtils;
import com.sj.baselibrary.utils.TransformationUtils;
import com.valdelix.baselibrary.utils.ViewUtils;

import java.util.Locale;

public class OAWarnPopupWindow {
    private Context context;
    private PopupWindow popupWindow;
    private ImageView bgIv;
    private TextView disTv;


    /**
     * Warning level, 1 or 2; it chooses both the background image and the sound passed to
     * startPlayOAWarning.
     */
    private int level = 1;

    public OAWarnPopupWindow(Context context) {
        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.layout_oa_warn, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        bgIv = (ImageView) view.findViewById(R.id.bg_iv);
        disTv = (TextView) view.findViewById(R.id.dis_tv);
    }

    public void show(View view){
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, ViewUtils.dp2px(context, 80));
        // Any running warning is stopped before the one for the current level starts.
        SoundPoolUtils.stopPlayOAWarning();
        SoundPoolUtils.startPlayOAWarning(level);
    }

    public boolean isShowing(){
        return popupWindow.isShowing();
    }

    public void dismiss(){
        // The sound is stopped even when the popup is already closed.
        SoundPoolUtils.stopPlayOAWarning();
        if(popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setDis(int distance, int metric){
        // Updates are dropped while the popup is hidden, level changes included.
        if(isShowing()) {
            if(disTv != null) {
                // Metric 5 shows the distance converted to feet; any other value shows whole
                // metres, e.g. 12 gives "12m".
                if(metric == 5) {
                    disTv.setText(String.format(Locale.CHINA, "%sft", TransformationUtils.showFloat(TransformationUtils.toFeet(distance))));
                }else{
                    disTv.setText(String.format(Locale.CHINA, "%dm", distance));
                }

                // switch warning level when crossing the 6 threshold
                if(distance <= 6 && level == 1){
                    level = 2;
                    bgIv.setImageResource(R.drawable.img_oa_warning2);
                    SoundPoolUtils.stopPlayOAWarning();
                    SoundPoolUtils.startPlayOAWarning(level);
                }else if(distance > 6 && level == 2){
                    level = 1;
                    bgIv.setImageResource(R.drawable.img_oa_warning1);
                    SoundPoolUtils.stopPlayOAWarning();
                    SoundPoolUtils.startPlayOAWarning(level);
                }
            }
        }

    }
}
