package com.dranoto.sdk.util;

import com.dranoto.sdk.network.vo.GetGameInformation;

/**
 * Switches read from the game information's sdk_log_flag bits.
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    /**
     * False until the game information has been fetched.
     */
    public static boolean isEnabled(int flag) {
        GetGameInformation.Data info = SdkBase.getAppConfig().getAppInfo();
        return info != null && (info.getSdkLogFlag() & flag) != 0;
    }
}
