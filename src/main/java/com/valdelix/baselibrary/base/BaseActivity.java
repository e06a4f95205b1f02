/*
 * Common Activity base offering immersive full screen, short toasts, starting an activity by
 * class, and a single reusable progress dialog. Both dialog methods run through runOnUiThread, so
 * they can be called from any thread. showCheckDialog reuses the same ProgressDialog and updates
 * its cancelable flag and message each time.
 */
package com.valdelix.baselibrary.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 界面基类: 全屏, 提示, 加载框
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Created on the first show and kept afterwards, so showing and dismissing always address the
     * same dialog.
     */
    private ProgressDialog checkDialog;

    /**
     * 全屏并隐藏导航栏, 在setContentView之前调用
     */
    protected void setFullscreen() {
        // Hides the status bar and keeps the screen on. The decor flags also hide the navigation
        // bar, and IMMERSIVE_STICKY lets it reappear only briefly after a swipe.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public Context getContext() {
        return this;
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * 显示加载框
     */
    public void showCheckDialog(boolean cancelable, String message) {
        runOnUiThread(() -> {
            // Skipped while the activity is finishing, so no dialog is shown for a closing window.
            if (isFinishing()) {
                return;
            }
            if (checkDialog == null) {
                checkDialog = new ProgressDialog(this);
            }
            checkDialog.setCancelable(cancelable);
            checkDialog.setMessage(message);
            checkDialog.show();
        });
    }

    /**
     * 关闭加载框, 可在任意线程调用
     */
    public void dismissCheckDialog() {
        runOnUiThread(() -> {
            if (checkDialog != null && checkDialog.isShowing()) {
                checkDialog.dismiss();
            }
        });
    }
}
