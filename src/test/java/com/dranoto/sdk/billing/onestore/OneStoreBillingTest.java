/*
 * Robolectric tests of purchase, query and consume through MainActivity, with the installer set to
 * a package under "com.skt.skaf.", which StoreType.fromPackage maps to 2. Each call's failure
 * shows up in its own way: purchase sends "OnPayFail:" and shows a message, the query only logs
 * under "XLWY_SDK" and sends nothing, and verifying shows a consume failure while the game stays
 * on top.
 */
package com.dranoto.sdk.billing.onestore;

import com.dranoto.example.Harness;
import com.evrilia.xlwy.pangskysdk.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The bridge's billing calls on a ONE store install: onestore_public_key ships empty, so
 * OneStoreActivity ends each one at error 5, reported back through OneStorePurchaseManager.
 */
@RunWith(RobolectricTestRunner.class)
public class OneStoreBillingTest {
    private MainActivity main;

    @Before
    public void setUp() {
        UnityPlayer.sent.clear();
        main = Harness.launch("com.skt.skaf.A000Z00040");
    }

    @Test
    public void purchase() {
        main.purchase("gem_100", "user1", "ch1");
        Harness.settle();
        assertEquals(Collections.singletonList("OnPayFail:"), UnityPlayer.sent);
        assertTrue(Harness.screen(), Harness.screen().contains("Store key is not set"));
    }

    @Test
    public void queryAndConsume() {
        main.queryAndConsume();
        Harness.settle();
        assertTrue(UnityPlayer.sent.isEmpty());
        // The newest "XLWY_SDK" log line carries the error code and its message.
        assertEquals("5, Store key is not set", last(ShadowLog.getLogsForTag("XLWY_SDK")).msg);
    }

    @Test
    public void payVerityResult() {
        main.payVerityResult("gem_100", "ONESTORE.1");
        Harness.settle();
        assertTrue(Harness.screen(), Harness.screen().contains("consume fail"));
        assertTrue(Harness.top() instanceof MainActivity);
    }

    /**
     * Throws if the list is empty, so a call with no logs fails here.
     */
    private static <T> T last(java.util.List<T> list) {
        return list.get(list.size() - 1);
    }
}
