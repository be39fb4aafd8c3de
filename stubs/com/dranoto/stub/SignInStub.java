package com.dranoto.stub;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.UUID;

/**
 * Stands in for the sign-in SDKs of Google (play-services-auth), Facebook (facebook-login) and
 * Naver (naveridlogin), one instance each. Plain: the player of this device signs in as
 * "<provider>-<android id>" with a new token each time, and stays signed in (for the silent
 * sign-in) until signOut. A test sets cancelNext or failNext to make the next sign-in cancel or fail.
 */
public final class SignInStub {
    public static final SignInStub GOOGLE = new SignInStub("google");
    public static final SignInStub FACEBOOK = new SignInStub("facebook");
    public static final SignInStub NAVER = new SignInStub("naver");

    public boolean cancelNext;
    public String failNext;

    private final String provider;

    private SignInStub(String provider) {
        this.provider = provider;
    }

    public interface Callback {
        void onSignIn(String id, String token, String email);

        void onCancel();

        void onError(String message);
    }

    public void signIn(Context context, Callback callback) {
        answer(context, callback, false);
    }

    public void silentSignIn(Context context, Callback callback) {
        answer(context, callback, true);
    }

    public void signOut(Context context) {
        preferences(context).edit().remove(provider).apply();
    }

    private void answer(final Context context, final Callback callback, final boolean silent) {
        final boolean cancel = cancelNext;
        final String error = failNext;
        cancelNext = false;
        failNext = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = preferences(context);
                if (cancel) {
                    callback.onCancel();
                } else if (error != null) {
                    callback.onError(error);
                } else if (silent && !preferences.getBoolean(provider, false)) {
                    callback.onError(provider + " sign-in required");
                } else {
                    preferences.edit().putBoolean(provider, true).apply();
                    String id = provider + "-" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    callback.onSignIn(id, UUID.randomUUID().toString(), id + "@example.com");
                }
            }
        });
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("sign_in_stub", Context.MODE_PRIVATE);
    }
}
