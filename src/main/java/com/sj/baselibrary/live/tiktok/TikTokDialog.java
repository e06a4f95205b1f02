/*
 * Dialog describing TikTok live: the start button dismisses it and then runs the listener set
 * through setOnClick, while cancel only dismisses it.
 */
package com.sj.baselibrary.live.tiktok;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.sj.baselibrary.R;

/**
 * 抖音直播说明, 点"开始"后开始授权。
 */
public class TikTokDialog extends Dialog {

    private View.OnClickListener onClickListener;

    public TikTokDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_tiktok_live);
        findViewById(R.id.tiktok_start_btn).setOnClickListener(v -> {
            dismiss();
            // With no listener set, start only closes the dialog.
            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
        });
        findViewById(R.id.tiktok_cancel_btn).setOnClickListener(v -> dismiss());
    }

    public void setOnClick(View.OnClickListener listener) {
        onClickListener = listener;
    }
}
