/*
 * Builds the system-settings tab and sends video-mode and picture-flip commands to the native
 * control layer from its four buttons. Commands go out only when no device has been picked through
 * OnDevItemClick or the picked device has Type 0; otherwise a toast says the device does not
 * support the operation. Init registers for output notifications and Exit removes that
 * registration. In between, OnOuputChange shows a toast whenever the reported video or flip mode
 * changes.
 */
package com.prinera.alarm921_2.ui.sykj;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.prinera.alarm921_2.R;
import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.prinera.alarm921_2.jni.Alarm921UICtrlOutput;
import com.prinera.alarm921_2.service.Alarm921UICtrlNotify;
import com.prinera.alarm921_2.service.AlarmBackgroundService;

public class SystemSetPager implements Alarm921UICtrlNotify, DevListListener {
    private MainSykjActivity m_MainAct;
    private int m_NotifyID;
    private View m_View;
    private ImageView m_TvShowView;
    /**
     * Last reported modes; Java starts both at 0, so a first output whose mode is 0 produces no
     * toast, while 1 does.
     */
    private int m_VideoMode;
    private int m_PicFlapMode;

    /**
     * Set by OnDevItemClick; it stays null until a device is chosen, and the buttons still send
     * commands in that state.
     */
    private DevListItemContent m_DevItem = null;

    public SystemSetPager(Context Ctx, MainSykjActivity Act) {
        m_MainAct = Act;
        View Tab5 = Act.getLayoutInflater().inflate(R.layout.main2_set, null);
        View.OnClickListener Tab5OnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_DevItem == null || m_DevItem.Type == 0) {
                    switch (v.getId()) {
                        case R.id.Btn_Ms_AudioMode:
                            Alarm921UICtrl.VideoModeChange(0);
                            ImageView tView = (ImageView) m_MainAct.findViewById(R.id.Iv_Main2_Pic);
                            // Audio-only mode also blanks the main picture view to black with a
                            // message, so no stale frame stays on screen.
                            DevListPager.SetImageView(tView, R.color.black, "纯语音模式，无图像显示");
                            break;
                        case R.id.Btn_Ms_TurnPicDown:
                            // 0 selects normal orientation and 1 flipped, the same values
                            // OnOuputChange reads back from PicFlipMode.
                            Alarm921UICtrl.PicFlapMode(0);
                            break;
                        case R.id.Btn_Ms_TurnPicUp:
                            Alarm921UICtrl.PicFlapMode(1);
                            break;
                        case R.id.Btn_Ms_VideoMode:
                            Alarm921UICtrl.VideoModeChange(1);
                            break;

                        default:
                            break;
                    }
                } else {
                    m_MainAct.ToastShow("当前设备不支持此操作");
                }
            }
        };
        Tab5.findViewById(R.id.Btn_Ms_AudioMode).setOnClickListener(Tab5OnClickListener);
        Tab5.findViewById(R.id.Btn_Ms_TurnPicDown).setOnClickListener(Tab5OnClickListener);
        Tab5.findViewById(R.id.Btn_Ms_TurnPicUp).setOnClickListener(Tab5OnClickListener);
        Tab5.findViewById(R.id.Btn_Ms_VideoMode).setOnClickListener(Tab5OnClickListener);
        m_View = Tab5;
    }

    public View GetPagerView() {
        return m_View;
    }

    public void Init() {
        m_NotifyID = AlarmBackgroundService
                .AddAlarm921UICtrlNotify(this);
        // Looks up the picture view in the main activity, so that activity's layout must already
        // be set when Init runs.
        m_TvShowView = (ImageView) m_MainAct.findViewById(R.id.Iv_Main2_Pic);
    }

    public void Exit() {
        // Removes the registration using the ID saved by Init, so each Exit must follow a matching
        // Init.
        AlarmBackgroundService.DeleteAlarm921UICtrlNotify(m_NotifyID);
    }

    @Override
    public void OnOuputChange(Alarm921UICtrlOutput Output) {
        if (m_VideoMode != Output.VideoMode) {
            m_VideoMode = Output.VideoMode;
            switch (m_VideoMode) {
                case 0:
                    m_MainAct.ToastShow("图像模式改变为纯语音模式");
                    break;
                case 1:
                    m_MainAct.ToastShow("图像模式改变为语音图像模式");
                    break;
                default:
                    break;
            }
        }
        if (m_PicFlapMode != Output.PicFlipMode) {
            m_PicFlapMode = Output.PicFlipMode;
            switch (m_PicFlapMode) {
                case 0:
                    m_MainAct.ToastShow("图像反转模式改变,现在为正常模式");
                    break;
                case 1:
                    m_MainAct.ToastShow("图像反转模式改变,现在为翻转模式");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void OnDevItemClick(DevListItemContent d) {
        m_DevItem = d;
    }
}
