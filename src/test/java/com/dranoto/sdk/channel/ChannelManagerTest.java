/*
 * Drives channel tracking and user-data reports through the game activity and counts the request
 * lines the harness server recorded. A logged-in player who enters a channel sends one line naming
 * it, then repeats it every 60 seconds until leaving, which sends one leave request. Entering
 * another channel replaces the old repeat. Level and character values go out as data objects.
 * Before login nothing at all is recorded.
 */
package com.dranoto.sdk.channel;

import static org.junit.Assert.assertEquals;

import com.dranoto.example.Harness;
import com.dranoto.sdk.network.vo.RequestLogin;
import com.dranoto.sdk.util.SdkBase;
import com.evrilia.xlwy.pangskysdk.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelManagerTest {

    private MainActivity main;

    @Before
    public void setUp() {
        // Clearing after launch drops whatever the launch itself sent, so every count in a test
        // starts at zero.
        main = Harness.launch(null);
        Harness.server().received.clear();
    }

    private void logIn() {
        RequestLogin login = new RequestLogin("google", "g1", "a@b.c");
        login.send(null);
        Harness.settle();
        // Saving the token makes later channel and data requests count as logged in; the last test
        // shows that without it nothing is sent.
        SdkBase.getSdkPreferences().setUserToken(login.getData().getUserToken());
    }

    private int count(String text) {
        int n = 0;
        // Iterating a toArray snapshot means lines added during the scan cannot disturb the loop.
        for (String line : Harness.server().received.toArray(new String[0])) {
            // Counts matching lines, not occurrences, so a line holding the text twice still adds
            // 1.
            n += line.contains(text) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void enterChannelRepeatsEveryNextSecUntilLeave() {
        logIn();
        main.enterChannel("s1");
        Harness.settle();
        assertEquals(1, count("\"channel\":\"s1\""));
        // Timeline: one send on entry, still one at 59 s, two at 60 s, which pins the interval at
        // 60 seconds.
        Harness.waitSeconds(59);
        assertEquals(1, count("\"channel\":\"s1\""));
        Harness.waitSeconds(1);
        assertEquals(2, count("\"channel\":\"s1\""));

        main.leaveChannel();
        Harness.settle();
        // 180 s would allow three more repeats; the count staying at 2 shows leaving stopped the
        // timer.
        Harness.waitSeconds(180);
        assertEquals(2, count("\"channel\":\"s1\""));
        assertEquals(1, count("/Tracking/LeaveChannel"));
    }

    @Test
    public void userDataCarriesTheGameValues() {
        logIn();
        main.notifyLevelUp(12);
        main.notifyCharacterName("c1", "Hero");
        Harness.settle();
        assertEquals(1, count("\"data\":{\"level\":12}"));
        assertEquals(1, count("\"data\":{\"characterId\":\"c1\",\"characterName\":\"Hero\"}"));
    }

    @Test
    public void newChannelCancelsTheOldRepeat() {
        logIn();
        main.enterChannel("s1");
        Harness.settle();
        main.enterChannel("s2");
        Harness.settle();
        Harness.waitSeconds(60);
        // s1 went out only once, while s2 went out on entry and again 60 s later, so the new
        // channel replaced the old timer.
        assertEquals(1, count("\"channel\":\"s1\""));
        assertEquals(2, count("\"channel\":\"s2\""));
    }

    @Test
    public void beforeLoginNothingIsSentNorRepeated() {
        main.enterChannel("s1");
        main.notifyLevelUp(3);
        // Even the immediate sends are suppressed before login, not just the repeats.
        Harness.waitSeconds(120);
        assertEquals(0, Harness.server().received.size());
    }
}
