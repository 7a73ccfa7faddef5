// Stand-in for the Facebook SDK's ShareLinkContent (com.facebook.share.model.ShareLinkContent) and its Builder:
// title, link, image, description, quote and hashtag.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    String title;
    Uri contentUrl;
    Uri imageUrl;
    String description;
    String quote;
    ShareHashtag hashtag;

    public static class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentTitle(String title) {
            content.title = title;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            content.contentUrl = contentUrl;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            content.imageUrl = imageUrl;
            return this;
        }

        public Builder setContentDescription(String description) {
            content.description = description;
            return this;
        }

        public Builder setQuote(String quote) {
            content.quote = quote;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag hashtag) {
            content.hashtag = hashtag;
            return this;
        }

        /**
         * Returns the builder's single instance, so setters called after build still change it,
         * unlike the SDK, whose build makes a new object each time.
         */
        public ShareLinkContent build() {
            return content;
        }
    }
}
