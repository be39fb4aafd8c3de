/*
 * Walks the login flow through Harness commands and taps, and reads results from UnityPlayer's
 * record of "Method:payload" strings. Covered cases are: a first login by provider button; the
 * next login resuming the saved provider silently; logout and withdraw clearing that state;
 * withdraw followed by login recovering the same account; provider cancel and error paths driven
 * by SignInStub flags; and a server outage that fails without forgetting the login.
 */
package com.dranoto.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.dranoto.example.Harness;
import com.dranoto.sdk.R;
import com.dranoto.sdk.util.SdkBase;
import com.dranoto.stub.SignInStub;
import com.evrilia.xlwy.pangskysdk.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private MainActivity main;

    @Before
    public void setUp() {
        SdkBase.getAppConfig().setApiKey("test-api-key");
        UnityPlayer.sent.clear();
        main = Harness.launch(null);
    }

    /**
     * Runs login, taps the named provider button, then parses the newest success payload; a
     * missing message makes the parse throw and fails the test.
     */
    private JSONObject login(String button) throws Exception {
        Harness.run("login");
        Harness.tap(button);
        return new JSONObject(last("OnLoginSuccess"));
    }

    /**
     * Copies the record and scans newest first, returning the text after "Method:". For example
     * "OnLoginCancel:OnLoginCancel" gives "OnLoginCancel". Returns null when nothing matches.
     */
    private static String last(String method) {
        List<String> sent = new ArrayList<>(UnityPlayer.sent);
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).startsWith(method + ":")) {
                return sent.get(i).substring(method.length() + 1);
            }
        }
        return null;
    }

    private static String dialogMessages() {
        StringBuilder texts = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing contribute, each message followed by "|"; dismissed ones
            // add an empty string.
            TextView message = dialog.isShowing() ? (TextView) dialog.findViewById(R.id.message) : null;
            texts.append(message == null ? "" : message.getText() + "|");
        }
        return texts.toString();
    }

    @Test
    public void loginThenNextLoginResumesSavedProvider() throws Exception {
        JSONObject first = login("loginGoogle");
        // The server must map the returned token to the returned account id.
        assertEquals(first.getString("account_id"), Harness.server().accountOf(first.getString("user_token")));

        // No tap this time: the saved provider resumes the login, keeps the account, issues a
        // fresh token, and leaves the game on top.
        Harness.run("login");
        JSONObject resumed = new JSONObject(last("OnLoginSuccess"));
        assertEquals(first.getString("account_id"), resumed.getString("account_id"));
        assertNotEquals(first.getString("user_token"), resumed.getString("user_token"));
        assertTrue(Harness.top() instanceof MainActivity);
    }

    @Test
    public void logoutForgetsTheLogin() throws Exception {
        login("loginNaver");
        Harness.run("logout");
        assertEquals("OnLoginCancel", last("OnLoginCancel"));

        Harness.run("login");
        assertTrue(Harness.top() instanceof LoginActivity);
        // Only the first login succeeded; after logout the second one stops at the button screen.
        assertEquals(1, UnityPlayer.sent.stream().filter(s -> s.startsWith("OnLoginSuccess")).count());
    }

    @Test
    public void withdrawThenLoginRecoversTheAccount() throws Exception {
        String account = login("loginFaceBook").getString("account_id");
        Harness.run("withdraw");
        // Recorded lines start with the path and a space, so "/withdraw " matches that request
        // only.
        assertTrue(Harness.server().received.stream().anyMatch(s -> s.startsWith("/withdraw ")));
        assertEquals("OnLoginCancel", last("OnLoginCancel"));

        assertEquals(account, login("loginFaceBook").getString("account_id"));
        assertTrue(Harness.server().received.stream().anyMatch(s -> s.startsWith("/Recover ")));
    }

    @Test
    public void providerCancelKeepsButtonsAndProviderErrorFails() throws Exception {
        Harness.run("login");
        // A provider cancel leaves the button screen open and sends no failure.
        SignInStub.GOOGLE.cancelNext = true;
        Harness.tap("loginGoogle");
        assertTrue(Harness.top() instanceof LoginActivity);
        assertEquals(null, last("OnLoginFail"));

        // A provider error does send OnLoginFail, and the dialog shows both the generic error
        // string and "code: 100\nmsg: no network".
        SignInStub.GOOGLE.failNext = "no network";
        Harness.tap("loginGoogle");
        assertEquals("OnLoginFail", last("OnLoginFail"));
        assertTrue(dialogMessages().contains(main.getString(R.string.dialog_login_error_msg)));
        assertTrue(dialogMessages().contains("code: 100\nmsg: no network"));
    }

    @Test
    public void cancelledResumeFailsAndForgetsTheLogin() throws Exception {
        login("loginNaver");
        // A cancelled silent resume fails without showing the buttons, and the next login shows
        // them, so the saved provider was dropped.
        SignInStub.NAVER.cancelNext = true;
        Harness.run("login");
        assertEquals("OnLoginFail", last("OnLoginFail"));
        assertTrue(Harness.top() instanceof MainActivity);

        Harness.run("login");
        assertTrue(Harness.top() instanceof LoginActivity);
    }

    @Test
    public void unreachableServerFailsButKeepsTheLogin() throws Exception {
        login("loginGoogle");
        String host = System.getProperty("dranoto.sdk.host");
        // The host is restored in finally so the later steps and tests talk to the stub again.
        System.setProperty("dranoto.sdk.host", "http://127.0.0.1:1");
        try {
            Harness.run("login");
        } finally {
            System.setProperty("dranoto.sdk.host", host);
        }
        assertEquals("OnLoginFail", last("OnLoginFail"));
        // Two positive taps dismiss what the failed login left open before checking that the game
        // is on top.
        Harness.tap("buttonPositive");
        Harness.tap("buttonPositive");
        assertTrue(Harness.top() instanceof MainActivity);

        Harness.run("login");
        // A second success means the login saved before the outage was still used for the resume.
        assertEquals(2, UnityPlayer.sent.stream().filter(s -> s.startsWith("OnLoginSuccess")).count());
    }
}
