// Stand-in for the HTTP client the Twitter SDK bundles, obfuscated as package c (c.b_2: an authenticator).
package c;

import java.io.IOException;

public interface b_2 {
    ab authenticate(af route, ad response) throws IOException;
}
