// Stand-in for the Facebook SDK's obfuscated FacebookException (com.facebook.k).
package com.facebook;

public class k extends RuntimeException {
}
