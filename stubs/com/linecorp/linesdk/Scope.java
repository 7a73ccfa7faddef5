// Stand-in for the LINE SDK's Scope (com.linecorp.linesdk.Scope): Scope.PROFILE is the profile scope.
package com.linecorp.linesdk;

public class Scope {
    public static final Scope PROFILE = new Scope();

    private Scope() {
    }
}
