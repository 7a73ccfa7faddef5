// Stand-in for the HTTP client the Twitter SDK bundles, obfuscated as package c (c.ac: a request body).
package c;

public abstract class ac {
}
