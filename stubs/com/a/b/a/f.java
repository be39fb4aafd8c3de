package com.a.b.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the ONE store in-app purchase client (PurchaseClient of ONE store's IAP SDK, under
 * its shipped short names). A billing service: nothing is owned and a purchase comes back not
 * paid, unless a test marks a product paid with pay(productId). It shows no payment screen, so
 * every answer comes at once through the listener.
 */
public class f {
    private static final List<com.a.b.a.g> owned = new ArrayList<>();
    private static final Set<String> paid = new HashSet<>();
    private static int orders;

    /**
     * The next purchase of productId is paid.
     */
    public static synchronized void pay(String productId) {
        paid.add(productId);
    }

    public f(Context context, String publicKey) {
    }

    /**
     * Connects to the service.
     */
    public void a(j listener) {
        listener.a();
    }

    /**
     * isBillingSupported.
     */
    public void a(int apiVersion, a listener) {
        listener.a();
    }

    /**
     * Product details; the stand-in knows no product names, so the id is the title.
     */
    public void a(int apiVersion, ArrayList<String> productIds, String productType, g listener) {
        List<e> details = new ArrayList<>();
        for (String productId : productIds) {
            details.add(new e(productId, productType, productId));
        }
        listener.a(details);
    }

    /**
     * The purchase flow: paid only when pay(productId) was called, and then owned until consumed.
     */
    public void a(int apiVersion, Activity activity, int requestCode, String productId, String productName, String productType,
                  String developerPayload, String gameUserId, boolean promotionApplicable, f_2 listener) {
        com.a.b.a.g purchase;
        synchronized (f.class) {
            if (!paid.remove(productId)) {
                listener.a(new d(1, "Not paid"));
                return;
            }
            purchase = new com.a.b.a.g("ONESTORE." + (++orders), productId, developerPayload);
            owned.add(purchase);
        }
        listener.a(purchase);
    }

    /**
     * Owned purchases.
     */
    public void a(int apiVersion, String productType, h listener) {
        List<com.a.b.a.g> purchases;
        synchronized (f.class) {
            purchases = new ArrayList<>(owned);
        }
        listener.a(purchases, productType);
    }

    public void a(int apiVersion, com.a.b.a.g purchase, b listener) {
        boolean removed;
        synchronized (f.class) {
            removed = owned.remove(purchase);
        }
        if (removed) {
            listener.a(purchase);
        } else {
            listener.a(new d(8, "Item not owned"));
        }
    }

    /**
     * The result of the payment screen. The stand-in shows none, so no result is pending.
     */
    public boolean a(Intent data) {
        return false;
    }

    /**
     * Releases the service connection; the stand-in holds none.
     */
    public void a() {
    }

    /**
     * Sends the user to install or update the ONE store service app; there is none to update here.
     */
    public static void a(Activity activity) {
        Log.i("OneStoreClient", "update or install the ONE store service");
    }

    public interface j {
        void a();

        void b();

        void c();
    }

    public interface a {
        void a();

        void a(d result);

        void b();

        void c();

        void d();
    }

    public interface g {
        void a(List<e> productDetails);

        void a(d result);

        void b();

        void c();

        void d();
    }

    public interface f_2 {
        void a(com.a.b.a.g purchase);

        void a(d result);

        void b();

        void c();

        void d();
    }

    public interface h {
        void a(List<com.a.b.a.g> purchases, String productType);

        void a(d result);

        void b();

        void c();

        void d();
    }

    public interface b {
        void a(com.a.b.a.g purchase);

        void a(d result);

        void b();

        void c();

        void d();
    }
}
