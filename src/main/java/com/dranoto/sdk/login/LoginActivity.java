/*
 * Hosts the login flow. It either resumes a login type that LoginManager already holds by calling
 * autoLogin, or shows a provider picker whose buttons start a Google, Facebook or Naver
 * LoginHandler. All provider outcomes come back through one LoginCallback, which drives the
 * loading view and picker state, clears or reports account state through LoginManager, and
 * finishes the activity. Activity results go first to the current LoginHandler.
 */
package com.dranoto.sdk.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dranoto.sdk.BaseActivity;
import com.dranoto.sdk.R;
import com.dranoto.sdk.dialog.AppDialogFactory;
import com.dranoto.sdk.util.Logger;
import com.dranoto.sdk.view.LoadingView;
import com.dranoto.sdk.view.LoginSelectView;

public final class LoginActivity extends BaseActivity {
    private View selectLayout;
    private LoginSelectView selectView;

    private LoadingView loadingDialog;

    private LoginHandler loginSession;
    private LoginHandler.LoginCallback loginCallback;

    @Override
    protected int getRequestCode() {
        return 3030;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this activity with LoginManager before the intent check, so the manager
        // receives it even when the activity finishes right away.
        LoginManager.getInstance().setActivity(this);
        if (getIntent() == null) {
            Logger.info("LoginActivity", "onCreate: intent is null");
            finish();
            return;
        }

        setContentView(R.layout.act_login);
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        selectLayout = findViewById(R.id.loginSelectLayout);
        selectView = (LoginSelectView) findViewById(R.id.loginSelect);

        loginCallback = new LoginHandler.LoginCallback() {
            @Override
            boolean onStart() {
                selectView.setEnabled(false);
                // loginSession may still be null here, in which case the spinner is shown.
                if (loginSession == null || loginSession.getType() != LoginManager.FACE_BOOK) {
                    showLoading();
                }
                return false;
            }

            @Override
            boolean onCancel() {
                selectView.setEnabled(true);
                hideLoading();
                Logger.info("LoginActivity", "onCancel: login");
                return false;
            }

            @Override
            boolean onLogin(String loginId, String verifyToken) {
                showLoading();
                Logger.debug("LoginActivity", "onLogin: type=" + loginSession.getTypeName() + " / id=" + loginId + " / email=" + verifyToken);
                Logger.info("LoginActivity", "onLogin: type=" + loginSession.getTypeName());

                return false;
            }

            @Override
            boolean onSuccess(String loginId, String email) {
                // Reports the session's provider type with the id and email, then closes the login
                // screen.
                LoginManager.getInstance().reportLoginSuccess(loginSession.getType(), loginId, email);
                finish();
                return false;
            }

            @Override
            boolean onReset() {
                // Clears the stored login type and the account id and email, returning to a
                // logged-out state.
                getSdkState().setLoginType(LoginManager.NONE);
                getAccount().setLoginId(null);
                getAccount().setEmail(null);
                return false;
            }

            @Override
            boolean onFatalError(final int errorCode, final String errorMessage) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoginManager.getInstance().reportLoginError(loginSession.getTypeName(), errorCode, errorMessage);
                        finish();
                    }
                };
                AppDialogFactory.showMessage(LoginActivity.this, errorMessage, listener);
                return false;
            }

            @Override
            boolean onError(int errorCode, String errorMessage) {
                hideLoading();
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                };
                // Code 400 closes silently, codes 100 and 300 show the generic login error text,
                // 500 shows the provider's message, and 0 shows the default error. Any other code
                // shows no dialog. For example, code 500 with "quota" shows "quota", clears the
                // stored login and reports it.
                switch (errorCode) {
                    case 400:
                        finish();
                        break;
                    case 100:
                    case 300:
                        AppDialogFactory.showMessage(LoginActivity.this, getString(R.string.dialog_login_error_msg), listener);
                        break;
                    case 500:
                        AppDialogFactory.showMessage(LoginActivity.this, errorMessage, listener);
                        break;
                    case 0:
                        AppDialogFactory.showDefaultError(LoginActivity.this, listener);
                        break;
                }

                // Code 0 keeps the stored login type and account; every other code resets them.
                if (errorCode != 0) {
                    getSdkState().setLoginType(LoginManager.NONE);
                    getAccount().setLoginId(null);
                    getAccount().setEmail(null);
                }

                // Reported for every code, including those that show no dialog.
                LoginManager.getInstance().reportLoginError(loginSession.getTypeName(), errorCode, errorMessage);
                return false;
            }
        };

        // Continue a login already in progress, otherwise let the user pick a provider
        int loginType = LoginManager.getInstance().getLoginType();
        // A non-NONE type means a login is already under way, so it continues automatically
        // instead of showing the picker.
        if (loginType != LoginManager.NONE) {
            showLoading();
            loginSession = LoginManager.getInstance().startLogin(loginType, loginCallback);
            loginSession.autoLogin(this);
        } else {
            showLoginSelect();
        }
    }

    /**
     * Creates the loading view on first use and reuses it afterwards.
     */
    void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingView(this);
        }
        loadingDialog.show(this);
    }

    void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.hide();
        }
    }

    /**
     * Shows the picker and hides the loading view. The "extra_login_type" value from the starting
     * intent, NONE by default, is passed to setButtons.
     */
    void showLoginSelect() {
        selectLayout.setVisibility(View.VISIBLE);
        selectView.setEnabled(true);

        Intent intent = getIntent();
        int extra = intent.getIntExtra("extra_login_type", LoginManager.NONE);

        selectView.setButtons(extra);
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are dispatched by view id; ids other than the three provider buttons do
                // nothing.
                int id = v.getId();
                if (id == R.id.loginGoogle) {
                    loginWithGoogle();
                } else if (id == R.id.loginFaceBook) {
                    loginWithFacebook();
                } else if (id == R.id.loginNaver) {
                    loginWithNaver();
                }
            }
        });

        hideLoading();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Starts from the base intent and sets the extras this activity reads, including the default
     * login type used by showLoginSelect.
     */
    static Intent createIntent(Activity activity, int defaultLoginType) {
        return createBaseIntent(activity).setClass(activity, LoginActivity.class)
                .putExtra("extra_process", 0)
                .putExtra("extra_login_type", defaultLoginType);
    }

    /**
     * Each provider method stores a new session from LoginManager in loginSession before login, so
     * later callbacks and activity results use that provider.
     */
    private void loginWithGoogle() {
        loginSession = LoginManager.getInstance().startLogin(LoginManager.GOOGLE, loginCallback);
        loginSession.login(this);
    }

    private void loginWithFacebook() {
        loginSession = LoginManager.getInstance().startLogin(LoginManager.FACE_BOOK, loginCallback);
        loginSession.login(this);
    }

    private void loginWithNaver() {
        loginSession = LoginManager.getInstance().startLogin(LoginManager.NAVER, loginCallback);
        loginSession.login(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // When the session handles the result, the base class's handler is skipped.
        if (loginSession != null) {
            if (loginSession.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the current session when the screen is destroyed, whether the login finished or
        // not.
        if (loginSession != null) {
            loginSession.release();
        }
    }
}
