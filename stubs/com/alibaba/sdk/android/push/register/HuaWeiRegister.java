// Stand-in for the Aliyun push SDK's com.alibaba.sdk.android.push.register.HuaWeiRegister. There is
// no Huawei push server here: it only answers whether this device would take the Huawei channel.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.os.Build;

public class HuaWeiRegister {

    public static boolean register(Context context) {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
