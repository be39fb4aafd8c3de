package com.dranoto.sdk.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * SDK 의 동작 로그 메시지를 표시하는 뷰이다.
 */
public class LogDisplayView extends ScrollView {
    private TextView logView;
    private StringBuilder textBuffer;
    private Runnable pendingLog;

    public LogDisplayView(Context context) {
        super(context);
        initViews();
    }

    public LogDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LogDisplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Bottom gravity together with fillViewport keeps short logs against the bottom edge.
     */
    private void initViews() {
        textBuffer = new StringBuilder();
        logView = new TextView(getContext());
        logView.setGravity(Gravity.BOTTOM);
        logView.setTextSize(12f);
        addView(logView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setFillViewport(true);
    }

    /**
     * 로그 메시지를 화면에 표시한다. (UI 스레드에서만 동작)
     * @param message 메시지
     */
    public void log(String message) {
        // Each entry is preceded by a blank line and "> ". On an empty buffer, log("a") shows
        // "\n\n> a".
        textBuffer.append("\n\n")
                .append("> ")
                .append(message);
        logView.setText(textBuffer.toString());

        // Scrolling is posted so that it runs after the new text has been laid out and the height
        // updated.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToBottom();
            }
        });
    }

    /**
     * 로그 메시지를 UI 스레드에 전송한다.
     * @param message 메시지
     */
    public void logPost(final String message) {
        // This may be called off the UI thread because post queues the work. pendingLog holds only
        // the latest runnable.
        pendingLog = new Runnable() {
            @Override
            public void run() {
                log(message);
            }
        };
        post(pendingLog);
    }

    /**
     * 버퍼를 비우고 새로 시작한다. (UI 스레드에서만 동작)
     */
    public void clear() {
        textBuffer.delete(0, textBuffer.length());
        logView.setText("");
    }

    /**
     * 로그의 맨 위로 스크롤
     */
    public void scrollToTop() {
        fullScroll(FOCUS_UP);
    }

    /**
     * 로그의 맨 아레로 스크롤
     */
    public void scrollToBottom() {
        fullScroll(FOCUS_DOWN);
    }
}
