/*
 * Runs request classes against a local SdkServerStub that is started before and stopped after each
 * test. The tests check what a response fills into a request and which listener callback fires,
 * recorded by name in seen. settle waits until API reports no pending requests, idling the main
 * looper each round so posted callbacks run. The cases are: nested game information and a feature
 * flag it turns on; a login token that ties a billing record to the account; a refused token that
 * still reaches onSuccess; a stopped server reaching onFailure; cancel producing no callback; and
 * a listener-less log still reaching the server.
 */
package com.dranoto.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dranoto.sdk.network.vo.BillingPayload;
import com.dranoto.sdk.network.vo.GetGameInformation;
import com.dranoto.sdk.network.vo.InTheChannel;
import com.dranoto.sdk.network.vo.RequestLogin;
import com.dranoto.sdk.network.vo.SDKLog;
import com.dranoto.sdk.util.FeatureFlags;
import com.dranoto.sdk.util.SdkBase;
import com.dranoto.stub.SdkServerStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private SdkServerStub server;
    private final List<String> seen = new ArrayList<>();

    @Before
    public void setUp() {
        server = SdkServerStub.start();
        SdkBase.getAppConfig().setApiKey("test-api-key");
        SdkBase.getSdkPreferences().setLanguage("en");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A generic factory, so each request type gets a listener typed to itself while sharing one
     * record.
     */
    private <T extends Request> Request.OnRequestListener<T> listener() {
        return new Request.OnRequestListener<T>() {
            @Override
            public void onSuccess(T request) {
                seen.add("success");
            }

            @Override
            public void onFailure(T request) {
                seen.add("failure");
            }
        };
    }

    private static void settle() throws InterruptedException {
        // At most 1000 rounds of 10 ms, about 10 seconds; a request still pending after that fails
        // the assert below.
        for (int i = 0; i < 1000 && API.pendingCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(0, API.pendingCount());
    }

    @Test
    public void gameInformationFillsNestedAndKeyedFieldsAndTurnsFlagsOn() throws Exception {
        // Resetting first proves that flag 16 is off until the response data is handed to
        // setAppInfo.
        SdkBase.getAppConfig().reset();
        assertFalse(FeatureFlags.isEnabled(16));

        GetGameInformation request = new GetGameInformation();
        request.send(this.<GetGameInformation>listener());
        settle();

        assertEquals(Arrays.asList("success"), seen);
        assertTrue(request.isSuccess());
        GetGameInformation.Data data = request.getData();
        assertEquals("0000000001", data.getOneStoreAppId());
        assertEquals(1234, data.getNaver().getCafeId());
        assertEquals("Game notice", data.getGameNotice().getTitle());
        // The terms URL is built on the stub's own host, so the expected value is derived from
        // server.host().
        assertEquals(server.host() + "/pages/terms.html", data.getTermsOfService());
        SdkBase.getAppConfig().setAppInfo(data);
        assertTrue(FeatureFlags.isEnabled(16));
    }

    @Test
    public void loginTokenCarriesBillingPayloadToTheAccount() throws Exception {
        RequestLogin login = new RequestLogin("google", "g-1", "a@example.com");
        login.send(this.<RequestLogin>listener());
        settle();
        assertTrue(login.isSuccess());
        // The login body is the first recorded line and must carry a device object whose os is
        // android.
        assertTrue(server.received.get(0).contains("\"device\":{\"os\":\"android\""));

        // Billing is sent with the login token, which is how the server links the record to the
        // account checked below.
        SdkBase.getSdkPreferences().setUserToken(login.getData().getUserToken());
        BillingPayload billing = new BillingPayload("google", "gem_100", new JSONObject().put("orderId", "o-1"));
        billing.send(this.<BillingPayload>listener());
        settle();

        assertEquals(Arrays.asList("success", "success"), seen);
        // The stub keeps billing records keyed by the billing token that the response returned.
        JSONObject recorded = server.billing(billing.getData().getBillingToken());
        assertEquals(login.getData().getAccountId(), recorded.getString("account_id"));
        assertEquals("gem_100", recorded.getString("productID"));
        assertEquals("o-1", recorded.getJSONObject("payload").getString("orderId"));
    }

    @Test
    public void refusedTokenAnswersOnSuccessWithFailingResult() throws Exception {
        SdkBase.getSdkPreferences().setUserToken("unknown-token");
        InTheChannel request = new InTheChannel("server-1");
        request.send(this.<InTheChannel>listener());
        settle();

        // A refusal by the server is not a transport failure: onSuccess fires, isSuccess is false,
        // and the result code 1220 and a message are filled in.
        assertEquals(Arrays.asList("success"), seen);
        assertFalse(request.isSuccess());
        assertEquals(1220, request.getResult());
        assertNotNull(request.getMessage());
    }

    @Test
    public void stoppedServerReachesOnFailure() throws Exception {
        // With the server stopped before sending, the connection fails and only onFailure fires.
        server.stop();
        new GetGameInformation().send(this.<GetGameInformation>listener());
        settle();

        assertEquals(Arrays.asList("failure"), seen);
    }

    @Test
    public void canceledRequestAnswersNothing() throws Exception {
        GetGameInformation request = new GetGameInformation();
        request.send(this.<GetGameInformation>listener());
        // Cancelling right after send must suppress both callbacks; settle still requires the
        // pending count to reach zero.
        request.cancel();
        settle();

        assertTrue(seen.isEmpty());
    }

    @Test
    public void sdkLogWithoutListenerReachesTheServer() throws Exception {
        // A null listener is allowed; the request is still sent.
        new SDKLog.Builder(8, "queryConsumable").put("productId", "gem_100").build().send(null);
        settle();

        String line = server.received.get(0);
        // A recorded line is the path, a space, then the JSON body, so the body is parsed from
        // just after "/SDKLog ".
        assertTrue(line, line.startsWith("/SDKLog "));
        JSONObject body = new JSONObject(line.substring("/SDKLog ".length()));
        assertEquals(8, body.getInt("flag"));
        assertEquals("gem_100", body.getJSONObject("params").getString("productId"));
    }
}
