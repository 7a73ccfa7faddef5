// Stand-in for the Facebook SDK's obfuscated CallbackManager (com.facebook.f): hands activity results to the
// handler registered for their request code; f.a_2.a() creates one.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class f {
    private final Map<Integer, ResultHandler> handlers = new HashMap<>();

    public interface ResultHandler {
        void onResult(int resultCode, Intent data);
    }

    public void register(int requestCode, ResultHandler handler) {
        handlers.put(requestCode, handler);
    }

    public void unregister(int requestCode) {
        handlers.remove(requestCode);
    }

    public boolean a(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onResult(resultCode, data);
        return true;
    }

    public static class a_2 {
        public static f a() {
            return new f();
        }
    }
}
