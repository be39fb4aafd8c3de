package com.dranoto.sdk.permission;

import android.content.Context;
import android.content.res.Resources;

import com.dranoto.sdk.util.PermissionUtil;

import java.util.Locale;

/**
 * The permission screen's style, given by the game's resources: the drawable
 * dranoto_permission_background, and for a permission group name (such as "MICROPHONE") the
 * drawable dranoto_permission_icon_microphone and the string dranoto_permission_text_microphone.
 * Texts are read in the SDK's language.
 */
public final class PermissionStyles {

    public final int backgroundRes;
    private final Resources resources;
    private final String packageName;

    private PermissionStyles(Resources resources, String packageName, int backgroundRes) {
        this.resources = resources;
        this.packageName = packageName;
        this.backgroundRes = backgroundRes;
    }

    /**
     * Null when the game gives no style, that is, no dranoto_permission_background.
     */
    public static PermissionStyles load(Context context) {
        final Resources resources = PermissionUtil.getLocalizedResources(context);
        final int background = resources.getIdentifier("dranoto_permission_background", "drawable", context.getPackageName());
        return background == 0 ? null : new PermissionStyles(resources, context.getPackageName(), background);
    }

    /**
     * Null when the game has neither an icon nor a text for this permission.
     */
    public PermissionStyle getStyle(String name) {
        final String suffix = name.toLowerCase(Locale.US);
        final int iconRes = resources.getIdentifier("dranoto_permission_icon_" + suffix, "drawable", packageName);
        final int textRes = resources.getIdentifier("dranoto_permission_text_" + suffix, "string", packageName);
        if (iconRes == 0 && textRes == 0) {
            return null;
        }
        return new PermissionStyle(iconRes, textRes == 0 ? null : resources.getString(textRes));
    }

    public static final class PermissionStyle {
        private final int iconRes;
        private final String text;

        PermissionStyle(int iconRes, String text) {
            this.iconRes = iconRes;
            this.text = text;
        }

        public int getIconRes() {
            return iconRes;
        }

        public String getText() {
            return text;
        }
    }
}
