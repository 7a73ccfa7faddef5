// Stand-in for the Twitter SDK's obfuscated Result (core.j): field a holds the data.
package com.twitter.sdk.android.core;

public class j<T> {
    public final T a;

    public j(T data) {
        this.a = data;
    }
}
