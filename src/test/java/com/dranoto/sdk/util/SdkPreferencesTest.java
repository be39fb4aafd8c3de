/*
 * Checks two things. First, the values set through the shared preferences object are read back by
 * a newly built SdkPreferences, except the API key and the push payload, which come back null.
 * Second, the store type follows the installer package name recorded by the package manager,
 * tested through both Store.getType and StoreType.fromPackage.
 */
package com.dranoto.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SdkPreferencesTest {

    @Test
    public void storedStateSurvivesNewProcess() {
        SdkPreferences prefs = SdkBase.getSdkPreferences();
        prefs.setLanguage("en");
        prefs.setNightNotify(true);
        prefs.setAgreed(true);
        prefs.setTermsUrl("https://t");
        prefs.markFirstLaunchDone();
        prefs.setLoginType(4);
        prefs.setAccountId("acc-1");
        prefs.setApiKey("key");
        prefs.setPushPayload("payload");

        // A second instance can only see these values through stored state, so this stands in for
        // a restart.
        SdkPreferences next = new SdkPreferences();
        assertEquals("en", next.getLanguage());
        assertTrue(next.getPushFlagNight());
        assertTrue(next.isAgreed());
        assertEquals("https://t", next.getTermsUrl());
        assertFalse(next.isFirstLaunch());
        assertEquals(4, next.getLoginType());
        // The account id set above is read back through getStoreKey.
        assertEquals("acc-1", next.getStoreKey());
        // Unlike the other fields, the API key and push payload are not seen by the new instance.
        assertNull(next.getApiKey());
        assertNull(next.getPushPayload());
    }

    @Test
    public void storeFollowsInstaller() {
        Context context = RuntimeEnvironment.getApplication();
        String pkg = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        // With no installer set, the type is 0; both lookup forms give the same numbers for the
        // same installer across these steps.
        assertEquals(0, PermissionUtil.Store.getType(pkg));
        pm.setInstallerPackageName(pkg, "com.android.vending");
        assertEquals(1, PermissionUtil.StoreType.fromPackage(pkg));
        pm.setInstallerPackageName(pkg, "com.skt.skaf.A000Z00040");
        assertEquals(2, PermissionUtil.Store.getType(pkg));
        pm.setInstallerPackageName(pkg, "com.lguplus.appstore");
        assertEquals(2, PermissionUtil.StoreType.fromPackage(pkg));
        // One character appended to a recognised installer name gives 0 again, so the name must
        // match exactly, not as a prefix.
        pm.setInstallerPackageName(pkg, "com.android.vendingx");
        assertEquals(0, PermissionUtil.Store.getType(pkg));
    }
}
