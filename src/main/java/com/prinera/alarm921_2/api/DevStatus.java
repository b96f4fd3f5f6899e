package com.prinera.alarm921_2.api;

import android.util.Log;

import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.prinera.alarm921_2.jni.Alarm921UICtrlOutput;

public class DevStatus {
    private static Alarm921UICtrlOutput output;

    public static void init(){
        output = new Alarm921UICtrlOutput();
    }

    /**
     * Returns the native request result at once; the outcome arrives later through back on a new
     * thread. Each call polls its own output object; GetQueryStatus reads the newest one.
     */
    public static int RefreshData(String id,final CallBack back){
        final Alarm921UICtrlOutput output = DevStatus.output = new Alarm921UICtrlOutput();
        int status = Alarm921UICtrl.requestHostStatus(id);
        Alarm921UICtrl.GetOutput(output);

        new Thread(){
            private boolean isPolling = true;
            public void run() {
                // Busy-polls the native layer with no sleep while the state stays 1; the loop ends
                // only when a state other than 1 is seen.
                while (isPolling){
                    // 0:失败 1:请求中 2:成功 3:超时
                    switch (output.GetHostDevStatusStat){
                        case 0:
                            isPolling = false;
                            back.onFail(null);
                            break;
                        case 2:
                            isPolling = false;
                            back.onOK(null);
                            break;
                        case 1:
                            Alarm921UICtrl.GetOutput(output);
                            break;
                        case 3:
                            isPolling = false;
                            back.onTimeOut();
                            break;
                        default:
                            isPolling = false;
                            back.onError();
                            break;
                    }
                }
            };
        }.start();



        return status;
    }

    /**
     * Type 1 asks the native layer for the host status packet; GetDefenceStatus uses type 2 for
     * the defence status.
     */
    public static String  GetHostStatus(String id){
        String result = Alarm921UICtrl.GetHostStatusPkt(id, 1);
        Log.e("sAnChu", "GetHostStatus:"+result);
        return result;
    }
    public static String  GetDefenceStatus(String id){
        String result = Alarm921UICtrl.GetHostStatusPkt(id, 2);
        Log.e("sAnChu", "GetDefenceStatus:"+result);
        return result;
    }
    /**
     * Reads the last polled state; throws if neither init nor RefreshData has set output.
     */
    public static  int GetQueryStatus(){
        return output.GetHostDevStatusStat;
    }
}
