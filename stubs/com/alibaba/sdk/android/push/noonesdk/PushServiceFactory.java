// Stand-in for the Aliyun push SDK's com.alibaba.sdk.android.push.noonesdk.PushServiceFactory:
// init makes the process's CloudPushService, getCloudPushService hands it out (null before init).
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {

    private static CloudPushService s_Service;

    /**
     * The context is ignored here; the Aliyun SDK needs it.
     */
    public static void init(Context context) {
        s_Service = new CloudPushService();
    }

    public static CloudPushService getCloudPushService() {
        return s_Service;
    }
}
