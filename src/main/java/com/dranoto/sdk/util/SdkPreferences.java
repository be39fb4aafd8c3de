/*
 * Keeps the SDK's settings and session values behind getter and setter pairs. Persistent values go
 * through prefs(), which opens the private "dranoto_sdk" store from App.getInstance() on each
 * call, so the application object must exist before any of them is read or written. Each write
 * stores one key with apply(). The api key, game information and push payload are plain fields of
 * the one instance that SdkBase hands out. Several accessors share storage: getAppInfo and
 * getGameInfo read one field, getUserId and getStoreKey read "account_id", and setNightNotify
 * writes the "push_night" flag.
 */
package com.dranoto.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dranoto.sdk.App;
import com.dranoto.sdk.network.vo.GetGameInformation;

/**
 * The SDK's state. What outlives the process is kept in the "dranoto_sdk" SharedPreferences; the
 * api key, the game information and a pending push payload live only in memory.
 */
public final class SdkPreferences {

    /**
     * Kept only in memory, so each new process starts with null here until setApiKey runs.
     */
    private String apiKey;
    /**
     * Null until setAppInfo runs, and null again after reset().
     */
    private GetGameInformation.Data appInfo;
    private String pushPayload;

    /**
     * Package-private, so only code in this package, such as SdkBase's shared instance, can create
     * one.
     */
    SdkPreferences() {
    }

    private static SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences("dranoto_sdk", Context.MODE_PRIVATE);
    }

    /**
     * Each put opens its own editor for a single key. apply() updates the in-memory values at once
     * and writes the file in the background, so a read right after a write already sees the new
     * value.
     */
    private static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    private static void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public String getLanguage() {
        // Null until a language has been stored.
        return prefs().getString("language", null);
    }

    public void setLanguage(String language) {
        put("language", language);
    }

    public boolean getPushFlagNight() {
        // False until something is stored; setNightNotify and isNighttimeAllowed use this same
        // key.
        return prefs().getBoolean("push_night", false);
    }

    public void setPushFlagNight(boolean allow) {
        put("push_night", allow);
    }

    public void setNightNotify(boolean allow) {
        setPushFlagNight(allow);
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * Drops the game information, so the next init fetches it again. The api key stays.
     */
    public void reset() {
        appInfo = null;
    }

    public GetGameInformation.Data getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(GetGameInformation.Data appInfo) {
        this.appInfo = appInfo;
    }

    public GetGameInformation.Data getGameInfo() {
        return appInfo;
    }

    public boolean isFirstLaunch() {
        // Defaults to true, so this reads true until markFirstLaunchDone stores false.
        return prefs().getBoolean("first_launch", true);
    }

    public void markFirstLaunchDone() {
        put("first_launch", false);
    }

    public boolean isAgreed() {
        return prefs().getBoolean("agreed", false);
    }

    public void setAgreed(boolean agreed) {
        put("agreed", agreed);
    }

    /**
     * Writes "terms_agreed", a key separate from "agreed", so isAgreed never reads this value.
     */
    public void setTermsAgreed(boolean agreed) {
        put("terms_agreed", agreed);
    }

    public String getTermsUrl() {
        return prefs().getString("terms_url", null);
    }

    public void setTermsUrl(String url) {
        put("terms_url", url);
    }

    public String getPrivacyUrl() {
        return prefs().getString("privacy_url", null);
    }

    public void setPrivacyUrl(String url) {
        put("privacy_url", url);
    }

    public int getLoginType() {
        // 0 when no login type has been stored.
        return prefs().getInt("login_type", 0);
    }

    public void setLoginType(int loginType) {
        // Written through its own editor because put has no int overload.
        prefs().edit().putInt("login_type", loginType).apply();
    }

    public String getPushPayload() {
        return pushPayload;
    }

    public void setPushPayload(String payload) {
        this.pushPayload = payload;
    }

    public void setLoginId(String loginId) {
        put("login_id", loginId);
    }

    public void setEmail(String email) {
        put("email", email);
    }

    public String getUserToken() {
        return prefs().getString("user_token", null);
    }

    public void setUserToken(String token) {
        put("user_token", token);
    }

    public String getAccountId() {
        return prefs().getString("account_id", null);
    }

    public void setAccountId(String accountId) {
        put("account_id", accountId);
    }

    public String getUserId() {
        // Returns the stored "account_id" value, the same one getAccountId and getStoreKey give.
        return getAccountId();
    }

    public String getStoreKey() {
        return getAccountId();
    }

    public String getPushId() {
        // Null when nothing is stored under "push_id".
        return prefs().getString("push_id", null);
    }

    public boolean isDaytimeAllowed() {
        // Always true; only the night flag is kept in storage.
        return true;
    }

    public boolean isNighttimeAllowed() {
        // Reads the same stored flag as getPushFlagNight.
        return getPushFlagNight();
    }
}
