/*
 * Reports an asynchronous outcome as success, failure, error or timeout.
 */
package com.prinera.alarm921_2.api;

public interface CallBack {

    void onOK(String s);
    void onFail(String s);
    void onError();
    void onTimeOut();
}
