/*
 * Account withdrawal request that sends the user token and is_return to WITHDRAW. send runs
 * checkUserToken first, which reads the stored token again and, if it is empty, reports result
 * 1220 to the listener instead of sending.
 */
package com.dranoto.sdk.network.vo;

import android.text.TextUtils;

import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.annotations.Param;

/**
 * 회원탈퇴
 */
@SuppressWarnings("WeakerAccess")
public class Withdraw extends PSRequest<Withdraw> {

    @Param
    private String user_token = getApi().getUserToken();

    @Param
    private boolean is_return;

    public Withdraw(boolean isReturn) {
        this.is_return = isReturn;
    }

    @Override
    protected boolean checkUserToken(OnRequestListener<Withdraw> response) {
        user_token = getApi().getUserToken();
        // The early reply uses onSuccess, not onFailure, so callers must check isSuccess or
        // getResult to see that nothing was sent.
        if (TextUtils.isEmpty(user_token)) {
            if (null != response) {
                result = 1220;
                message = "Empty user_token, need login";
                response.onSuccess(this);
            }
            return true;
        }
        return false;
    }

    @Override
    public String getPath() {
        return WITHDRAW;
    }
}
