/*
 * Restores the signed-in session from values kept in PrefUtil and keeps local copies of the user's
 * care and good id lists. autoLogin and loginWithStoredAccount follow the same steps. Each clears
 * session_id, then logs in again with the stored account name and access token for "wx" and "qq"
 * accounts, or refreshes the token pair for any other type. A successful login stores the new
 * session id and replaces both id lists from the server. A successful refresh stores the new
 * tokens, and on the autoLogin path it also re-registers the push token and may open a cartoon
 * named in the launch intent. The update and query methods read and write those lists as JSON
 * arrays of strings.
 */
package com.solnevex.wccomic.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.base.BaseApplication;
import com.solnevex.wccomic.callback.CartoonCallback;
import com.solnevex.wccomic.model.record.CareIdsRecord;
import com.solnevex.wccomic.model.record.GoodIdsRecord;
import com.solnevex.wccomic.model.record.LastUpdateCartoonListRecord;
import com.solnevex.wccomic.model.record.LoginRecord;
import com.solnevex.wccomic.model.record.RefreshTokenRecord;
import com.solnevex.wccomic.net.request.ApiRequest2;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.util.json.GsonHolder;
import com.solnevex.wccomic.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserAccountManager {

    /**
     * Results go to onReloginResult and onAutoLoginError. Only this entry point can follow a
     * refresh with push-token binding and cartoon navigation.
     */
    public static void autoLogin(final Activity activity, final Intent intent) {
        // Clearing first means every early return below leaves no session id from an earlier run.
        PrefUtil.put("session_id", "");

        String accountType = PrefUtil.getString("user_account_type");
        // With no stored account type nothing is sent and the session stays empty.
        if (TextUtils.isEmpty(accountType)) {
            return;
        }

        String userAccountName = PrefUtil.getString("user_account");
        String accesToken = PrefUtil.getString("access_token");
        String pf = "";
        String unionId = "";
        String qqWxFlag = "";

        // Example: a "wx" account sends flag "1", its unionid and an empty pf, while a "qq"
        // account sends flag "0", its user_pf and an empty unionId.
        if ("wx".equals(accountType)) {
            qqWxFlag = "1";
            unionId = PrefUtil.getString("unionid");

        } else if ("qq".equals(accountType)) {
            qqWxFlag = "0";
            pf = PrefUtil.getString("user_pf");

        } else if ("over_sea".equals(accountType)) {
            // The two remaining branches behave the same: no login request, only a token refresh
            // that carries the activity and intent along.
            refreshAndHandle(activity,intent);
            return;
        } else {
            // any other account type only refreshes its token
            refreshAndHandle(activity,intent);
            return;
        }

        // This check is reached only for wx and qq accounts, since every other type has already
        // returned.
        if (TextUtils.isEmpty(userAccountName) || TextUtils.isEmpty(accesToken)) {
            return;
        }

        Response.Listener<LoginRecord> responseListener = response -> onReloginResult(response);
        Response.ErrorListener errorListener = error -> onAutoLoginError(error);
        LoginRecord.Input input = LoginRecord.Input.buildInput(userAccountName, accesToken, unionId, qqWxFlag, pf);
        ApiRequest2<LoginRecord> request = new ApiRequest2<>(false, input, responseListener, errorListener);
        RequestManager.request(request);
    }

    private static void refreshAndHandle(final Activity activity,final Intent intent) {
        String accesToken = PrefUtil.getString("access_token");
        String refreshToken = PrefUtil.getString("refresh_token");
        // Both tokens are required. If either is missing no request is made and nothing is shown
        // to the user.
        if (TextUtils.isEmpty(accesToken) || TextUtils.isEmpty(refreshToken)) {
            return;
        }

        Response.Listener<RefreshTokenRecord> responseListener = response -> handleRefreshResult(activity,intent,response);
        // Refresh errors on this path pass without any message.
        Response.ErrorListener errorListener = error -> onRefreshErrorSilently(error);
        RefreshTokenRecord.Input input = RefreshTokenRecord.Input.buildInput(accesToken, refreshToken);
        ApiRequest2<RefreshTokenRecord> request=new ApiRequest2<>(false, input, responseListener, errorListener);
        RequestManager.request(request);

    }

    private static void handleRefreshResult(final Activity activity,final Intent intent,RefreshTokenRecord response) {
        // 1000 is the success code checked by every response handler here. On any other code the
        // server's info text is shown if present, and the stored tokens stay unchanged.
        if (response == null || response.code != 1000) {
            if (response != null && !TextUtils.isEmpty(response.info)) {
                ToastUtil.show(response.info);
            }
            return ;

        }
        PrefUtil.put("access_token", response.accessToken);
        PrefUtil.put("refresh_token", response.refreshToken);
        PrefUtil.put("login_userId", response.userId);
        // Push registration starts only after the new tokens are saved.
        PushTokenBinder.fetchPushToken(activity);

        if (intent != null && intent.getExtras() != null) {

            String cartoonId = "";
            String chenren_code="0";
            // Example: extras cartoonId=42 and chenren_code=3 open cartoon "42" with code 3.
            // Extras without chenren_code keep the default "0", and extras without cartoonId open
            // nothing.
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                Log.d("main", "Key: " + key + " Value: " + value);
                if (key.equals("cartoonId")) {
                    cartoonId = value.toString();
                }

                if (key.equals("chenren_code")) {
                    chenren_code = value.toString();
                }
            }

            if (!TextUtils.isEmpty(cartoonId)) {
                openCartoon(activity,cartoonId,chenren_code);
            }


        }




    }

    /**
     * chenren_code should be a decimal integer string. Any other value is treated as 0, the same
     * as a missing code.
     */
    private static void openCartoon(final Activity activity,final String cartoonId,final String chenren_code) {
        int code;
        try {
            code = Integer.parseInt(chenren_code);
        } catch (NumberFormatException e) {
            code = 0;
        }
        // A separate final copy is needed because code is assigned on two paths and the anonymous
        // callback must capture a final value.
        final int chenrenCode = code;
        // The cartoon info loads asynchronously, and navigation happens in the callback with the
        // same parsed code.
        CartoonSeeder.loadCartoonInfo(activity, cartoonId, chenrenCode, new CartoonCallback() {
            @Override
            public void onResult(LastUpdateCartoonListRecord.Result result) {

                CartoonNavigator.openCartoon(activity,result,chenrenCode);


            }
        });
    }


    private static void onAutoLoginError(VolleyError error) {
        // Shows the loginfalagain string for any network failure of the autoLogin request.
        ToastUtil.show(BaseApplication.getInstance().getResources().getString(R.string.loginfalagain));
    }

    private static void onReloginError(VolleyError error) {
        ToastUtil.show(BaseApplication.getInstance().getResources().getString(R.string.loginfalagain));


    }

    /**
     * Error handler for the autoLogin refresh path; it shows nothing.
     */
    private static void onRefreshErrorSilently(VolleyError error) {


    }


    /**
     * Error handler for refreshToken; it takes no action.
     */
    private static void onRefreshError(VolleyError error) {

    }

    private static void onReloginResult(LoginRecord response) {
        // A missing result counts as a failure because it carries the session id. In that case the
        // lastread string is shown instead of loginsuc.
        if (response == null || response.code != 1000 || response.result == null) {
            ToastUtil.show(BaseApplication.getInstance().getResources().getString(R.string.lastread));


            return;
        }
        ToastUtil.show(BaseApplication.getInstance().getResources().getString(R.string.loginsuc));
        // An empty session id leaves the cleared value in place, but the id lists are still
        // fetched.
        if (!TextUtils.isEmpty(response.result.sessionId)) {
            PrefUtil.put("session_id", response.result.sessionId);
        }

        // The two fetches run independently, and each replaces its stored list only when its own
        // request succeeds.
        fetchCareIds();
        fetchGoodIds();


    }
    /**
     * Same flow as autoLogin without an activity or intent. Its success paths only store the
     * session or tokens, and login errors go to onReloginError.
     */
    public static void loginWithStoredAccount() {
        PrefUtil.put("session_id", "");


        String accountType = PrefUtil.getString("user_account_type");
        if (TextUtils.isEmpty(accountType)) {
            return;
        }

        String userAccountName = PrefUtil.getString("user_account");
        String accesToken = PrefUtil.getString("access_token");
        String pf = "";
        String unionId = "";
        String qqWxFlag = "";

        if ("wx".equals(accountType)) {
            qqWxFlag = "1";
            unionId = PrefUtil.getString("unionid");

        } else if ("qq".equals(accountType)) {
            qqWxFlag = "0";
            pf = PrefUtil.getString("user_pf");

        } else if ("over_sea".equals(accountType)) {
            refreshToken();
            return;
        } else {
            // any other account type only refreshes its token
            refreshToken();
            return;
        }

        if (TextUtils.isEmpty(userAccountName) || TextUtils.isEmpty(accesToken)) {
            return;
        }

        Response.Listener<LoginRecord> responseListener = response -> onLoginResult(response);
        Response.ErrorListener errorListener = error -> onReloginError(error);
        LoginRecord.Input input = LoginRecord.Input.buildInput(userAccountName, accesToken, unionId, qqWxFlag, pf);
        ApiRequest2<LoginRecord> request = new ApiRequest2<>(false, input, responseListener, errorListener);
        RequestManager.request(request);





    }
    /**
     * Mirrors onReloginResult step for step.
     */
    private static void onLoginResult(LoginRecord response) {
        if (response == null || response.code != 1000 || response.result == null) {
            ToastUtil.show(BaseApplication.getInstance().getResources().getString(R.string.lastread));


            return;
        }
        ToastUtil.show(BaseApplication.getInstance().getResources().getString(R.string.loginsuc));
        if (!TextUtils.isEmpty(response.result.sessionId)) {

            PrefUtil.put("session_id", response.result.sessionId);
        }

        fetchCareIds();
        fetchGoodIds();

    }
    private static void refreshToken() {
        String accesToken = PrefUtil.getString("access_token");
        String refreshToken = PrefUtil.getString("refresh_token");
        if (TextUtils.isEmpty(accesToken) || TextUtils.isEmpty(refreshToken)) {
            return;
        }

        Response.Listener<RefreshTokenRecord> responseListener = response -> onRefreshResult(response);
        Response.ErrorListener errorListener = error -> onRefreshError(error);
        RefreshTokenRecord.Input input = RefreshTokenRecord.Input.buildInput(accesToken, refreshToken);
        ApiRequest2<RefreshTokenRecord> request=new ApiRequest2<>(false, input, responseListener, errorListener);
        RequestManager.request(request);

    }


    /**
     * Like handleRefreshResult, but it only stores the tokens, with no push binding and no
     * navigation.
     */
    private static void onRefreshResult(RefreshTokenRecord response) {
        if (response == null || response.code != 1000) {
            if (response != null && !TextUtils.isEmpty(response.info)) {
                ToastUtil.show(response.info);
            }
            return ;

        }
        PrefUtil.put("access_token", response.accessToken);
        PrefUtil.put("refresh_token", response.refreshToken);
        PrefUtil.put("login_userId", response.userId);

    }

    /**
     * Example: with ["a"] stored, subscribing "b" gives ["a","b"] and subscribing "a" again leaves
     * the list unchanged. Unsubscribing "a" then gives ["b"].
     */
    public static void updateCareIds(boolean isSubscribe, String id) {
        List<String> ids;
        String careIds = PrefUtil.getString("user_care_ids");
        // Adding works even when logged out. Removing, below, requires a login and a non-empty
        // stored list.
        if (isSubscribe) {
            if (!TextUtils.isEmpty(careIds)) {
                ids = GsonHolder.getGson().fromJson(careIds, new TypeToken<List<String>>() {
                }.getType());
                if (ids == null) {
                    ids = new ArrayList<>();
                }

                if (!ids.contains(id)) {
                    ids.add(id);
                }

            } else {
                // The immutable one-element list is only serialized here, so the next update
                // parses a fresh mutable list from the JSON.
                ids = Collections.singletonList(id);
            }
        } else {
            if (!isLoggedIn()) {
                return;
            }
            if (TextUtils.isEmpty(careIds)) {
                return;
            }
            ids = GsonHolder.getGson().fromJson(careIds, new TypeToken<List<String>>() {
            }.getType());
            if (ids != null && ids.size() > 0) {
                // remove(Object) drops only the first matching entry.
                ids.remove(id);
            }

        }

        PrefUtil.put("user_care_ids", GsonHolder.getGson().toJson(ids));
    }


    /**
     * Login state depends only on a non-empty stored access token, not on session_id.
     */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(PrefUtil.getString("access_token"));
    }

    public static boolean isCared(String id) {
        String careIds = PrefUtil.getString("user_care_ids");
        // A logged-out user gets false even while a list is still stored.
        if (!isLoggedIn()) {
            return false;
        }
        if (TextUtils.isEmpty(careIds)) {
            return false;
        }
        List<String> careIdsList = GsonHolder.getGson().fromJson(careIds, new TypeToken<List<String>>() {
        }.getType());
        return careIdsList != null && careIdsList.contains(id);

    }

    /**
     * Follows the same rules as updateCareIds, applied to the user_good_ids list.
     */
    public static void updateGoodIds(boolean isGood, String id) {
        List<String> ids;
        String goodIds = PrefUtil.getString("user_good_ids");
        if (isGood) {
            if (!TextUtils.isEmpty(goodIds)) {
                ids = GsonHolder.getGson().fromJson(goodIds, new TypeToken<List<String>>() {
                }.getType());
                if (ids == null) {
                    ids = new ArrayList<>();
                }

                if (!ids.contains(id)) {
                    ids.add(id);
                }

            } else {
                ids = Collections.singletonList(id);
            }
        } else {
            if (!isLoggedIn()) {
                return;
            }
            if (TextUtils.isEmpty(goodIds)) {
                return;
            }
            ids = GsonHolder.getGson().fromJson(goodIds, new TypeToken<List<String>>() {
            }.getType());
            if (ids != null && ids.size() > 0) {
                ids.remove(id);
            }

        }

        PrefUtil.put("user_good_ids", GsonHolder.getGson().toJson(ids));
    }

    /**
     * Makes the same checks as isCared against user_good_ids.
     */
    public static boolean isGood(String id) {
        String goodIds = PrefUtil.getString("user_good_ids");
        if (!isLoggedIn()) {
            return false;
        }
        if (TextUtils.isEmpty(goodIds)) {
            return false;
        }
        List<String> goodIdsList = GsonHolder.getGson().fromJson(goodIds, new TypeToken<List<String>>() {
        }.getType());
        return goodIdsList != null && goodIdsList.contains(id);

    }

    /**
     * On success the server's list replaces user_care_ids wholesale.
     */
    public static void fetchCareIds() {
        Response.Listener<CareIdsRecord> responseListener = response -> onCareIdsResult(response);
        Response.ErrorListener errorListener = error -> onCareIdsError(error);
        CareIdsRecord.Input input = CareIdsRecord.Input.buildInput();
        ApiRequest2<CareIdsRecord> request=new ApiRequest2<>(false, input, responseListener, errorListener);
        RequestManager.request(request);

    }

    private static void onCareIdsResult(CareIdsRecord response) {
        // On failure the stored list is kept and the fangwenshibai string is shown.
        if (response == null || response.result == null || 1000 != response.code) {
            ToastUtil.show(BaseApplication.getInstance().getResources().getString(R.string.fangwenshibai));

            return;
        }
        PrefUtil.put("user_care_ids", GsonHolder.getGson().toJson(response.result));

    }

    private static void onCareIdsError(VolleyError error) {
        ToastUtil.show(BaseApplication.getInstance().getResources().getString(R.string.fangwenshibai));
    }

    private static void onGoodIdsError(VolleyError error) {
        ToastUtil.show(BaseApplication.getInstance().getResources().getString(R.string.fangwenshibai));
    }

    /**
     * Counterpart of fetchCareIds for user_good_ids.
     */
    public static void fetchGoodIds() {
        Response.Listener<GoodIdsRecord> responseListener = response -> onGoodIdsResult(response);
        Response.ErrorListener errorListener = error -> onGoodIdsError(error);
        GoodIdsRecord.Input input = GoodIdsRecord.Input.buildInput();
        ApiRequest2<GoodIdsRecord> request=new ApiRequest2<>(false, input, responseListener, errorListener);
        RequestManager.request(request);

    }

    /**
     * Follows the same failure rule as onCareIdsResult, so the stored good ids survive a failed
     * fetch.
     */
    private static void onGoodIdsResult(GoodIdsRecord response) {
        if (response == null || response.result == null || 1000 != response.code) {
            ToastUtil.show(BaseApplication.getInstance().getResources().getString(R.string.fangwenshibai));
            return;
        }
        PrefUtil.put("user_good_ids", GsonHolder.getGson().toJson(response.result));

    }

}
