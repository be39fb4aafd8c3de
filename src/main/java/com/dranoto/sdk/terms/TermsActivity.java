/*
 * Collects agreement to the terms and the privacy policy, plus an optional night-notification
 * choice. If either URL is missing, only an error dialog is shown, and it quits with 9999.
 * Otherwise the layout is wired up and the result is preset to 9999, so leaving without confirming
 * reports failure. The confirm button is enabled only while both required boxes are checked.
 * Confirming saves the choices and both URLs to the config and finishes with RESULT_OK. The view
 * buttons load a document into a TermsView dialog that appears only after the page has loaded.
 */
package com.dranoto.sdk.terms;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dranoto.sdk.BaseActivity;
import com.dranoto.sdk.PangSdk;
import com.dranoto.sdk.R;
import com.dranoto.sdk.dialog.AppDialogBuilder;
import com.dranoto.sdk.dialog.AppDialogFactory;
import com.dranoto.sdk.util.Logger;
import com.dranoto.sdk.view.LoadingView;
import com.dranoto.sdk.view.TermsView;

import java.io.File;

/**
 * 약관 동의 취득.
 */
public final class TermsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * The two required agreements; together they decide whether the confirm button is enabled.
     */
    private CheckBox termsCheck;
    private CheckBox privacyCheck;
    /**
     * Optional choice, saved as the night-notification setting.
     */
    private CheckBox nightNotifyCheck;

    private String   termsUrl;
    private String   privacyUrl;
    private View     confirmButton;
    private LoadingView loadingView;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();

        termsUrl = intent.getStringExtra("extra_terms_url");
        privacyUrl = intent.getStringExtra("extra_privacy_url");
        // With either URL missing, no layout is inflated and the check-box fields stay null.
        if (termsUrl == null || privacyUrl == null) {
            showExitDialog();
        } else {
            setContentView(R.layout.act_terms);
            loadingView = new LoadingView(this);
            termsCheck = (CheckBox) findViewById(R.id.checkTerms);
            privacyCheck = (CheckBox) findViewById(R.id.checkPrivacy);
            nightNotifyCheck = (CheckBox) findViewById(R.id.checkNotifyNight);

            confirmButton = findViewById(R.id.btnConfirm);
            termsCheck.setOnCheckedChangeListener(this);
            privacyCheck.setOnCheckedChangeListener(this);
            confirmButton.setOnClickListener(this);
            findViewById(R.id.btnAll).setOnClickListener(this);
            findViewById(R.id.btnShowTerms).setOnClickListener(this);
            findViewById(R.id.btnShowPrivacy).setOnClickListener(this);
            // This failure result is replaced with RESULT_OK only in acceptTerms.
            setResultCode(9999);
        }
    }

    private void onTermsViewClosed() {
    }

    /**
     * A loading indicator covers the fetch until the page loads or fails. The dialog is shown on
     * the first page load, and the isVisible check stops a later load event from showing it again.
     */
    private void showTermsView(String title, String oldUrl, String newUrl, String name) {
        loadingView.show(this);
        final AppDialogBuilder dialog = AppDialogFactory.create(this);

        dialog.setStyle(R.style.DranoToTheme_Transparent_Dialog);
        dialog.setCaption(title);

        File file = new File(getCacheDir(), "DranoTo");
        // A failed mkdir is only logged, and the file path is still handed to the TermsView.
        if (!file.exists()) {
            Logger.info("TermsActivity", "showTermsView: file.exists() false");
            if (file.mkdir()) {
                Logger.info("TermsActivity", "showTermsView: file.mkdir() true");
            } else {
                Logger.info("TermsActivity", "showTermsView: file.mkdir() false");
            }
        }
        // One file per document in the cache subdirectory, for example "term.mht" for the terms.
        file = new File(file, name);

        final View view = getLayoutInflater().inflate(R.layout.dialog_web_view, null);
        dialog.setView(view);
        ((TextView) view.findViewById(R.id.title)).setText(title);

        final TermsView termsView = (TermsView) view.findViewById(R.id.webView);
        termsView.setSource(newUrl, file);
        termsView.setListener(new TermsView.TermsListener() {
            @Override public void onError() {
                loadingView.hide();
                onTermsViewClosed();
            }

            @Override public void onPageLoaded() {
                loadingView.hide();
                if (dialog.isVisible()) return;
                dialog.show(TermsActivity.this);
            }

            @Override public void onArchiveSaved(String name, String path) {
            }
        });
        termsView.loadUrl(newUrl);
    }

    private void showExitDialog() {
        AppDialogFactory.showError(this, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                setResultCode(9999);
                finish();
            }
        });
    }

    private void acceptTerms() {
        // The first-launch flag is cleared before the event is sent, so "First_Agreement" fires
        // only once.
        if (getConfig().isFirstLaunch()) {
            getConfig().markFirstLaunchDone();
            PangSdk.getInstance().notifyEvent("First_Agreement", null);
        }
        getConfig().setAgreed(true);
        // The URLs just agreed to are saved; the view buttons later read them back as the
        // previously stored URLs.
        getConfig().setTermsUrl(termsUrl);
        getConfig().setPrivacyUrl(privacyUrl);
        setResultCode(RESULT_OK);
        finish();
    }

    public static Intent createIntent(Activity activity, String termsUrl, String privacyUrl) {
        return createBaseIntent(activity)
                .setClass(activity, TermsActivity.class)
                .putExtra("extra_terms_url", termsUrl)
                .putExtra("extra_privacy_url", privacyUrl);
    }

    /**
     * Back does not close the screen directly. Only the negative (finish) button of the
     * confirmation quits with 9999; the positive button just dismisses it.
     */
    @Override public void onBackPressed() {
        AppDialogFactory.showConfirm(this, R.string.dialog_cancel_terms_msg, android.R.string.ok, R.string.finish,
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        if (DialogInterface.BUTTON_NEGATIVE == which) {
                            setResultCode(9999);
                            finish();
                        }
                    }
                });
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnAll) { // 전체 동의
            // Each setChecked call fires onCheckedChanged for the two required boxes, which
            // enables the confirm button.
            termsCheck.setChecked(true);
            privacyCheck.setChecked(true);
            nightNotifyCheck.setChecked(true);
        } else if (id == R.id.btnConfirm) { // 확인
            // Repeats the enable rule, so a confirm without both required boxes is ignored.
            if (!termsCheck.isChecked() || !privacyCheck.isChecked()) return;
            getConfig().setTermsAgreed(termsCheck.isChecked());
            getConfig().setNightNotify(nightNotifyCheck.isChecked());
            acceptTerms();
        } else if (id == R.id.btnShowTerms) {
            // The check box label doubles as the dialog's caption and title.
            showTermsView(termsCheck.getText().toString(), getConfig().getTermsUrl(), termsUrl, "term.mht");
        } else if (id == R.id.btnShowPrivacy) {
            showTermsView(privacyCheck.getText().toString(), getConfig().getPrivacyUrl(), privacyUrl, "privacy.mht");
        }
    }

    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Recomputed from both required boxes on every change; the night box has no listener and
        // does not affect this.
        confirmButton.setEnabled(termsCheck.isChecked() && privacyCheck.isChecked());
    }

    @Override protected int getRequestCode() {
        return 3010;
    }
}
