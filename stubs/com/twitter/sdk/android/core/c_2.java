// Stand-in for the Twitter SDK's obfuscated Callback (core.c_2): a(result) success, a(w) failure.
package com.twitter.sdk.android.core;

public abstract class c_2<T> {
    public abstract void a(j<T> result);

    public abstract void a(w exception);
}
