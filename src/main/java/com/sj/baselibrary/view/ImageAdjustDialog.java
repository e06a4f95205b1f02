/*
 * Shows a focusable popup with three sliders for contrast, saturation and brightness. Each slider
 * change sends a six-byte UDP command through the application object and shows the value divided
 * by 2.55. It also stores the raw value in a static field of SJBaseApplication, so the next dialog
 * and sendDefault() start from it. The confirm button only closes the popup.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.SJBaseApplication;

public class ImageAdjustDialog {
    private View contentView;
    private PopupWindow popupWindow;

    private Button confirmBtn;

    private SeekBar contrastWithSb;
    private SeekBar saturationWithSb;
    private SeekBar brightnessWithSb;

    private TextView contrastWithTv;
    private TextView saturationWithTv;
    private TextView brightnessWithTv;

    /**
     * Display scale: a raw progress of 255 shows as 100, and 128 shows as (int)(128/2.55) = 50.
     */
    private static final float COEFFICIENT = 255f/100f;

    public ImageAdjustDialog(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_image_adjust, null);
        confirmBtn = (Button) contentView.findViewById(R.id.confirm_btn);
        contrastWithSb = (SeekBar) contentView.findViewById(R.id.contrast_with_sb);
        saturationWithSb = (SeekBar) contentView.findViewById(R.id.saturation_with_sb);
        brightnessWithSb = (SeekBar) contentView.findViewById(R.id.brightness_with_sb);

        contrastWithTv = (TextView) contentView.findViewById(R.id.contrast_with_tv);
        saturationWithTv = (TextView) contentView.findViewById(R.id.saturation_with_tv);
        brightnessWithTv = (TextView) contentView.findViewById(R.id.brightness_with_tv);

        SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // One listener serves all three bars; the view id decides which setting is sent
                // and stored.
                int id = seekBar.getId();
                if(id == R.id.contrast_with_sb){
                    adjustContrastWithValue(progress);
                    contrastWithTv.setText(String.valueOf((int) (progress/COEFFICIENT)));
                    SJBaseApplication.CONTRAST_WITH_VALUE = progress;
                }else if(id == R.id.saturation_with_sb){
                    adjustSaturationWithValue(progress);
                    saturationWithTv.setText(String.valueOf((int) (progress/COEFFICIENT)));
                    SJBaseApplication.SATURATION_WITH_VALUE = progress;
                }else if(id == R.id.brightness_with_sb){
                    adjustBrightnessWithValue(progress);
                    brightnessWithTv.setText(String.valueOf((int) (progress/COEFFICIENT)));
                    SJBaseApplication.BRIGHTNESS_WITH_VALUE = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };

        contrastWithSb.setOnSeekBarChangeListener(onSeekBarChangeListener);
        saturationWithSb.setOnSeekBarChangeListener(onSeekBarChangeListener);
        brightnessWithSb.setOnSeekBarChangeListener(onSeekBarChangeListener);

        // Restores the stored values. These calls run after the listener is attached, so a stored
        // value that differs from the bar's current progress fires onProgressChanged, which
        // resends the command and sets the label; an equal value fires nothing.
        contrastWithSb.setProgress(SJBaseApplication.CONTRAST_WITH_VALUE);
        saturationWithSb.setProgress(SJBaseApplication.SATURATION_WITH_VALUE);
        brightnessWithSb.setProgress(SJBaseApplication.BRIGHTNESS_WITH_VALUE);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The popup is focusable, so it takes key and touch focus while open.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public void show(View view){
        popupWindow.showAtLocation(view, Gravity.CENTER, 0 , 0);
    }

    public void dismiss(){
        popupWindow.dismiss();
    }


    private static void adjustContrastWithValue(int value){
        // The three commands differ only in the fifth byte. The last byte is value cast to byte,
        // which keeps its low 8 bits, so 200 goes out as 0xC8.
        byte[] cmd = new byte[]{(byte) 0xff, 0x53, 0x54, 0x04,0x01, (byte) value};
        SJBaseApplication.getInstance().writeUDPCmd(cmd);
    }

    private static void adjustSaturationWithValue(int value) {
        byte[] cmd = new byte[]{(byte) 0xff, 0x53, 0x54, 0x04, 0x02, (byte) value};
        SJBaseApplication.getInstance().writeUDPCmd(cmd);
    }

    private static void adjustBrightnessWithValue(int value) {
        byte[] cmd = new byte[]{(byte) 0xff, 0x53, 0x54, 0x04, 0x03, (byte) value};
        SJBaseApplication.getInstance().writeUDPCmd(cmd);
    }

    /**
     * Resends all three stored values without opening any UI.
     */
    public static void sendDefault(){
        adjustContrastWithValue(SJBaseApplication.CONTRAST_WITH_VALUE);
        adjustSaturationWithValue(SJBaseApplication.SATURATION_WITH_VALUE);
        adjustBrightnessWithValue(SJBaseApplication.BRIGHTNESS_WITH_VALUE);
    }
}
