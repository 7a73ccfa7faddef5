package com.solnevex.wccomic.util.json;

import com.google.gson.Gson;

/**
 * The one Gson. Plain, so fields without @Expose (RegisterRecord.result) are read too.
 */
public class GsonHolder {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
