// Stand-in for the LINE SDK's obfuscated Scope (com.linecorp.linesdk.l): l.a is the profile scope.
package com.linecorp.linesdk;

public class l {
    public static final l a = new l();

    private l() {
    }
}
