// Stand-in for the Twitter SDK's TwitterApiClient: getService(service) gives the service; its
// users/show lookup of the session's own user answers the session's profile, any other call fails.
package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Annotation;
import java.lang.reflect.Proxy;

import retrofit2.http.GET;
import retrofit2.http.Query;

public class TwitterApiClient {
    private final TwitterSession session;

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
                    retrofit2.b_2<Object> call = callback -> new Handler(Looper.getMainLooper()).post(() -> {
                        if (own) {
                            callback.success(new Result<Object>(session.user));
                        } else {
                            callback.failure(new TwitterException("404 Not Found"));
                        }
                    });
                    return call;
                }));
    }
}
