package com.android.vending.billing;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Play's in-app billing service (IInAppBillingService, API 3) and its purchase
 * screen. Nothing is owned, and a purchase comes back not paid (USER_CANCELED), unless a test's own
 * call to markPaid(sku) lets the next purchase of that sku be paid; a paid purchase stays owned
 * until consumed. State lives in this process only. Each purchase's data is signed (SHA1withRSA) with a
 * key pair made when the class loads; publicKey() is for a test's own call only: nothing in the app,
 * the start or a setting uses it, and google_license_key stays empty.
 */
public final class InAppBillingService {

    private static final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private static final ArrayList<String> paid = new ArrayList<>();
    private static int orders;
    private static final KeyPair keys = newKeyPair();

    private InAppBillingService() {
    }

    private static KeyPair newKeyPair() {
        try {
            return KeyPairGenerator.getInstance("RSA").generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String publicKey() {
        return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    private static String sign(String data) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(keys.getPrivate());
            signature.update(data.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void markPaid(String sku) {
        paid.add(sku);
    }

    public static int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    public static synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (Map.Entry<String, JSONObject> entry : owned.entrySet()) {
            if (packageName.equals(entry.getValue().optString("packageName"))) {
                skus.add(entry.getKey());
                data.add(entry.getValue().toString());
                signatures.add(sign(entry.getValue().toString()));
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    /**
     * BUY_INTENT opens the purchase screen; answer(intent) is that screen's result.
     */
    public static synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", owned.containsKey(sku) ? 7 : 0);
        bundle.putParcelable("BUY_INTENT", new Intent("com.android.vending.billing.PURCHASE")
                .putExtra("packageName", packageName)
                .putExtra("sku", sku)
                .putExtra("developerPayload", developerPayload));
        return bundle;
    }

    public static synchronized Intent answer(Intent buyIntent) throws JSONException {
        String sku = buyIntent.getStringExtra("sku");
        if (!paid.remove(sku)) {
            return new Intent().putExtra("RESPONSE_CODE", 1);
        }
        orders++;
        JSONObject purchase = new JSONObject()
                .put("orderId", "GPA.0000-" + orders)
                .put("packageName", buyIntent.getStringExtra("packageName"))
                .put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("developerPayload", buyIntent.getStringExtra("developerPayload"))
                .put("purchaseToken", "token-" + orders);
        owned.put(sku, purchase);
        return new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchase.toString())
                .putExtra("INAPP_DATA_SIGNATURE", sign(purchase.toString()));
    }

    public static synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, JSONObject> entry : owned.entrySet()) {
            if (entry.getValue().optString("purchaseToken").equals(purchaseToken)) {
                owned.remove(entry.getKey());
                return 0;
            }
        }
        return 8;
    }
}
