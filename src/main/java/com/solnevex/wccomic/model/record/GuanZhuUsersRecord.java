/*
 * Pages through a user's followed users: Input posts userId, a page size and a cursor to
 * attention/listAttentions on the main host, and each reply row comes back as a Result whose
 * attentionId is the cursor for the next page.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

import java.util.List;

/**
 * The users the user follows.
 */
public class GuanZhuUsersRecord {
    public static final String URL_END = "attention/listAttentions";

    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("info")
    public String info;
    @Expose
    @SerializedName("result")
    public List<Result> result;

    public static class Result {
        @Expose
        @SerializedName("userId")
        public String userId;
        @Expose
        @SerializedName("nickName")
        public String nickName;
        @Expose
        @SerializedName("headImg")
        public String headImg;
        @Expose
        @SerializedName("attentionId")
        public String attentionId;
        /** 1 man */
        @Expose
        @SerializedName("sex")
        public int sex;
    }

    public static class Input extends ApiRequest<GuanZhuUsersRecord> {
        /** the user whose list it is */
        @InputKey(name = "userId")
        private String userId;

        @InputKey(name = "size")
        private String size;

        /** attentionId of the last user kept, "" for the first page */
        @InputKey(name = "lastAttentionId")
        private String lastAttentionId;

        public Input() {
            // Method 1 is Volley's POST on the main host; a null field is left out of the
            // parameters rather than sent empty.
            super(URL_END, 1, GuanZhuUsersRecord.class);
        }

        /**
         * For a later page, pass the attentionId of the last Result already received; size goes
         * out as the exact string given.
         */
        public static ApiRequest<GuanZhuUsersRecord> buildInput(String userId, String size, String lastAttentionId) {
            Input input = new Input();
            input.userId = userId;
            input.size = size;
            input.lastAttentionId = lastAttentionId;
            return input;
        }
    }
}
