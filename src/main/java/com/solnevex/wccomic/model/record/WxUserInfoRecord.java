/*
 * Reads the WeChat profile: Input's GET query carries access_token and openid to the full address
 * in URL, and the reply text lands in jsonHeader when the request is sent raw.
 */
package com.solnevex.wccomic.model.record;

import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

/**
 * WeChat sign-in: the user's profile.
 * The reply is WeChat's own JSON, kept whole in jsonHeader.
 */
public class WxUserInfoRecord {
    public static final String URL = "https://api.weixin.qq.com/sns/userinfo";

    public String jsonHeader;

    public static class Input extends ApiRequest<WxUserInfoRecord> {
        @InputKey(name = "access_token")
        private String access_token;

        @InputKey(name = "openid")
        private String openid;

        public Input() {
            // Method 0 is GET and the empty base leaves URL as the whole address, so ApiRequest2
            // appends both keys as a query string.
            super(URL, 0, WxUserInfoRecord.class, "");
        }

        public static Input buildInput(String access_token, String openid) {
            Input input = new Input();
            input.access_token = access_token;
            input.openid = openid;
            return input;
        }
    }
}
