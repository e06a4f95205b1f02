/*
 * Modal dialog that shows a progress bar while a calibration runs. show() resets the bar and
 * starts a main-looper runnable that sends a fixed UDP command through SJBaseApplication each
 * second and advances the bar by one. Once the bar reaches OVERTIME it dismisses itself and
 * reports a timeout. The caller passes status codes to setStatus, which closes the dialog on
 * success or failure. dismiss() removes the pending runnable before closing, so no command is sent
 * after that.
 */
package com.sj.baselibrary.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.SJBaseApplication;

public class DisCalibrationDialog {
    /**
     * At one tick per second this is about a 180-second timeout; it also serves as the progress
     * bar's maximum.
     */
    private static final int OVERTIME = 180;

    private Context context;

    private Dialog dialog;
    private View contentView;


    private Handler myHandler;

    private ProgressBar progressBar;

    private Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            // The check runs before sending: commands go out at progress 0 through 179, and the
            // run that finds progress 180 reports the timeout instead.
            if (progressBar.getProgress() >= progressBar.getMax()) {
                dismiss();
                Toast.makeText(context, R.string.calibration_overtime, Toast.LENGTH_SHORT).show();
                new AlertDialog.Builder(context)
                        .setMessage(R.string.calibration_overtime)
                        .show();
            } else {
                SJBaseApplication.getInstance().writeUDPCmd(new byte[]{-1, 83, 84, 15, 1});
                progressBar.setProgress(progressBar.getProgress() + 1);
                // The runnable reschedules itself, so the chain ends only through dismiss() or the
                // timeout branch.
                myHandler.postDelayed(this, 1000);
            }
        }
    };

    public DisCalibrationDialog(Context context) {
        this.context = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Both the builder and the dialog are non-cancelable, so back and outside taps do not
        // close it; only dismiss() does.
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.setCancelable(false);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_dis_calibration, null);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progress_bar);
        progressBar.setMax(OVERTIME);
        // Bound to the main looper, so the runnable updates the progress bar on the UI thread
        // whichever thread calls show().
        myHandler = new Handler(Looper.getMainLooper());
    }

    public void show() {
        dialog.show();
        dialog.getWindow().setContentView(contentView);
        dialog.getWindow().setBackgroundDrawable(null);
        progressBar.setProgress(0);
        // Removing before posting keeps a repeated show() from running two chains, which would
        // double the send and tick rate.
        myHandler.removeCallbacks(myRunnable);
        myHandler.post(myRunnable);
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        myHandler.removeCallbacks(myRunnable);
        dialog.dismiss();

    }

    /**
     * Code 3 closes with a finish message, 5 closes with a failure message, and 4 only shows a
     * toast. Codes 0 and 2, and any code not listed, leave the dialog running.
     */
    public void setStatus(int status) {
        switch (status) {
            case 0:
            case 2:
                break;
            case 3:
                dismiss();
                Toast.makeText(context, R.string.dis_calibration_finish, Toast.LENGTH_SHORT).show();
                new AlertDialog.Builder(context)
                        .setMessage(R.string.dis_calibration_finish)
                        .show();
                break;
            case 4:
                Toast.makeText(context, R.string.keep_still, Toast.LENGTH_SHORT).show();
                break;
            case 5:
                dismiss();
                Toast.makeText(context, R.string.dis_calibration_fail, Toast.LENGTH_SHORT).show();
                new AlertDialog.Builder(context)
                        .setMessage(R.string.dis_calibration_fail)
                        .show();
                break;
        }
    }
}
