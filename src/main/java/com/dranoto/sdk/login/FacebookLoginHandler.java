/*
 * Fills in LoginHandler's type code, type name and sign-in service with the Facebook constants
 * from LoginManager and SignInStub. The callback is passed straight to LoginHandler's constructor.
 */
package com.dranoto.sdk.login;

import com.dranoto.stub.SignInStub;

/**
 * Facebook login, on the Facebook sign-in service.
 */
final class FacebookLoginHandler extends LoginHandler {

    FacebookLoginHandler(LoginCallback callback) {
        super(callback);
    }

    @Override
    int getType() {
        return LoginManager.FACE_BOOK;
    }

    @Override
    String getTypeName() {
        return LoginManager.FACE_BOOK_NAME;
    }

    @Override
    SignInStub getService() {
        return SignInStub.FACEBOOK;
    }
}
