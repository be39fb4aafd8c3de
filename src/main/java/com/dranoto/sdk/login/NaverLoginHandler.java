/*
 * Binds the generic login flow to Naver: its type, the name sent to the server as the login type,
 * and its sign-in service.
 */
package com.dranoto.sdk.login;

import com.dranoto.stub.SignInStub;

/**
 * Naver login, on the Naver sign-in service.
 */
final class NaverLoginHandler extends LoginHandler {

    NaverLoginHandler(LoginCallback callback) {
        super(callback);
    }

    @Override
    int getType() {
        return LoginManager.NAVER;
    }

    @Override
    String getTypeName() {
        return LoginManager.NAVER_NAME;
    }

    @Override
    SignInStub getService() {
        return SignInStub.NAVER;
    }
}
