package com.dranoto.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranoto.sdk.util.Logger;

import java.io.File;

/**
 * 웹뷰에 이용약관을 로딩하고 웹 아카이브 파일로 저장한다.
 */
public class TermsView extends WebView {
    private TermsListener listener;
    private String url;
    private File outputFile;
    private boolean loadFailed;

    public TermsView(Context context) {
        super(context);
        init();
    }

    public TermsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TermsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * File access is enabled so saved archives can be loaded through file URLs.
     */
    private void init() {
        getSettings().setAllowFileAccess(true);
        getSettings().setAllowFileAccessFromFileURLs(true);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Reset on each load so that an earlier error does not suppress this page.
                loadFailed = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // A failed load skips both onPageLoaded and the archive save. The listener must be
                // set before any page loads.
                if (loadFailed) {
                    return;
                }
                listener.onPageLoaded();
                Logger.debug("TermsView", "onPageFinished: " + url);

                // file URL 로 로딩된 페이지는 아카이브 파일로 저장하지 않음
                if (url != null && url.startsWith("file://")) {
                    return;
                }
                // Saved to this exact path because autoname is false. The callback receives the
                // path, or null if saving failed.
                saveWebArchive(outputFile.getAbsolutePath(), false, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        handleReceivedValue(value);
                    }

                    public void handleReceivedValue(String value) {
                        Logger.debug("TermsView", "onReceiveValue: " + value);
                        // Reports the URL given to setSource rather than the URL that finished
                        // loading.
                        listener.onArchiveSaved(TermsView.this.url, value);
                    }
                });
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // An error of the page itself stops loading and marks the whole load as failed
                // for onPageFinished. A failed image or other sub-resource does not.
                if (!request.isForMainFrame()) {
                    return;
                }
                view.stopLoading();
                loadFailed = true;
                listener.onError();
                Logger.error("TermsView", "onReceivedError: " + view.getOriginalUrl());
            }
        });
    }

    /**
     * 로딩할 URL 과 이를 저장할 파일을 설정한다.
     * @param url 이용약관 URL
     * @param file 약관 저장 파일 위치
     */
    public void setSource(@NonNull String url, @NonNull File file) {
        // This must be called before a non-file page finishes loading, because outputFile is used
        // there.
        this.url = url;
        this.outputFile = file;
    }

    /**
     * 리스너를 설정한다.
     * @param listener 리스너
     */
    public void setListener(TermsListener listener) {
        this.listener = listener;
    }

    public interface TermsListener {
        /**
         * 웹뷰로 URL 로딩이 완료되었음을 알린다.
         */
        void onPageLoaded();

        /**
         * 페이지를 로딩하지 못했음을 알린다.
         */
        void onError();

        /**
         * 아카이브 파일을 저장했음을 알린다.
         * @param url 저장한 URL
         * @param path 저장한 파일 경로
         */
        void onArchiveSaved(String url, String path);
    }
}
