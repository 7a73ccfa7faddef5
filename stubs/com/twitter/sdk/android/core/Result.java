// Stand-in for the Twitter SDK's Result: field data holds the data.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
