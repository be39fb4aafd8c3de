/*
 * Robolectric tests of MainActivity's billing calls on a Play Store install. setUp fetches the
 * game information and stores it in the preferences. It then clears the Unity messages and the
 * server's received list, so each test sees only its own traffic. log scans the received calls for
 * "/SDKLog " bodies with a matching name and returns their params as JSON. If none matches, it
 * fails and shows the whole list.
 */
package com.dranoto.sdk.billing.playstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dranoto.example.Harness;
import com.dranoto.sdk.R;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.GetGameInformation;
import com.dranoto.sdk.util.SdkBase;
import com.evrilia.xlwy.pangskysdk.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The bridge's billing calls on a Google Play install: google_license_key is empty, so each ends at error 5. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingTest {

    private MainActivity main;

    @Before
    public void setUp() {
        main = Harness.launch("com.android.vending");
        // the game information turns the log flags on
        new GetGameInformation().send(new Request.OnRequestListener<GetGameInformation>() {
            @Override
            public void onSuccess(GetGameInformation request) {
                // Only a successful fetch is stored; a failed one is ignored here.
                SdkBase.getAppConfig().setAppInfo(request.getData());
            }

            @Override
            public void onFailure(GetGameInformation request) {
            }
        });
        Harness.settle();
        UnityPlayer.sent.clear();
        Harness.server().received.clear();
    }

    private static JSONObject log(String name) throws Exception {
        for (String call : Harness.server().received) {
            // Each received entry is the path, a space, then the body; 8 is the length of "/SDKLog
            // ".
            JSONObject body = call.startsWith("/SDKLog ") ? new JSONObject(call.substring(8)) : null;
            if (body != null && name.equals(body.getString("name"))) {
                // params is read with get and parsed again from its string form, so this works
                // whether the body holds it as an object or as JSON text.
                return new JSONObject(body.get("params").toString());
            }
        }
        throw new AssertionError("no log " + name + " in " + Harness.server().received);
    }

    private static String dialogMessage() {
        return ((TextView) Harness.dialog().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void purchaseShowsFailDialogAndSendsOnPayFail() throws Exception {
        main.purchase("gem_100", "user1", "ch1");
        Harness.settle();
        assertEquals(Arrays.asList("OnPayFail:"), UnityPlayer.sent);
        assertEquals("Store key is not set", dialogMessage());
        // The purchase call and its error are logged separately: one entry has the product id, the
        // other response 5.
        assertEquals("gem_100", log("purchase").getString("productId"));
        assertEquals(5, log("onPurchaseError").getInt("response"));
    }

    @Test
    public void queryAndConsumeGetsFailedQueryResult() throws Exception {
        main.queryAndConsume();
        Harness.settle();
        assertTrue(UnityPlayer.sent.isEmpty());
        // The query failure is only logged; nothing goes to Unity.
        assertEquals(5, log("onQueryConsumableError").getInt("response"));
    }

    @Test
    public void payVerityResultShowsConsumeFailDialog() {
        main.payVerityResult("gem_100", "GPA.1");
        Harness.settle();
        // Verifying a Play order id with no store key shows the consume failure message.
        assertEquals("Purchase and verify success but consume fail", dialogMessage());
    }
}
