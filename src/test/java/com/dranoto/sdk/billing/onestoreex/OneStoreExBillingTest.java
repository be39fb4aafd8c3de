/*
 * Robolectric tests of ONE store external billing through MainActivity and PurchaseManager. login
 * creates an account on the test server and saves its token and account id in the preferences. buy
 * starts a purchase and reads the payment page URL from the activity's WebView. It marks the
 * billing token paid if asked, then fetches the page and replays its onResult arguments on the
 * bridge registered as "IamPort". sent checks that exactly one Unity message went out, then
 * removes it and parses the JSON after the method name, so later checks start from an empty list.
 * Each test logs in with its own platform id and so gets its own account.
 */
package com.dranoto.sdk.billing.onestoreex;

import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dranoto.example.Harness;
import com.dranoto.sdk.billing.BillingCallback;
import com.dranoto.sdk.billing.PurchaseManager;
import com.dranoto.sdk.network.vo.RequestLogin;
import com.dranoto.sdk.util.SdkBase;
import com.dranoto.stub.IamPortStub;
import com.evrilia.xlwy.pangskysdk.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ONE store external billing (onestore_externalbilling is true under the mcc001 qualifier): the
 * payment page of the server's stand-in, whose IamPort.onResult call the test makes on the
 * activity's bridge (Robolectric's WebView runs no JavaScript).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc001")
public class OneStoreExBillingTest {
    private MainActivity main;

    @Before
    public void setUp() {
        UnityPlayer.sent.clear();
        main = Harness.launch("com.skt.skaf.A000Z00040");
    }

    private static void login(String platformId) {
        RequestLogin login = new RequestLogin("google", platformId, platformId + "@example.com");
        login.send(null);
        // Harness.settle lets the login request finish before its data is read.
        Harness.settle();
        SdkBase.getSdkPreferences().setUserToken(login.getData().getUserToken());
        SdkBase.getSdkPreferences().setAccountId(login.getData().getAccountId());
    }

    /** Opens the payment page of a purchase and runs its IamPort.onResult call. */
    private void buy(String productId, boolean paid) throws Exception {
        main.purchase(productId, "user1", "ch1");
        Harness.settle();
        // The payment activity's first content child is the WebView that loaded the page.
        WebView web = (WebView) ((ViewGroup) Harness.top().findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        if (paid) {
            // Only a token marked paid makes the page report a completed payment; the unpaid test
            // leaves it unmarked.
            IamPortStub.pay(Uri.parse(url).getQueryParameter("billing_token"));
        }
        // With "\A" as the delimiter, Scanner returns the whole page as one token.
        String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        // Putting brackets around the text between "onResult(" and the first ");" turns the call's
        // arguments into a JSON array; 9 is the length of "onResult(". For example, onResult(true,
        // "x"); gives [true, "x"].
        JSONArray args = new JSONArray("[" + page.substring(page.indexOf("onResult(") + 9, page.indexOf(");")) + "]");
        ((OneStoreExActivity.PaymentResultBridge) shadowOf(web).getJavascriptInterface("IamPort"))
                .onResult(args.getBoolean(0), args.getString(1));
        Harness.settle();
    }

    private static JSONObject sent(String method) throws Exception {
        // Exactly one message must be waiting; for "OnPaySuccess" the JSON starts after
        // "OnPaySuccess:".
        assertEquals(1, UnityPlayer.sent.size());
        assertTrue(UnityPlayer.sent.get(0), UnityPlayer.sent.get(0).startsWith(method + ":"));
        return new JSONObject(UnityPlayer.sent.remove(0).substring(method.length() + 1));
    }

    @Test
    public void purchase() throws Exception {
        login("ex1");
        buy("gem_100", true);
        JSONObject receipt = sent("OnPaySuccess");
        // A paid purchase's receipt has a non-empty billing token and the product bought.
        assertTrue(receipt.getString("billing_token").length() > 0);
        assertEquals("gem_100", receipt.getJSONObject("receipt").getString("productId"));
    }

    @Test
    public void unpaidPurchase() throws Exception {
        login("ex2");
        buy("gem_100", false);
        assertEquals(Collections.singletonList("OnPayFail:"), UnityPlayer.sent);
        assertTrue(Harness.screen(), Harness.screen().contains("Payment was not completed"));
    }

    @Test
    public void queryAndConsume() throws Exception {
        login("ex3");
        main.queryAndConsume();
        Harness.settle();
        // Before any purchase there is nothing to consume, so no message is sent.
        assertTrue(UnityPlayer.sent.isEmpty());
        buy("gem_100", true);
        String orderId = sent("OnPaySuccess").getJSONObject("receipt").getString("orderId");
        main.queryAndConsume();
        Harness.settle();
        // After a paid purchase the query reports it with OnPayProgress and lists the receipt
        // under the logged-in account id.
        JSONObject query = sent("OnPayProgress");
        assertEquals(SdkBase.getSdkPreferences().getAccountId(), query.getString("account_id"));
        assertEquals(orderId, query.getJSONArray("receipts").getJSONObject(0).getString("orderId"));
    }

    @Test
    public void payVerityResult() throws Exception {
        login("ex4");
        buy("gem_100", true);
        String orderId = sent("OnPaySuccess").getJSONObject("receipt").getString("orderId");
        // An order id this account doesn't own fails to consume. The back press closes that dialog
        // before the real order id is verified.
        main.payVerityResult("gem_100", "IMP.999");
        Harness.settle();
        assertTrue(Harness.screen(), Harness.screen().contains("consume fail"));
        Harness.back();
        main.payVerityResult("gem_100", orderId);
        Harness.settle();
        assertTrue(Harness.screen(), Harness.screen().contains("consume success"));
        // A consumed receipt no longer appears in the query, so nothing is sent.
        main.queryAndConsume();
        Harness.settle();
        assertTrue(UnityPlayer.sent.isEmpty());
    }

    @Test
    public void consumeCountsOnlyOwnedReceipts() throws Exception {
        login("ex5");
        buy("gem_100", true);
        String orderId = sent("OnPaySuccess").getJSONObject("receipt").getString("orderId");
        final List<Integer> counts = new ArrayList<>();
        BillingCallback<BillingCallback.ConsumeResult> callback = new BillingCallback<BillingCallback.ConsumeResult>() {
            @Override
            public void onResult(BillingCallback.ConsumeResult result) {
                counts.add(result.getSuccessCount());
            }
        };
        PurchaseManager.getInstance().consume(main, "gem_100", "IMP.unknown", callback);
        Harness.settle();
        PurchaseManager.getInstance().consume(main, "gem_100", orderId, callback);
        Harness.settle();
        PurchaseManager.getInstance().consume(main, "gem_100", orderId, callback);
        Harness.settle();
        // Counts per call: 0 for the unknown order, 1 for the first consume of the real order, and
        // 0 for the second consume of that same order.
        assertEquals(java.util.Arrays.asList(0, 1, 0), counts);
    }

    @Test
    public void queryWithoutLoginFails() {
        final List<BillingCallback.QueryResult> results = new ArrayList<>();
        PurchaseManager.getInstance().queryConsumable(main, new BillingCallback<BillingCallback.QueryResult>() {
            @Override
            public void onResult(BillingCallback.QueryResult result) {
                results.add(result);
            }
        });
        Harness.settle();
        assertTrue(results.get(0).isFailed());
        // With no login saved, the query fails with response 1220.
        assertEquals(1220, results.get(0).getResponse());
    }

    @Test
    public void webViewClientHandsAppLinksToTheSystem() {
        OneStoreExWebViewClient client = new OneStoreExWebViewClient(main);
        assertFalse(client.shouldOverrideUrlLoading(null, "https://pay.example/checkout"));
        assertTrue(client.shouldOverrideUrlLoading(null, "intent://pay#Intent;scheme=ispmobile;package=kvp.jjy.MispAndroid320;end"));
        assertEquals("kvp.jjy.MispAndroid320", shadowOf(main).getNextStartedActivity().getPackage());
        assertTrue(client.shouldOverrideUrlLoading(null, "ispmobile://pay?x=1"));
        assertEquals("ispmobile", shadowOf(main).getNextStartedActivity().getData().getScheme());
    }
}
