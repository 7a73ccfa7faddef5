// Stand-in for the HTTP client the Twitter SDK bundles, obfuscated as package c (c.v: an interceptor; its chain
// v.a_2 has request() and a(request) to proceed).
package c;

import java.io.IOException;

public interface v {
    ad intercept(a_2 chain) throws IOException;

    interface a_2 {
        ab request();

        ad a(ab request) throws IOException;
    }
}
