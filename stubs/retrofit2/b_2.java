// Stand-in for Retrofit's obfuscated Call as the Twitter SDK ships it (retrofit2.b_2): a(callback) enqueues.
package retrofit2;

import com.twitter.sdk.android.core.Callback;

public interface b_2<T> {
    void a(Callback<T> callback);
}
