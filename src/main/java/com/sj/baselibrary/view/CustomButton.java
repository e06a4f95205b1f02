/*
 * Library button subclass whose callOnClick does nothing and returns false while the button is
 * disabled, so clicks triggered from code follow the enabled state.
 */
package com.sj.baselibrary.view;

import android.content.Context;
import android.util.AttributeSet;

public class CustomButton extends com.valdelix.baselibrary.widgets.CustomButton {
    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean callOnClick() {
        if (isEnabled()) {
            return super.callOnClick();
        }else {
            return false;
        }
    }
}
