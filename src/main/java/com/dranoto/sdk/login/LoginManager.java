/*
 * Singleton entry point for login state and actions. getInstance returns a LoginManagerImpl held
 * in a nested holder class, so it is created on the first call. Every method declared here has an
 * empty body or returns null, 0 or false, so the behavior that runs comes from that instance's
 * class.
 */
package com.dranoto.sdk.login;

import android.app.Activity;

import com.dranoto.sdk.util.SdkBase;

public class LoginManager extends SdkBase {
    public static final String GOOGLE_NAME = "google";
    public static final String FACE_BOOK_NAME = "facebook";
    public static final String NAVER_NAME = "naver";
    public static final String GUEST_NAME = "guest";

    /**
     * NONE (0) means no login type. LoginActivity reads it as no login in progress and as the
     * default picker selection.
     */
    public static final int NONE = 0;
    public static final int GOOGLE = 1;
    public static final int FACE_BOOK = 2;
    public static final int NAVER = 4;

    /**
     * The JVM initializes the holder class only on first access and does so once, which makes
     * creation lazy and thread-safe without locking.
     */
    private static class InstanceHolder {
        private static final LoginManager INSTANCE = new LoginManagerImpl();
    }

    public static LoginManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    protected LoginManager() {
        super();
    }

    LoginActivity getLoginActivity() {
        return null;
    }

    LoginHandler startLogin(int loginType, LoginHandler.LoginCallback cb) {
        return null;
    }

    void reportLoginSuccess(int loginType, String id, String email) {

    }

    void setActivity(LoginActivity loginActivity) {
    }

    void reportLoginError(String providerName, int errorCode, String errorMessage) {
    }

    void reset() {
    }

    int getLoginType() {
        return 0;
    }

    void release() {
    }

    public boolean isLogin() {
        return false;
    }

    public void login(Activity activity, int loginType) {
    }

    public void logout(Activity activity) {
    }

    public void setLoginStateCallback(LoginStateCallback loginStateCallback) {
    }

    public void withdraw(Activity activity, OnWithdrawCallback withdrawCallback) {
    }

    public void showWithdrawDialog(final Activity activity, final OnWithdrawCallback withdrawCallback) {
    }

    public void showLogoutDialog(Activity activity) {
    }

    public interface OnWithdrawCallback {
        boolean onWithdraw();
        void onError(int callbackType, String errorMessage);
    }

    /**
     * Receives login state changes registered through setLoginStateCallback; subclasses must
     * implement all three methods.
     */
    public static abstract class LoginStateCallback {
        public abstract void onLogin(String loginId);

        public abstract void onLogout();

        public abstract void onError(int callbackType, String errorMessage);
    }
}
