// Stand-in for the maker's channel library (ChannelHelper): an account name for this channel and device.
package com.channel.util;

import android.content.Context;

import com.common.app.AppInfo;
import com.sdk.common.DeviceUtil;

public class ChannelHelper {

    /** The channel and the device id, e.g. "gp_1a2b3c..."; the device id alone without a channel. */
    public static String getAccountName(Context context) {
        String channel = AppInfo.getChannel(context);
        String deviceId = DeviceUtil.getDeviceId(context);
        return channel.isEmpty() ? deviceId : channel + "_" + deviceId;
    }
}
