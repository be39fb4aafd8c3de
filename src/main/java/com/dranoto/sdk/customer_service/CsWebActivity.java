/*
 * Displays one web page, named by the "extra_url" intent extra, in a full-screen WebView with
 * JavaScript and DOM storage on. Page alerts and confirms appear as SDK dialogs and are answered
 * through their JsResult when the user taps a button. Image uploads go through a system picker
 * started with request code 1 and are answered in onActivityResult. The page can call back through
 * the pgmpsdk_bridge object, whose webViewClose finishes this screen. The callback fields hold one
 * pending upload request between onShowFileChooser and onActivityResult.
 */
package com.dranoto.sdk.customer_service;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranoto.sdk.BaseActivity;
import com.dranoto.sdk.dialog.PangSdkDialog;
import com.dranoto.sdk.util.FilePathResolver;
import com.dranoto.sdk.util.Logger;
import com.dranoto.sdk.util.PermissionUtil;

public final class CsWebActivity extends BaseActivity {
    private WebView webView;
    /**
     * Pending multi-file callback from onShowFileChooser; it should receive one onReceiveValue
     * call, a Uri array or null, before it is dropped.
     */
    private ValueCallback<Uri[]> filePathsCallback;
    private ValueCallback<Uri> filePathCallback;
    private String fallbackUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an intent or its URL there is nothing to load, so the screen closes before any
        // view is created.
        if (getIntent() == null) {
            finish();
            return;
        }

        String url = getIntent().getStringExtra("extra_url");
        if (url == null) {
            finish();
            return;
        }

        webView = new WebView(this);

        WebSettings settings = webView.getSettings();
        // JavaScript must stay on for the page's dialogs and for the bridge added below; file and
        // content access let the WebView load file and content URIs.
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }

            // Returning true tells the WebView this code handles the alert; the page's script
            // waits until result.confirm() runs, which happens when the user taps the dialog
            // button.
            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                Logger.info("CsWebActivity", "onJsAlert: " + message);

                PangSdkDialog.showMessageDialog(CsWebActivity.this, null,
                        message, null, null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                return true;
            }

            // Shows localized OK and Cancel buttons; the positive button makes the page's
            // confirm() return true, and any other button makes it return false through
            // result.cancel().
            @Override
            public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
                Logger.info("CsWebActivity", "onJsConfirm: " + message);

                Resources res = PermissionUtil.getLocalizedResources(CsWebActivity.this);
                PangSdkDialog.showMessageDialog(CsWebActivity.this, null, message,
                        res.getString(android.R.string.ok), res.getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    result.confirm();
                                } else {
                                    result.cancel();
                                }
                            }
                        });

                return true;
            }

            // Only logs the prompt and leaves it to the default WebChromeClient handling.
            @Override
            public boolean onJsPrompt(WebView view, String url, final String message, String defaultValue, JsPromptResult result) {
                Logger.info("CsWebActivity", "onJsPrompt: " + message);

                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            // An earlier request still pending is answered with null first, so it ends with no
            // file before this one is stored; returning true claims the request, which is then
            // answered in onActivityResult.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, final FileChooserParams fileChooserParams) {
                if (CsWebActivity.this.filePathsCallback != null) {
                    CsWebActivity.this.filePathsCallback.onReceiveValue(null);
                }
                CsWebActivity.this.filePathsCallback = filePathCallback;
                launchFilePicker();
                return true;
            }

            // Asks for an image through the system chooser; request code 1 is the one
            // onActivityResult matches.
            private void launchFilePicker() {
                Intent internalIntent = new Intent(Intent.ACTION_PICK);
                internalIntent.setType("vnd.android.cursor.dir/image");

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, internalIntent);

                startActivityForResult(chooserIntent, 1);
            }
        });
        setContentView(webView);
        webView.addJavascriptInterface(new JsBridge(), "pgmpsdk_bridge");
        webView.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success with request code 1, the API level decides which callback receives the picked
        // item; when that callback is null the result is passed to the superclass instead.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (filePathsCallback == null) {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }
                // A single-element array; the element is null when getResultUri finds neither data
                // nor a fallback URL, so the page still gets an answer.
                Uri[] lollipopResults = new Uri[]{
                        getResultUri(data)
                };
                this.filePathsCallback.onReceiveValue(lollipopResults);
                this.filePathsCallback = null;
            } else {
                if (this.filePathCallback == null) {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }
                Uri result = getResultUri(data);
                Logger.info(getClass().getName(), "openFileChooser : " + result);
                this.filePathCallback.onReceiveValue(result);
                this.filePathCallback = null;
            }
        } else {
            // Cancel, failure or another request code: both pending callbacks get null, so the
            // page's file input ends with no file and can ask again, then both are cleared.
            if (this.filePathsCallback != null) {
                this.filePathsCallback.onReceiveValue(null);
            }
            if (this.filePathCallback != null) {
                this.filePathCallback.onReceiveValue(null);
            }
            this.filePathsCallback = null;
            this.filePathCallback = null;
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds the picked item's URI: from Lollipop on, the intent's data string is used as is;
     * before that, a file path is resolved and prefixed with "file:". With no data it falls back
     * to fallbackUrl, or returns null when that is unset.
     */
    private Uri getResultUri(Intent intent) {
        Uri result = null;

        if (intent == null || TextUtils.isEmpty(intent.getDataString())) {
            if (this.fallbackUrl != null)
                result = Uri.parse(fallbackUrl);
        } else {
            String filePath;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                filePath = intent.getDataString();
            else
                filePath = "file:" + FilePathResolver.getPath(this, intent.getData());
            result = Uri.parse(filePath);
        }
        return result;
    }

    /**
     * Uses the base intent plus the page URL and drops any "_ui_visibility" extra the base intent
     * carries, so that setting does not reach this screen.
     */
    static Intent createIntent(Activity activity, String url) {
        Intent baseIntent = createBaseIntent(activity).setClass(activity, CsWebActivity.class)
                .putExtra("extra_url", url);
        baseIntent.removeExtra("_ui_visibility");
        return baseIntent;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Exposed to page scripts as pgmpsdk_bridge; methods marked JavascriptInterface are called by
     * the WebView on its own background thread, not the UI thread.
     */
    private final class JsBridge {
        @JavascriptInterface
        public void webViewClose(String appData) {
            finish();
        }

        @JavascriptInterface
        public void webViewResponse(String param1, String param2, boolean param3) {
            Logger.info("CsWebActivity", "webViewResponse: " + param1 + ", " + param2 + ", " + param3);
        }

        @JavascriptInterface
        public void webViewClipBoard(String appData) {
            Logger.info("CsWebActivity", "webViewClipBoard: " + appData);
        }
    }
}
