// Stand-in for the Aliyun push SDK's com.alibaba.sdk.android.push.CloudPushService. No Aliyun push
// server is reachable here: it keeps the registration and the bound account on this device and
// answers each call through its callback.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

public class CloudPushService {

    private String m_DeviceId;
    private String m_Account;

    public void register(Context context, CommonCallback callback) {
        if (m_DeviceId == null) {
            m_DeviceId = UUID.randomUUID().toString().replace("-", "");
        }
        // Calls back before returning; the Aliyun SDK answers later, after its server replies.
        callback.onSuccess(m_DeviceId);
    }

    public void bindAccount(String account, CommonCallback callback) {
        if (m_DeviceId == null) {
            callback.onFailed("NOT_REGISTERED", "register has not succeeded");
        } else if (TextUtils.isEmpty(account)) {
            callback.onFailed("ACCOUNT_EMPTY", "account is empty");
        } else {
            m_Account = account;
            callback.onSuccess(account);
        }
    }

    public void unbindAccount(CommonCallback callback) {
        m_Account = null;
        callback.onSuccess("");
    }

    public String getDeviceId() {
        return m_DeviceId;
    }

    /** The bound account, null when none is bound. */
    public String getAccount() {
        return m_Account;
    }
}
