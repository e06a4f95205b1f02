/*
 * Plain AppCompatImageButton subclass that adds no behaviour; both constructors pass straight
 * through, so it can be created in code or inflated from XML layouts.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * 图片按钮（setImageResource / 背景图）
 */
public class CustomButton extends AppCompatImageButton {
    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
