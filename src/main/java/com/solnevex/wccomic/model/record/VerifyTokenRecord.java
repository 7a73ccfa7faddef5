package com.solnevex.wccomic.model.record;

import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

/**
 * WeChat sign-in: checks that an access token is still valid.
 * The reply is WeChat's own JSON, kept whole in jsonHeader.
 */
public class VerifyTokenRecord {
    public static final String URL = "https://api.weixin.qq.com/sns/auth";

    public String jsonHeader;

    public static class Input extends ApiRequest<VerifyTokenRecord> {
        @InputKey(name = "access_token")
        private String access_token;

        @InputKey(name = "openid")
        private String openid;

        public Input() {
            super(URL, 0, VerifyTokenRecord.class, "");
        }

        public static Input buildInput(String access_token, String openid) {
            Input input = new Input();
            input.access_token = access_token;
            input.openid = openid;
            return input;
        }
    }
}
