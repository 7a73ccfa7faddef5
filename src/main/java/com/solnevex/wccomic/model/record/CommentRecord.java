/*
 * Describes the add-comment request: Input sends content and cartoonId, and the reply maps onto
 * code and info.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

/**
 * Posts a comment on a cartoon.
 */
public class CommentRecord {
    public static final String URL_END = "comment/add";

    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("info")
    public String info;

    public static class Input extends ApiRequest<CommentRecord> {
        @InputKey(name = "content")
        private String content;

        @InputKey(name = "cartoonId")
        private String cartoonId;

        public Input() {
            super(URL_END, 1, CommentRecord.class);
        }

        /**
         * content comes first, then cartoonId; both are strings, so swapped arguments still
         * compile and would send the text as the id.
         */
        public static ApiRequest<CommentRecord> buildInput(String content, String cartoonId) {
            Input input = new Input();
            input.content = content;
            input.cartoonId = cartoonId;
            return input;
        }
    }
}
