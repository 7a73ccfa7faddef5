/*
 * Gets this device's Firebase instance-id token and reports it to the backend in two independent
 * requests. fetchPushToken waits for the asynchronous lookup. On success it logs the token and
 * passes it first to bindPushToken, which posts a JSON subscription of that token to the
 * "all-cartoon" topic. It then passes the token to uploadPushToken, which sends it together with
 * the app's package name. Responses are only logged or dropped, and a failed lookup is logged with
 * no retry.
 */
package com.solnevex.wccomic.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.util.log.Logger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.solnevex.wccomic.model.record.MessageTokenRecord;
import com.solnevex.wccomic.model.record.MessageTokenRecord2;
import com.solnevex.wccomic.net.request.PostApiRequest;
import com.solnevex.wccomic.net.request.RequestManager;
import com.solnevex.wccomic.net.request.ApiRequest2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushTokenBinder {

    /**
     * Response handler for uploadPushToken; it takes no action on the result.
     */
    private static void onTopicResult(MessageTokenRecord2 response) {

    }

    /**
     * Error handler for uploadPushToken; failures are dropped without a message.
     */
    private static void onBindError(VolleyError error) {

    }

    public static void fetchPushToken(final Context context) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                // A failed task holds no token, so the method logs the exception and sends
                // nothing.
                if (!task.isSuccessful()) {
                    Logger.debug("main", "getInstanceId failed=" + task.getException());
                    return;
                }
                String token = task.getResult().getToken();
                Logger.debug("main", "token="+token);
                bindPushToken(token);
                uploadPushToken(token,context);
            }
        });
    }

    public static void bindPushToken(final String token) {
        try {
            Map<String, String> _body = new HashMap<>();
            _body.put("isSubscribe", "true");
            _body.put("topicName", "all-cartoon");
            // For token "abc" the body gets the fields isSubscribe "true", topicName "all-cartoon"
            // and pushUsers [{"registrationToken":"abc"}]. isSubscribe is sent as the string
            // "true", not as a boolean.
            JSONObject jsonObject = new JSONObject(_body);
            JSONObject jsonObject_new = new JSONObject();
            jsonObject_new.put("registrationToken", token);


            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject_new);
            jsonObject.put("pushUsers",jsonArray);

            Logger.debug("main", "bindToken.params="+jsonObject.toString());

            Response.Listener<MessageTokenRecord> responseListener = new Response.Listener<MessageTokenRecord>() {
                @Override
                public void onResponse(MessageTokenRecord response) {
                    Logger.debug("main", "bindToken.response="+response.toString());

                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.debug("main", "bindToken.error="+error.toString());
                }
            };

            MessageTokenRecord.Input input = MessageTokenRecord.Input.buildInput();
            PostApiRequest<MessageTokenRecord> request=new PostApiRequest<>(true, input, jsonObject.toString(), responseListener, errorListener);
            RequestManager.request(request);
        }catch (Exception e)
        {
            // Any exception while building the JSON or queuing the request is logged here and not
            // rethrown, so the caller sees no failure.
            Logger.debug("main", "bindToken.e="+e.toString());
        }

    }
    public static void uploadPushToken(final String token,final Context context) {
        // An empty token or a null context sends nothing, since the package name has to be read
        // from the context.
        if (TextUtils.isEmpty(token) || context == null) {
            return;
        }

        String packageName = context.getPackageName();



        Response.Listener<MessageTokenRecord2> responseListener = response -> onTopicResult(response);
        Response.ErrorListener errorListener = error -> onBindError(error);
        MessageTokenRecord2.Input input = MessageTokenRecord2.Input.buildInput(token, packageName);
        ApiRequest2<MessageTokenRecord2> request=new ApiRequest2<>(false, input, responseListener, errorListener);
        RequestManager.request(request);

    }
}
