/*
 * A checked text view whose text is painted with a gradient shader by default, and that shrinks
 * and bounces when pressed, like BounceLinearLayout. The textGradient attribute can switch the
 * shader off, and then plain text colours are used. setEnabled swaps between an enabled and a
 * disabled gradient, or in plain mode between the full and the half-transparent colour.
 * onTextChanged re-applies whichever gradient is current.
 */
package com.dranoto.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;

import com.dranoto.sdk.R;
import com.dranoto.sdk.util.GradientUtil;

public class PangBounceButton extends AppCompatCheckedTextView {
    /**
     * The enabled gradient is built once in init. The disabled one is built only when the view is
     * first disabled.
     */
    private LinearGradient enabledGradient, disabledGradient;
    private LinearGradient currentGradient;
    private ScaleAnimation pressAnimation;
    private ScaleAnimation releaseAnimation;
    private float pivotX = 0.5f;
    private float pivotY = 0.5f;
    /**
     * In plain-text mode this holds the colour read at init, which setEnabled brings back when the
     * view is enabled again.
     */
    private int textColor;
    private boolean textGradientEnabled = true;

    public PangBounceButton(Context context) {
        super(context);
        init(null);
    }

    public PangBounceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PangBounceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            readAttributes(attrs);
        }
        // In gradient mode the base colour is set to white before the shader goes on the paint.
        // The gradients are sized from the font metrics of the paint at this moment.
        if (textGradientEnabled) {
            textColor = Color.WHITE;
            setTextColor(textColor);
            enabledGradient = GradientUtil.textGradient(getPaint().getFontMetrics());
            if (isEnabled()) {
                currentGradient = enabledGradient;
            } else {
                disabledGradient = GradientUtil.disabledTextGradient(getPaint().getFontMetrics());
                currentGradient = disabledGradient;
            }
            getPaint().setShader(currentGradient);
        } else {
            textColor = getCurrentTextColor();
        }
        setTextAlignment(TEXT_ALIGNMENT_CENTER);

        // The pivots are captured here, after readAttributes has applied bounceGravity. Press
        // scales down to 95% in 100 ms and stays there, and release returns to full size in 200 ms
        // with a bounce.
        pressAnimation = new ScaleAnimation(1.0f, 0.95f, 1.0f, 0.95f,
                ScaleAnimation.RELATIVE_TO_SELF, pivotX, ScaleAnimation.RELATIVE_TO_SELF, pivotY);
        pressAnimation.setDuration(100);
        pressAnimation.setFillAfter(true);

        releaseAnimation = new ScaleAnimation(0.95f, 1.0f, 0.95f, 1.0f,
                ScaleAnimation.RELATIVE_TO_SELF, pivotX, ScaleAnimation.RELATIVE_TO_SELF, pivotY);
        releaseAnimation.setDuration(200);
        releaseAnimation.setInterpolator(new BounceInterpolator());
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PangBounceButton);
        int gravity = a.getInt(R.styleable.PangBounceButton_bounceGravity, Gravity.CENTER);
        textGradientEnabled = a.getBoolean(R.styleable.PangBounceButton_textGradient, true);
        a.recycle();
        setBounceGravity(gravity);
    }

    /**
     * This also runs inside the superclass constructor, before field initializers.
     * textGradientEnabled is still false at that point, so it returns before currentGradient
     * exists. Later it keeps the gradient of the current enabled state.
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (!textGradientEnabled) {
            return;
        }
        getPaint().setShader(currentGradient);
    }

    /**
     * Each axis is checked on its own. BOTTOM|CENTER_HORIZONTAL, for example, gives pivotY 1 and
     * pivotX 0.5. If an axis matches none of its cases, its pivot is left unchanged.
     */
    public void setBounceGravity(int gravity) {
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
            pivotY = 0.5f;
        } else if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
            pivotY = 0;
        } else if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            pivotY = 1;
        }

        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
            pivotX = 0.5f;
        } else if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
            pivotX = 0;
        } else if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
            pivotX = 1;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            if (textGradientEnabled) {
                currentGradient = enabledGradient;
                getPaint().setShader(currentGradient);
            } else {
                setTextColor(textColor);
            }
        } else {
            if (textGradientEnabled) {
                // Built on the first disable and then reused, so init only builds it when the view
                // starts out disabled.
                if (disabledGradient == null) {
                    disabledGradient = GradientUtil.disabledTextGradient(getPaint().getFontMetrics());
                }
                currentGradient = disabledGradient;
                getPaint().setShader(currentGradient);
            } else {
                // This keeps the RGB bits and sets the alpha to 0x7f, about half. For example,
                // white 0xFFFFFFFF becomes 0x7FFFFFFF.
                setTextColor((textColor & 0x00ffffff) | 0x7f000000);
            }
        }
    }

    /**
     * Pressing starts the shrink, and releasing starts the bounce back to full size.
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        if (pressed) {
            startAnimation(pressAnimation);
        } else {
            startAnimation(releaseAnimation);
        }
    }
}
