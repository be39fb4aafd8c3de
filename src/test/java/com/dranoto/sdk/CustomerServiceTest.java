/*
 * Robolectric tests of the customer center and cafe calls made through MainActivity. setUp returns
 * PangSdk to idle, drops the cached game information and the Glink showing flag, then launches the
 * activity as if the Play Store package had installed it. Each test drives the SDK with Harness
 * taps, then checks the top activity, a dialog's title or Glink's static fields. Tests that need
 * game information run SdkInitTest.initDone first.
 */
package com.dranoto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.TextView;

import com.dranoto.example.Harness;
import com.dranoto.sdk.customer_service.CsActivity;
import com.dranoto.sdk.util.SdkBase;
import com.evrilia.xlwy.pangskysdk.MainActivity;
import com.naver.glink.android.sdk.Glink;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    private MainActivity main;

    @Before
    public void setUp() {
        // The SDK singleton and the shared preferences object outlive a single test, so each test
        // resets them before launching.
        PangSdk.getInstance().state = PangSdk.STATE_IDLE;
        SdkBase.getAppConfig().reset(); // a new process has no game information before init
        Glink.showing = false;
        main = Harness.launch("com.android.vending");
    }

    @Test
    public void menuPageOpensWithAppDataAndCafeButtonShowsCafe() {
        SdkInitTest.initDone(main);
        main.login();
        Harness.settle();
        // The Google login stores an account id, which the appdata check below reads back.
        Harness.tap("loginGoogle");
        main.showCustomerCenter();
        Harness.settle();
        assertTrue(Harness.top() instanceof CsActivity);

        Harness.tap("btnQna");
        // The JSON the Q&A page should carry, holding the account id that the login saved.
        String appData = "{\"game\":\"stub\",\"psky_accountid\":\"" + SdkBase.getSdkPreferences().getAccountId() + "\"}";
        Uri url = Uri.parse(Harness.top().getIntent().getStringExtra("extra_url"));
        // clearQuery drops the appdata parameter, so the path alone is compared against the server
        // host.
        assertEquals(Harness.server().host() + "/pgmp/pgp/pgmp_new/webview/mypage/myqna/list.jsp", url.buildUpon().clearQuery().toString());
        // appdata holds the JSON encoded as Base64; the test decodes it with java.util.Base64's
        // basic decoder.
        assertEquals(appData, new String(Base64.getDecoder().decode(url.getQueryParameter("appdata"))));

        Harness.back();
        Harness.tap("btnNaverCafe");
        assertTrue(Glink.showing);
        assertEquals(1234, Glink.cafeId);
        // The cafe opens over the game, so no new activity takes the top.
        assertTrue(Harness.top() instanceof MainActivity);
    }

    @Test
    public void pageWithoutAccountShowsUrlError() {
        SdkInitTest.initDone(main);
        main.showCustomerCenter();
        Harness.settle();
        Harness.tap("btnNotices");
        assertEquals("URL Error", ((TextView) Harness.dialog().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void menuBeforeInitShowsUrlError() {
        // Without init there is no game information, so the Q&A button gets the URL error dialog.
        main.showCustomerCenter();
        Harness.settle();
        Harness.tap("btnQna");
        assertEquals("URL Error", ((TextView) Harness.dialog().findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void naverCafeShowsOnlyAfterInit() {
        // Before init this call leaves Glink hidden.
        main.showNaverCafe();
        assertFalse(Glink.showing);
        SdkInitTest.initDone(main);
        main.showNaverCafe();
        assertTrue(Glink.showing);
        main.hideNaverCafe();
        assertFalse(Glink.showing);
    }
}
