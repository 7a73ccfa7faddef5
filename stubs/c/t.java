// Stand-in for the HTTP client the Twitter SDK bundles, obfuscated as package c (c.t: headers; a(name) the last
// value of that name).
package c;

import java.util.List;

public final class t {
    final List<String> namesAndValues;

    t(List<String> namesAndValues) {
        this.namesAndValues = namesAndValues;
    }

    public String a(String name) {
        for (int i = namesAndValues.size() - 2; i >= 0; i -= 2) {
            if (name.equalsIgnoreCase(namesAndValues.get(i))) {
                return namesAndValues.get(i + 1);
            }
        }
        return null;
    }
}
