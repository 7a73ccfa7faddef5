package com.solnevex.wccomic.util;

public class Events {

    /** The end of a WeChat login; -2 = failed. */
    public static class LoginResultEvent {
        public final int code;

        public LoginResultEvent(int code) {
            this.code = code;
        }
    }
}
