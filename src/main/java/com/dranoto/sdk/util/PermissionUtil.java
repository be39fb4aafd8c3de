package com.dranoto.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;

import com.dranoto.sdk.App;
import com.dranoto.sdk.PangSdk;

/**
 * App-level helpers: ending the app, the store that installed it, its build info, the SDK's
 * language and the app's system settings page.
 */
public final class PermissionUtil {

    private PermissionUtil() {
    }

    /**
     * Ends every screen of the app's task.
     */
    public static void finishApp(Activity activity) {
        activity.finishAffinity();
    }

    /**
     * The resources in the SDK's language (PangSdk.getLocale()).
     */
    public static Resources getLocalizedResources(Context context) {
        return wrap(context).getResources();
    }

    public static Context wrap(Context context) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(PangSdk.getInstance().getLocale());
        return context.createConfigurationContext(config);
    }

    public static void openAppSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    public static final class Store {
        public static int getType(String packageName) {
            return StoreType.fromPackage(packageName);
        }
    }

    public static final class StoreType {
        /**
         * By the installer of the package: Google Play gives 1, a ONE store installer 2, anything
         * else (or none) 0.
         */
        public static int fromPackage(String packageName) {
            String installer = App.getInstance().getPackageManager().getInstallerPackageName(packageName);
            if (installer == null) {
                return 0;
            }
            if (installer.equals("com.android.vending")) {
                return 1;
            }
            if (installer.equals("com.kt.olleh.storefront") || installer.equals("com.lguplus.appstore")
                    || installer.startsWith("com.onestore.") || installer.startsWith("com.skt.skaf.")) {
                return 2;
            }
            return 0;
        }
    }

    public static final class AppInfo {
        /**
         * Null when the activity's application info can't be read.
         */
        public static BuildInfo of(Activity activity) {
            ApplicationInfo info = activity.getApplicationInfo();
            if (info == null) {
                return null;
            }
            return new BuildInfo((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        public static final class BuildInfo {
            private final boolean debuggable;

            BuildInfo(boolean debuggable) {
                this.debuggable = debuggable;
            }

            public String getBuildType() {
                return debuggable ? "debug" : "release";
            }

            public boolean isDebuggable() {
                return debuggable;
            }
        }
    }
}
