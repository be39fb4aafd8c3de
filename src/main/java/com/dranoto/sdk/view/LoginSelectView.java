/*
 * A vertical scroll view holding a column of login buttons, one for each provider bit set in the
 * flags given to setButtons. Each button is inflated from one shared layout and gets a provider
 * id, icon and label. A click listener reaches only the buttons that exist when setOnClickListener
 * is called, so setButtons has to run first.
 */
package com.dranoto.sdk.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dranoto.sdk.R;
import com.dranoto.sdk.login.LoginManager;

/**
 * 로그인 선택 버튼
 */
public class LoginSelectView extends ScrollView {
    private LinearLayout buttonContainer;
    private LinearLayout.LayoutParams buttonParams;

    public LoginSelectView(Context context) {
        super(context);
        initViews();
    }

    public LoginSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LoginSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        buttonContainer = new LinearLayout(getContext());
        buttonContainer.setOrientation(LinearLayout.VERTICAL);
        addView(buttonContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        int buttonHeight = getResources().getDimensionPixelSize(R.dimen.loginButton_height);
        buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);
        // The gap above each button is a quarter of the button height. A 48 px button, for
        // example, gets a 12 px top margin. All buttons share this one params object.
        buttonParams.topMargin = buttonHeight / 4;
    }

    /**
     * 보여줄 버튼을 결정한다.
     * @param flags 버튼 종류 비트 플래그 (1: Google, 2: Facebook, 4: Naver)
     */
    public void setButtons(int flags) {
        // Buttons are always added in the order Google, Facebook, Naver, whatever the order of the
        // bits. Each call appends, and buttons added earlier stay in place.
        addButton(flags & LoginManager.GOOGLE);
        addButton(flags & LoginManager.FACE_BOOK);
        addButton(flags & LoginManager.NAVER);
    }

    private void addButton(int kind) {
        // A masked flag of zero means that provider's bit was not set.
        if (kind == 0) {
            return;
        }
        buttonContainer.addView(createButton(kind), buttonParams);
    }

    private View createButton(int kind) {
        // It is inflated without a parent, so the size and margin come from buttonParams when the
        // button is added.
        View btn = inflate(getContext(), R.layout.login_button, null);
        TextView textView = (TextView) btn.findViewById(R.id.text);
        ImageView iconView = (ImageView) btn.findViewById(R.id.icon);
        switch (kind) {
            case LoginManager.GOOGLE:
                btn.setId(R.id.loginGoogle);
                iconView.setImageResource(R.drawable.googleg_standard_color_18);
                textView.setText(R.string.google_login);
                break;
            case LoginManager.FACE_BOOK:
                btn.setId(R.id.loginFaceBook);
                iconView.setImageResource(R.drawable.com_facebook_button_icon_blue);
                textView.setText(R.string.facebook_login);
                break;
            case LoginManager.NAVER:
                btn.setId(R.id.loginNaver);
                iconView.setImageResource(R.drawable.naver_icon);
                textView.setText(R.string.naver_login);
                break;
        }
        return btn;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    /**
     * The listener goes to each child button rather than to this scroll view. Buttons added after
     * this call get no listener.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        for (int i = 0; i < buttonContainer.getChildCount(); i++) {
            buttonContainer.getChildAt(i).setOnClickListener(l);
        }
    }
}
