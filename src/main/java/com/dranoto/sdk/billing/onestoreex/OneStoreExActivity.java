/*
 * Runs a web-based checkout for one product. onCreate checks the three intent extras, builds the
 * payment JSON, prepares a WebView with a JavaScript bridge, and then sends a BillingPayload
 * request to the server. When the server succeeds, loadCheckoutUrl shows the WebView and loads
 * either the URL carried in the launching intent's data or the billing URL with installer, SIM
 * operator, advertising ID and token query parameters. The page reports back through
 * PaymentResultBridge.onResult, and outcomes reach the shared purchase manager through
 * onPurchaseResult or finishWithError. Later links with the same scheme prefix come in through
 * onNewIntent and load into the same WebView.
 */
package com.dranoto.sdk.billing.onestoreex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.dranoto.sdk.billing.BaseBillingActivity;
import com.dranoto.sdk.billing.BillingCallback;
import com.dranoto.sdk.billing.PurchaseManager;
import com.dranoto.sdk.dialog.PangSdkDialog;
import com.dranoto.sdk.network.Constants;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.BillingPayload;
import com.dranoto.sdk.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class OneStoreExActivity extends BaseBillingActivity {

  private WebView webView;
  private String productId;
  private JSONObject paymentJson;
  private OneStoreExPurchaseManager purchaseManager;

  /**
   * Lazily caches the shared manager cast to the OneStoreEx subtype, so
   * PurchaseManager.getInstance() must already hold that subtype or the cast throws
   * ClassCastException.
   */
  private OneStoreExPurchaseManager getPurchaseManager() {
    if (purchaseManager == null) {
      purchaseManager = (OneStoreExPurchaseManager) PurchaseManager.getInstance();
    }
    return purchaseManager;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    if (intent == null) {
      finish();
      return;
    }

    // Only productId is kept in a field, while payload and channel are used once to build
    // paymentJson. If any of the three is missing the activity ends with code 2, and a
    // JSONException from createPaymentJson ends it with code 3.
    productId = intent.getStringExtra("extra_product_id");
    String payload = getIntent().getStringExtra("extra_payload");
    String channel = getIntent().getStringExtra("extra_channel");
    if (productId == null || payload == null || channel == null) {
      finishWithError(2);
      return;
    }
    try {
      paymentJson = createPaymentJson(payload, channel);
    } catch (JSONException e) {
      e.printStackTrace();
      finishWithError(3);
      return;
    }

    // The WebView is created here but only attached in loadCheckoutUrl, so nothing is shown until
    // the server returns a token.
    webView = new WebView(this);
    webView.setWebViewClient(new OneStoreExWebViewClient(this));
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public boolean onJsAlert(final WebView view, String url, String message, final JsResult result) {
        // Returning true tells the WebView the alert is handled by the app dialog. The page's
        // script stays blocked until result.confirm() runs when the dialog button is clicked.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            result.confirm();
          }
        };

        PangSdkDialog.showMessageDialog(OneStoreExActivity.this, null, message, null, null, listener);
        return true;
      }
    });

    WebSettings settings = webView.getSettings();
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    settings.setJavaScriptEnabled(true);
    // Page scripts reach this object under the name "IamPort". Only methods annotated
    // @JavascriptInterface, here onResult, can be called from JavaScript.
    webView.addJavascriptInterface(new PaymentResultBridge(), "IamPort");

    // setMixedContentMode and setAcceptThirdPartyCookies exist only from API 21 (Lollipop), so
    // older devices skip these settings.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
      CookieManager cookieManager = CookieManager.getInstance();
      cookieManager.setAcceptCookie(true);
      cookieManager.setAcceptThirdPartyCookies( webView, true );
    }

    // The purchase is registered with the server before any page loads. A transport failure ends
    // with code 1002. A response that is not a success reports code 1001 with the result and
    // message joined by a colon.
    new BillingPayload("onestore", productId, paymentJson).send(new Request.OnRequestListener<BillingPayload>() {
      @Override
      public void onFailure(BillingPayload request) {
        handleFailure(request);
      }

      @Override
      public void onSuccess(BillingPayload request) {
        handlePayload(request);
      }

      public void handlePayload(BillingPayload request) {
        if (!request.isSuccess()) {
          onBillingError(1001, request.getResult() + ":" + request.getMessage());
          return;
        }

        String token = request.getData().getBillingToken();
        loadCheckoutUrl(token);
      }

      public void handleFailure(BillingPayload request) {
        finishWithError(1002);
      }
    });
  }

  /**
   * The token is URL-encoded so characters such as '+' or '&' cannot break the query string. If
   * encoding throws, the raw token is used. The installer, SIM and ad ID values are appended
   * unencoded.
   */
  private void loadCheckoutUrl(@NonNull String token) {
    try {
      token = URLEncoder.encode(token, "utf-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    Uri data = getIntent().getData();
    String extra = "?" +
        "install=" + getInstallerPackage() +
        "&sim=" + getSimOperatorName() +
        "&adid=" + getAdvertisingId() +
        "&billing_token=" + token;

    // The view is attached before either load, so both the deep-link URL and the billing URL are
    // shown.
    setContentView(webView);
    if (data != null) {
      String url = data.toString();
      Logger.debug("OneStoreExActivity", "onCreate: " + url);
      // Strip the "dranoto_sdk://" prefix to get the target URL
      if (url.startsWith("dranoto_sdk")) {
        url = url.substring("dranoto_sdk".length() + 3);
        webView.loadUrl(url);
        return;
      }
    }
    Logger.debug("OneStoreExActivity", "url=" + Constants.getBillingUrl() + extra);
    webView.loadUrl(Constants.getBillingUrl() + extra);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    Uri data = intent.getData();
    if (data == null) {
      return;
    }
    String uri = data.toString();
    if (uri.startsWith("dranoto_sdk")) {
      uri = uri.substring("dranoto_sdk".length() + 3);
      Logger.debug("OneStoreExActivity", "onNewIntent: " + uri);
      webView.loadUrl(uri);
    }
  }

  @Override
  protected void onBillingError(int code, String desc) {
    Logger.debug("OneStoreExActivity", code + " / " + desc);
    getPurchaseManager().onPurchaseResult(new BillingCallback.PurchaseResult(code, desc));
    finish();
  }

  public class PaymentResultBridge {
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onResult(boolean success, String json) {
      Logger.debug("OneStoreExActivity", "onResult: " + success + " / " + json);
      if (success) {
        try {
          getPurchaseManager().onPurchaseResult(new BillingCallback.PurchaseResult(parsePurchaseReceipt(json)));
        } catch (Exception e) {
          e.printStackTrace();
          finishWithError(10);
          return;
        }
      } else {
        getPurchaseManager().onPurchaseResult(new BillingCallback.PurchaseResult(6, json));
      }
      finish();
    }
  }

  /**
   * Sets "extra_process" to 1, the same purchase-mode value GooglePurchaseActivity reads, although
   * this class never reads it.
   */
  static Intent createPurchaseIntent(@NonNull Activity activity, @NonNull String productId,
                                     @NonNull String payload, @NonNull String channel) {
    return createBaseIntent(activity)
        .setClass(activity, OneStoreExActivity.class)
        .putExtra("extra_process", 1)
        .putExtra("extra_product_id", productId)
        .putExtra("extra_payload", payload)
        .putExtra("extra_channel", channel);
  }

  /**
   * An empty or null installer name is replaced by a fixed placeholder, so the query parameter is
   * never blank.
   */
  private String getInstallerPackage() {
    final String installerPackageName = getPackageManager().getInstallerPackageName(getPackageName());
    if (!TextUtils.isEmpty(installerPackageName)) {
      return installerPackageName;
    } else {
      return "UNKNOWN_INSTALLER";
    }
  }

  private String getSimOperatorName() {
    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    // getSimOperator returns the numeric MCC+MNC code rather than a display name. It is read only
    // when the SIM is ready; otherwise a placeholder is used.
    if (telephonyManager != null && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
      return telephonyManager.getSimOperator();
    } else {
      return "UNKNOWN_SIM_OPERATOR";
    }
  }

  private String getAdvertisingId() {
    try {
      // getAdvertisingIdInfo does blocking work and throws when called on the main thread or when
      // Play services is unavailable. Every exception falls back to the placeholder.
      AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
      return info != null ? info.getId() : "UNKNOWN_ADID";
    } catch (Exception e) {
      return "UNKNOWN_ADID";
    }
  }
}
