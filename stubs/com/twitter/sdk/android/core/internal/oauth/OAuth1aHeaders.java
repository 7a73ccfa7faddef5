// Stand-in for the Twitter SDK's OAuth1aHeaders: getAuthorizationHeader(...) builds a signed
// OAuth 1.0a Authorization header (HMAC-SHA1).
package com.twitter.sdk.android.core.internal.oauth;

import android.util.Base64;

import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.internal.network.UrlUtils;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OAuth1aHeaders {

    public String getAuthorizationHeader(TwitterAuthConfig authConfig, TwitterAuthToken authToken, String callback, String method, String url, Map<String, String> postParams) {
        Map<String, String> oauth = new TreeMap<>();
        if (callback != null) {
            oauth.put("oauth_callback", callback);
        }
        oauth.put("oauth_consumer_key", authConfig.getConsumerKey());
        oauth.put("oauth_nonce", System.nanoTime() + "" + Math.abs(new SecureRandom().nextLong()));
        oauth.put("oauth_signature_method", "HMAC-SHA1");
        oauth.put("oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000));
        if (authToken != null) {
            oauth.put("oauth_token", authToken.token);
        }
        oauth.put("oauth_version", "1.0");

        Map<String, String> params = new TreeMap<>();
        for (Map.Entry<String, String> e : oauth.entrySet()) {
            params.put(UrlUtils.percentEncode(e.getKey()), UrlUtils.percentEncode(e.getValue()));
        }
        for (Map.Entry<String, String> e : postParams.entrySet()) {
            params.put(UrlUtils.percentEncode(e.getKey()), UrlUtils.percentEncode(e.getValue()));
        }
        int q = url.indexOf('?');
        if (q >= 0) {
            for (String pair : url.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(UrlUtils.percentEncode(URLDecoder.decode(name)), UrlUtils.percentEncode(URLDecoder.decode(value)));
            }
        }
        StringBuilder paramString = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            paramString.append(paramString.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        String baseString = method.toUpperCase(Locale.ENGLISH) + "&" + UrlUtils.percentEncode(q < 0 ? url : url.substring(0, q))
                + "&" + UrlUtils.percentEncode(paramString.toString());
        String key = UrlUtils.percentEncode(authConfig.getConsumerSecret()) + "&" + UrlUtils.percentEncode(authToken == null ? null : authToken.secret);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            oauth.put("oauth_signature",
                    Base64.encodeToString(mac.doFinal(baseString.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder header = new StringBuilder("OAuth ");
        for (Map.Entry<String, String> e : oauth.entrySet()) {
            header.append(header.length() == 6 ? "" : ", ").append(e.getKey()).append("=\"").append(UrlUtils.percentEncode(e.getValue())).append('"');
        }
        return header.toString();
    }
}
