/*
 * Unity activity that exposes public methods for C# code to call and forwards them to the SDK
 * singletons. It reports outcomes back through UnitySendMessage to the AndroidCallBack object.
 * Purchases run in steps: purchase sends the receipt as OnPaySuccess, and payVerityResult later
 * builds a ConsumableReceipt from an id and data and consumes it. queryAndConsume sends pending
 * receipts as OnPayProgress. showNaverCafe and hideNaverCafe do nothing until SDK init has
 * completed.
 */
package com.evrilia.xlwy.pangskysdk;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.util.Log;

import com.dranoto.sdk.PangSdk;
import com.dranoto.sdk.billing.BillingCallback;
import com.dranoto.sdk.billing.ConsumableReceipt;
import com.dranoto.sdk.billing.PurchaseManager;
import com.dranoto.sdk.dialog.PangSdkDialog;
import com.dranoto.sdk.fcm.OnNotificationEventListener;
import com.dranoto.sdk.login.LoginManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity implements OnNotificationEventListener{

    private static final String TAG = "XLWY_SDK";
    /**
     * Name of the Unity GameObject that receives every callback; the method to call is the second
     * argument of each UnitySendMessage.
     */
    private static final String UNITY_CALL_BACK = "AndroidCallBack";
    private LoginManager.LoginStateCallback loginStateCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void init(boolean releaseMode){
        // Release mode is switched before init, because init reads it to decide whether to show
        // the test-mode toast.
        if(releaseMode){
            PangSdk.setReleaseMode();
        }
        // Passes Unity's current activity rather than this, and hands over the permissions for the
        // SDK to request during init.
        PangSdk.getInstance().init(UnityPlayer.currentActivity,
                new PangSdk.PangSdkInitializeListener() {
                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "SDK init completed.");
                        UnityPlayer.UnitySendMessage(UNITY_CALL_BACK, "OnInitSuccess", "");
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        String message = "Init Error [code=" + errorCode + ", message=" + msg + "]";
                        Log.d(TAG, message);
                        UnityPlayer.UnitySendMessage(UNITY_CALL_BACK, "OnInitFail", message);
                    }
                },
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
    }

    public void login(){
        // The callback is built and registered once; later login calls reuse it.
        if (loginStateCallback == null) {
            loginStateCallback = new LoginManager.LoginStateCallback() {
                @Override
                public void onLogin(String externalVerifyPayload) {
                    Log.d(TAG, "## onSuccess login");
                    verifyLogin(externalVerifyPayload);
                }
                @Override
                public void onLogout() {
                    Log.d(TAG, "## onLogout");
                    // The channel is left before Unity is told, so logout also ends channel
                    // membership; Unity hears it as OnLoginCancel.
                    leaveChannel();
                    UnityPlayer.UnitySendMessage(UNITY_CALL_BACK, "OnLoginCancel", "OnLoginCancel");
                }
                @Override
                public void onError(int code, String description) {
                    Log.d(TAG, "## login onError: " + code + " / " + description);
                    // Errors show a dialog with the code and text and also send OnLoginFail.
                    PangSdkDialog.showMessageDialog(MainActivity.this, "Login error", "code: " + code + "\nmsg: " + description, null, null, null);
                    UnityPlayer.UnitySendMessage(UNITY_CALL_BACK, "OnLoginFail", "OnLoginFail");
                }
            };
            LoginManager.getInstance().setLoginStateCallback(loginStateCallback);
        }
        Log.d(TAG, "### call login");
        // The three provider flags are OR-ed into one bit mask, requesting Google, Facebook and
        // Naver login in a single call.
        LoginManager.getInstance().login(MainActivity.this, LoginManager.GOOGLE | LoginManager.FACE_BOOK | LoginManager.NAVER);
    }

    public void logout(){
        LoginManager.getInstance().logout(MainActivity.this);
    }

    private void verifyLogin(String externalVerifyPayload) {
        // No check happens here; the payload goes to Unity unchanged as OnLoginSuccess.
        UnityPlayer.UnitySendMessage(UNITY_CALL_BACK, "OnLoginSuccess", externalVerifyPayload);
    }

    public void enterChannel(String serverId){
        Log.d(TAG, "### call enterChannel: "+serverId);
        // The server id is used as the channel name.
        PangSdk.getInstance().enterChannel(serverId);
    }

    public void leaveChannel(){
        Log.d(TAG, "### call leaveChannel");
        PangSdk.getInstance().leaveChannel();
    }

    public void notifyLevelUp(int level){
        Log.d(TAG, "### call notifyLevelUp: "+level);
        PangSdk.getInstance().notifyLevelUp(level);
    }

    public void notifyCharacterName(String characterId, String characterName){
        Log.d(TAG, "### call notifyCharacterName: "+characterId+", "+characterName);
        PangSdk.getInstance().notifyChangedCharacterName(characterId, characterName);
    }

    public void showCustomerCenter(){
        Log.d(TAG, "### call showCustomerCenter");
        PangSdk.getInstance().showCustomerServiceCenter(MainActivity.this);
    }

    public void showNaverCafe(){
        Log.d(TAG, "### call showNaverCafe");
        PangSdk.getInstance().showNaverCafe(MainActivity.this);
    }

    public void hideNaverCafe(){
        Log.d(TAG, "### call hideNaverCafe");
        PangSdk.getInstance().hideNaverCafe(MainActivity.this);
    }

    public void showGameRatingDialog(){
        Log.d(TAG, "### call showGameRatingDialog");
        PangSdk.getInstance().showGameRatingDialog(MainActivity.this);
    }

    public void updatePushFlag(final boolean night){
        // Push is always sent as allowed and only the night flag varies. Results are logged but
        // not sent to Unity.
        PangSdk.getInstance().updatePushFlags(true, night, new PangSdk.OnUpdatePushFlagListener() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "updatePushFlag success night: "+night);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.d(TAG, "updatePushFlag onError: "+errorCode+", "+errorMessage);
            }
        });
    }

    public void setSDKLanguage(String language){
        Log.d(TAG, "### call setSDKLanguage: "+language);
        // Any string is stored as given. Passing the current code does nothing, and a new one
        // clears cached config.
        PangSdk.getInstance().setLanguage(language);
    }

    @UiThread
    public void queryAndConsume() {
        PurchaseManager.getInstance().queryConsumable(MainActivity.this, new BillingCallback<BillingCallback.QueryResult>() {
            @Override
            public void onResult(BillingCallback.QueryResult result) {
                if (result.isSuccess()) {
                    // A successful query with null data means nothing is pending; otherwise the
                    // data goes to Unity as OnPayProgress, and query failures are only logged.
                    if (result.getQueryResult() == null) {
                        //No item to consume
                        Log.d(TAG, "Has no receipts");
                        return;
                    }
                    Log.d(TAG, "Processing verify consumable receipt...");
                    verifyConsumable(result.getQueryResult());
                    // consider to display loading view.
                } else {
                    Log.d(TAG, result.getResponse() + ", " + result.getMessage());
                    // can show toast/dialog
                }
            }
        });
    }

    // Forwards the receipt data to Unity.
    public void verifyConsumable(String data) {
        UnityPlayer.UnitySendMessage(UNITY_CALL_BACK, "OnPayProgress", data);
    }

    @Override
    public void onReceiveNotificationData(String data) {
        // handle regular notification message.
    }

    public void purchase(String productId, String uId, String additionalInfo) {
        final PurchaseManager purchaseManager = PurchaseManager.getInstance();
        purchaseManager.purchase(MainActivity.this, productId, uId, additionalInfo, new BillingCallback<BillingCallback.PurchaseResult>() {
            @Override
            public void onResult(BillingCallback.PurchaseResult result) {
                // On success the purchase JSON goes to Unity; on failure a dialog is shown and
                // OnPayFail is sent with an empty argument.
                if (result.isSuccess()) {
                    Log.d(TAG, "Purchase success.");
                    verifyReceipt(result.getPurchaseResult());
                } else {
                    Log.d(TAG, "Purchase fail.");
                    PangSdkDialog.showMessageDialog(MainActivity.this, "Purchase fail", result.getMessage(), null, null, null);
                    UnityPlayer.UnitySendMessage(UNITY_CALL_BACK, "OnPayFail", "");
                }
            }
        });
    }

    // Forwards the purchase result to Unity.
    private void verifyReceipt(String jsonData) {
        UnityPlayer.UnitySendMessage(UNITY_CALL_BACK, "OnPaySuccess", jsonData);
    }

    public void payVerityResult(String receiptId, String receiptData) {
        // Builds a one-entry receipt from the id and data, then consumes it.
        consume(getConsumableReceipt(receiptId, receiptData));
    }

    private void consume(ConsumableReceipt consumableReceipt) {

        final PurchaseManager purchaseManager = PurchaseManager.getInstance();
        purchaseManager.consume(MainActivity.this, consumableReceipt, new BillingCallback<BillingCallback.ConsumeResult>() {
            @Override
            public void onResult(BillingCallback.ConsumeResult consumeResult) {
                Log.d(TAG, "consumable finish");
                // Both outcomes end in a dialog only; Unity gets no callback from consume.
                if (consumeResult.isFailed()) {
                    Log.d(TAG, "consumable finish: " + consumeResult.getResponse() + ", " + consumeResult.getMessage());
                    PangSdkDialog.showMessageDialog(MainActivity.this, "Consume fail", "Purchase and verify success but consume fail", null, null, null);
                    return;
                }
                PangSdkDialog.showMessageDialog(MainActivity.this, "Purchase", "Purchase and verify, consume success!", null, null, null);
            }
        });
    }

    private ConsumableReceipt getConsumableReceipt(String receiptId, String receiptData) {
        ConsumableReceipt consumableReceipt = new ConsumableReceipt();
        // Each consume call carries exactly one id-to-data pair.
        consumableReceipt.put(receiptId, receiptData);
        return consumableReceipt;
    }

    public void openExitPage(){
        Log.d(TAG, "openExitPage: ");
        // The positive button then runs PangSdk.gameFinish, which resets SDK state and finishes
        // the app; other buttons only dismiss.
        PangSdk.getInstance().showGameFinishDialog(this, new PangSdk.OnGameFinishDialogListener() {
            @Override
            public boolean onFinish() {
                // 리턴값이 true인 경우 PangSdk가 gameFinish를 호출하지 않으므로,
                // 게임사에서 별도 작업을 해서 필요시 gameFinish를 호출한다.
                // 리턴값이 false인 경우, PangSdk가 알아서 gameFinish를 호출한다
                return false;
            }
        });
    }
    public void withdraw(){
        LoginManager.getInstance().withdraw(this, new LoginManager.OnWithdrawCallback() {
            @Override
            public void onError(int errorCode, String description) {
                // Withdraw errors are only logged, and Unity is not told.
                Log.d(TAG, "withdraw error, code = "+errorCode+",msg = "+description);
            }

            @Override
            public boolean onWithdraw() {
                return false;
            }
        });
    }
}
