/*
 * Runs one of three billing operations chosen by the "extra_process" intent extra: 0 queries owned
 * purchases, 1 buys a product, and 2 consumes purchases listed in a ConsumableReceipt. onCreate
 * checks that mode's extras, then starts BillingHelper setup with the license key. setupListener
 * then calls queryInventory, whose callback branches on processMode to report owned receipts,
 * start the server-backed purchase flow, or consume matching purchases. processMode is the state
 * every callback reads, and onBillingError uses it to send failures as a query, purchase or
 * consume result to the shared purchase manager.
 */
package com.dranoto.sdk.billing.playstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;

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

public final class GooglePurchaseActivity extends BaseBillingActivity {

  private PlayStorePurchaseManager purchaseManager;
  private BillingHelper billingHelper;

  private int processMode;
  private String productId;
  private String billingToken;
  private JSONObject paymentJson;
  private ConsumableReceipt consumableReceipt;

  /**
   * Lazily caches the shared manager cast to PlayStorePurchaseManager; if getInstance() holds
   * another subtype, the cast throws ClassCastException.
   */
  private PlayStorePurchaseManager getPurchaseManager() {
    if (purchaseManager == null) {
      purchaseManager = (PlayStorePurchaseManager) PurchaseManager.getInstance();
    }
    return purchaseManager;
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Logger.debug("GooglePurchaseActivity", "onNewIntent: ");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A missing extra gives -1, which falls to the default branch.
    processMode = getIntent().getIntExtra("extra_process", -1);
    switch (processMode) {
      case 0:
        break;

      case 1:
        productId = getIntent().getStringExtra("extra_product_id");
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
        break;

      case 2:
        // Consume mode needs a non-null, non-empty receipt, because queryInventory matches owned
        // purchases against it.
        consumableReceipt = getIntent().getParcelableExtra("extra_consumable");
        if (consumableReceipt == null || consumableReceipt.isEmpty()) {
          finishWithError(2);
          return;
        }
        break;

      default:
        Logger.warn("GooglePurchaseActivity", "onCreate: invalid call activity");
        finish();
        break;
    }

    // An empty license key ends with code 5 before any billing connection is attempted.
    String licenseKey = getString(R.string.google_license_key);
    if (TextUtils.isEmpty(licenseKey)) {
      finishWithError(5);
      return;
    }

    try {
      billingHelper = new BillingHelper(this.getApplication(), licenseKey);
      billingHelper.enableDebugLogging(true);
      billingHelper.startSetup(setupListener);
    } catch (Exception e) {
      e.printStackTrace();
      // If building or starting the helper throws, the listener is called directly with response
      // 3. The failure then goes through onBillingError just like an asynchronous setup failure.
      setupListener.onSetupFinished(new BillingResult(3 /* BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE */, "Billing service unavailable on device."));
    }
  }

  private void queryInventory() {
    BillingHelper.QueryInventoryListener queryListener = new BillingHelper.QueryInventoryListener() {
      @Override
      public void onQueryInventoryFinished(BillingResult purchaseResult, Inventory inventory) {
        if (purchaseResult.isFailure()) {
          onBillingError(purchaseResult.getResponse(), purchaseResult.getMessage());
          return;
        }

        switch (processMode) {
          case 0:
            String json = null;
            // With no owned SKUs, json stays null and a null-receipt QueryResult is sent.
            // Otherwise the original JSON of every owned purchase is gathered into an array and
            // wrapped with the user id. Any exception ends with code 20.
            if (inventory.getOwnedSkus().size() > 0) {
              JSONArray jsonArray = new JSONArray();
              try {
                for (String sku : inventory.getOwnedSkus()) {
                  JSONObject object = new JSONObject(inventory.getPurchase(sku).getOriginalJson());
                  jsonArray.put(object);
                }

                json = createQueryReceipt("google", jsonArray, getAccount().getUserId());
              } catch (Exception e) {
                e.printStackTrace();
                finishWithError(20);
                return;
              }
              Logger.debug("GooglePurchaseActivity", "onQueryInventoryFinished: " + jsonArray.toString());
            }
            getPurchaseManager().onQueryResult(new BillingCallback.QueryResult(json));
            finish();
            break;

          case 1:
            launchPurchaseFlow();
            break;

          case 2:
            List<String> skuList = inventory.getOwnedSkus();
            List<Purchase> sendList = new ArrayList<>();
            // Loops over the smaller of the owned SKUs and the receipt's product set, keeping a
            // purchase only when its order id matches the receipt's order id for that SKU,
            // ignoring case. Example: owned {a, b} and receipt {a} gives 2 < 1, which is false, so
            // it loops over {a}. If a's order id matches, sendList is [a].
            if (skuList.size() < consumableReceipt.size()) {
              for (String sku : skuList) {
                Purchase purchase = inventory.getPurchase(sku);
                if (purchase.getOrderId() != null && purchase.getOrderId().equalsIgnoreCase(consumableReceipt.getOrderId(sku))) {
                  sendList.add(purchase);
                }
              }
            } else {
              for (String sku : consumableReceipt.getProductIdSet()) {
                Purchase purchase = inventory.getPurchase(sku);
                if (purchase != null && purchase.getOrderId() != null && purchase.getOrderId().equalsIgnoreCase(consumableReceipt.getOrderId(sku))) {
                  sendList.add(purchase);
                }
              }
            }
            // When nothing matches, the activity ends with code 12 and nothing is consumed.
            if (sendList.size() == 0) {
              finishWithError(12);
              return;
            }

            consumePurchases(sendList);
            break;
        }
      }
    };

    billingHelper.queryInventoryAsync(queryListener);
  }

  private void launchPurchaseFlow() {
    // The server call comes before the store flow. billingToken is stored in a field because
    // purchaseListener needs it later to build the receipt. The value 1001 is both the error code
    // for a rejected response and the request code given to launchPurchaseFlow. The payment JSON
    // string is passed as that call's last argument.
    new BillingPayload("google", productId, paymentJson).send(new Request.OnRequestListener<BillingPayload>() {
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

        billingToken = request.getData().getBillingToken();
        billingHelper.launchPurchaseFlow(GooglePurchaseActivity.this,
            productId,
            1001,
            purchaseListener,
            paymentJson.toString());
      }

      public void handleFailure(BillingPayload request) {
        finishWithError(1002);
      }
    });
  }

  private void consumePurchases(@NonNull List<Purchase> sendList) {
    BillingHelper.ConsumeMultiListener consumeListener = new BillingHelper.ConsumeMultiListener() {
      @Override
      public void onConsumeMultiFinished(List<Purchase> purchases, List<BillingResult> results) {
        // Only successes are counted, so the ConsumeResult gives a number, not which purchases
        // failed. Example: three results with two successes give ConsumeResult(2).
        int success = 0;
        for (BillingResult result : results) {
          if (result.isSuccess()) {
            success++;
          }
        }
        getPurchaseManager().onConsumeResult(new BillingCallback.ConsumeResult(success));
        finish();
      }
    };

    billingHelper.consumeAsync(sendList, consumeListener);
  }

  @Override
  protected void onBillingError(int errorInfo, String desc) {
    // Picks the result type from the current mode. Any other mode reports nothing but still
    // finishes.
    switch (processMode) {
      case 0:
        getPurchaseManager().onQueryResult(new BillingCallback.QueryResult(errorInfo, desc));
        break;
      case 1:
        getPurchaseManager().onPurchaseResult(new BillingCallback.PurchaseResult(errorInfo, desc));
        break;
      case 2:
        getPurchaseManager().onConsumeResult(new BillingCallback.ConsumeResult(errorInfo, desc));
        break;
    }

    finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Logger.debug("GooglePurchaseActivity", "onActivityResult: " + resultCode);
    // The helper gets the first chance at the result, which is how the purchase flow reaches
    // purchaseListener. Results it does not claim go to the default handling.
    if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The null check covers the case where onCreate ended before the helper was created, such as a
    // missing extra or license key.
    if (billingHelper != null) {
      billingHelper.dispose();
    }
  }

  /**
   * The parameter is named paymentJson but is stored as "extra_payload", which onCreate reads back
   * as payload and passes to createPaymentJson.
   */
  static Intent createPurchaseIntent(@NonNull Activity activity, @NonNull String productId,
                                     @NonNull String paymentJson, @NonNull String channel) {
    return createBaseIntent(activity)
        .setClass(activity, GooglePurchaseActivity.class)
        .putExtra("extra_process", 1)
        .putExtra("extra_product_id", productId)
        .putExtra("extra_payload", paymentJson)
        .putExtra("extra_channel", channel);
  }

  static Intent createQueryIntent(@NonNull Activity activity) {
    return createBaseIntent(activity)
        .setClass(activity, GooglePurchaseActivity.class)
        .putExtra("extra_process", 0);
  }

  static Intent createConsumeIntent(@NonNull Activity activity, @NonNull ConsumableReceipt consumableReceipt) {
    return createBaseIntent(activity)
        .setClass(activity, GooglePurchaseActivity.class)
        .putExtra("extra_process", 2)
        .putExtra("extra_consumable", consumableReceipt);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    return true;
  }

  /**
   * Set as field initializers at construction, so these listeners exist before onCreate hands
   * setupListener to startSetup.
   */
  BillingHelper.SetupListener setupListener = new BillingHelper.SetupListener() {
    @SuppressWarnings("NullableProblems")
    @Override
    public void onSetupFinished(BillingResult result) {
      if (result.isFailure()) {
        onBillingError(result.getResponse(), result.getMessage());
      } else {
        queryInventory();
      }
    }
  };

  BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
    @Override
    public void onPurchaseFinished(BillingResult purchaseResult, Purchase purchase) {
      // On success the receipt is built from the stored billingToken and the purchase's original
      // JSON. If building it throws, the activity ends with code 10.
      if (purchaseResult.isFailure()) {
        onBillingError(purchaseResult.getResponse(), purchaseResult.getMessage());
      } else {
        try {
          getPurchaseManager().onPurchaseResult(new BillingCallback.PurchaseResult(createPurchaseReceipt(billingToken, purchase.getOriginalJson())));
          finish();
        } catch (Exception e) {
          e.printStackTrace();
          finishWithError(10);
        }
      }
    }
  };
}
