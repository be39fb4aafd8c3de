/*
 * Activity that ignores touches, runs one billing operation (purchase, query or consume) chosen by
 * the EXTRA_PROCESS extra, and then finishes. onCreate validates the extras and chains callbacks.
 * The connection listener leads to the billing-supported check, whose success either looks up
 * product details for a purchase or lists owned purchases for a query or consume. A purchase first
 * registers a payload with the server through BillingPayload and only then launches the store flow
 * with request code 1001, which onActivityResult checks again. Every outcome goes to the
 * OneStorePurchaseManager singleton through its handle methods, and onBillingError routes failures
 * by the process field.
 */
package com.dranoto.sdk.billing.onestore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.a.b.a.d;
import com.a.b.a.e;
import com.a.b.a.f;
import com.a.b.a.g;
import com.dranoto.sdk.R;
import com.dranoto.sdk.billing.BaseBillingActivity;
import com.dranoto.sdk.billing.BillingCallback;
import com.dranoto.sdk.billing.ConsumableReceipt;
import com.dranoto.sdk.billing.PurchaseManager;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.BillingPayload;
import com.dranoto.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OneStoreActivity extends BaseBillingActivity {
    /**
     * Created in onCreate only after the extras and public key pass their checks, so it stays null
     * when onCreate returns early.
     */
    private f purchaseClient;
    /**
     * Set only for PROCESS_CONSUME; the consume filter looks up order ids in it by each purchase's
     * c() value.
     */
    private ConsumableReceipt consumableReceipt;
    /**
     * Billing token from the server payload request. It is set before the purchase flow is
     * launched and read when that flow succeeds, to build the purchase receipt.
     */
    private String pendingPayload;
    private String productId;
    /**
     * Built from the payload and channel extras. It is sent to the server with BillingPayload and
     * passed again as a string when the purchase flow is launched.
     */
    private JSONObject payloadJson;

    /**
     * Holds one of PROCESS_QUERY, PROCESS_PURCHASE or PROCESS_CONSUME. Every listener branches on
     * it, and onBillingError uses it to pick the result type.
     */
    private int process;
    private OneStorePurchaseManager purchaseManager;

    /**
     * Lazily caches the singleton. The cast only succeeds when that singleton is a
     * OneStorePurchaseManager or one of its subclasses.
     */
    private OneStorePurchaseManager getPurchaseManager() {
        if (this.purchaseManager == null) {
            this.purchaseManager = (OneStorePurchaseManager) PurchaseManager.getInstance();
        }
        return this.purchaseManager;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields -1, which falls to the default branch and finishes without
        // reporting any result.
        this.process = getIntent().getIntExtra(EXTRA_PROCESS, -1);
        switch (process) {
            case PROCESS_PURCHASE:
                productId = getIntent().getStringExtra(EXTRA_PRODUCT_ID);
                String payload = getIntent().getStringExtra(EXTRA_PAYLOAD);
                String channel = getIntent().getStringExtra(EXTRA_CHANNEL);
                // All three extras are required; if any one is null, the activity ends with error
                // 2 before a client is created.
                if (productId == null || payload == null || channel == null) {
                    finishWithError(2);
                    return;
                }
                try {
                    // A payload/channel pair that createPaymentJson cannot turn into JSON ends
                    // with error 3.
                    payloadJson = createPaymentJson(payload, channel);
                } catch (JSONException e) {
                    e.printStackTrace();
                    finishWithError(3);
                    return;
                }
                break;
            case PROCESS_QUERY:
                break;
            case PROCESS_CONSUME:
                consumableReceipt = getIntent().getParcelableExtra(EXTRA_CONSUMABLE);
                // An absent or empty receipt ends with error 2, since there would be nothing to
                // match owned purchases against.
                if (consumableReceipt == null || consumableReceipt.isEmpty()) {
                    finishWithError(2);
                    return;
                }
                break;
            default:
                Logger.warn("OneStoreActivity", "onCreate: invalid call activity");
                finish();
                return;
        }

        // Checked after the mode-specific extras, so a bad intent is reported first; an empty key
        // ends with error 5.
        final String publicKey = getString(R.string.onestore_public_key);
        if (TextUtils.isEmpty(publicKey)) {
            finishWithError(5);
            return;
        }

        purchaseClient = new f(this, publicKey);

        // Last link of the purchase chain, registered by the launch call in handlePayloadResult.
        // On success it combines pendingPayload and purchase.e() through createPurchaseReceipt
        // into a successful PurchaseResult. If building or handing over that result throws, the
        // activity ends with error 10 instead.
        final f.f_2 purchaseFlowListener = new f.f_2() {
            @Override
            public void a(g purchase) {
                Logger.info("OneStoreActivity", "launchPurchaseFlowAsync onSuccess");
                Logger.debug("OneStoreActivity", "launchPurchaseFlowAsync onSuccess, " + purchase.toString());
                try {
                    // pendingPayload already holds the server token here, because
                    // handlePayloadResult sets it before making the launch call.
                    getPurchaseManager().handlePurchaseResult(new BillingCallback.PurchaseResult(createPurchaseReceipt(pendingPayload, purchase.e())));
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    finishWithError(10);
                }
            }

            @Override
            public void a(d error) {
                Logger.error("OneStoreActivity", "launchPurchaseFlowAsync onError, " + error.toString());
                onBillingError(error.a(), error.b());
            }

            @Override
            public void b() {
                Logger.warn("OneStoreActivity", "launchPurchaseFlowAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
                failWithServiceUnavailable();
            }

            @Override
            public void c() {
                Logger.warn("OneStoreActivity", "launchPurchaseFlowAsync onError, 비정상 앱에서 결제가 요청되었습니다");
                failWithSecurityError();
            }

            @Override
            public void d() {
                Logger.warn("OneStoreActivity", "launchPurchaseFlowAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
                failWithUpdateRequired();
            }
        };

        // Receives the product lookup started for PROCESS_PURCHASE. Only the first item is used,
        // and get(0) expects the list to hold at least one.
        final f.g detailsListener = new f.g() {
            @Override
            public void a(List<e> productItems) {
                Logger.debug("OneStoreActivity", "onSuccess: " + String.valueOf(productItems.get(0)));

                final e detail = productItems.get(0);
                if (process == PROCESS_PURCHASE) {
                    // The server call must succeed before the store purchase starts. Success
                    // stores the billing token and launches the flow; a rejected payload reports
                    // 1001 and a failed request reports 1002. Both failures use the message
                    // "result:message", so result 3 with message "denied" gives "3:denied".
                    new BillingPayload("onestore", productId, payloadJson).send(new Request.OnRequestListener<BillingPayload>() {
                        @Override
                        public void onFailure(BillingPayload request) {
                            handlePayloadError(request);
                        }

                        @Override
                        public void onSuccess(BillingPayload request) {
                            handlePayloadResult(request);
                        }

                        void handlePayloadResult(BillingPayload payload) {
                            if (payload.isSuccess()) {
                                pendingPayload = payload.getData().getBillingToken();
                                // Request code 1001 must match the check in onActivityResult, or
                                // the returned data would never reach purchaseClient.a(data).
                                purchaseClient.a(5, OneStoreActivity.this, 1001, detail.b(), detail.d(), detail.c(), payloadJson.toString(), "", false, purchaseFlowListener);
                            } else {
                                onBillingError(1001, payload.getResult() + ":" + payload.getMessage());
                            }
                        }

                        void handlePayloadError(BillingPayload payload) {
                            onBillingError(1002, payload.getResult() + ":" + payload.getMessage());
                        }
                    });
                }
            }

            @Override
            public void a(d error) {
                Logger.debug("OneStoreActivity", "onError: " + error.a() + " / " + error.b());
                onBillingError(error.a(), error.b());
            }

            @Override
            public void b() {
                Logger.info("OneStoreActivity", "onErrorRemoteException: ");
                failWithServiceUnavailable();
            }

            @Override
            public void c() {
                Logger.info("OneStoreActivity", "onErrorSecurityException: ");
                failWithSecurityError();
            }

            @Override
            public void d() {
                Logger.info("OneStoreActivity", "onErrorNeedUpdateException: ");
                failWithUpdateRequired();
            }
        };

        // Second link of the chain: on success it picks the next step from process. Each failure
        // callback takes the same error path as the matching callback in the other listeners.
        final f.a isBillingSupportedListener = new f.a() {
            @Override
            public void a() {
                Logger.info("OneStoreActivity", "isBillingSupportedAsync onSuccess");
                switch (process) {
                    case PROCESS_PURCHASE:
                        ArrayList<String> inapps = new ArrayList<>();
                        inapps.add(productId);
                        // Looks up only the requested product; detailsListener continues the
                        // purchase from there.
                        purchaseClient.a(5, inapps, com.a.b.a.c.a.IN_APP.a(), detailsListener);
                        break;
                    case PROCESS_QUERY:
                    case PROCESS_CONSUME:
                        // Query and consume share the owned-purchase lookup; queryPurchases
                        // branches on process once the list arrives.
                        queryPurchases();
                        break;
                }
            }

            @Override
            public void a(d error) {
                Logger.warn("OneStoreActivity", "isBillingSupportedAsync onError, " + error.toString());
                onBillingError(error.a(), error.b());
            }

            @Override
            public void b() {
                Logger.warn("OneStoreActivity", "isBillingSupportedAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
                failWithServiceUnavailable();
            }

            @Override
            public void c() {
                Logger.warn("OneStoreActivity", "isBillingSupportedAsync onError, 비정상 앱에서 결제가 요청되었습니다");
                failWithSecurityError();
            }

            @Override
            public void d() {
                Logger.warn("OneStoreActivity", "isBillingSupportedAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
                failWithUpdateRequired();
            }
        };

        // First link of the chain: its a() callback moves on to the billing-supported check, and a
        // disconnect ends with error 1.
        final f.j connectionListener = new f.j() {
            @Override
            public void a() {
                Logger.info("OneStoreActivity", "Service connected");
                purchaseClient.a(5, isBillingSupportedListener);
            }

            @Override
            public void b() {
                Logger.info("OneStoreActivity", "Service disconnected");
                finishWithError(1);
            }

            @Override
            public void c() {
                Logger.warn("OneStoreActivity", "connect onError, 원스토어 서비스앱의 업데이트가 필요합니다");
                failWithUpdateRequired();
            }
        };
        // Starts the whole chain; nothing further happens until connectionListener is called back.
        purchaseClient.a(connectionListener);
    }

    /**
     * Lists owned in-app purchases. For PROCESS_QUERY it reports them; otherwise it keeps the
     * purchases named in consumableReceipt and consumes those.
     */
    private void queryPurchases() {
        final f.h purchasesListener = new f.h() {
            @Override
            public void a(List<g> purchases, String s) {
                if (process == PROCESS_QUERY) {
                    Logger.debug("OneStoreActivity", "queryPurchasesAsync onSuccess, " + purchases.toString());
                    Logger.info("OneStoreActivity", "queryPurchasesAsync onSuccess");
                    // Stays null when there are no purchases, so an empty inventory is still
                    // reported as a successful QueryResult with null data.
                    String result = null;

                    if (purchases.size() > 0) {
                        JSONArray jsonArray = new JSONArray();
                        try {
                            for (g purchase : purchases) {
                                // Each purchase's e() string is parsed as a JSON object. Any parse
                                // failure, or a failure while building the receipt, ends with
                                // error 20.
                                JSONObject json = new JSONObject(purchase.e());
                                jsonArray.put(json);
                            }
                            result = createQueryReceipt("onestore", jsonArray, getConfig().getStoreKey());

                        } catch (Exception e) {
                            e.printStackTrace();
                            finishWithError(20);
                            return;
                        }
                        Logger.info("OneStoreActivity", "onQueryInventoryFinished");
                    }
                    getPurchaseManager().handleQueryResult(new BillingCallback.QueryResult(result));
                    finish();
                } else {
                    List<g> consumables = new ArrayList<>();
                    for (g purchase : purchases) {
                        // Keeps a purchase only when its b() value equals, ignoring case, the
                        // order id stored under its c() value. getOrderId returns null for unknown
                        // keys, and equalsIgnoreCase(null) is false, so purchases not listed in
                        // the receipt are dropped.
                        if (purchase.b() != null && purchase.b().equalsIgnoreCase(consumableReceipt.getOrderId(purchase.c()))) {
                            consumables.add(purchase);
                        }
                    }
                    if (consumables.size() == 0) {
                        // No owned purchase matched the receipt, so there is nothing to consume
                        // and the activity ends with error 12.
                        finishWithError(12);
                        return;
                    }
                    consumePurchases(consumables);
                }
            }

            @Override
            public void a(d error) {
                Logger.warn("OneStoreActivity", "queryPurchasesAsync onError, " + error.toString());
                onBillingError(error.a(), error.b());

            }

            @Override
            public void b() {
                Logger.warn("OneStoreActivity", "queryPurchasesAsync onError, 원스토어 서비스와 연결을 할 수 없습니다");
                failWithServiceUnavailable();

            }

            @Override
            public void c() {
                Logger.warn("OneStoreActivity", "queryPurchasesAsync onError, 비정상 앱에서 결제가 요청되었습니다");
                failWithSecurityError();

            }

            @Override
            public void d() {
                Logger.warn("OneStoreActivity", "queryPurchasesAsync onError, 원스토어 서비스앱의 업데이트가 필요합니다");
                failWithUpdateRequired();
            }
        };
        String productType = com.a.b.a.c.a.IN_APP.a();
        purchaseClient.a(5, productType, purchasesListener);
    }

    /**
     * Issues one consume call per purchase and reports once, after every call has come back,
     * whether it succeeded or failed.
     */
    private void consumePurchases(final List<g> purchases) {
        final int total = purchases.size();
        final f.b consumeListener = new f.b() {
            // The counters live in the single shared listener instance, so every consume call adds
            // to the same totals.
            int succeeded = 0;
            int failed = 0;

            @Override
            public void a(g purchase) {
                ++succeeded;
                checkDone();
            }

            @Override
            public void a(d error) {
                ++failed;
                checkDone();
            }

            @Override
            public void b() {
                ++failed;
                checkDone();
            }

            @Override
            public void c() {
                ++failed;
                checkDone();
            }

            @Override
            public void d() {
                ++failed;
                checkDone();
            }

            private void checkDone() {
                // Fires when the last callback arrives: for example, a total of 3 with two
                // successes and one failure gives ConsumeResult(2). A successful ConsumeResult is
                // sent even when succeeded is 0. It is only sent if every call reports back
                // exactly once.
                if (succeeded + failed == total) {
                    getPurchaseManager().handleConsumeResult(new BillingCallback.ConsumeResult(succeeded));
                    finish();
                }
            }
        };

        for (g purchase : purchases) {
            purchaseClient.a(5, purchase, consumeListener);
        }
    }

    /**
     * Turns an error into the failure result of the current process, so each operation's handler
     * receives its own result class. For any other process value, only finish() runs.
     */
    @Override
    protected void onBillingError(int result, String message) {
        switch (process) {
            case PROCESS_QUERY:
                getPurchaseManager().handleQueryResult(new BillingCallback.QueryResult(result, message));
                break;
            case PROCESS_PURCHASE:
                getPurchaseManager().handlePurchaseResult(new BillingCallback.PurchaseResult(result, message));
                break;
            case PROCESS_CONSUME:
                getPurchaseManager().handleConsumeResult(new BillingCallback.ConsumeResult(result, message));
                break;
        }
        finish();
    }

    /**
     * Returning true without calling super keeps every touch from reaching this activity's views
     * while the operation runs.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 모든 터치 이벤트를 무시한다
        return true;
    }

    /**
     * The 500, 510 and 520 codes are shared by the matching failure callbacks of every listener,
     * so each kind of failure ends the same way whichever step raised it.
     */
    private void failWithServiceUnavailable() {
        finishWithError(500);
    }

    private void failWithSecurityError() {
        finishWithError(510);
    }

    private void failWithUpdateRequired() {
        f.a(this);
        finishWithError(520);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.verbose("OneStoreActivity", "onActivityResult resultCode " + resultCode);
        // Only request code 1001 is handled. A non-OK result code finishes the activity directly,
        // and so does a false return from purchaseClient.a(data). A true return leaves the
        // activity open here.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                if (!purchaseClient.a(data)) {
                    Logger.warn("OneStoreActivity", "onActivityResult handlePurchaseData false ");
                    finish();
                }
            } else {
                Logger.warn("OneStoreActivity", "onActivityResult user canceled");
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // purchaseClient is null when onCreate returned before creating it, so the
        // purchaseClient.a() call is skipped in that case.
        if (purchaseClient == null) {
            Logger.info("OneStoreActivity", "PurchaseClient is not initialized");
            return;
        }
        purchaseClient.a();
    }

    static final String EXTRA_PROCESS = "extra_process";
    static final String EXTRA_PRODUCT_ID = "extra_product_id";
    static final String EXTRA_PAYLOAD = "extra_payload";
    static final String EXTRA_CHANNEL = "extra_channel";
    static final String EXTRA_CONSUMABLE = "extra_consumable";

    /**
     * These values travel only inside this activity's own intents; a missing EXTRA_PROCESS reads
     * as -1, which matches none of them.
     */
    private static final int PROCESS_QUERY = 0;
    private static final int PROCESS_PURCHASE = 1;
    private static final int PROCESS_CONSUME = 2;

    /**
     * Supplies the product, payload and channel extras that onCreate requires for
     * PROCESS_PURCHASE.
     */
    static Intent createPurchaseIntent(@NonNull Activity activity, @NonNull String productId, @NonNull String payload, @NonNull String channel) {
        return createBaseIntent(activity).setClass(activity, OneStoreActivity.class)
                .putExtra(EXTRA_PROCESS, PROCESS_PURCHASE)
                .putExtra(EXTRA_PRODUCT_ID, productId)
                .putExtra(EXTRA_PAYLOAD, payload)
                .putExtra(EXTRA_CHANNEL, channel);
    }

    static Intent createQueryIntent(@NonNull Activity activity) {
        return createBaseIntent(activity).setClass(activity, OneStoreActivity.class)
                .putExtra(EXTRA_PROCESS, PROCESS_QUERY);
    }

    /**
     * The receipt travels as a Parcelable extra and must hold at least one entry, or onCreate ends
     * with error 2.
     */
    static Intent createConsumeIntent(@NonNull Activity activity, @NonNull ConsumableReceipt receipt) {
        return createBaseIntent(activity).setClass(activity, OneStoreActivity.class)
                .putExtra(EXTRA_PROCESS, PROCESS_CONSUME)
                .putExtra(EXTRA_CONSUMABLE, receipt);
    }
}
