/*
 * Handles a push notification opened through the vendor popup channel: it logs the notification
 * and its extras, then sends the user to the login screen and closes itself.
 */
package com.prinera.alarm921_2.ui.PopupPush;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.prinera.alarm921_2.ui.login.LoginActivity;

import java.util.Map;

/**
 * 华为，小米 弹窗推送之后显示的页面
 *
 */
public class AliPopupPushActivity extends AndroidPopupActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("AliPopupPushActivity", "辅助通道 onCreate");

    }

    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap) {

        // Each extra value is logged on its own line before the full summary line.
        for (Map.Entry<String, String> entry: extraMap.entrySet()) {
            Log.e("AliPopupPushActivity", entry.getValue());
        }
        Log.e("AliPopupPushActivity",
                "Receive XiaoMi/HuaWei notification" + ", title: " + title +
                        ", content: " + summary + ", extraMap: " + extraMap);
        
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // Finishing here keeps this popup screen out of the back stack behind the login screen.
        finish();
    }
}
