package com.dranoto.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the /IamPort part of the SDK server (SdkServerStub): the external payment page of
 * ONE store external billing and the receipts it leaves. A billing service: the page of a billing
 * token answers unpaid unless a test marked that token paid with pay(billingToken).
 */
public final class IamPortStub {
    private static final Set<String> paid = new HashSet<>();
    private static final Map<String, List<JSONObject>> unconsumed = new HashMap<>(); // account id -> receipts
    private static int orders;

    private IamPortStub() {
    }

    /** The page of this billing token reports a payment. */
    public static synchronized void pay(String billingToken) {
        paid.add(billingToken);
    }

    static synchronized String[] handle(SdkServerStub server, String path, Map<String, String> query, JSONObject body) throws Exception {
        if (path.equals("/IamPort/Billing")) {
            return new String[]{"text/html; charset=utf-8", page(server, query.get("billing_token"))};
        }
        String account = server.accountOf(body.optString("user_token"));
        JSONObject answer = new JSONObject().put("result", 1).put("message", "success");
        if (account == null) {
            answer.put("result", 1220).put("message", "Invalid user_token: " + body.optString("user_token"));
        } else if (path.equals("/IamPort/QueryConsume")) {
            answer.put("receipt", new JSONArray(receipts(account)));
        } else if (path.equals("/IamPort/Consume")) {
            JSONArray consume = body.optJSONArray("receipt");
            int count = 0;
            for (int i = 0; consume != null && i < consume.length(); i++) {
                JSONObject wanted = consume.getJSONObject(i);
                for (Iterator<JSONObject> it = receipts(account).iterator(); it.hasNext(); ) {
                    JSONObject receipt = it.next();
                    if (receipt.getString("productId").equals(wanted.optString("productId"))
                            && receipt.getString("orderId").equals(wanted.optString("orderId"))) {
                        it.remove();
                        count++;
                        break;
                    }
                }
            }
            answer.put("success_count", count);
        } else {
            answer.put("result", 404).put("message", "Unknown path " + path);
        }
        return new String[]{"application/json; charset=utf-8", answer.toString()};
    }

    /** The page calls the activity's IamPort bridge: onResult(true, receipt json) when paid, else onResult(false, message). */
    private static String page(SdkServerStub server, String billingToken) throws Exception {
        JSONObject billing = server.billing(billingToken);
        String result;
        if (billing == null) {
            result = "false, " + JSONObject.quote("Unknown billing_token");
        } else if (!paid.remove(billingToken)) {
            result = "false, " + JSONObject.quote("Payment was not completed");
        } else {
            JSONObject receipt = new JSONObject().put("productId", billing.getString("productID"))
                    .put("orderId", "IMP." + (++orders));
            receipts(billing.getString("account_id")).add(receipt);
            result = "true, " + JSONObject.quote(new JSONObject(receipt.toString()).put("billing_token", billingToken).toString());
        }
        return "<html><body><p>Payment</p><script>IamPort.onResult(" + result + ");</script></body></html>";
    }

    private static List<JSONObject> receipts(String account) {
        if (!unconsumed.containsKey(account)) {
            unconsumed.put(account, new ArrayList<JSONObject>());
        }
        return unconsumed.get(account);
    }
}
