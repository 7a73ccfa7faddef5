// Stand-in for the Facebook SDK's obfuscated ShareHashtag (com.facebook.share.b.e_2) and its builder a_2.
package com.facebook.share.b;

public class e_2 {
    final String hashtag;

    e_2(String hashtag) {
        this.hashtag = hashtag;
    }

    public static class a_2 {
        private String hashtag;

        public a_2 a(String hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public e_2 a() {
            return new e_2(hashtag);
        }
    }
}
