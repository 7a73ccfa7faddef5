// Stand-in for the pay SDK's obfuscated result listener (com.google.b.a_2): a() success, b() failure.
package com.google.b;

public interface a_2 {
    void a();

    void b();
}
