// Stand-in for the Facebook SDK's ShareHashtag (com.facebook.share.model.ShareHashtag) and its Builder.
package com.facebook.share.model;

/**
 * No getHashtag() here, unlike the Facebook SDK's ShareHashtag.
 */
public class ShareHashtag {
    final String hashtag;

    ShareHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    public static class Builder {
        private String hashtag;

        public Builder setHashtag(String hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public ShareHashtag build() {
            return new ShareHashtag(hashtag);
        }
    }
}
