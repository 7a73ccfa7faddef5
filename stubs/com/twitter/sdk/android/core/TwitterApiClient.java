// Stand-in for the Twitter SDK's TwitterApiClient: getService(service) gives the service; its
// users/show lookup of the session's own user answers the session's profile, any other call fails.
package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Proxy;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.mock.Calls;

public class TwitterApiClient {
    private final TwitterSession session;
    private final Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.twitter.com")
            .callbackExecutor(new Handler(Looper.getMainLooper())::post).build();

    public TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    public <T> T getService(Class<T> service) {
        return service.cast(Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> {
                    Object userId = null;
                    Annotation[][] annotations = method.getParameterAnnotations();
                    for (int i = 0; i < annotations.length; i++) {
                        for (Annotation annotation : annotations[i]) {
                            if (annotation instanceof Query && ((Query) annotation).value().equals("user_id")) {
                                userId = args[i];
                            }
                        }
                    }
                    GET get = method.getAnnotation(GET.class);
                    boolean own = get != null && get.value().equals("/1.1/users/show.json")
                            && String.valueOf(session.getUserId()).equals(String.valueOf(userId));
                    // Unlike the SDK's client, which sends each call to the Twitter API, no
                    // request is sent here. Retrofit only supplies the call adapter, and the
                    // answer comes from the session.
                    Call<Object> call = own ? Calls.response(session.user) : Calls.failure(new IOException("404 Not Found"));
                    // Retrofit's own adapter hands the answer to the main thread, as Retrofit on Android does
                    @SuppressWarnings("unchecked")
                    CallAdapter<Object, ?> adapter = (CallAdapter<Object, ?>) retrofit.callAdapter(method.getGenericReturnType(), method.getAnnotations());
                    return adapter.adapt(call);
                }));
    }
}
