// Stand-in for the HTTP client the Twitter SDK bundles, obfuscated as package c (c.ab: a request; a() url,
// b() method, c() headers, d() body, f() builder).
package c;

import java.util.ArrayList;
import java.util.List;

public final class ab {
    private final u url;
    private final String method;
    private final t headers;
    private final ac body;

    ab(u url, String method, t headers, ac body) {
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.body = body;
    }

    public u a() {
        return url;
    }

    public String b() {
        return method;
    }

    public t c() {
        return headers;
    }

    public ac d() {
        return body;
    }

    public a_2 f() {
        return new a_2(this);
    }

    public static final class a_2 {
        private u url;
        private final String method;
        private final List<String> headers;
        private final ac body;

        a_2(ab request) {
            url = request.url;
            method = request.method;
            headers = new ArrayList<>(request.headers.namesAndValues);
            body = request.body;
        }

        public a_2 a(String name, String value) {
            for (int i = headers.size() - 2; i >= 0; i -= 2) {
                if (name.equalsIgnoreCase(headers.get(i))) {
                    headers.remove(i + 1);
                    headers.remove(i);
                }
            }
            headers.add(name);
            headers.add(value);
            return this;
        }

        public a_2 a(u url) {
            this.url = url;
            return this;
        }

        public ab b() {
            return new ab(url, method, new t(new ArrayList<>(headers)), body);
        }
    }
}
