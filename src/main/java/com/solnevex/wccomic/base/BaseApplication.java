package com.solnevex.wccomic.base;

import android.app.Application;
import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

public class BaseApplication extends Application {
    private static BaseApplication instance;

    /** WeChat handle; the code gives no app id, so none is registered. */
    public static IWXAPI wxApi;
    /** QQ handle; likewise no app id. */
    public static Tencent tencent;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        wxApi = WXAPIFactory.createWXAPI(this, null);
        tencent = Tencent.createInstance(null, this);
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }
}
