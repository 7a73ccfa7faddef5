// Stand-in for the HTTP client the Twitter SDK bundles, obfuscated as package c (c.ad: a response; a() code,
// request(), g() prior response, f() builder).
package c;

public final class ad {
    private final ab request;
    private final int code;
    private final ad priorResponse;

    ad(ab request, int code, ad priorResponse) {
        this.request = request;
        this.code = code;
        this.priorResponse = priorResponse;
    }

    public int a() {
        return code;
    }

    public ab request() {
        return request;
    }

    public ad g() {
        return priorResponse;
    }

    public a_2 f() {
        return new a_2(this);
    }

    public static final class a_2 {
        private final ab request;
        private int code;
        private final ad priorResponse;

        a_2(ad response) {
            request = response.request;
            code = response.code;
            priorResponse = response.priorResponse;
        }

        public a_2 a(int code) {
            this.code = code;
            return this;
        }

        public ad a() {
            return new ad(request, code, priorResponse);
        }
    }
}
