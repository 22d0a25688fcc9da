/*
 * Runs Huawei-channel payment and sign-in for the game on top of BasePayAgent. init loads the fee
 * config, builds two dialogs, starts the JOS SDK and an update check, and connects a
 * HuaweiApiClient; once connected it signs the player in, trying silent sign-in first and then the
 * interactive screen. A successful sign-in consumes any owned purchases left from earlier, fetches
 * the current player and sends the player signature to a verification URL; only that reply sets
 * isLogined. pay throttles calls, checks the IAP environment and, if the player is not logged in,
 * defers itself through OnLoginCallback. Each purchase saves its PayParams in SharedPreferences
 * keyed by a developerPayload, launches the purchase UI, then consumes the item in
 * onActivityResult before calling onPayFinish; mPayParams, isLogined, lastPayTime and
 * mOnLoginCallback carry state between these callbacks.
 */
package com.brilavan.pay.huawei.agents;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.brilavan.core.common.net.HttpClientManager;
import com.brilavan.core.common.utils.Base64;
import com.brilavan.core.kinetic.jni.MmChnlManager;
import com.brilavan.game.VigameLoader;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.api.HuaweiMobileServicesUtil;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.buoy.BuoyClient;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayersClientImpl;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.game.CertificateIntentResult;
import com.huawei.hms.support.api.game.HuaweiGame;
import com.huawei.hms.support.api.game.PlayerCertificationInfo;
import com.huawei.hms.support.api.game.ShowFloatWindowResult;
import com.huawei.hms.support.hianalytics.HiAnalyticsUtils;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.brilavan.pay.manager.BasePayAgent;
import com.brilavan.pay.manager.FeeInfo;
import com.brilavan.pay.manager.PayManagerImpl;
import com.brilavan.pay.manager.PayParams;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Huawei implementation of the pay agent; the base class supplies mFeeInfo, mActivity,
 * initFeeInfo, isInited, onInitFinish and onPayFinish, which are used below.
 */
public class HuaweiAgent extends BasePayAgent {
    private static final String TAG = "Pay-HuaweiAgent";

    /**
     * Type and attribute values this agent reports through getPayType and getPayAttribute.
     */
    public static final int PAYTYPE = 113;
    public static final int PAYATTR = 3;
    /**
     * Fee configuration file name, returned by getFeeInfoFileName.
     */
    public static final String PAYFILE = "feedata_huawei.xml";
    public String getFeeInfoFileName() {
        return PAYFILE;
    }
    public int getPayType() { return PAYTYPE; }
    public int getPayAttribute() { return PAYATTR; }
    /** 开发者公司名称 */
    private String COMPANY = "Sample Games Inc.";
    /** 华为联盟的AppID */
    private String APP_ID = "YOUR_APP_ID";
    /** 华为联盟的商户号MerchantId */
    private String MerchantId = "YOUR_MERCHANT_ID";
    /** 华为联盟的支付公钥PAY_RSA_PUBLIC */
    private String PAY_RSA_PUBLIC = "";
    // 是否登录
    private boolean isLogined = false;
    // 登录request Code
    private static final int REQ_SIGN_IN = 8888;
    /**
     * Built once in initLoginDialog and not cancelable, so its login button is the only way to
     * close it; it is shown whenever forced login is on and sign-in or verification fails, and
     * dismissed after a verification that passes.
     */
    private AlertDialog loginDialog;
    private AlertDialog infoDialog;
    /**
     * Passed when starting the not-logged-in resolution; that result reaches onActivityResult but
     * stops at its REQ_CODE_GO_PAY check.
     */
    private final int REQ_CODE_NOT_LOGIN = 4001;
    /**
     * The only request code whose result onActivityResult handles as a payment; it is given to the
     * purchase UI in getBuyIntent.
     */
    private final int REQ_CODE_GO_PAY = 4002;
    /**
     * Passed when starting the payment-agreement resolution; like REQ_CODE_NOT_LOGIN, its result
     * is not processed past the REQ_CODE_GO_PAY check.
     */
    private final int REQ_CODE_PAY_AGREEMENT = 60055;
    // 华为API客户端
    private HuaweiApiClient apiClient;
    // 浮标开关
    private boolean isShowingFloatWindow;
    /**
     * Token read from the latest successful payment result and handed to consumePurchase.
     */
    private String purchaseToken = "";
    /**
     * Bound to the looper of the thread that builds the agent, so socialLoginSuccess runs
     * PayManagerImpl.onLoginSuccess on that thread.
     */
    private Handler mHandler = new Handler(Looper.myLooper());
    /**
     * Time in milliseconds of the last pay call that was let through; pay drops calls made less
     * than 2000 ms later, and code that re-issues a payment resets it to 0 so the re-issue is not
     * dropped.
     */
    private long lastPayTime = 0;

    /**
     * Package name of the channel's app market.
     */
    public String getMarketPackage() {
        return "com.huawei.gamebox";
    }

    // 判断是否走强制登陆逻辑
    private boolean isNeedShowLoginDialog() {
        // Forced login is on only when the channel value "audit" is exactly "1"; a null or any
        // other value leaves it off.
        boolean b_ret = false;
        String audit = MmChnlManager.getValueForKey("audit");
        if (audit != null && audit.equals("1")) {
            b_ret = true;
        }
        Log.i(TAG, "isNeedShowLoginDialog" + "   b_ret = " + b_ret);
        return b_ret;
    }

    /**
     * Tells PayManagerImpl that sign-in finished by posting to mHandler; any Throwable from the
     * manager is caught and printed so it cannot escape the posted task.
     */
    private void socialLoginSuccess() {
        Log.i(TAG, "socialLoginSuccess"+"   ---------------- ");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    PayManagerImpl.getInstance().onLoginSuccess();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 登录回调
    private void handleSignInResult(final Activity activity, Intent data) {

        // With no result intent nothing else happens: no dialog, no login callback, and isLogined
        // keeps its value.
        if (data == null) {
            Log.e(TAG, "signIn inetnt is null");
            return;
        }
        /** * data exist */
        try {
            // 从intent获取登录信息
            Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
            // The success order matters: owned purchases are redeemed first, then the manager is
            // notified, then the player is fetched; isLogined is not set here but only when
            // checkLogin gets a passing reply.
            if (authHuaweiIdTask.isSuccessful()) {
                // 登录成功
                AuthHuaweiId huaweiAccount = authHuaweiIdTask.getResult();
                Log.i(TAG, "idToken received: " + (huaweiAccount.getIdToken() != null));
                Log.e(TAG, "signIn success.");
                Log.e(TAG, "signIn result: " + huaweiAccount.toJson());
                // 查询已购商品并补单
                getPurchases(activity);
                socialLoginSuccess();
                currentPlayerInfoAndCheckLogin(activity, huaweiAccount);
            } else {
                // 失败
                Log.e(TAG, "sign in failed : " + ((ApiException) authHuaweiIdTask.getException()).getStatusCode());
                // When forced login is off, a failed sign-in is still reported to the manager as a
                // success, but isLogined stays false, so a later pay starts a new login before
                // buying.
                if (isNeedShowLoginDialog()) {
                    isLogined = false;
                    // 弹出登录提示对话框
                    loginDialog.show();
                } else {
                    socialLoginSuccess();
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Failed to convert json from signInResult.");
            if (isNeedShowLoginDialog()) {
                isLogined = false;
                // 弹出登录提示对话框
                loginDialog.show();
            } else {
                socialLoginSuccess();
            }
        }
    }

    // 游戏支付回调
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The base class sees every result first; this agent then reads only sign-in and payment
        // results.
        super.onActivityResult(activity, requestCode, resultCode, data);
        // 登录回调
        if (requestCode == REQ_SIGN_IN) {
            // A sign-in result then reaches the REQ_CODE_GO_PAY check below and returns there.
            handleSignInResult(activity, data);
        }
        if (requestCode != REQ_CODE_GO_PAY) {
            return;
        }
        if (data == null) {
            Log.i(TAG, "data is null");
            return;
        }
        // 从data获取支付信息
        PurchaseResultInfo buyResultInfo = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data);
        Log.i(TAG, "支付结果: " + buyResultInfo.getReturnCode());
        // Return code 0 is the only success case; every other code is reported as a failure right
        // away.
        switch (buyResultInfo.getReturnCode()) {
            case 0:// 支付成功
                String purchaseData = buyResultInfo.getInAppPurchaseData();
                Log.i(TAG, "buyResultInfo.getInAppPurchaseData(): " + purchaseData);
                // Stays null if the purchase JSON cannot be parsed, and is then passed on as the
                // key for the stored parameters.
                String developerPayload = null;
                try {
                    JSONObject jsonObject = new JSONObject(purchaseData);
                    purchaseToken = jsonObject.getString("purchaseToken");
                    developerPayload = jsonObject.getString("developerPayload");
                    Log.i(TAG, "purchaseToken: " + purchaseToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The result is filled in before consumption, but onPayFinish is only called from
                // consumePurchase's success listener; if consumption fails the game gets no result
                // here, and the stored parameters remain for getPurchases to find after the next
                // sign-in.
                mPayParams.setPayResult(0);
                mPayParams.setReason("支付成功");
                mPayParams.setReasonCode("" + buyResultInfo.getReturnCode());
                consumePurchase(purchaseToken, developerPayload, activity, mPayParams, true);
                break;
            default:
                // 支付失败
                Log.i(TAG, "game pay: onResult: pay fail=" + buyResultInfo.getReturnCode());
                // On failure the game is told at once and the in-flight order is cleared; nothing
                // is consumed.
                mPayParams.setPayResult(1);
                mPayParams.setReason("支付失败");
                mPayParams.setReasonCode("" + buyResultInfo.getReturnCode());
                onPayFinish(mPayParams);
                mPayParams = null;
        }
    }

    /**
     * Sends order details to the verify endpoint: the fields are joined as a query string,
     * Base64-encoded from the default-charset bytes and passed as a single value parameter.
     */
    private void reportSuccess(String purchaseToken, String productId, PayParams mPayParams) {
        String appid = com.brilavan.core.kinetic.common.param.Utils.get_appid();
        String prjId = com.brilavan.core.kinetic.common.param.Utils.get_prjid();
        String orderId = mPayParams.getTradeId();
        String money = mPayParams.getPayPrice() + "";
        String imei = com.brilavan.core.kinetic.common.param.Utils.get_imei();
        String paynote = "";
        String tmp = "appid=" + appid + "&prjid=" + prjId + "&orderid=" + orderId + "&money=" + money + "&imei=" + imei + "&paynote=" + paynote + "&purchaseToken=" + purchaseToken + "&productId=" + productId;
        String base64Tmp = Base64.encode(tmp.getBytes());
        String url = "https://config.example/hwOrderVerify/v3?value=" + base64Tmp;
        // getDataByUrlsync is synchronous, so it runs on a new thread; the response is not read.
        new Thread() {
            @Override
            public void run() {
                HttpClientManager.getInstance().getDataByUrlsync(url);
            }
        }.start();
    }

    // 消费游戏商品
    private void consumePurchase(final String purchaseToken, final String developerPayload, final Activity activity, final PayParams mPayParams, final boolean isNewPurchase) {
        // Consumes an owned purchase so it is no longer held; isNewPurchase picks the callback:
        // true for a purchase just finished in onActivityResult, false for one found by
        // getPurchases.
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(purchaseToken);
        req.setDeveloperChallenge("success");
        Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(activity).consumeOwnedPurchase(req);
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                if (result != null) {
                    Log.i(TAG, "consumePurchase code " + result.getReturnCode());
                }
                // A new purchase ends with onPayFinish; a redeemed one goes to
                // onGotInventoryFinish, and is skipped when no parameters exist.
                if (isNewPurchase) {
                    onPayFinish(mPayParams);
                } else if (mPayParams != null) {
                    PayManagerImpl.getInstance().onGotInventoryFinish(mPayParams);
                }
                // The stored parameters for this payload are deleted only after a successful
                // consume, so an order whose consume fails can still be matched later.
                removePayParamsPref(developerPayload);
                // Compared by reference so a consume that finishes late clears the field only if
                // it still holds this same order, not one started afterwards; the params built in
                // getPurchases are new objects, so that path leaves the field alone.
                if (HuaweiAgent.this.mPayParams == mPayParams) {
                    HuaweiAgent.this.mPayParams = null;
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    int returnCode = ((IapApiException) e).getStatus().getStatusCode();
                    Log.i(TAG, "consumePurchase错误码：" + returnCode);
                }
                // On failure no game callback is made; only the in-flight field is released, under
                // the same identity rule.
                if (HuaweiAgent.this.mPayParams == mPayParams) {
                    HuaweiAgent.this.mPayParams = null;
                }
            }
        });
    }

    /**
     * Asks the update client whether a newer build exists; the answer arrives later in the
     * callback below.
     */
    public void checkUpdate(final Activity activity) {// 检查游戏更新 | Check game version update.
        /* 此方法可直接调用，使用UpdateSDK里的更新弹窗。 | This method can be called directly to use the update pop-up window in UpdateSDK.*/
        Log.i(TAG, "检查游戏更新 | checkUpdate");
        CheckUpdateCallBack mCheckUpdateCallBack = new CheckUpdateCallBack() {
            @Override
            public void onUpdateInfo(Intent intent) {
                if (intent != null) {
                    // -1 is the default when the update SDK leaves these extras out.
                    int status = intent.getIntExtra("status", -1);
                    int rtnCode = intent.getIntExtra("failcause", -1);
                    String rtnMessage = intent.getStringExtra("failreason");
                    // 返回信息 | Return information。
                    Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                    // instanceof is false for a missing extra, so the dialog opens only when
                    // upgrade info is actually present, and then as an optional update.
                    if (info instanceof ApkUpgradeInfo) {
                        // 有更新信息时弹出更新对话框
                        Log.i(TAG, "checkupdate success");
                        checkUpdatePop((ApkUpgradeInfo) info, activity, false);
                    }
                    Log.i(TAG, "onUpdateInfo status: " + status + ", rtnCode: " + rtnCode + ", rtnMessage: " + rtnMessage);
                }
            }

            @Override
            public void onMarketInstallInfo(Intent intent) {
                Log.i(TAG, "AppGallery is not installed");
            }

            @Override
            public void onMarketStoreError(int i) {
                // 可选实现 | Optional implementation.
                Log.i(TAG, "checkupdate failed, onMarketStoreError, status: " + i);
            }

            @Override
            public void onUpdateStoreError(int i) {
                // 可选实现 | Optional implementation.
                Log.i(TAG, "checkupdate failed, onUpdateStoreError, status: " + i);
            }
        };
        JosApps.getAppUpdateClient(activity).checkAppUpdate(activity, mCheckUpdateCallBack);
    }

    public void checkUpdatePop(ApkUpgradeInfo info, final Activity activity, boolean isforceUpdate) {// 检查游戏更新弹窗
        // Shows the update SDK's own dialog; isforceUpdate decides whether the player may skip it.
        JosApps.getAppUpdateClient(activity).showUpdateDialog(activity, info, isforceUpdate);
        Log.i(TAG, "checkUpdatePop success");
    }

    @SuppressLint("StaticFieldLeak")
    public boolean init(final Activity activity) {
        // If the fee config cannot be loaded, init stops before touching any Huawei SDK and
        // returns false.
        if (!initFeeInfo(activity)) return false;
        HiAnalyticsUtils.getInstance().enableLog();// HiAnalytics 日志上报
        initLoginDialog(activity);
        initInfoDialog(activity);
        // Taken before the client connects, so onConnected can work out how long the connection
        // took.
        final long initTime = System.currentTimeMillis();
        // 将application传给联运SDK | Pass application to Union Pay SDK.
        HuaweiMobileServicesUtil.setApplication(activity.getApplication());
        JosApps.getJosAppsClient(activity).init();
        Log.i(TAG, "初始化成功 | init success");
        checkUpdate(activity);
        // Sign-in starts from this client's onConnected, not from init itself; suspension and
        // connection failure are not acted on.
        apiClient = new HuaweiApiClient.Builder(activity).addApi(HuaweiGame.GAME_API).addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected() {
                long connectTime = System.currentTimeMillis();
                // Sign-in waits until at least delayLoginTime ms after init: 6500 by default, or
                // the integer in the "HWDelayLoginTime" metadata when that string is non-empty.
                int delayLoginTime = 6500;
                String delayLoginTimeStr = VigameLoader.getMateDate(activity, "HWDelayLoginTime");
                if (delayLoginTimeStr.length() > 0) {
                    delayLoginTime = Integer.parseInt(delayLoginTimeStr);
                }
                // Example with 6500 ms: connecting 2000 ms after init posts the login 4500 ms
                // later; connecting 7000 ms after init, or with a negative elapsed time, logs in
                // at once.
                if (connectTime - initTime <= delayLoginTime && connectTime - initTime >= 0) {
                    // new Handler() uses the looper of the thread that delivers onConnected.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            huaweiLogin(activity);
                        }
                    }, delayLoginTime - (connectTime - initTime));
                } else {
                    huaweiLogin(activity);
                }
            }

            @Override
            public void onConnectionSuspended(int i) {
                // 没做处理，待定
            }
        }).addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult result) {
            }
        }).build();

        apiClient.connect(activity);
        PayManagerImpl.getInstance().setSecondPay(2);
        // Second-payment hook: it rebuilds the order from the incoming params with the code of the
        // matching fee item and payTimes 2, clears the throttle and calls pay again; if no fee
        // item matches, nothing is done and no result is sent.
        PayManagerImpl.getInstance().setPaySecondCallback(new PayManagerImpl.PaySecondCallback() {
            @Override
            public void onPay(PayParams payParams) {
                FeeInfo.FeeItem item = mFeeInfo.getFeeItem(payParams.getPayId(), payParams.getPayPrice());
                if (item == null) return;
                PayParams mPayParams = new PayParams();
                mPayParams.setContext(payParams.getContext());
                mPayParams.setPayId(payParams.getPayId());
                mPayParams.setPayPrice(payParams.getPayPrice());
                mPayParams.setPayDesc(payParams.getPayDesc());
                mPayParams.setPayTimes(2);
                mPayParams.setUserdata(payParams.getUserdata());
                mPayParams.setPayAgent(HuaweiAgent.this);
                mPayParams.setPayCode(item.getCode());
                lastPayTime = 0;
                pay(activity, mPayParams);
            }
        });
        // Overwrites the defaults declared above with values from the loaded fee config.
        COMPANY = mFeeInfo.getCompany();
        APP_ID = mFeeInfo.getAppId();
        MerchantId = mFeeInfo.getValue("merchantId");
        PAY_RSA_PUBLIC = mFeeInfo.getAppKey();
        // Reported only after every setup step above has been started.
        onInitFinish();
        return true;
    }

    /**
     * Redeems owned purchases after sign-in. For each purchase JSON, its developerPayload is
     * looked up in SharedPreferences: a stored order is delivered as is; otherwise the productId
     * is matched against fee item codes to build a success result, and with no match a failure
     * result is built. Every parsed item is then consumed with isNewPurchase false, so it reaches
     * onGotInventoryFinish.
     */
    private void getPurchases(final Activity activity) {
        Log.i(TAG, "getPurchases start");
        OwnedPurchasesReq req;
        req = new OwnedPurchasesReq();
        // Price type 0, the same type getBuyIntent uses for consumable products.
        req.setPriceType(0);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(activity).obtainOwnedPurchases(req);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                InAppPurchaseData inAppPurchaseData;
                // 获取已购信息
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                        String inAppPurchaseDataStr = result.getInAppPurchaseDataList().get(i);
                        String signature = result.getInAppSignature().get(i);
                        try {
                            inAppPurchaseData = new InAppPurchaseData(inAppPurchaseDataStr);
                            inAppPurchaseData.getPurchaseState();
                        } catch (JSONException e) {
                        }
                    }
                }
                if (result != null) {
                    Log.i(TAG, "getPurchases getItemList:" + result.getItemList().toString());
                    if (result.getInAppPurchaseDataList() != null) {
                        Log.i(TAG, "getPurchases getInAppPurchaseDataList:" + result.getInAppPurchaseDataList().toString());
                        for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                            //解析ownedPurchaseResult中数据
                            String dataJson = result.getInAppPurchaseDataList().get(i);
                            Log.i(TAG, "getPurchases dataJson:" + dataJson);
                            InAppPurchaseData data = null;
                            try {
                                data = new InAppPurchaseData(dataJson);
                                String recDeveloperPayload = data.getDeveloperPayload();// 支付时以此为key存储了支付参数
                                String purchaseToken = data.getPurchaseToken();
                                // Returns null when no preference entries exist for this payload,
                                // for example after a reinstall or for an order not made through
                                // getBuyIntent.
                                PayParams mPayParams = getPayParamsPref(recDeveloperPayload);
                                if (mPayParams == null) {//找不到对应的pay参数，说明有漏单
                                    PayParams tmpPayparams = null;
                                    // The first fee item whose code equals the productId wins;
                                    // example: productId "p2" with items coded "p1", "p2" builds
                                    // params from the "p2" item.
                                    for (FeeInfo.FeeItem item : mFeeInfo.getFeeItemList()) {
                                        String product_Id = item.getCode();
                                        if (TextUtils.equals(data.getProductId(), product_Id)) {
                                            tmpPayparams = new PayParams();
                                            tmpPayparams.setPayId(item.getID());
                                            tmpPayparams.setPayCode(product_Id);
                                            tmpPayparams.setPayPrice(item.getPrice());
                                            tmpPayparams.setPayDesc(item.getDesc());
                                            tmpPayparams.setPayResult(0);
                                            // The reason code is the return code of the whole
                                            // owned-purchases query, not one per item.
                                            tmpPayparams.setReasonCode("" + result.getReturnCode());
                                            break;
                                        }
                                    }
                                    // With no matching fee item the purchase is still consumed,
                                    // but its result is marked as a failure.
                                    if (tmpPayparams == null) {// 如果找不到item，那么表明这是垃圾单
                                        tmpPayparams = new PayParams();
                                        tmpPayparams.setPayCode(data.getProductId());
                                        tmpPayparams.setPayResult(1);
                                        tmpPayparams.setReason("支付失败");
                                        tmpPayparams.setReasonCode("" + result.getReturnCode());
                                    }
                                    consumePurchase(purchaseToken, recDeveloperPayload, activity, tmpPayparams, false);
                                } else {//有对应参数
                                    //消耗购买items
                                    Log.i(TAG, "发放对应商品");
                                    // A stored order is marked as a success and consumed;
                                    // onGotInventoryFinish is called only after that consume
                                    // succeeds.
                                    mPayParams.setPayResult(0);
                                    mPayParams.setReasonCode("" + result.getReturnCode());
                                    consumePurchase(purchaseToken, recDeveloperPayload, activity, mPayParams, false);
                                }
                            } catch (JSONException e) {
                                // A purchase whose JSON cannot be parsed is skipped and not
                                // consumed.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException iapApiException = (IapApiException) e;
                    com.huawei.hms.support.api.client.Status status = iapApiException.getStatus();
                    int returnCode = iapApiException.getStatusCode();
                }
            }
        });
    }

    private void initLoginDialog(final Activity activity) {
        // The single button retries the full login, silent sign-in first, and the dialog stays
        // open until that button is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage("尚未登陆，请登录");
        builder.setNegativeButton("登录", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 再次尝试登录
                huaweiLogin(activity);
                dialog.dismiss();
            }
        });
        this.loginDialog = builder.create();
        this.loginDialog.setCancelable(false);
    }

    private void initInfoDialog(final Activity activity) {
        // Real-name prompt shown by getCertificateInfo303 when the player has not been verified
        // and HMS is older than 3.0.3.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage("为确保游戏服务正常，请到“华为帐号-个人信息-实名认证”页面进行实名认证。");
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        this.infoDialog = builder.create();
        this.infoDialog.setCancelable(false);
    }

    /**
     * Silent sign-in with an authorization-code request: on success it notifies the manager,
     * redeems owned purchases and fetches the player, in that order; any failure falls back to the
     * interactive sign-in screen, whose result comes back through onActivityResult with
     * REQ_SIGN_IN.
     */
    private void silentSignInNewWay(final Activity activity) {
        // 构造一个HuaweiIdAuthParams对象
        HuaweiIdAuthParamsHelper paramsHelper = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM);
        paramsHelper.setAuthorizationCode();
        HuaweiIdAuthParams authParams = paramsHelper.createParams();
        HuaweiIdAuthService authService = HuaweiIdAuthManager.getService(activity, authParams); // 进行静默登录
        Task<AuthHuaweiId> task = authService.silentSignIn();
        task.addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
            @Override
            public void onSuccess(AuthHuaweiId huaweiAccount) {
                socialLoginSuccess();
                getPurchases(activity);// 查询购买信息补单
                Log.i(TAG, "silent sign in success, user info: " + huaweiAccount.toString());
                currentPlayerInfoAndCheckLogin(activity, huaweiAccount);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    Log.e(TAG, "silent sign in fail, status: " + ((ApiException) e).getStatusCode());
                }
                // 静默登录失败时拉起登录界面
                signInNewWay(activity);
            }
        });
    }

    /**
     * 用户登录（华为）
     * 拉起华为帐号登录界面，登录结果在onActivityResult中处理。
     */
    private void signInNewWay(Activity activity) {

        // 构造华为ID登录参数对象
        HuaweiIdAuthParamsHelper authParamsHelper = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM);
        // 请求IdToken
        authParamsHelper.setIdToken();
        // 请求AccessToken
        authParamsHelper.setAccessToken();
        // 传入上面构造的登录参数以获取华为ID登录请求服务
        HuaweiIdAuthService service = HuaweiIdAuthManager.getService(activity, authParamsHelper.createParams());
        // 获取登录页面Intent并拉起
        activity.startActivityForResult(service.getSignInIntent(), REQ_SIGN_IN);
    }

    private void currentPlayerInfoAndCheckLogin(final Activity activity, final AuthHuaweiId huaweiAccount) {
        // The player's ID, open ID, signature timestamp, signature and level are read in
        // checkLogin; if fetching the player fails, only a log is written, so isLogined stays
        // false.
        Task<Player> playerTask = ((PlayersClientImpl) Games.getPlayersClient(activity)).getCurrentPlayer();
        playerTask.addOnSuccessListener(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player player) {
                Log.i(TAG, "getPlayerInfo Success, " + "player info: " + player.toString());
                checkLogin(player, activity);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    Log.e(TAG, "getPlayerInfo failed, status: " + ((ApiException) e).getStatusCode());
                }
            }
        });
    }

    private void checkLogin(final Player player, final Activity activity) {
        // The verification request runs on the AsyncTask thread pool because getDataByUrlsync
        // blocks; onPostExecute then acts on the reply on the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            @SuppressLint("StaticFieldLeak")
            protected String doInBackground(Void... voids) {
                String url = com.brilavan.core.kinetic.common.param.Utils.getHostUrl("p", "/hwLoginAuth/v3?");//  正式环境
                String playerId = player.getPlayerId(); // 用户的唯一标识，
                String openId = player.getOpenId();
                long ts = player.getSignTs();
                String playerSign = player.getPlayerSign();
                String playerLevel = player.getLevel() + "";
                // Only the player signature is Base64-encoded; the other values go into the query
                // as they are, without URL encoding.
                playerSign = Base64.encode(playerSign.getBytes());
                String appid = com.brilavan.core.kinetic.common.param.Utils.get_appid();
                url = url + "ts=" + ts + "&playerId=" + playerId + "&playerSSign=" + playerSign + "&playerLevel=" + playerLevel + "&appid=" + appid;
                String loginResult = HttpClientManager.getInstance().getDataByUrlsync(url).getBody();
                Log.e("Pay-HuaweiAgent", "url------" + url);
                Log.e("Pay-HuaweiAgent", "loginResult------" + loginResult);
                return loginResult;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    JSONObject jsonObject;
                    try {
                        // A null body becomes "", which JSONObject rejects, so both a null body
                        // and a reply that is not JSON end up as rtnCode -1.
                        jsonObject = new JSONObject(s == null ? "" : s);
                    } catch (JSONException e) {// 请求失败或返回内容不是JSON，按校验失败处理
                        jsonObject = new JSONObject().put("rtnCode", -1);
                    }
                    int rtnCode = jsonObject.optInt("rtnCode");
                    if (rtnCode == 0) {// 校验成功
                        Log.e(TAG, "签名校验成功" + (!isNeedShowLoginDialog() ? "强制登录未开启" : "强制登录开启"));
                    } else {
                        Log.e(TAG, "签名校验失败" + (!isNeedShowLoginDialog() ? "强制登录未开启" : "强制登录开启"));
                    }
                    // The dialog is shown only when verification failed and forced login is on;
                    // with forced login off, even a failed check counts as logged in.
                    if (jsonObject.optInt("rtnCode") != 0 && isNeedShowLoginDialog()) {
                        Log.e(TAG, "sign in failed");
                        isLogined = false;
                        // 弹出登录提示对话框
                        loginDialog.show();
                    } else {
                        // Logging in completes here: the flag is set, a leftover dialog is closed,
                        // and a pay deferred by isBillingSupportedAndPay runs once, because the
                        // callback is cleared right after it fires.
                        isLogined = true;
                        loginDialog.dismiss();// 登录提示框可能已弹出，需要关闭
                        if (mOnLoginCallback != null) {
                            mOnLoginCallback.onLoginSuccess();
                            mOnLoginCallback = null;
                        }
                        Log.e(TAG, "onPostExecute onSuccess" + isLogined);
                        // The HMS version decides only what getCertificateInfo303 does for an
                        // unverified player: open the verification page, or show infoDialog.
                        if (checkHMSVersion303(activity)) {// 检查HMS版本是否 >= 3.0.3
                            Log.d(TAG, "HMS Version > = 3.0.3");
                            getCertificateInfo303(true);
                        } else {
                            Log.d(TAG, "HMS Version < 3.0.3");
                            getCertificateInfo303(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 查询玩家实名认证信息，未实名时按HMS版本拉起实名认证页面或弹出提示
     *
     * @param isHmsAtLeast303 HMS版本是否大于等于3.0.3
     */
    private void getCertificateInfo303(final boolean isHmsAtLeast303) {
        // Uses mActivity from the base class; a null client ends the check without any message.
        ConnectClientSupport.get().connect(mActivity, new ConnectClientSupport.IConnectCallBack() {
            @Override
            public void onResult(HuaweiApiClient client) {
                if (client == null) {
                    return;
                }
                HuaweiGame.HuaweiGameApi.getPlayerCertificationInfo(client).setResultCallback(
                        new ResultCallback<PlayerCertificationInfo>() {
                            @Override
                            public void onResult(PlayerCertificationInfo result) {
                                // A missing result or status, or any nonzero status code, only
                                // writes a log; the player is not blocked.
                                if (result == null || result.getStatus() == null) {
                                    Log.d(TAG, "实名认证查询失败，暂不处理");
                                    return;
                                }
                                if (result.getStatus().getStatusCode() == 0) {
                                    if (result.hasAdault() == -1) {// -1未认证
                                        if (isHmsAtLeast303) {// 版本>=3.0.3时拉起实名认证页面，否则弹出提示
                                            Log.d(TAG, "用户未实名认证，拉起实名认证页面");
                                            getCertificateIntent();
                                        } else {
                                            Log.d(TAG, "用户未实名认证，弹出提示");
                                            infoDialog.show();
                                        }
                                    }
                                    if (result.hasAdault() == 0) {// 0未成年
                                        Log.d(TAG, "用户已实名认证，未成年人用户");
                                    }
                                    if (result.hasAdault() == 1) {// 1成年
                                        Log.d(TAG, "用户已实名认证，成年人用户");
                                    }
                                } else {
                                    Log.d(TAG, "实名认证查询失败，暂不处理");
                                }
                            }
                        });
            }
        });

    }

    private void getCertificateIntent() {
        // Launches the real-name page through mActivity when the SDK returns status 0 and an
        // intent; other outcomes are logged only.
        ConnectClientSupport.get().connect(mActivity, new ConnectClientSupport.IConnectCallBack() {
            @Override
            public void onResult(HuaweiApiClient client) {
                if (client == null) {
                    return;
                }
                HuaweiGame.HuaweiGameApi.getPlayerCertificationIntent(client).setResultCallback(
                        new ResultCallback<CertificateIntentResult>() {
                            @Override
                            public void onResult(CertificateIntentResult result) {
                                if (result != null && result.getStatus() != null) {
                                    int rstCode = result.getStatus().getStatusCode();
                                    if (rstCode == 0) {
                                        Intent intent = result.getCertificationIntent();
                                        if (intent != null) {
                                            // 拉起实名认证页面
                                            mActivity.startActivity(intent);
                                        }
                                    } else {
                                        Log.e(TAG, "拉起实名认证页面失败，rstCode：" + rstCode);
                                    }
                                } else {
                                    Log.e(TAG, "拉起实名认证页面失败，CertificateIntentResult is null");
                                }
                            }
                        });
            }
        });

    }

    /**
     * Every login entry point goes through silent sign-in first.
     */
    private void huaweiLogin(Activity activity) {
        Log.i(TAG, "game login: begin");
        silentSignInNewWay(activity);
    }

    /**
     * One deferred action to run after login; set in isBillingSupportedAndPay, where a newer call
     * replaces an older one, and cleared after it fires in checkLogin.
     */
    private OnLoginCallback mOnLoginCallback;

    private void setOnLoginCallback(OnLoginCallback callback) {
        mOnLoginCallback = callback;
    }

    private void isBillingSupportedAndPay(final Activity activity, final PayParams payParams) {
        // Checks that IAP is usable before buying; the rest of the purchase flow goes on only
        // inside the success listener.
        Task<IsEnvReadyResult> task = Iap.getIapClient(activity).isEnvReady();
        task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                if (result != null) {
                    Log.i(TAG, "result: " + result.getReturnCode());
                    // A pay whose ID and price match no fee item stops here without any result
                    // sent to the game.
                    FeeInfo.FeeItem item = mFeeInfo.getFeeItem(payParams.getPayId(), payParams.getPayPrice());
                    if (item == null) {
                        return;
                    }
                    if (!isLogined) {
                        // When not logged in, the pay is stored and replayed once after checkLogin
                        // passes; if login never passes, the game gets no result.
                        setOnLoginCallback(new OnLoginCallback() {
                            @Override
                            public void onLoginSuccess() {
                                // Without this reset, a login that finishes within 2000 ms of the
                                // first call would see the replayed pay dropped by the throttle.
                                lastPayTime = 0;
                                HuaweiAgent.this.pay(activity, payParams);
                            }
                        });
                        huaweiLogin(activity);
                    } else {
                        huaweiPay(activity, payParams);
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    com.huawei.hms.support.api.client.Status status = apiException.getStatus();
                    Log.i(TAG, "isBillingSupported OnFailureListener，statusCode：" + status.getStatusCode());
                    // The failure is reported before any resolution screen opens, so after signing
                    // in through that screen the player has to start the payment again.
                    payParams.setPayResult(1);
                    payParams.setReason("支付失败");
                    payParams.setReasonCode("" + status.getStatusCode());
                    onPayFinish(payParams);
                    if (status.getStatusCode() == 60050) {
                        Log.i(TAG, "未登录");
                        if (status.hasResolution()) {
                            try {
                                // This result comes back with REQ_CODE_NOT_LOGIN and is not used
                                // by onActivityResult.
                                status.startResolutionForResult(activity, REQ_CODE_NOT_LOGIN);
                            } catch (IntentSender.SendIntentException exp) {
                            }
                        }
                    } else if (status.getStatusCode() == 60054) {
                        Log.i(TAG, "当前服务地不支持IAP");
                    }
                }

            }
        });
    }

    /**
     * 华为联运
     * 调起内购界面
     *
     * @param activity
     * @param payParams
     */
    public void pay(final Activity activity, PayParams payParams) {
        // Before init has finished, the payment is answered at once with result -2.
        if (!isInited()) {
            payParams.setPayResult(-2);
            onPayFinish(payParams);
            return;
        }
        // Example: a call at 10000 ms and another at 11500 ms: the second is dropped without any
        // callback, while a call at 12000 ms would be accepted.
        if (System.currentTimeMillis() - lastPayTime < 2000) {
            return;
        }
        lastPayTime = System.currentTimeMillis();
        isBillingSupportedAndPay(activity, payParams);
    }

    /**
     * 查询支付历史
     */
    private void getPurchaseHistory(final Activity activity) {// 查询某一类型商品的所有购买记录
        // Reads purchase records for consumable products and only writes them to the log; nothing
        // is consumed or reported.
        OwnedPurchasesReq req;
        req = new OwnedPurchasesReq();
        req.setPriceType(0);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(activity).obtainOwnedPurchaseRecord(req);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                if (result != null) {
                    Log.i(TAG, "getPurchaseHistory code " + result.getReturnCode());
                    Log.i(TAG, "getPurchaseHistory list " + result.getItemList().toString());
                    if (result.getInAppPurchaseDataList() != null) {
                        Log.i(TAG, "getPurchaseHistory getInAppPurchaseDataList " + result.getInAppPurchaseDataList().toString());
                    }
                    if (result.getPlacedInappPurchaseDataList() != null) {
                        Log.i(TAG, "getPurchaseHistory getPlacedInappPurchaseDataList " + result.getPlacedInappPurchaseDataList().toString());
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    com.huawei.hms.support.api.client.Status status = apiException.getStatus();
                    Log.i(TAG, "getPurchaseHistory错误码：" + status.getStatusCode());
                }
            }
        });
    }

    private void huaweiPay(final Activity activity, final PayParams payParams) {
        // Entry point once the player is logged in; it creates the purchase intent directly.
        getBuyIntent(activity, payParams);
    }

    /**
     * Order in progress: set in getBuyIntent just before the purchase UI starts, read in
     * onActivityResult, and cleared after a failed result or when consumePurchase finishes for
     * this same object.
     */
    private PayParams mPayParams;

    private void getBuyIntent(final Activity activity, final PayParams payParams) {
        // A long millisecond string followed by a double string, e.g. millis 1000 and random
        // 0.5237 give "1000523.7"; it keys both the SharedPreferences entry and the purchase,
        // which getPurchases uses to find its parameters.
        String developerPayload = String.valueOf(System.currentTimeMillis()) + Math.random() * 1000;
        PurchaseIntentReq req = new PurchaseIntentReq();
        String productId = payParams.getPayCode();
        req.setProductId(productId);
        req.setPriceType(0);// 商品类型：0：消耗型，1：非消耗型，2：订阅型
        req.setDeveloperPayload(developerPayload);// 利用inappPurchaseDate 的developerPayload字段判断本次交易的有效性
        Task<PurchaseIntentResult> task = Iap.getIapClient(activity).createPurchaseIntent(req);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                // 获取拉起支付界面的intent
                if (result != null) {
                    com.huawei.hms.support.api.client.Status status = result.getStatus();
                    Log.i(TAG, "getBuyIntent" + status.getStatusCode() + " " + status.getStatusMessage());
                    try {
                        // 拉起支付界面
                        mPayParams = payParams;
                        setPayParamsPref(developerPayload, mPayParams);
                        status.startResolutionForResult(activity, REQ_CODE_GO_PAY);
                    } catch (IntentSender.SendIntentException e) {
                        removePayParamsPref(developerPayload);
                        e.printStackTrace();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    com.huawei.hms.support.api.client.Status status = apiException.getStatus();
                    // The branches logged as not signed in and as payment agreement open
                    // resolution screens whose results onActivityResult does not process; the
                    // branch for an already-owned product and any other code only write a log.
                    if (status.getStatusCode() == 60050) {
                        Log.i(TAG, "未登录");
                        if (status.hasResolution()) {
                            try {
                                status.startResolutionForResult(activity, REQ_CODE_NOT_LOGIN);
                            } catch (IntentSender.SendIntentException exp) {
                            }
                        }
                    } else if (status.getStatusCode() == 60051) {
                        Log.i(TAG, "已拥有该商品");
                    } else if (status.getStatusCode() == 60055) {
                        Log.i(TAG, "拉起华为支付协议页面");
                        if (status.hasResolution()) {
                            try {
                                status.startResolutionForResult(activity, REQ_CODE_PAY_AGREEMENT);
                            } catch (IntentSender.SendIntentException exp) {
                            }
                        }
                    } else {
                        Log.i(TAG, "getBuyIntent错误码：" + status.getStatusCode());
                    }
                }
            }
        });
    }

    /**
     * Formats a whole-number price as a value with two decimals, e.g. 5 gives "0.05", 42 gives
     * "0.42", 1205 gives "12.05"; zero or negative prices give "0".
     */
    private String getPrice(int price) {
        String ckPrice = "";
        if (price > 0 && price < 10) {
            ckPrice = "0.0" + price;
        } else if (price >= 10 && price < 100) {
            ckPrice = "0." + price;
        } else if (price >= 100) {
            // Since price / 100 + "." is already a String, the tens and units digits are appended
            // as text rather than added: 1205 becomes "12" + "." + "0" + "5".
            ckPrice = price / 100 + "." + (price % 100) / 10 + price % 10;
        } else {
            ckPrice = "0";// 计费点价格不大于0
        }
        return ckPrice;
    }

    private String getExtReserved(PayParams mPayParams) {
        // Packs userdata, prjid and appid into a JSON string.
        HashMap<String, String> extReserved = new HashMap<String, String>();
        extReserved.put("userdata", mPayParams.getUserdata());
        extReserved.put("prjid", com.brilavan.core.kinetic.common.param.Utils.get_prjid());
        extReserved.put("appid", com.brilavan.core.kinetic.common.param.Utils.get_appid());
        try {
            // The JSON is encoded with the default charset and decoded as UTF-8; UTF-8 is a
            // charset every Java platform must support, so the null return is only reached if that
            // encoding lookup fails.
            return new String(new JSONObject(extReserved).toString().getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 本地存储当前订单支付参数
    private void setPayParamsPref(String developerPayload, PayParams mPayParams) {
        // Each order gets its own preferences file named "payparams_" plus the payload, holding
        // every PayParams field as a string.
        SharedPreferences sp = mActivity.getSharedPreferences("payparams_" + developerPayload, Context.MODE_PRIVATE);
        SharedPreferences.Editor sp_editor = sp.edit();
        HashMap<String, String> params_map = PayParams.PayParams2HashMap(mPayParams);
        for (Map.Entry<String, String> entry : params_map.entrySet()) {
            String paramsKey = entry.getKey();
            String paramsValue = entry.getValue();
            sp_editor.putString(paramsKey, paramsValue);
        }
        // commit writes synchronously, so the order is on disk before the purchase UI opens.
        sp_editor.commit();
    }

    // 删除本地存储的订单支付参数
    private void removePayParamsPref(String developerPayload) {
        // Empties and commits the order's preferences file, then also deletes a file with that
        // name under the app's shared_prefs directory if one exists.
        SharedPreferences sp = mActivity.getSharedPreferences("payparams_" + developerPayload, Context.MODE_PRIVATE);
        SharedPreferences.Editor sp_editor = sp.edit();
        sp_editor.clear().commit();
        File file = new File("/data/data/" + mActivity.getPackageName() + "/shared_prefs", "payparams_" + developerPayload);
        if (file.exists()) {
            file.delete();
        }
    }

    // 获取当前订单的支付参数
    @SuppressWarnings("unchecked")
    private PayParams getPayParamsPref(String developerPayload) {
        // getSharedPreferences gives an empty set for a name that was never written, and that case
        // returns null.
        SharedPreferences msharedPreferences = mActivity.getSharedPreferences("payparams_" + developerPayload, Context.MODE_PRIVATE);
        Map<String, ?> value = msharedPreferences.getAll();
        // The unchecked cast holds because setPayParamsPref stores every value with putString.
        HashMap<String, String> tmpValueMap = new HashMap<>((Map<String, String>) value);
        if (tmpValueMap.size() > 0) {
            // Builds the order from the stored string map, the reverse of PayParams2HashMap.
            return new PayParams(tmpValueMap);
        }
        return null;
    }

    public void onResume(Activity activity) {
        super.onResume(activity);
        // resume一直重复收到回调
        BuoyClient buoyClient = Games.getBuoyClient(activity);
        if (buoyClient != null) {
            Log.d(TAG, "onResume ------- showFloatWindow -------");
            isShowingFloatWindow = true;
            buoyClient.showFloatWindow();
        }
    }

    private boolean isLogined() {
        // Set only by checkLogin's reply; sign-in failures and forced-login prompts set it back to
        // false.
        return isLogined;
    }

    private void showFloatWindow(final Activity activity) {
        // Only shows the window once logged in; when the client is not connected it reconnects
        // instead and nothing is shown on this call.
        if (!isLogined()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (apiClient == null) {
                    return;
                }
                if (apiClient.isConnected()) {
                    HuaweiGame.HuaweiGameApi.showFloatWindow(apiClient, activity).setResultCallback(
                            new ResultCallback<ShowFloatWindowResult>() {
                                @Override
                                public void onResult(ShowFloatWindowResult showFloatWindowResult) {
                                    int rstCode = showFloatWindowResult.getStatus().getStatusCode();
                                }
                            });
                } else {
                    apiClient.connect(activity);
                }
            }
        });
    }

    public void onPause(final Activity activity) {
        // The float window is hidden only when the client is connected and onResume showed it;
        // clearing the flag keeps repeated pauses from hiding it twice, and a disconnected client
        // is reconnected while the window stays as it is.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (apiClient == null) {
                    return;
                }
                if (apiClient.isConnected()) {
                    BuoyClient buoyClient = Games.getBuoyClient(activity);
                    if (buoyClient != null && isShowingFloatWindow) {
                        isShowingFloatWindow = false;
                        Log.d(TAG, "onPause ------- hideFloatWindow -------");
                        buoyClient.hideFloatWindow();
                    }
                } else {
                    apiClient.connect(activity);
                }
            }
        });
    }

    public void onDestroy(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * 检查HMS版本是否大于等于3.0.3版本
     *
     * @param context This context
     * @return true：版本大于等于3.0.3版本
     * false:没安装 或者版本小于3.0.3版本
     */
    private boolean checkHMSVersion303(Context context) {
        String MINHMSVERSION = "3.0.3";
        String CURRENTVERSION = "0.0.0";
        Log.d(TAG, "------- check HMS version -------");
        PackageInfo packageInfo;
        try {
            // Missing HMS and a name lookup failure both lead to false.
            packageInfo = context.getPackageManager().getPackageInfo("com.huawei.hwid", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        if (packageInfo == null) {
            Log.d(TAG, "have no HMS");
            return false;
        }
        Log.d(TAG, "HMS versionCode:" + packageInfo.versionCode);
        Log.d(TAG, "HMS versionName:" + packageInfo.versionName);
        CURRENTVERSION = packageInfo.versionName;
        // compareVersions is true only when 3.0.3 is strictly newer, so the negation is true for
        // versions at or above it: "3.0.3" and "4.0" give true, "3.0.2" and "3.0" give false.
        return !compareVersions(MINHMSVERSION, CURRENTVERSION);
    }

    /**
     * Returns true only when ver1 is a strictly higher dotted version than ver2; an empty string
     * on either side returns false, and every segment must parse as an int.
     */
    private boolean compareVersions(String ver1, String ver2) {
        if (TextUtils.equals(ver1, "")) {
            return false;
        }
        if (TextUtils.equals(ver2, "")) {
            return false;
        }
        String[] parts1 = ver1.split("\\.");
        String[] parts2 = ver2.split("\\.");
        // Same number of segments: the first segment that differs decides; if all are equal, the
        // loop ends and the result is false.
        if (parts1.length == parts2.length) {
            for (int i = 0; i < parts1.length; i++) {
                if (Integer.parseInt(parts1[i]) > Integer.parseInt(parts2[i])) {
                    return true;
                } else if (Integer.parseInt(parts1[i]) < Integer.parseInt(parts2[i])) {
                    return false;
                } else {
                    if (Integer.parseInt(parts1[i]) == Integer.parseInt(parts2[i])) {
                        continue;
                    }
                }
            }
        } else if (parts1.length > parts2.length) {
            // ver1 has more segments: the shared prefix is compared first; once it is equal at
            // ver2's last segment, ver1's remaining segments decide, e.g. "3.0.3" against "3.0"
            // reaches segment "3" and returns true.
            for (int i = 0; i < parts2.length; i++) {
                if (Integer.parseInt(parts1[i]) > Integer.parseInt(parts2[i])) {
                    return true;
                } else if (Integer.parseInt(parts1[i]) < Integer.parseInt(parts2[i])) {
                    return false;
                } else {
                    //如 3.0.3 与 3.0
                    if (Integer.parseInt(parts1[i]) == Integer.parseInt(parts2[i]) && parts2.length != 1 && i == parts2.length - 1) {
                        for (; i < parts1.length; i++) {
                            // Only trailing zeros keep ver1 equal, e.g. "3.0.0" against "3.0"
                            // returns false.
                            if (Integer.parseInt(parts1[i]) == 0) {
                                if (i == parts1.length - 1) {
                                    return false;
                                }
                            } else {
                                return true;
                            }
                        }
                    }
                }
            }
        } else {
            for (int i = 0; i < parts1.length; i++) {
                if (Integer.parseInt(parts1[i]) > Integer.parseInt(parts2[i])) {
                    return true;
                } else if (Integer.parseInt(parts1[i]) < Integer.parseInt(parts2[i])) {
                    return false;
                } else {
                    if (Integer.parseInt(parts1[i]) == Integer.parseInt(parts2[i]) && parts1.length != 1 && i == parts1.length - 1) {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Callback set by a deferred pay and run once after checkLogin's verification passes.
     */
    public interface OnLoginCallback {
        void onLoginSuccess();
    }
}
