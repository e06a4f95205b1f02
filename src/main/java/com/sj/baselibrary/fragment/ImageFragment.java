/*
 * Settings-dialog page whose adjust button closes the parent dialog and forwards the click to the
 * hosting BaseControlActivity's callBackClick. The casts require the fragment to sit inside a
 * DialogFragment within a BaseControlActivity.
 */
package com.sj.baselibrary.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.sj.baselibrary.R;
import com.sj.baselibrary.base.BaseControlActivity;

/**
 * 描述:图像设置（设置弹窗的图像页）。按钮先关掉设置弹窗，再交给控制界面的 callBackClick 处理，
 * adjust_btn 打开对比度/饱和度/亮度调节。
 */
public class ImageFragment extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_image, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // adjust_btn is the only view wired to this listener.
        view.findViewById(R.id.adjust_btn).setOnClickListener(this);
    }

    /**
     * Dismisses the dialog first, then passes the view on so the activity can tell by its id which
     * button was pressed.
     */
    @Override
    public void onClick(View v) {
        ((DialogFragment) getParentFragment()).dismiss();
        ((BaseControlActivity) getActivity()).callBackClick(v);
    }
}
