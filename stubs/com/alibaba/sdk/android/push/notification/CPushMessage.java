// Stand-in for the Aliyun push SDK's com.alibaba.sdk.android.push.notification.CPushMessage: a
// push message's title and content.
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {

    private final String m_Title;
    private final String m_Content;

    public CPushMessage(String title, String content) {
        m_Title = title;
        m_Content = content;
    }

    public String getTitle() {
        return m_Title;
    }

    public String getContent() {
        return m_Content;
    }
}
