/*
 * Shows the customer-service menu and turns each button into an action. Four buttons open server
 * web pages in CsWebActivity, one logs out after a confirm dialog, one withdraws the account, and
 * one hands over to the cafe screen on the provider activity. The page URLs are fixed at
 * construction from the game information's server URL, so later changes to that information are
 * not seen by an instance already built. Every page request passes through openUrlWithAccount,
 * which checks game information, pgmp and account id, appends pgmp as an encoded appdata query
 * parameter and starts the web screen.
 */
package com.dranoto.sdk.customer_service;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.dranoto.sdk.BaseActivity;
import com.dranoto.sdk.PangSdk;
import com.dranoto.sdk.R;
import com.dranoto.sdk.dialog.AppDialogFactory;
import com.dranoto.sdk.dialog.PangSdkDialog;
import com.dranoto.sdk.login.LoginManager;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.Withdraw;
import com.dranoto.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class CsActivity extends BaseActivity implements View.OnClickListener {
    private final String baseUrl;
    /**
     * Shared prefix of the four page URLs below; example: a server URL "x/y/" gives
     * "x/y/pgp/pgmp_new/webview/", and the notice list becomes
     * "x/y/pgp/pgmp_new/webview/bbs/notice/list.jsp".
     */
    private final String webViewUrl;
    private final String noticeListUrl;
    private final String qnaListUrl;
    private final String guideListUrl;
    private final String termsUrl;

    /**
     * URLs are built once, at construction. A server URL without a trailing slash gets one, so
     * "x/y" becomes "x/y/" and the paths below join cleanly. An empty server URL stays empty, and
     * openUrlWithAccount then refuses to open any page, as it does before the game information
     * has loaded.
     */
    public CsActivity() {
        // Runs in the constructor, before onCreate, so it reads whatever game information the SDK
        // holds when the activity object is created; with no game information the server URL is
        // null.
        String serverUrl = getSdk().getGameInfo() == null ? null : getSdk().getGameInfo().getPgmpBaseUrl();

        if (!TextUtils.isEmpty(serverUrl) && !serverUrl.endsWith("/")) {
            serverUrl += '/';
        }

        this.baseUrl = serverUrl;
        this.webViewUrl = serverUrl + "pgp/pgmp_new/webview/";
        this.noticeListUrl = webViewUrl + "bbs/notice/list.jsp";
        this.qnaListUrl = webViewUrl + "mypage/myqna/list.jsp";
        this.guideListUrl = webViewUrl + "bbs/guide/list.jsp";
        this.termsUrl = webViewUrl + "bbs/operation_rule.jsp";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cs);

        // Every button shares this activity as its listener; onClick tells them apart by view id.
        findViewById(R.id.btnNotices).setOnClickListener(this);
        findViewById(R.id.btnGuide).setOnClickListener(this);
        findViewById(R.id.btnQna).setOnClickListener(this);
        findViewById(R.id.btnTerms).setOnClickListener(this);
        findViewById(R.id.btnLogout).setOnClickListener(this);
        findViewById(R.id.btnWithdraw).setOnClickListener(this);
        findViewById(R.id.btnClose).setOnClickListener(this);
        View naverCafe = findViewById(R.id.btnNaverCafe);
        // The cafe button is shown and wired only when the game information carries a non-zero
        // cafe id; otherwise it keeps its layout visibility and gets no listener, so taps on it do
        // nothing here.
        if (getSdk().getGameInfo() != null && getSdk().getGameInfo().getNaver() != null &&
                getSdk().getGameInfo().getNaver().getCafeId() != 0) {
            naverCafe.setVisibility(View.VISIBLE);
            naverCafe.setOnClickListener(this);
        }
    }

    /**
     * Starts from the SDK's base intent, so its extras are kept, and only points it at this class.
     */
    static Intent createIntent(Activity activity) {
        return createBaseIntent(activity).setClass(activity, CsActivity.class);
    }

    private void openUrl(String url) {
        openUrlWithAccount(url, false);
    }

    private void openUrlWithAccount(String url, boolean insertAccountId) {
        // An empty base URL is checked first, but a missing game information, pgmp or account id
        // replaces that message, so when both apply the dialog reports the later problem.
        String errMsg = TextUtils.isEmpty(baseUrl) ? "Empty pgmp url" : null;
        if (getSdk().getGameInfo() == null
                || getSdk().getGameInfo().getPgmp() == null
                || getSdk().getAccountId() == null) {
            Logger.error("CsActivity", "## pgmp null");
            errMsg = "GameInformation or pgmp or accountId is null";
        }

        if (errMsg != null) {
            PangSdkDialog.showMessageDialog(this, "URL Error", errMsg, null, null, null);
            return;
        }

        final String appData;
        // Only the Q&A list gets the account id. pgmp must parse as a JSON object; if it doesn't,
        // nothing opens and the URL error is shown.
        if (insertAccountId) {
            try {
                appData = new JSONObject(getSdk().getGameInfo().getPgmp()).put("psky_accountid", getSdk().getAccountId()).toString();
            } catch (JSONException e) {
                e.printStackTrace();
                PangSdkDialog.showMessageDialog(this, "URL Error", e.getMessage(), null, null, null);
                return;
            }
        } else {
            appData = getSdk().getGameInfo().getPgmp();
        }

        // The page URLs have no query string, so "?" is the right separator. The parameter is
        // pgmp, or the pgmp JSON with psky_accountid added, as unwrapped Base64 of its
        // default-charset bytes, percent-encoded for the query.
        url += "?appdata=" + Uri.encode(Base64.encodeToString(appData.getBytes(), Base64.NO_WRAP));
        Logger.debug("CsActivity", url);
        startActivity(CsWebActivity.createIntent(this, url));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnClose) {
            finish();
        } else if (id == R.id.btnNotices) {
            openUrl(noticeListUrl);
        } else if (id == R.id.btnGuide) {
            openUrl(guideListUrl);
        } else if (id == R.id.btnQna) {
            openUrlWithAccount(qnaListUrl, true);
        } else if (id == R.id.btnTerms) {
            openUrl(termsUrl);
        } else if (id == R.id.btnLogout) {
            // Logout runs only on the positive button; cancel just closes the dialog and the menu
            // stays open.
            AppDialogFactory.show(this, R.string.dialog_logout_ask_msg, R.string.logout, android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        LoginManager.getInstance().logout(CsActivity.this);
                        finish();
                    }
                }
            });
        } else if (id == R.id.btnWithdraw) {
            AppDialogFactory.create(this)
                    .setTitle(getString(R.string.withdraw_account))
                    .setMessage(getString(R.string.dialog_withdraw_ask_msg))
                    .setPositiveButton(getString(R.string.withdraw_account))
                    .setNegativeButton(getString(android.R.string.cancel))
                    .setListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // The withdraw request is sent while this screen stays up; only a
                                // reply whose isSuccess is true logs out and finishes, while an
                                // unsuccessful reply or a failure leaves the menu open.
                                new Withdraw(false).send(new Request.OnRequestListener<Withdraw>() {
                                    @Override
                                    public void onSuccess(final Withdraw request) {
                                        if (request.isSuccess()) {
                                            LoginManager.getInstance().logout(CsActivity.this);
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onFailure(final Withdraw request) {

                                    }
                                });
                            }
                        }
                    })
                    .setCancelable(false)
                    .show(this);
        } else if (id == R.id.btnNaverCafe) {
            // The provider activity, not this menu, hosts the cafe; with no provider activity the
            // tap is ignored and the menu stays. Otherwise the menu finishes first, then the cafe
            // is hidden and shown again on the provider activity.
            ActivityProvider provider = CurrentSdkHolder.get();
            Activity providerActivity = provider.getActivity();
            if (providerActivity == null) {
                return;
            }
            finish();
            PangSdk.getInstance().hideNaverCafe(providerActivity);
            PangSdk.getInstance().showNaverCafe(providerActivity);
        }
    }
}
