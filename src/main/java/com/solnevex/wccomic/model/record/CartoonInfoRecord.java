/*
 * Maps the cartoonDetail reply for one cartoon: name, author, image, status, label, description,
 * VIP flag and so on. InputHW and Input both send a single id key to the same endpoint suffix. The
 * only difference is that InputHW passes the extra trailing constructor argument 1. Each class's
 * buildInput is the intended way to create it.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

public class CartoonInfoRecord {
    public static final String URL_END = "cartoonDetail";

    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("imgUrl")
    public String imgUrl;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("lzStatus")
    public String lzStatus;
    @Expose
    @SerializedName("updateTime")
    public String updateTime;
    @Expose
    @SerializedName("label")
    public String label;
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("longDesc")
    public String longDesc;
    @Expose
    @SerializedName("info")
    public String info;
    @Expose
    @SerializedName("articleName")
    public String articleName;
    @Expose
    @SerializedName("author")
    public String author;
    @Expose
    @SerializedName("vip")
    public int vip;

    /**
     * Prints only the id. A record whose id is 42 gives "id=42", and one whose id Gson has not
     * filled gives "id=null".
     */
    @Override
    public String toString() {
        return "id=" +id;
    }

    public static class InputHW extends ApiRequest<CartoonInfoRecord> {
        @InputKey(name = "id")
        private String id;

        public InputHW() {
            super(URL_END, 1, CartoonInfoRecord.class,1);
        }


        /**
         * The id is stored without checks, so a null id stays null in the request.
         */
        public static ApiRequest<CartoonInfoRecord> buildInput(String id) {


            InputHW input = new InputHW();
            input.id = id;

            return input;
        }
    }

    public static class Input extends ApiRequest<CartoonInfoRecord> {
        @InputKey(name = "id")
        private String id;

        public Input() {
            super(URL_END, 1, CartoonInfoRecord.class);
        }


        /**
         * Mirrors InputHW.buildInput; only the constructor used differs.
         */
        public static ApiRequest<CartoonInfoRecord> buildInput(String id) {


            Input input = new Input();
            input.id = id;

            return input;
        }
    }
}
