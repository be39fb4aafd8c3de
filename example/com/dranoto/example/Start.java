package com.dranoto.example;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: runs the game's Unity bridge under Robolectric from a script (see README). Not part of the test suite;
 * run it with: mvn -q test -Dtest=Start -Dscript=example/sample.script -Dstore=google
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        String store = System.getProperty("store", "google");
        if ("onestore-web".equals(store)) {
            // values-mcc001 turns onestore_externalbilling on
            RuntimeEnvironment.setQualifiers("mcc001");
        }
        Harness.launch("google".equals(store) ? "com.android.vending"
                : store.startsWith("onestore") ? "com.skt.skaf.A000Z00040" : "none".equals(store) ? null : store);
        System.out.println("server: " + Harness.server().host() + ", " + Harness.screen());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "example/sample.script")))) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            int sent = UnityPlayer.sent.size();
            System.out.println("> " + line);
            Harness.run(line);
            System.out.println("  Unity received " + UnityPlayer.sent.subList(sent, UnityPlayer.sent.size()));
            System.out.println("  " + Harness.screen());
        }
    }
}
