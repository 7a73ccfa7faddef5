// Stand-in for the HTTP client the Twitter SDK bundles, obfuscated as package c (c.u: a URL; p() builder,
// m() query size, a(i)/b(i) query name/value).
package c;

import java.util.ArrayList;
import java.util.List;

public final class u {
    private final String base;
    private final List<String> names;
    private final List<String> values;

    u(String base, List<String> names, List<String> values) {
        this.base = base;
        this.names = names;
        this.values = values;
    }

    public a_2 p() {
        return new a_2(this);
    }

    public int m() {
        return names.size();
    }

    public String a(int i) {
        return names.get(i);
    }

    public String b(int i) {
        return values.get(i);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(base);
        for (int i = 0; i < names.size(); i++) {
            sb.append(i == 0 ? '?' : '&').append(names.get(i)).append('=').append(values.get(i));
        }
        return sb.toString();
    }

    public static final class a_2 {
        private final String base;
        private final List<String> names = new ArrayList<>();
        private final List<String> values = new ArrayList<>();

        a_2(u url) {
            base = url.base;
            names.addAll(url.names);
            values.addAll(url.values);
        }

        public a_2 e(String encodedQuery) {
            names.clear();
            values.clear();
            if (encodedQuery != null) {
                for (String pair : encodedQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    b(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
                }
            }
            return this;
        }

        public a_2 b(String encodedName, String encodedValue) {
            names.add(encodedName);
            values.add(encodedValue);
            return this;
        }

        public u c() {
            return new u(base, new ArrayList<>(names), new ArrayList<>(values));
        }
    }
}
