/*
 * Robolectric tests of init and other MainActivity bridge calls. toTerms and initDone walk the
 * screens in order: the permission prompt and the grant, then the terms, then two notice dialogs.
 * The count of "OnInitSuccess:" messages in UnityPlayer.sent shows when init has finished. setUp
 * resets the PangSdk state and the sent list. Some tests store preferences first so that screens
 * are skipped. One test points the "dranoto.sdk.host" property at a host the request can't reach.
 */
package com.dranoto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dranoto.example.Harness;
import com.dranoto.sdk.notices.NoticesActivity;
import com.dranoto.sdk.permission.PermissionActivity;
import com.dranoto.sdk.terms.TermsActivity;
import com.dranoto.sdk.util.SdkBase;
import com.evrilia.xlwy.pangskysdk.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

    private MainActivity main;

    @Before
    public void setUp() {
        PangSdk.getInstance().state = PangSdk.STATE_IDLE;
        UnityPlayer.sent.clear();
        main = Harness.launch("com.android.vending");
    }

    /** init up to the terms screen: the permission screen asks, the player grants. */
    static void toTerms(MainActivity main) {
        main.init(false);
        Harness.settle();
        assertTrue(Harness.top() instanceof PermissionActivity);
        // The positive button accepts the SDK's prompt, and grant(true) answers the system request
        // with a grant.
        Harness.tap("buttonPositive");
        Harness.grant(true);
    }

    /** The whole init: permissions, terms, both notices. */
    static void initDone(MainActivity main) {
        toTerms(main);
        // Checks every terms box and then confirms.
        Harness.tap("btnAll");
        Harness.tap("btnConfirm");
        // The two positive taps close the "Notice" dialog and then the "Game notice" dialog, in
        // the order the first test checks.
        Harness.tap("buttonPositive");
        Harness.tap("buttonPositive");
    }

    private static String noticeTitle() {
        return ((TextView) Harness.dialog().findViewById(R.id.title)).getText().toString();
    }

    private static int successes() {
        // Counts only exact matches, so each finished init adds exactly one.
        return Collections.frequency(UnityPlayer.sent, "OnInitSuccess:");
    }

    @Test
    public void initShowsPermissionsTermsNoticesThenSucceeds() {
        toTerms(main);
        assertTrue(Harness.top() instanceof TermsActivity);
        Harness.tap("btnAll");
        Harness.tap("btnConfirm");
        assertTrue(Harness.top() instanceof NoticesActivity);
        assertEquals("Notice", noticeTitle());
        Harness.tap("buttonPositive");
        assertEquals("Game notice", noticeTitle());
        // Success is sent only after the last notice is closed.
        assertEquals(0, successes());
        Harness.tap("buttonPositive");
        assertEquals(1, successes());
        assertTrue(Harness.top() instanceof MainActivity);

        // A second init after success reports success again at once, with no taps and no screens,
        // which brings the count to 2.
        main.init(false);
        assertEquals(2, successes());
    }

    @Test
    public void interruptedPermissionRequestAsksAgain() {
        main.init(false);
        Harness.settle();
        Harness.tap("buttonPositive");
        // An empty permission result arrives as if the request had been cut off; the SDK shows its
        // permission screen again and reports no success.
        Harness.top().onRequestPermissionsResult(1200, new String[0], new int[0]);
        Harness.settle();
        assertTrue(Harness.top() instanceof PermissionActivity);
        assertEquals(0, successes());
    }

    @Test
    public void agreedTermsAreNotAskedAgain() {
        String host = Harness.server().host();
        // With the terms already agreed and both URLs stored, init goes from the permission grant
        // straight to the notices.
        SdkBase.getAppConfig().setAgreed(true);
        SdkBase.getAppConfig().setTermsUrl(host + "/pages/terms.html");
        SdkBase.getAppConfig().setPrivacyUrl(host + "/pages/privacy.html");
        toTerms(main);
        assertTrue(Harness.top() instanceof NoticesActivity);
    }

    @Test
    public void quitOnTermsEndsTheGame() {
        toTerms(main);
        // Back on the terms screen opens a dialog. Its negative button finishes MainActivity and
        // returns the SDK to idle without reporting success.
        Harness.back();
        Harness.tap("buttonNegative");
        assertTrue(main.isFinishing());
        assertEquals(PangSdk.STATE_IDLE, PangSdk.getInstance().state);
        assertEquals(0, successes());
    }

    @Test
    public void gameInformationFailureRetriesFromTheDialog() {
        String host = Harness.server().host();
        // The host property points at an address the request can't reach, so the game information
        // fetch fails. The finally block restores the host so later tests reach the server again.
        System.setProperty("dranoto.sdk.host", "http://127.0.0.1:1");
        try {
            toTerms(main);
        } finally {
            System.setProperty("dranoto.sdk.host", host);
        }
        assertTrue(Harness.top() instanceof MainActivity);
        // The failure dialog's positive button retries, and the retry gets as far as the terms
        // screen.
        Harness.tap("buttonPositive");
        assertTrue(Harness.top() instanceof TermsActivity);
    }

    @Test
    public void languageReachesTheServer() {
        main.setSDKLanguage("ko");
        toTerms(main);
        Harness.tap("btnAll");
        Harness.tap("btnConfirm");
        // The notice title comes back in Korean, which shows that the language set before init was
        // sent with the request.
        assertEquals("공지", noticeTitle());
    }

    @Test
    public void exitPageFinishesTheGame() {
        main.openExitPage();
        Harness.settle();
        Harness.tap("buttonPositive");
        assertTrue(main.isFinishing());
    }

    @Test
    public void ratingOpensTheStorePage() {
        main.showGameRatingDialog();
        Harness.settle();
        Harness.dialog().findViewById(R.id.buttonPositive).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Rating opens the store's details page for this package, aimed at the Play Store app.
        assertEquals("market://details?id=" + main.getPackageName(), intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
    }

    @Test
    public void pushFlagIsStoredOnlyOnServerSuccess() {
        initDone(main); // the terms' "all" box set the night flag
        // Before login the server update fails, so the stored flag stays true.
        main.updatePushFlag(false);
        Harness.settle();
        assertTrue(PangSdk.getInstance().getPushFlagNight());

        main.login();
        Harness.settle();
        Harness.tap("loginGoogle");
        // After the Google login the update succeeds, and false is stored.
        main.updatePushFlag(false);
        Harness.settle();
        assertFalse(PangSdk.getInstance().getPushFlagNight());

        // Clearing the received list leaves only the next request to inspect.
        Harness.server().received.clear();
        PangSdk.getInstance().updatePushFlags(false, true, new PangSdk.OnUpdatePushFlagListener() {
            @Override public void onSuccess() {
            }

            @Override public void onError(int errorCode, String errorMessage) {
            }
        });
        Harness.settle();
        // The request body carries the daytime flag exactly as given, false here.
        assertTrue(Harness.server().received.get(0), Harness.server().received.get(0).contains("\"allow_daytime\":false"));
    }
}
