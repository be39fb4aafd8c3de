/*
 * A checkbox whose label is white and drawn with a gradient shader. The shader is rebuilt from the
 * current font metrics every time the text changes, so it matches the text size in use at that
 * moment.
 */
package com.dranoto.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.dranoto.sdk.util.GradientUtil;

public class PangCheckBox extends AppCompatCheckBox {
    public PangCheckBox(Context context) {
        super(context);
        initView();
    }

    public PangCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PangCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setTextColor(Color.WHITE);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // A new gradient is made on every text change, including changes during construction.
        getPaint().setShader(GradientUtil.textGradient(getPaint().getFontMetrics()));
    }
}
