// Stand-in for the Facebook SDK's obfuscated Sharer (com.facebook.share.a_2); a_3 is its result, a() the post id.
package com.facebook.share;

public interface a_2 {

    class a_3 {
        private final String postId;

        public a_3(String postId) {
            this.postId = postId;
        }

        public String a() {
            return postId;
        }
    }
}
