// Stand-in for the Aliyun push SDK's com.alibaba.sdk.android.push.AndroidPopupActivity: the screen a
// tapped system-channel notice opens. When it opens it hands the notice's title, summary and extras,
// read from its intent (AliyunMessageIntentService's EXTRA_TITLE, EXTRA_CONTENT, EXTRA_EXTRAS), to
// onSysNoticeOpened.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        onSysNoticeOpened(intent.getStringExtra(AliyunMessageIntentService.EXTRA_TITLE),
                intent.getStringExtra(AliyunMessageIntentService.EXTRA_CONTENT),
                AliyunMessageIntentService.extraMap(intent));
    }
}
