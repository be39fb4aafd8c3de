/*
 * Shows up to two notices passed in the launching intent, one after another, each in its own
 * non-cancelable dialog. onCreate loads both extras into a two-slot array, and nextNotice walks
 * that array from currentIndex, skipping empty slots. showNotice builds either a WebView dialog or
 * a text layout. Its button either exits with code 9999, shows the next notice, or finishes with
 * RESULT_OK once no notice is left.
 */
package com.dranoto.sdk.notices;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dranoto.sdk.BaseActivity;
import com.dranoto.sdk.R;
import com.dranoto.sdk.dialog.AppDialogBuilder;
import com.dranoto.sdk.dialog.AppDialogFactory;
import com.dranoto.sdk.notices.model.NoticeInfo;

/**
 * 공지사항 표시.
 */
public final class NoticesActivity extends BaseActivity {

  /**
   * Slot 0 holds the global notice and slot 1 the game notice; either may be null.
   */
  private NoticeInfo[] notices = new NoticeInfo[2];
  /**
   * Next slot to read; nextNotice advances it, so each slot is returned at most once.
   */
  private int currentIndex;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final Intent intent = getIntent();
    currentIndex = 0;
    notices[0] = intent.getParcelableExtra("extra_global");

    notices[1] = intent.getParcelableExtra("extra_game");
    showNotice(nextNotice());
    getWindow().setBackgroundDrawableResource(R.color.window_background_dim);
  }

  /**
   * Returns the first non-null notice from currentIndex on, recursing past null slots. For
   * example, with the global notice null and the game notice set, slot 0 is read, then slot 1 is
   * returned and currentIndex becomes 2, so the next call returns null.
   */
  private NoticeInfo nextNotice() {
    if(currentIndex > 1) {
      return null;
    }
    NoticeInfo noticeInfo = notices[currentIndex++];
    if(noticeInfo!=null)
      return noticeInfo;
    else
      return nextNotice();

  }

  private void showNotice(final NoticeInfo notice) {
    if (notice == null) {
      return;
    }

    final AppDialogBuilder builder = AppDialogFactory.create(this);
    builder.setCancelable(false);

    String title = notice.getTitle();
    if (TextUtils.isEmpty(title)) {
      title = getString(R.string.notices);
    }

    // The label is OK only when the action is "Confirm" in any case; any other action, including
    // null, gets the finish-game label.
    String action = getString("Confirm".equalsIgnoreCase(notice.getButtonAction()) ? android.R.string.ok : R.string.finish_game);

    // For the "url" display type the content is loaded as a URL. Returning false from both
    // overloads keeps followed links inside this WebView.
    if ("url".equalsIgnoreCase(notice.getDisplayType())) {
      final WebView webView = new WebView(this);
      webView.setWebViewClient(new WebViewClient() {
        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
          return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
          return false;
        }
      });
      webView.loadUrl(notice.getContent());
      builder.setView(webView);
    } else { // text style
      // The text layout has its own button, which gets the same label as the dialog's positive
      // button.
      builder.setStyle(R.style.DranoToTheme_FullScreen_Transparent_Dialog);
      final View view = getLayoutInflater().inflate(R.layout.dialog_notices, null, false);
      ((TextView) view.findViewById(R.id.title)).setText(title);
      ((TextView) view.findViewById(R.id.desc)).setText(notice.getContent());
      TextView confirm = (TextView) view.findViewById(R.id.buttonPositive);
      confirm.setText(action);
      builder.setView(view);
    }

    builder.setPositiveButton(action)
      .setListener(new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
          NoticeInfo noticeInfo ;
          // An "Exit" action ends the flow with 9999 even if notices remain. Otherwise the next
          // notice opens in a new dialog, and RESULT_OK is set only after the last one.
          if("Exit".equalsIgnoreCase(notice.getButtonAction())) {
            setResultCode(9999);
            finish();
          }else if((noticeInfo = NoticesActivity.this.nextNotice())!=null) {
            showNotice(noticeInfo);
          } else {
            setResultCode(RESULT_OK);
            finish();
          }
        }
      }).show(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  /**
   * Either notice may be null; the extra keys must match those read in onCreate.
   */
  static Intent createIntent(Activity activity, NoticeInfo global, NoticeInfo game) {
    return createBaseIntent(activity)
      .setClass(activity, NoticesActivity.class)
      .putExtra("extra_global", global)
      .putExtra("extra_game", game);
  }

  @Override
  protected int getRequestCode() {
    return 3020;
  }
}
