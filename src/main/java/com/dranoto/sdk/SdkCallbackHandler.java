/*
 * Steps a game through the SDK's start: the subclass supplies the host activity and the completion
 * hook, requestPermissions begins the chain, and each step either moves straight to the next or
 * starts a screen whose result comes back through onActivityResult. The server's game information,
 * stored in the app config, is read by the terms, notices and Naver cafe steps, so those need
 * requestGameInformation to have succeeded first.
 */
package com.dranoto.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.dranoto.sdk.dialog.PangSdkDialog;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.GetGameInformation;
import com.dranoto.sdk.notices.Notices;
import com.dranoto.sdk.notices.model.NoticeInfo;
import com.dranoto.sdk.permission.PermissionChecker;
import com.dranoto.sdk.terms.TermsActivity;
import com.dranoto.sdk.util.Logger;
import com.dranoto.sdk.util.SdkBase;
import com.dranoto.sdk.util.SdkPreferences;
import com.naver.glink.android.sdk.Glink;

/**
 * Runs the init sequence: permissions, game information, terms, notices. Each SDK screen reports
 * back through onActivityResult; the sequence then goes on, or repeats the step that did not end
 * with RESULT_OK. A 9999 result (the player quit) ends the game.
 */
abstract class SdkCallbackHandler {

    private static final String TAG = "SdkCallbackHandler";

    /**
     * Kept so a failed permission screen can rerun the same check.
     */
    private String[] permissions;

    abstract Activity getActivity();

    abstract void onInitCompleted();

    void requestPermissions(String... permissions) {
        this.permissions = permissions;
        checkPermissions();
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult " + requestCode + " / " + resultCode);
        // Checked before the request code, so a 9999 from any screen ends the game.
        if (resultCode == 9999) {
            PangSdk.getInstance().gameFinish(getActivity());
            return;
        }
        final boolean ok = resultCode == Activity.RESULT_OK;
        // A non-OK result repeats the step the code belongs to: 3000 permissions, 3010 terms, 3020
        // notices; other codes are ignored. Example: terms closed with RESULT_CANCELED gives 3010
        // and not ok, so TermsActivity starts again.
        if (requestCode == 3000) {
            if (ok) requestGameInformation(); else checkPermissions();
        } else if (requestCode == 3010) {
            if (ok) checkNotices(); else checkTerms();
        } else if (requestCode == 3020) {
            if (ok) completeInit(); else checkNotices();
        }
    }

    private void checkPermissions() {
        final Activity activity = getActivity();
        final PermissionChecker checker = PermissionChecker.getInstance();
        // When every permission is granted the permission screen is skipped.
        if (checker.isAllGranted(activity, permissions)) {
            requestGameInformation();
        } else {
            checker.startPermissionActivity(activity, permissions, checker.getDeniedPermissions(activity, permissions));
        }
    }

    private void requestGameInformation() {
        new GetGameInformation().send(new Request.OnRequestListener<GetGameInformation>() {
            @Override
            public void onSuccess(GetGameInformation request) {
                if (request.isSuccess()) {
                    // Stored before checkTerms, because the later steps read it from the app
                    // config.
                    SdkBase.getAppConfig().setAppInfo(request.getData());
                    checkTerms();
                } else {
                    showNetworkError();
                }
            }

            @Override
            public void onFailure(GetGameInformation request) {
                showNetworkError();
            }
        });
    }

    private void showNetworkError() {
        PangSdkDialog.showNetworkErrorDialog(getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each tap on the dialog sends the request again, with no limit on retries.
                requestGameInformation();
            }
        });
    }

    /**
     * Skipped only when the player agreed before to exactly these terms and privacy URLs.
     */
    private void checkTerms() {
        final SdkPreferences config = SdkBase.getAppConfig();
        final String terms = config.getAppInfo().getTermsOfService();
        final String privacy = config.getAppInfo().getPrivacyPolicy();
        // TextUtils.equals counts two nulls as equal, so null URLs match stored null URLs.
        if (config.isAgreed() && TextUtils.equals(terms, config.getTermsUrl()) && TextUtils.equals(privacy, config.getPrivacyUrl())) {
            checkNotices();
        } else {
            getActivity().startActivity(TermsActivity.createIntent(getActivity(), terms, privacy));
        }
    }

    private void checkNotices() {
        final GetGameInformation.Data info = SdkBase.getAppConfig().getAppInfo();
        final NoticeInfo global = NoticeInfo.from(info.getGlobalNotice());
        final NoticeInfo game = NoticeInfo.from(info.getGameNotice());
        if (global == null && game == null) {
            completeInit();
        } else {
            Notices.start(getActivity(), global, game);
        }
    }

    private void completeInit() {
        // The state is set before onInitCompleted so the hook already sees the SDK initialized.
        PangSdk.getInstance().state = PangSdk.STATE_INITIALIZED;
        onInitCompleted();
    }

    void showNaverCafe(Activity activity) {
        final GetGameInformation.Data.NaverAuthValueObject naver = SdkBase.getAppConfig().getAppInfo().getNaver();
        // A cafe id of 0 counts as no cafe: only a warning is logged and Glink is not started.
        if (naver == null || naver.getCafeId() == 0) {
            Logger.warn(TAG, "no naver cafe in the game information");
            return;
        }
        Glink.init(activity, naver.getClientId(), naver.getClientSecret(), naver.getCafeId());
        Glink.startHome(activity);
    }

    void hideNaverCafe(Activity activity) {
        Glink.stop(activity);
    }
}
