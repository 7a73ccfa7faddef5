// Stand-in for the pay SDK's obfuscated payment callback (com.google.b.b_2): a(code, description, log).
package com.google.b;

import com.paysdk.net.paylog.PayLog;

public interface b_2 {
    void a(int code, String desc, PayLog payLog);
}
