package com.solnevex.wccomic.model.record;

import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

/**
 * WeChat sign-in: exchanges the auth code for an access token and openid.
 * The reply is WeChat's own JSON, kept whole in jsonHeader.
 */
public class GetWxTokenRecord {
    public static final String URL = "https://api.weixin.qq.com/sns/oauth2/access_token";

    public String jsonHeader;

    public static class Input extends ApiRequest<GetWxTokenRecord> {
        @InputKey(name = "appid")
        private String appid;

        @InputKey(name = "secret")
        private String secret;

        @InputKey(name = "code")
        private String code;

        @InputKey(name = "grant_type")
        private String grant_type;

        public Input() {
            super(URL, 0, GetWxTokenRecord.class, "");
        }

        public static Input buildInput(String appid, String secret, String code, String grant_type) {
            Input input = new Input();
            input.appid = appid;
            input.secret = secret;
            input.code = code;
            input.grant_type = grant_type;
            return input;
        }
    }
}
