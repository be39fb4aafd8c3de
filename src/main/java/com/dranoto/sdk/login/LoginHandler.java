package com.dranoto.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.RequestLogin;
import com.dranoto.sdk.network.vo.RequestRecover;
import com.dranoto.sdk.util.SdkBase;
import com.dranoto.stub.SignInStub;

/**
 * One provider's login for LoginActivity. Once the provider has signed the player in, the SDK
 * server's login follows; the callback hears each step. Error codes are the ones
 * LoginActivity.onError handles: 0 the server could not be reached (the saved login stays),
 * 100 the provider failed, 400 a resumed login was cancelled, 500 the server refused.
 */
public abstract class LoginHandler {
    final LoginCallback callback;
    private PSRequest<?> request;
    private boolean released;

    LoginHandler(LoginCallback callback) {
        this.callback = callback;
    }

    abstract int getType();

    abstract String getTypeName();

    abstract SignInStub getService();

    /**
     * Signs in through the provider's own screens.
     */
    void login(Activity activity) {
        callback.onStart();
        getService().signIn(activity, signInCallback(false));
    }

    /**
     * Resumes the saved provider without asking the player.
     */
    void autoLogin(Activity activity) {
        getService().silentSignIn(activity, signInCallback(true));
    }

    void signOut(Context context) {
        getService().signOut(context);
    }

    /**
     * The sign-in services answer through their callbacks, so no activity result is used.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * After this, late answers of the provider or the server reach no callback.
     */
    void release() {
        released = true;
        if (request != null) {
            request.cancel();
        }
    }

    private SignInStub.Callback signInCallback(final boolean resumed) {
        return new SignInStub.Callback() {
            @Override
            public void onSignIn(String id, String token, String email) {
                if (!released) {
                    serverLogin(id, token, email);
                }
            }

            /**
             * A cancel in the provider's screens leaves the player at the buttons; a resumed
             * login has none, so it ends with 400.
             */
            @Override
            public void onCancel() {
                if (released) {
                    return;
                }
                if (resumed) {
                    callback.onError(400, getTypeName() + " login cancelled");
                } else {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(String message) {
                if (!released) {
                    callback.onError(100, message);
                }
            }
        };
    }

    private void serverLogin(final String id, String token, final String email) {
        callback.onLogin(id, token);
        RequestLogin login = new RequestLogin(getTypeName(), id, email);
        request = login;
        login.send(new Request.OnRequestListener<RequestLogin>() {
            @Override
            public void onSuccess(RequestLogin request) {
                RequestLogin.Data data = request.getData();
                if (!request.isSuccess() || data == null) {
                    callback.onError(500, request.getMessage());
                } else if (!"withdraw".equals(data.getState())) {
                    keep(data.getUserToken(), data.getAccountId(), id, email);
                } else if (data.isReturnable()) {
                    recover(data.getUserToken(), id, email);
                } else {
                    callback.onReset();
                    callback.onFatalError(500, data.getReason());
                }
            }

            @Override
            public void onFailure(RequestLogin request) {
                callback.onError(0, request.getMessage());
            }
        });
    }

    private void recover(String userToken, final String id, final String email) {
        RequestRecover recover = new RequestRecover(userToken);
        request = recover;
        recover.send(new Request.OnRequestListener<RequestRecover>() {
            @Override
            public void onSuccess(RequestRecover request) {
                RequestRecover.Data data = request.getData();
                if (request.isSuccess() && data != null) {
                    keep(data.getUserToken(), data.getAccountId(), id, email);
                } else {
                    callback.onError(500, request.getMessage());
                }
            }

            @Override
            public void onFailure(RequestRecover request) {
                callback.onError(0, request.getMessage());
            }
        });
    }

    private void keep(String userToken, String accountId, String id, String email) {
        SdkBase.getSdkPreferences().setUserToken(userToken);
        SdkBase.getSdkPreferences().setAccountId(accountId);
        callback.onSuccess(id, email);
    }

    public static abstract class LoginCallback {
        abstract boolean onStart();

        abstract boolean onCancel();

        abstract boolean onLogin(String loginId, String verifyToken);

        abstract boolean onSuccess(String loginId, String email);

        abstract boolean onReset();

        abstract boolean onFatalError(int errorCode, String errorMessage);

        abstract boolean onError(int errorCode, String errorMessage);
    }
}
