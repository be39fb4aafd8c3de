/*
 * A LinearLayout that shrinks slightly while pressed and springs back with a bounce when released.
 * The XML attribute bounceGravity picks the fixed pivot of the scale, such as a corner, an edge or
 * the centre. The pivots must be set before the two ScaleAnimation objects are built, because each
 * animation keeps the pivot values it was created with.
 */
package com.dranoto.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import com.dranoto.sdk.R;

/**
 * 클릭하면 살짝 튕기는 버튼
 */
public class BounceLinearLayout extends LinearLayout {
    private ScaleAnimation pressAnimation;
    private ScaleAnimation releaseAnimation;
    private float pivotX = 0.5f;
    private float pivotY = 0.5f;

    public BounceLinearLayout(Context context) {
        super(context);
        initAnimations();
    }

    public BounceLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        initAnimations();
    }

    public BounceLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        initAnimations();
    }

    /**
     * Reads bounceGravity from the PangBounceButton styleable, with CENTER as the default. At this
     * point pressAnimation is still null, so setBounceGravity only stores the pivots, and
     * initAnimations then uses them.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PangBounceButton);
        int gravity = a.getInt(R.styleable.PangBounceButton_bounceGravity, Gravity.CENTER);
        a.recycle();
        setBounceGravity(gravity);
    }

    private void initAnimations() {
        setTextAlignment(TEXT_ALIGNMENT_CENTER);

        // Scales from 100% to 95% in 100 ms around the pivot, given as a fraction of the view's
        // own size. Fill-after keeps the view shrunk for as long as it is held.
        pressAnimation = new ScaleAnimation(1.0f, 0.95f, 1.0f, 0.95f,
                ScaleAnimation.RELATIVE_TO_SELF, pivotX, ScaleAnimation.RELATIVE_TO_SELF, pivotY);
        pressAnimation.setDuration(100);
        pressAnimation.setFillAfter(true);

        // Grows from 95% back to 100% over 200 ms, and the bounce interpolator gives it the
        // spring-back overshoot.
        releaseAnimation = new ScaleAnimation(0.95f, 1.0f, 0.95f, 1.0f,
                ScaleAnimation.RELATIVE_TO_SELF, pivotX, ScaleAnimation.RELATIVE_TO_SELF, pivotY);
        releaseAnimation.setDuration(200);
        releaseAnimation.setInterpolator(new BounceInterpolator());
    }

    /**
     * Each axis is masked on its own. For example, TOP|RIGHT gives pivotY 0 and pivotX 1. If an
     * axis matches none of its three cases, as with START, its pivot keeps its old value.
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
        // After construction the animations are rebuilt so that they use the new pivots.
        if (pressAnimation != null) {
            initAnimations();
        }
    }

    /**
     * Pressing starts the shrink, and any other call, including an unpress, starts the bounce
     * back.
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
