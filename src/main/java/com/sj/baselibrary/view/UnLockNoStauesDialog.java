/*
 * Shows a non-cancelable hint dialog whose image is chosen at construction from the module checks.
 * Only dismiss closes it. setCloseClick attaches the caller's listener to the close view, and that
 * view does not dismiss on its own.
 */
package com.sj.baselibrary.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.sj.baselibrary.R;
import com.sj.baselibrary.utils.ModuleUtils;

public class UnLockNoStauesDialog {
    private View contentView;
    private Dialog dialog;

    private ImageView iconTv;
    private ImageView image;

    private Context context;

    private View.OnClickListener listener;

    public UnLockNoStauesDialog(Context context) {
        this.context = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        dialog = builder.create();

        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_lock_hint, null);

        iconTv = contentView.findViewById(R.id.close);
        image = contentView.findViewById(R.id.image_left);

        // The checks run in order and each match overwrites the background, so when several are
        // true the last one wins. When none match, the layout's own background stays.
        if(ModuleUtils.isBwine()){
            image.setBackgroundResource(R.drawable.ic_gps_bwine);
        }
        if(ModuleUtils.isRuko())
            image.setBackgroundResource(R.drawable.ic_gps_ruko);
        if(ModuleUtils.isRukoF11()) {
            image.setBackgroundResource(R.drawable.ic_gps_ruko_pro);
        }

    }

    public void show() {
        dialog.show();
        dialog.getWindow().setContentView(contentView);
        dialog.getWindow().setBackgroundDrawable(null);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setCloseClick(View.OnClickListener listener){
        iconTv.setOnClickListener(listener);
    }



}
