/*
 * Holds the reply to a task-progress query for one app id. Input.buildInput sets appid, and
 * ApiRequest sends the request to URL_END. Gson then fills the top-level fields and two nested
 * objects, TaskProgress and TaskConfig, whose int, boolean, string, array and map fields are read
 * by key. Both nested classes implement Serializable, so every field type added inside them must
 * stay serializable too.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.model.InputKey;

import java.io.Serializable;
import java.util.Map;

public class GoldInfoRecord {

    public static final String URL_END = "task/taskProgress";
    @Expose
    @SerializedName("currentDate")
    public String currentDate;
    @Expose
    @SerializedName("zone")
    public String zone;

    @Expose
    @SerializedName("taskProgress")
    public TaskProgress taskProgress;
    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("info")
    public String info;

    @Expose
    @SerializedName("taskConfig")
    public TaskConfig taskConfig;

    public static class TaskProgress implements Serializable {
        /**
         * A missing key leaves an int at 0 and a boolean at false, so a zero count cannot be told
         * apart from an absent value.
         */
        @Expose
        @SerializedName("totalCoin")
        public int totalCoin;
        @Expose
        @SerializedName("hasThirdLogin")
        public boolean hasThirdLogin;
        @Expose
        @SerializedName("hasAppraised")
        public boolean hasAppraised;
        /**
         * The JSON key is spelled exactly as the server sends it; changing the SerializedName
         * value would leave this field null.
         */
        @Expose
        @SerializedName("noAdVipExipreDate")
        public String noAdVipExipreDate;
        @Expose
        @SerializedName("signCount")
        public int signCount;
        @Expose
        @SerializedName("watchAdTimes")
        public int watchAdTimes;
        @Expose
        @SerializedName("watchVideoTimes")
        public int watchVideoTimes;
        @Expose
        @SerializedName("shareTimes")
        public int shareTimes;
        @Expose
        @SerializedName("shareUserTimes")
        public int shareUserTimes;
        @Expose
        @SerializedName("clickAdTimes")
        public int clickAdTimes;
        /**
         * Gson reads a JSON array of booleans into this array; it stays null if the key is absent.
         */
        @Expose
        @SerializedName("signSchedule")
        public boolean[] signSchedule;
        @Expose
        @SerializedName("signStartDate")
        public String signStartDate;
    }

    public static class TaskConfig implements Serializable {
        @Expose
        @SerializedName("shareCoin")
        public int shareCoin;
        @Expose
        @SerializedName("shareTimeslimit")
        public int shareTimeslimit;
        @Expose
        @SerializedName("shareUserCoin")
        public int shareUserCoin;
        @Expose
        @SerializedName("shareUserTimeslimit")
        public int shareUserTimeslimit;
        @Expose
        @SerializedName("watchVideoTimeslimit")
        public int watchVideoTimeslimit;
        @Expose
        @SerializedName("watchVideoCoin")
        public int watchVideoCoin;
        @Expose
        @SerializedName("appraiseAppCoin")
        public int appraiseAppCoin;
        @Expose
        @SerializedName("watchAdTimeslimit")
        public int watchAdTimeslimit;
        @Expose
        @SerializedName("clickAdCoin")
        public int clickAdCoin;

        /**
         * Gson turns the JSON object's string keys into Integer keys, so a key such as "3" becomes
         * 3, and a non-numeric key makes parsing fail.
         */
        @Expose
        @SerializedName("signConfig")
        public Map<Integer, Integer> signConfig;
        @Expose
        @SerializedName("thirdLoginCoin")
        public int thirdLoginCoin;
        @Expose
        @SerializedName("watchAdCoin")
        public int watchAdCoin;
        @Expose
        @SerializedName("clickAdTimeslimit")
        public int clickAdTimeslimit;
    }

    public static class Input extends ApiRequest<GoldInfoRecord>{
        @InputKey(name = "appid")
        String appid;

        public Input() {
            super(URL_END, 1, GoldInfoRecord.class,1);
        }

        public static ApiRequest<GoldInfoRecord> buildInput(String appid) {
            Input in = new Input();
            in.appid=appid;
            return in;
        }
    }
}
