// Stand-in for the HTTP client the Twitter SDK bundles, obfuscated as package c (c.af: a route).
package c;

public final class af {
}
