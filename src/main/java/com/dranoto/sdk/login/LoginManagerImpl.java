/*
 * Keeps the saved login in the SDK preferences and reports login, error and logout to the game's
 * single LoginStateCallback. startLogin builds the provider handler for a login type; the caller
 * then reports the outcome through reportLoginSuccess or reportLoginError. logout signs out of the
 * saved provider, clears the preferences and reports it. withdraw asks the server to close the
 * account, then logs out unless the game's callback takes that over.
 */
package com.dranoto.sdk.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.dranoto.sdk.R;
import com.dranoto.sdk.dialog.PangSdkDialog;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.Withdraw;
import com.dranoto.sdk.util.Logger;
import com.dranoto.sdk.util.SdkPreferences;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The LoginManager instance. The login that succeeded is saved (type, id, email, user token and
 * account id), so that the next LoginActivity resumes it.
 */
final class LoginManagerImpl extends LoginManager {
    /**
     * The only listener. Null means logins, errors and logouts are still saved or cleared but
     * reported to no one, and each set replaces the previous one.
     */
    private LoginStateCallback loginStateCallback;

    @Override
    LoginHandler startLogin(int loginType, LoginHandler.LoginCallback cb) {
        // Null for a type with no handler, so the caller must check before starting it.
        return createHandler(loginType, cb);
    }

    /**
     * Only GOOGLE, FACE_BOOK and NAVER map to a handler; any other value gives null.
     */
    private static LoginHandler createHandler(int loginType, LoginHandler.LoginCallback cb) {
        switch (loginType) {
            case GOOGLE:
                return new GoogleLoginHandler(cb);
            case FACE_BOOK:
                return new FacebookLoginHandler(cb);
            case NAVER:
                return new NaverLoginHandler(cb);
            default:
                return null;
        }
    }

    /**
     * The handler has already kept the user token and account id; the game gets them as the
     * payload.
     */
    @Override
    void reportLoginSuccess(int loginType, String id, String email) {
        // Saved even when no callback is set, so isLogin and the next resume do not depend on the
        // game listening.
        SdkPreferences preferences = getSdkPreferences();
        preferences.setLoginType(loginType);
        preferences.setLoginId(id);
        preferences.setEmail(email);
        if (loginStateCallback != null) {
            Map<String, String> payload = new HashMap<>();
            // Serialized as a JSON object with just these two keys, for example
            // {"account_id":"7","user_token":"t"}; id and email are not in it.
            payload.put("account_id", preferences.getAccountId());
            payload.put("user_token", preferences.getUserToken());
            loginStateCallback.onLogin(new JSONObject(payload).toString());
        }
    }

    @Override
    void reportLoginError(String providerName, int errorCode, String errorMessage) {
        // Logged whether or not a callback is set; the provider name reaches only the log, not the
        // game.
        Logger.info("LoginManager", "login error: " + providerName + " / " + errorCode + " / " + errorMessage);
        if (loginStateCallback != null) {
            loginStateCallback.onError(errorCode, errorMessage);
        }
    }

    /**
     * Forgets the saved login.
     */
    @Override
    void reset() {
        SdkPreferences preferences = getSdkPreferences();
        preferences.setLoginType(NONE);
        preferences.setLoginId(null);
        preferences.setEmail(null);
        // Clearing the token is what makes isLogin false.
        preferences.setUserToken(null);
        preferences.setAccountId(null);
    }

    @Override
    int getLoginType() {
        return getSdkPreferences().getLoginType();
    }

    @Override
    public boolean isLogin() {
        // Logged in means a non-empty saved user token; a saved type and id alone do not count.
        return !TextUtils.isEmpty(getSdkPreferences().getUserToken());
    }

    @Override
    public void login(Activity activity, int loginType) {
        // Only starts the screen; nothing is reported from here.
        activity.startActivity(LoginActivity.createIntent(activity, loginType));
    }

    @Override
    public void logout(Activity activity) {
        // The handler is used only for signOut, which never touches its callback, so null is
        // passed. With a saved type that has no handler, only the local state is cleared.
        LoginHandler provider = createHandler(getLoginType(), null);
        if (provider != null) {
            provider.signOut(activity);
        }
        // Cleared even when no provider sign-out ran.
        reset();
        if (loginStateCallback != null) {
            loginStateCallback.onLogout();
        }
    }

    @Override
    public void setLoginStateCallback(LoginStateCallback loginStateCallback) {
        this.loginStateCallback = loginStateCallback;
    }

    @Override
    public void withdraw(final Activity activity, final OnWithdrawCallback withdrawCallback) {
        // An HTTP failure goes to onFailure directly, and an HTTP success whose result is not a
        // success is routed to the same onFailure. The game therefore sees one error path carrying
        // the server's result code and message.
        new Withdraw(false).send(new Request.OnRequestListener<Withdraw>() {
            @Override
            public void onSuccess(Withdraw request) {
                if (!request.isSuccess()) {
                    onFailure(request);
                } else if (!withdrawCallback.onWithdraw()) {
                    logout(activity);
                }
            }

            @Override
            public void onFailure(Withdraw request) {
                withdrawCallback.onError(request.getResult(), request.getMessage());
            }
        });
    }

    @Override
    public void showWithdrawDialog(final Activity activity, final OnWithdrawCallback withdrawCallback) {
        PangSdkDialog.showLocalizedDialog(activity, 0, R.string.dialog_withdraw_ask_msg, R.string.withdraw_account,
                android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button withdraws; any other button does nothing and
                        // calls no callback.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            withdraw(activity, withdrawCallback);
                        }
                    }
                });
    }

    @Override
    public void showLogoutDialog(final Activity activity) {
        PangSdkDialog.showLocalizedDialog(activity, 0, R.string.dialog_logout_ask_msg, R.string.logout,
                android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // As with withdraw, only the positive button acts.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            logout(activity);
                        }
                    }
                });
    }
}
