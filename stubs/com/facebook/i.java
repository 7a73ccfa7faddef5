// Stand-in for the Facebook SDK's obfuscated FacebookCallback (com.facebook.i): a(result) success, a() cancel, a(k) error.
package com.facebook;

public interface i<T> {
    void a(T result);

    void a();

    void a(k error);
}
