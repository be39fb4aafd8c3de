/*
 * Process-wide SDK entry point that games call for initialization, language, push settings,
 * channels, analytics events and the finish and rating dialogs. init moves a volatile state from
 * idle to initializing, checks the API key, shows a loading overlay and hands the requested
 * permissions to an SdkCallbackHandler. That handler's onInitCompleted hides the overlay and calls
 * the stored listener. The activity is held weakly so the singleton does not keep it alive, and
 * changing the language in SdkPreferences drops ConfigManager's cached config. gameFinish returns
 * state to idle and resets app config, so a later init runs again.
 */
package com.dranoto.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dranoto.sdk.channel.ChannelManager;
import com.dranoto.sdk.config.ConfigManager;
import com.dranoto.sdk.customer_service.CurrentSdkHolder;
import com.dranoto.sdk.dialog.PangSdkDialog;
import com.dranoto.sdk.network.Constants;
import com.dranoto.sdk.network.Request;
import com.dranoto.sdk.network.vo.SDKLog;
import com.dranoto.sdk.network.vo.UpdatePushFlag;
import com.dranoto.sdk.util.FeatureFlags;
import com.dranoto.sdk.util.Logger;
import com.dranoto.sdk.util.PermissionUtil;
import com.dranoto.sdk.util.SdkBase;
import com.dranoto.sdk.util.SdkPreferences;
import com.dranoto.sdk.view.LoadingView;

import java.lang.ref.WeakReference;
import java.util.Locale;

public final class PangSdk extends SdkBase {

  /**
   * init sets state to INITIALIZING, and a missing API key or gameFinish returns it to IDLE; the
   * cafe show and hide calls act only in INITIALIZED.
   */
  static int STATE_IDLE = 0;
  static int STATE_INITIALIZING = 1;
  static int STATE_INITIALIZED = 2;

  private SdkCallbackHandler callbackHandler;
  private WeakReference<Activity> activityRef;
  private PangSdkInitializeListener initListener;
  private LoadingView overlayView;

  /**
   * It is volatile so reads outside init's synchronized block, such as in showNaverCafe, see the
   * latest write.
   */
  volatile int state = STATE_IDLE;

  public static PangSdk getInstance() {
    return InstanceHolder.INSTANCE;
  }

  private PangSdk() {
    initHandler();
  }

  public void setLanguage(String language) {

    String currentLanguage = getSdkPreferences().getLanguage();

    // 이전에 있던 경우에는 처리 x
    if (currentLanguage != null && currentLanguage.equals(language)) {
      return;
    }

    // 언어 설정이 변경되었을 때 캐싱된 설정 정보를 삭제한다
    ConfigManager.getInstance().clearCache();
    getSdkPreferences().setLanguage(language);
  }

  /**
   * 언어 설정에 저장된 값에 따라 그 언어에 대한 Locale 값을 반환한다 default ko
   */
  public Locale getLocale() {
    return LanguageUtil.getLocale(getLanguage());
  }

  /**
   * 언어 설정에 저장된 값을 반환한다. 저장된 값이 없으면 기기 언어에 따라 ko, zh_CN, zh_TW, en, th 중 하나로 설정한다 default ko
   */
  public String getLanguage() {
    String language = getSdkPreferences().getLanguage();

    if (language != null) {
      return language;
    } else {
      // The returned Locale is discarded; the call runs for its side effect of storing a
      // device-derived code through setLanguage, which the next line reads back.
      LanguageUtil.getDeviceLocale();
      return getSdkPreferences().getLanguage();
    }
  }

  public static void setReleaseMode() {
    Constants.setReleaseMode();
  }

  public void init(@NonNull Activity activity, PangSdkInitializeListener listener, String... manifestPermissions) {
    // Outside release mode a long toast shows the SDK and Android API level, so setReleaseMode
    // must run before init to suppress it.
    if (!Constants.isReleaseMode()) {
      final String sdkInfo = "DranoTo SDK 0.3.7\nAndroid SDK " + Build.VERSION.SDK_INT;
      Toast.makeText(activity.getApplicationContext(), "Test Mode\n" + sdkInfo, Toast.LENGTH_LONG).show();
    }

    // The check-and-set under the lock lets only one caller start. A second call made while
    // initializing returns without ever calling its listener, and a call after completion gets
    // onCompleted at once.
    synchronized (this) {
      if (state == STATE_INITIALIZING) {
        return;
      }
      else if (state == STATE_INITIALIZED) {
        listener.onCompleted();
        return;
      }
      state = STATE_INITIALIZING;
    }

    // A missing key puts state back to IDLE so init can be retried, and error 20000 is reported
    // synchronously.
    if (!checkApiKey(activity)) {
      state = STATE_IDLE;
      listener.onError(20000, "not find dranoto_api_key in string resources.");
      return;
    }

    activityRef = new WeakReference<>(activity);
    initListener = listener;
    showOverlay();

    // The overlay goes up before permissions are requested and stays until the handler's
    // onInitCompleted hides it.
    getAppConfig().reset();
    callbackHandler.requestPermissions(manifestPermissions);
  }

  public void showCustomerServiceCenter(Activity activity) {
      CurrentSdkHolder.getInstance().show(activity);
  }

  public boolean getPushFlagNight() {
      return getSdkPreferences().getPushFlagNight();
  }

  /**
    * Push 수신 설정 값 업데이트.
    * @param isNightAllow 야간 수신 설정 값
    * @param listener 결과를 받을 Listener
    */
  public void updatePushFlags(boolean isAllow, final boolean isNightAllow, final OnUpdatePushFlagListener listener) {
      // isAllow is only sent. The night flag alone is saved locally, and only when the server
      // reports success, so getPushFlagNight reflects the last accepted value.
      new UpdatePushFlag(isAllow, isNightAllow).send(new Request.OnRequestListener<UpdatePushFlag>() {
        @Override
        public void onSuccess(UpdatePushFlag request) {
          // Here this is the anonymous listener, so the calls go to its own handle methods below.
          this.handleSuccess(request);
        }

        @Override
        public void onFailure(UpdatePushFlag request) {
          this.handleFailure(request);
        }

        public void handleSuccess(UpdatePushFlag request) {
          if (request.isSuccess()) {
            PangSdk.getSdkPreferences().setPushFlagNight(isNightAllow);
            listener.onSuccess();
          } else {
            // Both a delivered response with a failed result and a transport failure reach onError
            // with the request's result code and message.
            listener.onError(request.getResult(), request.getMessage());
          }

        }

        public void handleFailure(UpdatePushFlag request) {
          listener.onError(request.getResult(), request.getMessage());
        }
      });
  }

  public void enterChannel(String channelName) {
    ChannelManager.getInstance().enterChannel(channelName);
  }

  public void leaveChannel() {
    ChannelManager.getInstance().leaveChannel();
  }

  public void notifyLevelUp(int level) {
    ChannelManager.getInstance().notifyLevelUp(level);
  }

  public void notifyChangedCharacterName(String characterId, String characterName) {
    ChannelManager.getInstance().notifyChangedCharacterName(characterId, characterName);
  }

  public void notifyEvent(String eventName, Bundle parameters) {
    // Facebook logging is skipped until that SDK is initialized. Firebase exceptions are caught
    // and logged so an analytics failure does not propagate to the caller.
    if (FacebookSdk.isInitialized()) {
      AppEventsLogger.newLogger(App.getInstance()).logEvent(eventName, parameters);
    }

    try {
      FirebaseAnalytics.getInstance(App.getInstance()).logEvent(eventName, parameters);
    } catch (Exception e) {
      Logger.warn("PangSdk", "firebase custom logEvent exception " + eventName);
      e.printStackTrace();
    }

  }

  public void showNaverCafe(Activity activity) {
    // Before initialization completes, the request is only logged as a warning and dropped.
    if (callbackHandler != null && this.state == STATE_INITIALIZED) {
      callbackHandler.showNaverCafe(activity);
    } else {
      Logger.warn("PangSdk", "init not completed");
    }

  }

  public void hideNaverCafe(Activity activity) {
    if (callbackHandler != null && this.state == STATE_INITIALIZED) {
      callbackHandler.hideNaverCafe(activity);
    } else {
      Logger.warn("PangSdk", "init not completed");
    }

  }

  public void gameFinish(Activity activity) {
    if (FeatureFlags.isEnabled(16)) {
      new SDKLog.Builder(16, "gameFinish").build().send(null);
    }

    // State and config are reset before finishing so a later init in the same process starts from
    // IDLE with fresh app config.
    this.state = STATE_IDLE;
    getAppConfig().reset();
    PermissionUtil.finishApp(activity);
  }

  public void showGameFinishDialog(@NonNull final Activity activity, @NonNull final OnGameFinishDialogListener listener) {
    PangSdkDialog.showGameFinishDialog(activity, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Other buttons only dismiss. If the listener returns true, finishing is left to the
        // game.
        if (which == DialogInterface.BUTTON_POSITIVE && !listener.onFinish()) {
          PangSdk.this.gameFinish(activity);
        }

      }
    });
  }

  public void showGameRatingDialog(@NonNull final Activity activity) {
    final String packageName = activity.getPackageName();
    final int storeType = PermissionUtil.Store.getType(packageName);
    String onestoreId = null;
    // For store type 2 the store app id is read first. If that lookup throws, no dialog is shown,
    // and a log is sent when feature flag 32 is on.
    if (storeType == 2) { // onestore 일경우, appID키를 넘겨줌
      try {
        onestoreId = getAppConfig().getAppInfo().getOneStoreAppId();
      } catch (Exception e) {
        if (FeatureFlags.isEnabled(32)) {
          new SDKLog.Builder(32, "showGameRatingDialog").put("result", "onestore_appID empty").build().send(null);
        }

        return;
      }
    }

    final String finalOnestoreId = onestoreId;
    View view = activity.getLayoutInflater().inflate(R.layout.dialog_rating, null, false);
    PangSdkDialog.showDialog(activity, view, activity.getResources().getDimensionPixelSize(R.dimen.dialog_rating_width), ViewGroup.LayoutParams.WRAP_CONTENT, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
          String marketUri = null;
          String marketHttpUri = null;
          String marketPackage = null;
          switch(storeType) {
            case 1:
              marketUri = "market://details?id=" + packageName;
              marketHttpUri = "https://play.google.com/store/apps/details?id=" + packageName;
              marketPackage = "com.android.vending";
              break;
            case 2:
              marketUri = "onestore://common/product/" + finalOnestoreId;
              marketHttpUri = "https://www.onestore.co.kr/userpoc/game/view?pid=" + finalOnestoreId;
              break;
            default:
              return;
          }

          try {
            // If no app handles the market URI, startActivity throws and the https page for the
            // same item is opened instead.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri));
            if (marketPackage != null) {
              intent.setPackage(marketPackage);
            }

            activity.startActivity(intent);
          } catch (Exception e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketHttpUri)));
          }
        }

      }
    });
  }

  SdkPreferences getPreferences() {
    return getSdkPreferences();
  }

  private void showOverlay() {
    if (this.activityRef != null && this.activityRef.get() != null) {
      // The overlay is created once, bound to the first live activity seen, and reused by later
      // inits.
      if (this.overlayView == null) {
        this.overlayView = new LoadingView(this.activityRef.get());
      }

      // Show and dismiss exceptions are swallowed so overlay problems do not stop init.
      try {
        this.overlayView.show(this.activityRef.get());
      } catch (Exception ignored) {
      }

    }
  }

  private void hideOverlay() {
    if (this.overlayView != null) {
      try {
        this.overlayView.dismiss();
      } catch (Exception ignored) {
      }

    }
  }

  private void initHandler() {
    // The handler is created in the constructor, so it exists before any init; getActivity yields
    // null before init or after the activity is collected.
    this.callbackHandler = new SdkCallbackHandler() {
      @Override
      Activity getActivity() {
        return PangSdk.this.activityRef == null ? null : PangSdk.this.activityRef.get();
      }

      @Override
      void onInitCompleted() {
        PangSdk.this.hideOverlay();
        if (PangSdk.this.initListener != null) {
          PangSdk.this.initListener.onCompleted();
        }

      }
    };
  }

  private boolean checkApiKey(Context context) {
    // The key is read from resources only while app config has none. Once stored, later inits skip
    // the lookup, and an empty string fails the check.
    if (getAppConfig().getApiKey() == null) {
      final String apiKey = context.getString(R.string.dranoto_api_key);
      if (TextUtils.isEmpty(apiKey)) {
        return false;
      }

      getAppConfig().setApiKey(apiKey);
    }

    return true;
  }

  final void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Forwards results to the callback handler; it is package-private so only SDK classes can
    // route them here.
    this.callbackHandler.onActivityResult(requestCode, resultCode, data);
  }

  private static class InstanceHolder {
    /**
     * Holder-class idiom: the singleton is created on the first getInstance call, under the JVM's
     * thread-safe class initialization.
     */
    private static final PangSdk INSTANCE = new PangSdk();
  }

  public interface OnGameFinishDialogListener {
    /**
     * Return true to take over finishing after the positive button, or false to let the SDK call
     * gameFinish.
     */
    boolean onFinish();
  }

  public interface OnUpdatePushFlagListener {
    void onSuccess();
    void onError(int errorCode, String errorMessage);
  }

  public interface PangSdkInitializeListener {
    void onCompleted();
    void onError(int errorCode, String errorMessage);
  }
}
