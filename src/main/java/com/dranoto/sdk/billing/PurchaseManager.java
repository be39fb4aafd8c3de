/*
 * Billing singleton whose base methods either do nothing or report through SDKLog. A lazy holder
 * picks a store-specific subclass from the app's package on the first getInstance call. purchase
 * and queryConsumable log the request, and the handle methods log each outcome that the billing
 * activity passes back. Each log is sent only when FeatureFlags enables the same id that is given
 * to the SDKLog builder.
 */
package com.dranoto.sdk.billing;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.dranoto.sdk.App;
import com.dranoto.sdk.R;
import com.dranoto.sdk.billing.onestoreex.OneStoreExPurchaseManager;
import com.dranoto.sdk.billing.onestore.OneStorePurchaseManager;
import com.dranoto.sdk.billing.playstore.PlayStorePurchaseManager;
import com.dranoto.sdk.network.vo.SDKLog;
import com.dranoto.sdk.util.FeatureFlags;
import com.dranoto.sdk.util.PermissionUtil;

public class PurchaseManager extends BasePurchaseManager {
    /**
     * Holder idiom: the static block runs once, on the first getInstance call, and JVM class
     * initialization makes that single run thread-safe.
     */
    private static class PurchaseManagerHolder {
        private static PurchaseManager instance;

        static {
            // Store type 1 yields PlayStorePurchaseManager, and 2 yields OneStoreExPurchaseManager
            // or OneStorePurchaseManager. Any other value leaves instance null, so getInstance can
            // return null and callers must check for it.
            switch (PermissionUtil.StoreType.fromPackage(App.getInstance().getPackageName())) {
                case 1:
                    instance = new PlayStorePurchaseManager();
                    break;
                case 2:
                    boolean external = false;
                    try {
                        // A missing resource or any other lookup failure is swallowed. That leaves
                        // external false, which selects OneStorePurchaseManager.
                        external = App.getInstance().getResources().getBoolean(R.bool.onestore_externalbilling);
                    } catch (Exception ignore) {
                    }

                    // 원스토어 외부 결제 여부, resource 로 받는다
                    // 외부결제를 사용한다고 설정되어 있으면... 외부결제를 해준다.
                    if (external) {
                        instance = new OneStoreExPurchaseManager();
                    } else {
                        instance = new OneStorePurchaseManager();
                    }
                    break;
                default:
                    instance = null;
                    break;
            }
        }
    }

    public static PurchaseManager getInstance() {
        return PurchaseManagerHolder.instance;
    }

    protected PurchaseManager() {
    }

    public void purchase(Activity activity, @NonNull String productId, @NonNull String payload, @NonNull String channel,
                         BillingCallback<BillingCallback.PurchaseResult> callback) {
        if (FeatureFlags.isEnabled(4)) {
            SDKLog.Builder logBuilder = new SDKLog.Builder(4, "purchase")
                    .put("productId", productId)
                    .put("channel", channel)
                    .put("payload", payload);
            // Build type and debuggable are added only when app info can be read for the activity;
            // a null result leaves them out of the log.
            PermissionUtil.AppInfo.BuildInfo appInfo = PermissionUtil.AppInfo.of(activity);
            if (appInfo != null) {
                logBuilder.put("buildType", appInfo.getBuildType())
                        .put("debugable", appInfo.isDebuggable());
            }
            logBuilder.build().send(null);
        }
    }

    public void consume(@NonNull Activity activity, @NonNull ConsumableReceipt receipt,
                        BillingCallback<BillingCallback.ConsumeResult> callback) {
        // do nothing
    }

    public void consume(@NonNull Activity activity, @NonNull String productId, @NonNull String orderId,
                        BillingCallback<BillingCallback.ConsumeResult> callback) {
        // do nothing
    }

    public void queryConsumable(@NonNull Activity activity, BillingCallback<BillingCallback.QueryResult> callback) {
        if (FeatureFlags.isEnabled(8)) {
            new SDKLog.Builder(8, "queryConsumable")
                    .build().send(null);
        }
    }

    /**
     * Failure results carry response and message, while success results carry the purchase data
     * string, so each branch logs only the fields its kind of result fills.
     */
    protected void handlePurchaseResult(BillingCallback.PurchaseResult result) {
        if (result.isSuccess()) {
            if (FeatureFlags.isEnabled(16384)) {
                new SDKLog.Builder(16384, "onPurchase")
                        .put("result", result.getPurchaseResult())
                        .build().send(null);
            }
        } else {
            if (FeatureFlags.isEnabled(32768)) {
                new SDKLog.Builder(32768, "onPurchaseError")
                        .put("message", result.getMessage())
                        .put("response", result.getResponse())
                        .build().send(null);
            }
        }
    }

    /**
     * Same success/failure split as handlePurchaseResult, but a successful query logs no payload.
     */
    protected void handleQueryResult(BillingCallback.QueryResult result) {
        if (result.isSuccess()) {
            if (FeatureFlags.isEnabled(65536)) {
                new SDKLog.Builder(65536, "onQueryConsumable")
                        .build().send(null);
            }
        } else {
            if (FeatureFlags.isEnabled(131072)) {
                new SDKLog.Builder(131072, "onQueryConsumableError")
                        .put("message", result.getMessage())
                        .put("response", result.getResponse())
                        .build().send(null);
            }
        }
    }

    protected void handleConsumeResult(BillingCallback.ConsumeResult result) {
        // do nothing
    }
}
