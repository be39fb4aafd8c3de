/*
 * Explains the needed permissions, requests them, and keeps routing the user back to the app
 * settings until every permission in the full list is granted or the user quits. onCreate reads
 * two arrays. The full list drives the on-screen list, the final grant check and later
 * re-requests, while the request list is what the first dialog asks for. Requests use code 1200,
 * and onRequestPermissionsResult either finishes with RESULT_OK or opens showSettingsDialog. That
 * dialog opens the app settings and sets waitingForSettings so that onResume re-checks, or it
 * quits with 9999. canShowRationale switches the dialog wording once the system stops prompting.
 */
package com.dranoto.sdk.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranoto.sdk.BaseActivity;
import com.dranoto.sdk.R;
import com.dranoto.sdk.config.ConfigManager;
import com.dranoto.sdk.dialog.AppDialogBuilder;
import com.dranoto.sdk.dialog.AppDialogFactory;
import com.dranoto.sdk.util.Logger;
import com.dranoto.sdk.util.PermissionUtil;
import com.dranoto.sdk.view.PangTextView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PermissionActivity extends BaseActivity {
    /**
     * Row container that buildPermissionList fills. showRequestDialog assigns it first, so it must
     * run before the list is built.
     */
    private LinearLayout          permissionList;
    /**
     * Full permission set, used for the displayed rows, the grant check in onResume and the
     * neutral-button re-request.
     */
    private String[]              allPermissions;
    /**
     * Set when the settings screen is opened; onResume consumes it and clears it.
     */
    private boolean               waitingForSettings;
    /**
     * Starts true and becomes false for good once any denied permission stops allowing a
     * rationale.
     */
    private boolean               canShowRationale = true;
    /**
     * May be null, and then bindPermissionItem leaves the system icon and description in place.
     */
    private PermissionStyles styleConfig;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if (intent == null) {
            Logger.error("PermissionActivity", "intent error");
            finish();
            return;
        }
        allPermissions = intent.getStringArrayExtra("extra_all_permissions");
        styleConfig = (PermissionStyles) ConfigManager.getInstance().getStyle(this, ConfigManager.STYLE_PERMISSION);
        // A custom window background is applied only for a positive resource id.
        if (styleConfig != null && styleConfig.backgroundRes > 0) {
            getWindow().setBackgroundDrawableResource(styleConfig.backgroundRes);
        }
        showRequestDialog(getIntent().getStringArrayExtra("extra_request_permissions"));
    }

    /**
     * The list is built before the view is attached. The positive button requests exactly the
     * given permissions; every other button goes straight to the settings dialog.
     */
    private void showRequestDialog(final String[] permissions) {
        final AppDialogBuilder dialog = AppDialogFactory.create(this);

        dialog.setStyle(R.style.DranoToTheme_FullScreen_Transparent_Dialog);

        final View view = getLayoutInflater().inflate(R.layout.dialog_permission, null, false);
        permissionList = (LinearLayout) view.findViewById(R.id.permissionList);

        buildPermissionList();

        dialog.setView(view);

        dialog.setListener(new DialogInterface.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.M) @Override public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    requestPermissions(permissions, 1200);
                } else {
                    showSettingsDialog();
                }
            }
        });
        dialog.show(this);
    }

    /**
     * Overrides a row from the style keyed by the stripped group name. The icon is replaced only
     * when the resource id is positive, and the text only when it is non-empty.
     */
    private void bindPermissionItem(String permissionName, ImageView icon, TextView desc){
        if(styleConfig ==null) return;
        PermissionStyles.PermissionStyle permissionStyle = styleConfig.getStyle(permissionName);
        if(permissionStyle !=null){
            if(permissionStyle.getIconRes()>0) {
                icon.setImageResource(permissionStyle.getIconRes());
            }
            if(permissionStyle.getText()!=null && permissionStyle.getText().length() > 0){
                desc.setText(permissionStyle.getText());
            }
        }
    }

    /**
     * Adds one row per permission group, not per permission. For example, with two permissions in
     * the same group, the first adds the row and records the group in the map, and the second
     * finds that group and continues.
     */
    private void buildPermissionList() {
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final Map<String, PermissionGroupInfo> permissionsMap = new HashMap<>();
        for (String permission : allPermissions) {
            try {
                // An unknown permission or group throws NameNotFoundException, which the catch
                // below swallows, so that permission gets no row.
                final PermissionInfo permissionInfo = getPackageManager().getPermissionInfo(permission, PackageManager.GET_META_DATA);
                PermissionGroupInfo permissionGroupInfo = permissionsMap.get(permissionInfo.group);

                if (permissionGroupInfo != null) {
                    continue;
                }
                permissionGroupInfo = getPackageManager().getPermissionGroupInfo(permissionInfo.group, PackageManager.GET_META_DATA);
                permissionsMap.put(permissionGroupInfo.name, permissionGroupInfo);
                final View view = getLayoutInflater().inflate(R.layout.list_item_permission, permissionList, false);

                final ImageView icon = (ImageView) view.findViewById(R.id.icon);
                final Drawable drawable = permissionGroupInfo.loadIcon(getPackageManager());
                // Tints the group icon solid white using SRC_IN.
                drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                icon.setImageDrawable(drawable);

                final PangTextView name = (PangTextView) view.findViewById(R.id.name);
                name.setText(PermissionUtil.wrap(this).getText(permissionGroupInfo.descriptionRes));

                final TextView descText = (TextView) view.findViewById(R.id.desc);
                String permissionName = stripPackagePrefix(permissionGroupInfo.name);
                // The string name is built from the group's last segment. For example,
                // "android.permission-group.CAMERA" becomes "desc_permission_camera". When no such
                // string exists, getIdentifier returns 0.
                int descResId = getResources().getIdentifier("desc_permission_" + permissionName.toLowerCase(Locale.US), "string", getPackageName());
                descText.setText(getDescriptionText(descResId));

                bindPermissionItem(permissionName, icon, descText);

                permissionList.addView(view, params);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
    }

    /**
     * A resource id of 0 means the lookup found nothing, and then an empty description is used.
     */
    private String getDescriptionText(@StringRes int descRes) {
        if (descRes != 0) {
            return getString(descRes);
        } else {
            return "";
        }
    }

    /**
     * Keeps the text after the last dot. With no dot, lastIndexOf gives -1 and the whole name is
     * returned.
     */
    private String stripPackagePrefix(String name) {
        return name.substring(name.lastIndexOf(".") + 1);
    }

    private void showSettingsDialog() {
        final AppDialogBuilder dialog = AppDialogFactory.create(this);
        // While the system can still prompt, a title and a rationale message are shown; after
        // that, only the message pointing to the settings is shown.
        if (canShowRationale) {
            dialog.setTitle(getString(R.string.request_permission));
            dialog.setMessage(getString(R.string.dialog_need_permission));
        } else {
            dialog.setMessage(getString(R.string.dialog_need_permission_setting));
        }
        dialog.setPositiveButton(getString(R.string.go_settings))
                .setNegativeButton(getString(R.string.finish_game))
                .setListener(new DialogInterface.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.M) @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                PermissionUtil.openAppSettings(PermissionActivity.this);
                                // The flag makes onResume re-check the grants when the user comes
                                // back from the settings screen.
                                waitingForSettings = true;
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                setResultCode(9999);
                                finish();
                                break;
                            case DialogInterface.BUTTON_NEUTRAL:
                                // Re-requests only those permissions from the full list that are
                                // still denied.
                                String[] denied = PermissionChecker.getInstance().getDeniedPermissions(PermissionActivity.this, allPermissions);
                                requestPermissions(denied, 1200);
                                break;
                        }
                    }
                });
        // The dialog is not cancelable, so the user must choose one of its buttons.
        dialog.setCancelable(false);
        dialog.show(this);
    }

    @Override protected void onResume() {
        super.onResume();

        // On the first resume after the settings screen, the activity finishes if everything is
        // granted and asks again otherwise. The flag is cleared so that later resumes do not
        // repeat this.
        if (waitingForSettings) {
            if (PermissionChecker.getInstance().isAllGranted(this, allPermissions)) {
                setResultCode(RESULT_OK);
                finish();
            } else {
                showSettingsDialog();
            }
            waitingForSettings = false;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M) @Override
    public void onRequestPermissionsResult(int requestCode, final @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (1200 == requestCode) {
            // permissions and grantResults are parallel arrays. They are empty when the request
            // was interrupted, and then nothing was granted.
            boolean denied = grantResults.length == 0;
            for (int i = 0, size = permissions.length; i < size; ++i) {
                String permission = permissions[i];
                final int grantResult = grantResults[i];
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    Logger.debug("PermissionActivity", "onRequestPermissionsDenied: " + permission);
                    // After a denial, a false rationale result means the system will not prompt
                    // again, so later dialogs point to the settings instead.
                    if (canShowRationale && !shouldShowRequestPermissionRationale(permission)) {
                        Logger.info("PermissionActivity", "onRequestPermissionsResult: isShouldShowRequestPermissionRationale " + permission);
                        canShowRationale = false;
                    }
                    denied = true;
                }
            }
            Logger.info("PermissionActivity", "onRequestPermissionsResult: " + denied);
            // A single denial is enough. For example, with one permission granted and one denied,
            // the settings dialog is shown.
            if (denied) {
                showSettingsDialog();
            } else {
                setResultCode(RESULT_OK);
                finish();
            }
        }
    }

    @Override protected int getRequestCode() {
        return 3000;
    }

    /**
     * The full list decides when the flow is complete; the request list is what the first dialog
     * asks for.
     */
    static Intent createIntent(@NonNull Activity context, @NonNull String[] allPermissions, @NonNull String[] requestPermissions) {
        return createBaseIntent(context)
                .setClass(context, PermissionActivity.class)
                .putExtra("extra_all_permissions", allPermissions)
                .putExtra("extra_request_permissions", requestPermissions);
    }
}
