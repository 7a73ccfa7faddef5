// Stand-in for the HTTP client the Twitter SDK bundles, obfuscated as package c (c.r: a form body; a() size,
// a(i) name, c(i) value).
package c;

import java.util.List;

public final class r extends ac {
    private final List<String> names;
    private final List<String> values;

    r(List<String> names, List<String> values) {
        this.names = names;
        this.values = values;
    }

    public int a() {
        return names.size();
    }

    public String a(int i) {
        return names.get(i);
    }

    public String c(int i) {
        return values.get(i);
    }
}
