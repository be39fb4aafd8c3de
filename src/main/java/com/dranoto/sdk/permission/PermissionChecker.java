package com.dranoto.sdk.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks runtime permissions and starts the permission screen for the denied ones.
 */
public final class PermissionChecker {

    private static final PermissionChecker INSTANCE = new PermissionChecker();

    public static PermissionChecker getInstance() {
        return INSTANCE;
    }

    public boolean isAllGranted(Activity activity, String[] permissions) {
        return getDeniedPermissions(activity, permissions).length == 0;
    }

    public String[] getDeniedPermissions(Activity activity, String[] permissions) {
        final List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[0]);
    }

    /**
     * The screen lists all permissions and asks for the denied ones; it reports 3000 when it ends.
     */
    public void startPermissionActivity(Activity activity, String[] allPermissions, String[] deniedPermissions) {
        activity.startActivity(PermissionActivity.createIntent(activity, allPermissions, deniedPermissions));
    }
}
