package com.solnevex.wccomic.net.request;

import com.android.volley.Request;
import com.solnevex.wccomic.model.InputKey;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * What a record's Input describes: the address, the HTTP method, the reply class and the
 * parameters taken from its @InputKey fields.
 */
public class ApiRequest<T> {
    public static final String HOST = "https://api.example/client/";
    public static final String HOST_HW = "http://dmn.comic-a.example/client/";
    public static final String HOST_PAY = "https://pay.comic-api.example/";

    /**
     * Set by a record that builds the whole address itself; used as it is.
     */
    public String url;

    private final String urlEnd;
    private final int method;
    private final Class<T> cls;
    private final String base;

    public ApiRequest(String urlEnd, Class<T> cls) {
        this(urlEnd, Request.Method.POST, cls);
    }

    public ApiRequest(String urlEnd, int method, Class<T> cls) {
        this(urlEnd, method, cls, HOST);
    }

    /**
     * host 1 is the HW host.
     */
    public ApiRequest(String urlEnd, int method, Class<T> cls, int host) {
        this(urlEnd, method, cls, host, "");
    }

    public ApiRequest(String urlEnd, int method, Class<T> cls, boolean pay) {
        this(urlEnd, method, cls, pay ? HOST_PAY : HOST);
    }

    /**
     * An empty base falls back to the host's own.
     */
    public ApiRequest(String urlEnd, int method, Class<T> cls, int host, String base) {
        this(urlEnd, method, cls, base.isEmpty() ? (host == 1 ? HOST_HW : HOST) : base);
    }

    /**
     * The address is base + urlEnd; either one may be the whole address.
     */
    public ApiRequest(String urlEnd, int method, Class<T> cls, String base) {
        this.urlEnd = urlEnd;
        this.method = method;
        this.cls = cls;
        this.base = base;
    }

    public String getUrl() {
        return url != null ? url : base + urlEnd;
    }

    public int getMethod() {
        return method;
    }

    public Class<T> getResponseClass() {
        return cls;
    }

    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        for (Field field : getClass().getDeclaredFields()) {
            InputKey key = field.getAnnotation(InputKey.class);
            if (key == null) {
                continue;
            }
            field.setAccessible(true);
            try {
                Object value = field.get(this);
                if (value != null) {
                    params.put(key.name(), String.valueOf(value));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return params;
    }
}
