/*
 * Builds one paged list request and holds its JSON reply. Input.buildInput sets the paging cursor
 * and the page size, while the other filters take their values when the Input is constructed. The
 * ApiRequest base class is bound to URL_END and to DomesticListRecord as the reply type, and Gson
 * fills the public fields by their serialized keys.
 */
package com.solnevex.wccomic.model.record;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.solnevex.wccomic.R;
import com.solnevex.wccomic.net.request.ApiRequest;
import com.solnevex.wccomic.base.BaseApplication;
import com.solnevex.wccomic.model.InputKey;
import com.solnevex.wccomic.util.ToastUtil;

import java.util.List;

public class DomesticListRecord {
    @Expose
    @SerializedName("result")
    public List<LastUpdateCartoonListRecord.Result> result;
    @Expose
    @SerializedName("code")
    public int code;
    @Expose
    @SerializedName("info")
    public String info;

    public static final String URL_END="getCartoonListByClassifyWithOutOrderIndex";

    public static class Input extends ApiRequest<DomesticListRecord> {

        @InputKey(name = "lastId")
        private String lastId;
        @InputKey(name = "pageSize")
        private String pageSize;
        @InputKey(name = "lzStatus")
        private String lzStatus="";
        @InputKey(name = "address")
        private String address="";
        /**
         * Field initializers run after super(...) returns, so the application instance and its
         * resources must be reachable whenever an Input is constructed.
         */
        @InputKey(name = "label")
        private String label= BaseApplication.getInstance().getResources().getString(R.string.guochanjp);
        @InputKey(name = "cartoonType")
        private String cartoonType= ToastUtil.getCartoonType();

        public Input() {
            super(URL_END,1, DomesticListRecord.class);
        }

        public static ApiRequest<DomesticListRecord> buildInput(String lastId, String pageSize) {
            Input in = new Input();
            in.lastId = lastId;
            in.pageSize = pageSize;
            return in;
        }
    }
}
