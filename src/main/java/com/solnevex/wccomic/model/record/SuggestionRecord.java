/*
 * Posts a feedback text with the app's version details and a network type to suggestion/add on the
 * main host; the reply carries only code and info.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

/**
 * Sends the user's feedback with the app version and network type.
 */
public class SuggestionRecord {
    public static final String URL_END = "suggestion/add";

    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("info")
    public String info;

    public static class Input extends ApiRequest<SuggestionRecord> {
        @InputKey(name = "content")
        private String content;

        @InputKey(name = "versionName")
        private String versionName;

        @InputKey(name = "versionCode")
        private String versionCode;

        /**
         * An int, so it is always sent, as "0" if unset, while null strings are dropped.
         */
        @InputKey(name = "network")
        private int network;

        public Input() {
            super(URL_END, 1, SuggestionRecord.class);
        }

        public static ApiRequest<SuggestionRecord> buildInput(String content, String versionName, String versionCode, int network) {
            Input input = new Input();
            input.content = content;
            input.versionName = versionName;
            input.versionCode = versionCode;
            input.network = network;
            return input;
        }
    }
}
