/*
 * Fills in LoginHandler's type code, type name and sign-in service with the Google constants from
 * LoginManager and SignInStub. The callback is passed straight to LoginHandler's constructor.
 */
package com.dranoto.sdk.login;

import com.dranoto.stub.SignInStub;

/**
 * Google login, on the Google sign-in service.
 */
final class GoogleLoginHandler extends LoginHandler {

    GoogleLoginHandler(LoginCallback callback) {
        super(callback);
    }

    @Override
    int getType() {
        return LoginManager.GOOGLE;
    }

    @Override
    String getTypeName() {
        return LoginManager.GOOGLE_NAME;
    }

    @Override
    SignInStub getService() {
        return SignInStub.GOOGLE;
    }
}
