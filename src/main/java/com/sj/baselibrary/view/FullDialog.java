/*
 * Shows a title-less AlertDialog whose window is stretched to the full real display size and which
 * closes itself three seconds after each show(). The constructor inflates the layout once, and
 * every show attaches it again. Each show creates a Handler that posts the shared dismissTask, and
 * dismiss() withdraws that task before it closes the dialog early.
 */
package com.sj.baselibrary.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sj.baselibrary.R;

import java.lang.reflect.Method;

public class FullDialog {
    private Dialog dialog;
    private View contentView;
    private Activity context;
    private Handler handler;
    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dialog.dismiss();
        }
    };
    public FullDialog(Activity context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
        // Must run before the dialog first shows, because a window feature cannot be requested
        // once content exists.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_full, null);
    }

    public void show(){
        // Content and window attributes are applied after dialog.show(), so they replace what the
        // AlertDialog set up while showing; zero decor padding lets the content reach the edges.
        dialog.show();
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);


        window.setGravity(Gravity.CENTER);
        window.setContentView(contentView);
        window.setBackgroundDrawable(null);
        WindowManager.LayoutParams lp = window.getAttributes();
        //获取尺寸.
        if(Build.VERSION.SDK_INT < 17){
            Display display = context.getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            Class<?> c;
            try {
                // Below API 17, getRealMetrics is reached by reflection; if lookup or call fails,
                // the trace is printed and dm keeps its default fields.
                c = Class.forName("android.view.Display");
                Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
                method.invoke(display, dm);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lp.width = dm.widthPixels; // 宽度
            lp.height = dm.heightPixels; // 高度
        }else if(Build.VERSION.SDK_INT >= 17){
            DisplayMetrics dm = new DisplayMetrics();
            // Real metrics include the system-bar areas, so the window covers the whole physical
            // display.
            this.context.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            lp.width = dm.widthPixels; // 宽度
            lp.height = dm.heightPixels; // 高度
        }
        dialog.getWindow().setAttributes(lp);

        // Handler() binds to the calling thread's looper, so show() needs a looper thread. The
        // delayed dismiss of an earlier show() is cancelled first.
        if (handler != null) {
            handler.removeCallbacks(dismissTask);
        }
        handler = new Handler();
        // 3000 ms after showing, dismissTask closes the dialog unless dismiss() has removed it
        // first.
        handler.postDelayed(dismissTask, 3000);
    }

    public void dismiss(){
        if (handler != null) {
            handler.removeCallbacks(dismissTask);
        }
        dialog.dismiss();
    }
}
