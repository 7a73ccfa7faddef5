/*
 * Sends the app's reward, coin, chapter-purchase, store-receipt and token-refresh calls to the
 * backend as ApiRequest2 objects. Each one is handed to RequestManager with a success lambda and a
 * VolleyError lambda. Each public method builds an input record, mostly keyed by the app id from
 * AppInfo, and returns at once. The matching private handler later reports through the
 * ActionCallback, with onSuccess carrying a record or value, or onFailure carrying an int code.
 * Most request methods open a loading dialog in ProgressDialogHelper that their handlers dismiss;
 * the silent coin, VIP-gold, gold, verify and refresh paths show none. The gold, coin and token
 * handlers also write values to PrefUtil, which later calls read back.
 */
package com.solnevex.wccomic.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import cn.trinea.android.common.util.JSONUtils;

import com.android.billingclient.api.Purchase;
import com.android.volley.VolleyError;
import com.common.app.AppInfo;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.callback.ActionCallback;
import com.solnevex.wccomic.model.record.AdVipInfoRecord;
import com.solnevex.wccomic.model.record.AppRiaseInfoRecord;
import com.solnevex.wccomic.model.record.ClickAdInfoRecord;
import com.solnevex.wccomic.model.record.GoldInfoRecord;
import com.solnevex.wccomic.model.record.GoogleVerifyRecord;
import com.solnevex.wccomic.model.record.PurchaseChapterRecord;
import com.solnevex.wccomic.model.record.RefreshTokenRecord;
import com.solnevex.wccomic.model.record.ShareInfoRecord;
import com.solnevex.wccomic.model.record.SignInfoRecord;
import com.solnevex.wccomic.model.record.UserCoinInfoRecord;
import com.solnevex.wccomic.model.record.VipGooldsInfoRecord;
import com.solnevex.wccomic.model.record.WatchAdInfoRecord;
import com.solnevex.wccomic.model.record.WatchVideoInfoRecord;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.util.json.GsonHolder;

import java.util.List;

/**
 * Has no fields of its own; its calls coordinate only through ProgressDialogHelper's dialog and
 * the PrefUtil keys they read and write.
 */
public class RecordRequests {
    public static void requestSignInfo(Context context, ActionCallback callback) {
        // The dialog opened here stays up until onSignInfo or onSignInError dismisses it, so both
        // handlers must keep their dismiss call or the dialog never closes.
        ProgressDialogHelper.showProgressDialog(context, context.getString(R.string.srl_header_loading));
        String miId = AppInfo.getAppId(context);
        // Every request in this class passes false as the first argument; the two lambdas receive
        // either the parsed record or the VolleyError.
        ApiRequest2<SignInfoRecord> request = new ApiRequest2<>(false,
                SignInfoRecord.Input.buildInput(miId), response -> {
            onSignInfo(callback, response);
        }, response -> {
            onSignInError(callback, response);
        });
        // Queues the request and returns without waiting; the callback fires later from one of the
        // two lambdas.
        RequestManager.request(request);
    }

    public static void requestPurchaseChapter(Context context, String serialId,
                                              String chapterId,
                                              String price, int paymode, ActionCallback callback) {
        ProgressDialogHelper.showProgressDialog(context, context.getString(R.string.srl_header_loading));

        ApiRequest2<PurchaseChapterRecord> request;
        // A paymode of 1 selects the InputHW body, and any other value, including 0, uses the
        // default Input body. Both parse into PurchaseChapterRecord, and their handlers map codes
        // identically.
        if (paymode == 1) {
            request = new ApiRequest2<>(false,
                    PurchaseChapterRecord.InputHW.buildInput(serialId, chapterId, price), response -> {
                onPurchaseHwResult(callback, response);
            }, response -> {
                onPurchaseHwError(callback, response);
            });
        } else {
            request = new ApiRequest2<>(false,
                    PurchaseChapterRecord.Input.buildInput(serialId, chapterId, price), response -> {
                onPurchaseResult(callback, response);
            }, response -> {
                onPurchaseError(callback, response);
            });
        }

        // One of the two branches above always assigns request, so it is never null here.
        RequestManager.request(request);
    }

    public static void requestWatchAdInfo(Context context, ActionCallback callback) {
        ProgressDialogHelper.showProgressDialog(context, context.getString(R.string.srl_header_loading));
        String miId = AppInfo.getAppId(context);
        ApiRequest2<WatchAdInfoRecord> request = new ApiRequest2<>(false,
                WatchAdInfoRecord.Input.buildInput(miId), response -> {
            onWatchAdInfo(callback, response);
        }, response -> {
            onWatchAdError(callback, response);
        });
        RequestManager.request(request);
    }

    public static void requestWatchVideoInfo(Context context, ActionCallback callback) {
        ProgressDialogHelper.showProgressDialog(context, context.getString(R.string.srl_header_loading));
        String miId = AppInfo.getAppId(context);
        ApiRequest2<WatchVideoInfoRecord> request = new ApiRequest2<>(false,
                WatchVideoInfoRecord.Input.buildInput(miId), response -> {
            onWatchVideoInfo(callback, response);
        }, response -> {
            onWatchVideoError(callback, response);
        });
        RequestManager.request(request);
    }


    public static void requestClickAdInfo(Context context, ActionCallback callback) {
        ProgressDialogHelper.showProgressDialog(context, context.getString(R.string.srl_header_loading));
        String miId = AppInfo.getAppId(context);
        ApiRequest2<ClickAdInfoRecord> request = new ApiRequest2<>(false,
                ClickAdInfoRecord.Input.buildInput(miId), response -> {
            onClickAdInfo(callback, response);
        }, response -> {
            onClickAdError(callback, response);
        });
        RequestManager.request(request);
    }

    public static void requestAppRiseInfo(Context context, ActionCallback callback) {
        ProgressDialogHelper.showProgressDialog(context, context.getString(R.string.srl_header_loading));
        String miId = AppInfo.getAppId(context);
        ApiRequest2<AppRiaseInfoRecord> request = new ApiRequest2<>(false,
                AppRiaseInfoRecord.Input.buildInput(miId), response -> {
            onAppRiseInfo(callback, response);
        }, response -> {
            onAppRiseError(callback, response);
        });
        RequestManager.request(request);
    }

    public static void requestShareInfo(Context context, ActionCallback callback) {
        ProgressDialogHelper.showProgressDialog(context, context.getString(R.string.srl_header_loading));
        String miId = AppInfo.getAppId(context);
        ApiRequest2<ShareInfoRecord> request = new ApiRequest2<>(false,
                ShareInfoRecord.Input.buildInput(miId), response -> {
            onShareInfo(callback, response);
        }, response -> {
            onShareInfoError(callback, response);
        });
        RequestManager.request(request);
    }

    /**
     * adCount is sent in the body alongside the app id; the handlers treat the reply like the
     * other reward records.
     */
    public static void requestAdVipInfo(Context context, int adCount, ActionCallback callback) {
        ProgressDialogHelper.showProgressDialog(context, context.getString(R.string.srl_header_loading));
        String miId = AppInfo.getAppId(context);
        ApiRequest2<AdVipInfoRecord> request = new ApiRequest2<>(false,
                AdVipInfoRecord.Input.buildInput(miId, adCount), response -> {
            onAdVipInfo(callback, response);
        }, response -> {
            onAdVipInfoError(callback, response);
        });
        RequestManager.request(request);
    }

    /**
     * Shows the loading dialog and hands the coin result straight to the caller, with no cache
     * update. This differs from requestUserCoinInfoSilently, which shows no dialog and may rewrite
     * the cached gold info.
     */
    public static void requestUserCoinInfo(Context context, ActionCallback callback) {
        ProgressDialogHelper.showProgressDialog(context, context.getString(R.string.srl_header_loading));
        String miId = AppInfo.getAppId(context);
        ApiRequest2<UserCoinInfoRecord> request = new ApiRequest2<>(false,
                UserCoinInfoRecord.Input.buildInput(miId), response -> {
            onUserCoinResult(callback, response);
        }, response -> {
            onUserCoinDismissError(callback, response);
        });

        RequestManager.request(request);
    }

    /**
     * No dialog is shown here, so onUserCoinInfo and onUserCoinError do not dismiss one; on
     * success onUserCoinInfo may write total_jifen and gold_info.
     */
    public static void requestUserCoinInfoSilently(Context context, ActionCallback callback) {
        String miId = AppInfo.getAppId(context);
        ApiRequest2<UserCoinInfoRecord> request = new ApiRequest2<>(false,
                UserCoinInfoRecord.Input.buildInput(miId), response -> {
            onUserCoinInfo(callback, response);
        }, response -> {
            onUserCoinError(callback, response);
        });

        RequestManager.request(request);
    }

    /**
     * Silent request: no dialog is opened, and its handlers correspondingly skip the dismiss call.
     */
    public static void requestVipGooldsInfo(Context context, ActionCallback callback) {
        String miId = AppInfo.getAppId(context);
        ApiRequest2<VipGooldsInfoRecord> request = new ApiRequest2<>(false,
                VipGooldsInfoRecord.Input.buildInput(miId), response -> {
            onVipGoldsInfo(callback, response);
        }, response -> {
            onVipGoldsError(callback, response);
        });

        RequestManager.request(request);
    }

    /**
     * Silent request; on success onGoldInfo replaces the cached gold_info JSON that onUserCoinInfo
     * later compares against.
     */
    public static void requestGoldInfo(Context context, ActionCallback callback) {
        String miId = AppInfo.getAppId(context);
        ApiRequest2<GoldInfoRecord> request = new ApiRequest2<>(false,
                GoldInfoRecord.Input.buildInput(miId), response -> {
            onGoldInfo(callback, response);
        }, response -> {
            onGoldInfoError(callback, response);
        });

        RequestManager.request(request);
    }

    private static void onSignInfo(ActionCallback callback, SignInfoRecord signInfoRecord) {
        int result;
        ProgressDialogHelper.dismissProgressDialog();
        // Success needs a non-null record with code 1000, and the whole record goes to onSuccess.
        // A null record or any other code becomes failure 1001.
        if (signInfoRecord != null && signInfoRecord.code == 1000) {
            callback.onSuccess(signInfoRecord);
            return;
        }
        result = 1001;
        callback.onFailure(result);
    }

    private static void onSignInError(ActionCallback callback, VolleyError error) {
        ProgressDialogHelper.dismissProgressDialog();
        // Every VolleyError handler in this class reports 1002, keeping transport errors apart
        // from server-reported failures, which use 1001, 1003 or 1004.
        callback.onFailure(1002);
    }

    private static void onPurchaseResult(ActionCallback callback, PurchaseChapterRecord record) {
        int result;
        ProgressDialogHelper.dismissProgressDialog();
        // Example: code 1000 with result.state 1 passes record.result, not the record, to
        // onSuccess. Code 1000 with a null result or state 0 gives 1003, code 4000 gives 1004, and
        // a null record or any other code gives 1001.
        if (record != null && record.code == 1000) {
            if (record.result != null && record.result.state == 1) {
                callback.onSuccess(record.result);
                return;
            }
            result = 1003;
        } else if (record!=null&& record.code==4000){
            result = 1004;
        }else {
            result = 1001;
        }
        callback.onFailure(result);
    }

    private static void onPurchaseError(ActionCallback callback, VolleyError error) {
        ProgressDialogHelper.dismissProgressDialog();
        callback.onFailure(1002);
    }


    /**
     * Maps codes exactly as onPurchaseResult does, serving the paymode 1 request.
     */
    private static void onPurchaseHwResult(ActionCallback callback, PurchaseChapterRecord record) {
        int result;
        ProgressDialogHelper.dismissProgressDialog();
        if (record != null && record.code == 1000) {
            if (record.result != null && record.result.state == 1) {
                callback.onSuccess(record.result);
                return;
            }
            result = 1003;
        } else if (record!=null&& record.code==4000){
            result = 1004;
        }else {
            result = 1001;
        }
        callback.onFailure(result);
    }

    private static void onPurchaseHwError(ActionCallback callback, VolleyError error) {
        ProgressDialogHelper.dismissProgressDialog();
        callback.onFailure(1002);
    }

    /**
     * Passes the whole record on success, so callers read its fields directly; anything but code
     * 1000 gives 1001.
     */
    private static void onWatchAdInfo(ActionCallback callback, WatchAdInfoRecord record) {
        int result;
        ProgressDialogHelper.dismissProgressDialog();
        if (record != null && record.code == 1000) {
           callback.onSuccess(record);
            return;
        }
        result = 1001;
        callback.onFailure(result);
    }

    private static void onWatchAdError(ActionCallback callback, VolleyError error) {
        ProgressDialogHelper.dismissProgressDialog();
        callback.onFailure(1002);
    }


    /**
     * Same pattern as onWatchAdInfo: dismiss first so the dialog closes on both outcomes, then
     * forward the record or 1001.
     */
    private static void onWatchVideoInfo(ActionCallback callback, WatchVideoInfoRecord record) {
        int result;
        ProgressDialogHelper.dismissProgressDialog();
        if (record != null && record.code == 1000) {
            callback.onSuccess(record);
            return;
        }
        result = 1001;
        callback.onFailure(result);
    }

    private static void onWatchVideoError(ActionCallback callback, VolleyError error) {
        ProgressDialogHelper.dismissProgressDialog();
        callback.onFailure(1002);
    }


    /**
     * Dismisses before branching so the dialog closes whether code 1000 arrives or not.
     */
    private static void onClickAdInfo(ActionCallback callback, ClickAdInfoRecord record) {
        int result;
        ProgressDialogHelper.dismissProgressDialog();
        if (record != null && record.code == 1000) {
            callback.onSuccess(record);
            return;
        }
        result = 1001;
        callback.onFailure(result);
    }

    private static void onClickAdError(ActionCallback callback, VolleyError error) {
        ProgressDialogHelper.dismissProgressDialog();
        callback.onFailure(1002);
    }

    /**
     * Forwards the full AppRiaseInfoRecord on code 1000; otherwise 1001.
     */
    private static void onAppRiseInfo(ActionCallback callback, AppRiaseInfoRecord record) {
        int result;
        ProgressDialogHelper.dismissProgressDialog();
        if (record != null && record.code == 1000) {
            callback.onSuccess(record);
            return;
        }
        result = 1001;
        callback.onFailure(result);
    }
    private static void onAppRiseError(ActionCallback callback, VolleyError error) {
        ProgressDialogHelper.dismissProgressDialog();
        callback.onFailure(1002);
    }


    /**
     * Forwards the full ShareInfoRecord on code 1000; otherwise 1001.
     */
    private static void onShareInfo(ActionCallback callback, ShareInfoRecord record) {
        int result;
        ProgressDialogHelper.dismissProgressDialog();
        if (record != null && record.code == 1000) {
            callback.onSuccess(record);
            return;
        }
        result = 1001;
        callback.onFailure(result);
    }
    private static void onShareInfoError(ActionCallback callback, VolleyError error) {
        ProgressDialogHelper.dismissProgressDialog();
        callback.onFailure(1002);
    }


    /**
     * Forwards the full AdVipInfoRecord on code 1000; otherwise 1001.
     */
    private static void onAdVipInfo(ActionCallback callback, AdVipInfoRecord record) {
        int result;
        ProgressDialogHelper.dismissProgressDialog();
        if (record != null && record.code == 1000) {
            callback.onSuccess(record);
            return;
        }
        result = 1001;
        callback.onFailure(result);
    }

    private static void onAdVipInfoError(ActionCallback callback, VolleyError error) {
        ProgressDialogHelper.dismissProgressDialog();
        callback.onFailure(1002);
    }


    private static void onUserCoinResult(ActionCallback callback, UserCoinInfoRecord record) {
        int result;
        ProgressDialogHelper.dismissProgressDialog();
        // Unlike the record-level handlers, success delivers record.result. Code 1000 with a null
        // result gives 1003; a null record or any other code gives 1001.
        if (record != null && record.code == 1000) {
            if (record.result != null) {
                callback.onSuccess(record.result);
                return;
            }
            result = 1003;
        } else {
            result = 1001;
        }

        callback.onFailure(result);
    }

    private static void onUserCoinDismissError(ActionCallback callback, VolleyError error) {
        ProgressDialogHelper.dismissProgressDialog();
        callback.onFailure(1002);
    }

    // Stores the coin total only when the server reports more than the cached gold info.
    private static void onUserCoinInfo(ActionCallback callback, UserCoinInfoRecord record) {
        int result;
        if (record != null && record.code == 1000) {
            if (record.result != null) {
                // Reads the gold info cached by onGoldInfo. If no usable gold_info is stored and
                // parsing yields null, the call ends in 1004.
                GoldInfoRecord goldInfo = GsonHolder.getGson().fromJson(PrefUtil.getString("gold_info"), GoldInfoRecord.class);
                // Example: a cached totalCoin of 120 and a server coin of 150 stores 150 in
                // total_jifen and gold_info and passes 150 to onSuccess. A server coin of 120 or
                // 90 leaves both untouched and fails with 1004.
                if (goldInfo != null && goldInfo.taskProgress.totalCoin<record.result.coin) {
                    PrefUtil.put("total_jifen", Integer.valueOf(record.result.coin));
                    goldInfo.taskProgress.totalCoin=record.result.coin;
                    // Rewrites the whole gold_info JSON with the raised total, so later reads of
                    // the cache agree with total_jifen.
                    PrefUtil.put("gold_info", GsonHolder.getGson().toJson(goldInfo));
                    callback.onSuccess(Integer.valueOf(record.result.coin));
                    return;
                }
                // Reached both when nothing is cached and when the server total is not larger than
                // the cached one.
                result = 1004;
            } else {
                result = 1003;
            }
        } else {
            result = 1001;
        }

        callback.onFailure(result);
    }

    private static void onUserCoinError(ActionCallback callback, VolleyError error) {
        callback.onFailure(1002);
    }

    /**
     * No dismiss here, matching requestVipGooldsInfo, which never shows a dialog.
     */
    private static void onVipGoldsInfo(ActionCallback callback, VipGooldsInfoRecord record) {
        int result;
        if (record != null && record.code == 1000) {
            callback.onSuccess(record);
            return;
        }
        result = 1001;
        callback.onFailure(result);
    }

    private static void onVipGoldsError(ActionCallback callback, VolleyError error) {
        callback.onFailure(1002);
    }


    private static void onGoldInfo(ActionCallback callback, GoldInfoRecord record) {
        int result;
        if (record != null && record.code == 1000) {
            Log.d("main","getGoldInfo,=="+GsonHolder.getGson().toJson(record));
            // Caches the full record as JSON under gold_info before notifying, so a callback that
            // reads the cache sees the fresh copy.
            PrefUtil.put("gold_info", GsonHolder.getGson().toJson(record));
            Log.d("main","getGoldInfo1111");
            callback.onSuccess(record);
            return;
        }
        result = 1001;
        callback.onFailure(result);
    }

    private static void onGoldInfoError(ActionCallback callback, VolleyError error) {
        callback.onFailure(1002);
    }

    /**
     * Sends one verification request for the whole list. The three arrays are parallel, with entry
     * i of each taken from purchases.get(i).
     */
    public static void verifyGooglePurchase(Context context, List<Purchase> purchases, ActionCallback callback) {
        String miId = AppInfo.getAppId(context);
        String channelId = AppInfo.getChannel(context);
        // Appending to an empty string turns the numeric version code into a String for the body.
        String versionCode = AppInfo.getVersionCode(context) + "";
        String regId = AppInfo.getPackageName(context);

        String[] purchaseTokens = new String[purchases.size()];
        String[] orderIds = new String[purchases.size()];
        String[] skuIds = new String[purchases.size()];
        // With an empty list the loop does nothing, and zero-length arrays are still sent.
        for (int i = 0; i < purchases.size(); i++) {
            purchaseTokens[i] = purchases.get(i).c();
            orderIds[i] = purchases.get(i).a();
            skuIds[i] = purchases.get(i).b();
        }

        ApiRequest2<GoogleVerifyRecord> request = new ApiRequest2<>(false,
                GoogleVerifyRecord.Input.buildInput(purchaseTokens, orderIds, skuIds,
                        miId, channelId, versionCode, regId), response -> {
            onVerifyResult(callback, response);
        }, response -> {
            onVerifyError(callback, response);
        });

        RequestManager.request(request);
    }

    private static void onVerifyResult(ActionCallback callback, GoogleVerifyRecord record) {
        int result;
        // This endpoint signals success with code 0, not the 1000 the other handlers expect. A
        // non-null purchaseStatus goes to onSuccess, a null one gives 1003, and anything else
        // gives 1001.
        if (record != null && record.code == 0){
            if (record.purchaseStatus != null) {
                callback.onSuccess(record.purchaseStatus);
                return;
            }

            result = 1003;
        } else {
            result = 1001;
        }
        callback.onFailure(result);
    }

    private static void onVerifyError(ActionCallback callback, VolleyError error) {
        // No dialog is involved on the verify path, so only the failure code is reported.
        callback.onFailure(1002);
    }

    public static void refreshToken(Context context, ActionCallback callback) {
        // Both tokens are read from PrefUtil, where onRefreshTokenResult stores their
        // replacements.
        String accessToken = PrefUtil.getString("access_token");
        String refreshToken = PrefUtil.getString("refresh_token");
        // If either token is null or empty, the method returns without a request and the callback
        // is never called, so callers get no reply in that case.
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(refreshToken)) {
            return;
        }
        ApiRequest2<RefreshTokenRecord> request = new ApiRequest2<>(false,
                RefreshTokenRecord.Input.buildInput(accessToken, refreshToken), response -> {
            onRefreshTokenResult(callback, response);
        }, response -> {
            onRefreshTokenError(callback, response);
        });

        RequestManager.request(request);
    }

    // Saves the new tokens and extends the no-ad date from the token's vipExpireTime claim.
    private static void onRefreshTokenResult(ActionCallback callback, RefreshTokenRecord record) {
        int result;
        // The three token fields are saved before the JWT is read, so they persist even when the
        // expiry check below ends in failure.
        if (record != null && record.code == 1000) {
            PrefUtil.put("access_token", record.accessToken);
            PrefUtil.put("refresh_token", record.refreshToken);
            PrefUtil.put("login_userId", record.userId);
            // Takes the payload segment of the new access token, Base64-decodes it and reads
            // vipExpireTime from the resulting JSON, defaulting to 0.
            String jwtStr = getSegment(record.accessToken);
            byte[] jwtBytes = Base64.decode(jwtStr, Base64.DEFAULT);
            String jwtJson = new String(jwtBytes);
            long vipExpireTime = JSONUtils.getLong(jwtJson, "vipExpireTime", 0L);
            // A value of 0, which is also the default, skips the date update and falls through to
            // 1003.
            if (vipExpireTime != 0) {
                // Example: a stored date_noad of 500 and a claim of 800 stores 800 and reports
                // "success". A claim of 800 against a stored 900 keeps 900 and fails with 1004.
                // The return below stops the 1003 fallthrough in both cases.
                if ((long) PrefUtil.getLong("date_noad")<vipExpireTime) {
                    PrefUtil.put("date_noad", Long.valueOf(vipExpireTime));
                    callback.onSuccess("success");
                }else {
                    result = 1004;
                    callback.onFailure(result);
                }

                return;
            }
            result = 1003;
        } else {
            result = 1001;
        }
        callback.onFailure(result);
    }

    // Returns the payload (second) segment of a JWT.
    public static String getSegment(String jwtToken) {
        if (TextUtils.isEmpty(jwtToken)) {
            return "";
        }
        // split takes a regex, so the dot is escaped. A token "a.b.c" yields three segments, and
        // "b" is returned.
        String[] segments = jwtToken.split("\\.");
        // A token with no dot yields one segment and falls through to the empty string.
        if (segments != null && segments.length >= 2) {
            return segments[1];
        }
        return "";
    }

    private static void onRefreshTokenError(ActionCallback callback, VolleyError error) {
        // Network failures of the refresh call change no stored token and report 1002.
        callback.onFailure(1002);
    }
}
