package com.dranoto.sdk.config;

import android.content.Context;

import com.dranoto.sdk.permission.PermissionStyles;

import java.util.HashMap;
import java.util.Map;

/**
 * Styles of the SDK's screens, read once from the game's resources and kept until clearCache
 * (PangSdk.setLanguage clears it, since the texts are in the SDK's language).
 */
public final class ConfigManager {

    public static final int STYLE_PERMISSION = 11;

    private static final ConfigManager INSTANCE = new ConfigManager();

    /** A type with no style is kept as null, so it is not looked up again. */
    private final Map<Integer, Object> styles = new HashMap<>();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public synchronized void clearCache() {
        styles.clear();
    }

    /**
     * Null for an unknown type, or when the game gives no style.
     */
    public synchronized Object getStyle(Context context, int type) {
        if (!styles.containsKey(type)) {
            styles.put(type, type == STYLE_PERMISSION ? PermissionStyles.load(context) : null);
        }
        return styles.get(type);
    }
}
