// Stand-in for the Facebook SDK's obfuscated ShareLinkContent (com.facebook.share.b.f) and its builder a_2:
// e title, a(Uri) link, b image, d description, f quote, a(e_2) hashtag, a() build.
package com.facebook.share.b;

import android.net.Uri;

public class f {
    String title;
    Uri contentUrl;
    Uri imageUrl;
    String description;
    String quote;
    e_2 hashtag;

    public static class a_2 {
        private final f content = new f();

        public a_2 e(String title) {
            content.title = title;
            return this;
        }

        public a_2 a(Uri contentUrl) {
            content.contentUrl = contentUrl;
            return this;
        }

        public a_2 b(Uri imageUrl) {
            content.imageUrl = imageUrl;
            return this;
        }

        public a_2 d(String description) {
            content.description = description;
            return this;
        }

        public a_2 f(String quote) {
            content.quote = quote;
            return this;
        }

        public a_2 a(e_2 hashtag) {
            content.hashtag = hashtag;
            return this;
        }

        public f a() {
            return content;
        }
    }
}
