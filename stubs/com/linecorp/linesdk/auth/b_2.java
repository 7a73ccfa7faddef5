// Stand-in for the LINE SDK's obfuscated LineAuthenticationParams (auth.b_2) and its builder b_3: a(scopes), a() build.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.List;

public class b_2 {
    final List<Scope> scopes;

    b_2(List<Scope> scopes) {
        this.scopes = scopes;
    }

    public static class b_3 {
        private List<Scope> scopes;

        public b_3 a(List<Scope> scopes) {
            this.scopes = scopes;
            return this;
        }

        public b_2 a() {
            return new b_2(scopes);
        }
    }
}
