/*
 * Builds three requests to userinfo/updateUserInfo that share a reply of info and code. Input
 * sends head, nickName and sex together. InputName holds only nickName, and InputHead holds only
 * head. All three use the two-argument ApiRequest constructor, path and reply class, while the
 * other records here also pass numbers.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

public class UpdateUserRecord {
    public final static String URL_END = "userinfo/updateUserInfo";

    @Expose
    @SerializedName(value = "info")
    public String info;

    @Expose
    @SerializedName(value = "code")
    public int code;

    public static class Input extends ApiRequest<UpdateUserRecord> {

        @InputKey(name = "head")
        private String head;

        @InputKey(name = "nickName")
        private String nickName;

        /**
         * sex is a primitive int, so it can never be null and is 0 until set. buildInput always
         * assigns it.
         */
        @InputKey(name = "sex")
        private int sex;

        public Input() {
            super(URL_END, UpdateUserRecord.class);
        }

        public static ApiRequest<UpdateUserRecord> buildInput(String head, String nickName, int sex) {

            Input input = new Input();

            input.head = head;
            input.nickName = nickName;
            input.sex = sex;

            return input;
        }
    }
    
    /**
     * InputName has no head or sex field, so those values can't be set on it. Input, by contrast,
     * always carries them, even as null or 0.
     */
    public static class InputName extends ApiRequest<UpdateUserRecord> {

        @InputKey(name = "nickName")
        private String nickName;

        public InputName() {
            super(URL_END, UpdateUserRecord.class);
        }

        public static ApiRequest<UpdateUserRecord> buildInput(String nickName) {

            InputName input = new InputName();

            input.nickName = nickName;

            return input;
        }
    }
    
    /**
     * InputHead likewise holds only head, leaving nickName and sex off the object.
     */
    public static class InputHead extends ApiRequest<UpdateUserRecord> {

        @InputKey(name = "head")
        private String head;

        public InputHead() {
            super(URL_END, UpdateUserRecord.class);
        }

        public static ApiRequest<UpdateUserRecord> buildInput(String head) {

            InputHead input = new InputHead();

            input.head = head;

            return input;
        }
    }
}
