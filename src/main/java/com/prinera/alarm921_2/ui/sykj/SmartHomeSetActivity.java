/*
 * Lets the user add a smart-home device or modify an existing one, then sends the entry to the
 * native control layer and waits for its status. onCreate reads the mode from the intent and fills
 * four comboboxes: index, name, type and location. The index list comes from the full device list
 * or from the unused list, and the others come from string-array resources. It also records the
 * current add and modify status. While the screen is resumed it receives output notifications.
 * onClick commits the entry, and OnOuputChange reacts to status changes, showing a wait dialog and
 * closing with result 0 on success.
 */
package com.prinera.alarm921_2.ui.sykj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinera.alarm921_2.R;
import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.prinera.alarm921_2.jni.Alarm921UICtrlOutput;
import com.prinera.alarm921_2.service.Alarm921UICtrlNotify;
import com.prinera.alarm921_2.service.AlarmBackgroundService;
import com.prinera.alarm921_2.ui.widget.Combobox;
import com.prinera.alarm921_2.ui.widget.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class SmartHomeSetActivity extends Activity implements Alarm921UICtrlNotify,
        View.OnClickListener {
    private Combobox m_CbIndex;
    private Combobox m_CbLocation;
    private Combobox m_CbName;
    private Combobox m_CbType;

    private int m_NotifyID;
    private Toast m_Toast;

    /**
     * One of SET_TYPE_MODIFY or SET_TYPE_ADD, fixed in onCreate; it decides which list fills the
     * index drop-down, which commit call runs and which status field OnOuputChange watches.
     */
    int m_SetType;
    public static final int SET_TYPE_MODIFY = 0;
    public static final int SET_TYPE_ADD = 1;

    private CustomProgressDialog m_WaitDialog;
    private ArrayList<SmartHomeItem> m_SmartHomeArrayList = new ArrayList<SmartHomeItem>();

    private int m_ModifyNum;

    /**
     * Last seen add and modify status values; each new output is compared with them, so only a
     * change triggers a toast, the dialog or closing the screen.
     */
    private int m_SmartHomeAddStat;
    private int m_SmartHomeModifyStat;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_home_set);
        System.out.println("SmartHomeSetActivity onCreate");

        m_WaitDialog = new CustomProgressDialog(this);
        Intent tIntent = getIntent();
        // The mode is carried in the "TitleResID" extra; when that extra is absent the screen
        // opens in modify mode.
        m_SetType = tIntent.getIntExtra("TitleResID", SET_TYPE_MODIFY);
        // Arrives as a device index, not a list position; -1 stands for no selection.
        int SelectIndex = tIntent.getIntExtra("SelectIndex", -1);

        TextView tTvTitle = (TextView) findViewById(R.id.Tv_Ashs_Title);

        int[] BtnIDs = new int[]{R.id.IBtn_Ashs_Index, R.id.IBtn_Ashs_Name,
                R.id.IBtn_Ashs_Type, R.id.IBtn_Ashs_Location};
        int[] EditIDs = new int[]{R.id.Et_Ashs_Index, R.id.Et_Ashs_Name,
                R.id.Et_Ashs_Type, R.id.Et_Ashs_Location};
        // The fields are still null at this point; the array only gives the loop four slots, and
        // the built comboboxes are copied back to the fields below in the same order as the ID
        // arrays.
        Combobox[] CbArray = new Combobox[]{m_CbIndex, m_CbName, m_CbType,
                m_CbLocation};
        for (int i = 0; i < 4; i++) {
            View tView = findViewById(BtnIDs[i]);
            TextView tEt = (TextView) findViewById(EditIDs[i]);
            CbArray[i] = new Combobox(this, tView, tEt);
        }
        m_CbIndex = CbArray[0];
        m_CbLocation = CbArray[3];
        m_CbName = CbArray[1];
        m_CbType = CbArray[2];

        ArrayList<String> Array = new ArrayList<String>();
        m_SmartHomeArrayList = new ArrayList<SmartHomeItem>();
        if (m_SetType == SET_TYPE_MODIFY) {
            m_WaitDialog.SetShowMsg("正在修改...");
            System.out.println("modify");
            tTvTitle.setText(R.string.modify_smart_home);
            for (int i = 0; i < 4; i++) {
                // The flags depend only on the slot, so slot 0 (index) gets false as its first
                // flag and slot 1 (name) gets false as its second; add mode uses the same pattern.
                CbArray[i].SetEnable(i != 0, i != 1);
            }
            // Fills m_SmartHomeArrayList in place with the current devices.
            Alarm921UICtrl.GetSmartHomeList(m_SmartHomeArrayList);
            // The list goes through SortHomeArrayList before the position lookup, so positions
            // found here match the index drop-down built from the same list later.
            SmartHomePager.SortHomeArrayList(m_SmartHomeArrayList);

            // turn the requested device index into its position in the list
            int i = 0;
            // Example: if the sorted list holds devices with indices 3, 5 and 8 and SelectIndex is
            // 5, the loop stops at i = 1 and SelectIndex becomes position 1; with no match, i ends
            // equal to j and SelectIndex becomes -1.
            int j = m_SmartHomeArrayList.size();
            for (; i < j; i++) {
                if (m_SmartHomeArrayList.get(i).Index == SelectIndex) {
                    SelectIndex = i;
                    break;
                }
            }
            if (i >= j) {
                SelectIndex = -1;
            }

            // With a match, name, location and type are prefilled from that entry; with -1 they
            // are left as they are.
            if (SelectIndex >= 0) {
                m_CbName.SetText(m_SmartHomeArrayList.get(SelectIndex).Name);
                m_CbLocation.SetText(m_SmartHomeArrayList.get(SelectIndex).Location);
                m_CbType.SetText(m_SmartHomeArrayList.get(SelectIndex).Type);
            }

            // position is used directly as an offset into m_SmartHomeArrayList, which lines up
            // because the index drop-down is built from this list in the same order.
            m_CbIndex.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    SmartHomeItem Item = m_SmartHomeArrayList.get(position);
                    m_CbName.SetText(Item.Name);
                    m_CbType.SetText(Item.Type);
                    m_CbLocation.SetText(Item.Location);
                }
            });

        } else if (m_SetType == SET_TYPE_ADD) {
            m_WaitDialog.SetShowMsg("正在添加...");

            System.out.println("add");
            for (int i = 0; i < 4; i++) {
                CbArray[i].SetEnable(i != 0, i != 1);
            }
            tTvTitle.setText(R.string.add_smart_home);
            // Add mode offers only unused entries, and SelectIndex is passed on below unchanged as
            // a position, not translated through the list.
            Alarm921UICtrl.GetUnusedSmartHomeList(m_SmartHomeArrayList);
        }

        String[] tStrs = getResources().getStringArray(R.array.smart_home_location);
        // One Array object is reused for all three drop-downs and cleared before each fill.
        Array.clear();
        for (int i = 0; i < tStrs.length; i++) {
            Array.add(tStrs[i]);
        }
        m_CbLocation.SetDropDownStrings(Array);

        tStrs = getResources().getStringArray(R.array.smart_home_type);
        Array.clear();
        for (int i = 0; i < tStrs.length; i++) {
            Array.add(tStrs[i]);
        }
        m_CbType.SetDropDownStrings(Array);

        Array.clear();
        for (int i = 0; i < m_SmartHomeArrayList.size(); i++) {
            // Each device index is shown as its decimal text, which onClick turns back into a
            // number with Integer.parseInt.
            Array.add(m_SmartHomeArrayList.get(i).Index + "");
        }
        m_CbIndex.SetDropDownStrings(Array);
        m_CbIndex.SetStringByIndex(SelectIndex);

        findViewById(R.id.Btn_Ashs_Back).setOnClickListener(this);
        findViewById(R.id.Btn_Ashs_Comfirm).setOnClickListener(this);

        // The current status is recorded before any notification arrives, so a value left from an
        // earlier operation, such as 2, does not count as a new result and does not close the
        // screen at once.
        Alarm921UICtrlOutput output = new Alarm921UICtrlOutput();
        Alarm921UICtrl.GetOutput(output);
        m_SmartHomeAddStat = output.SmartHomeAddStat;
        m_SmartHomeModifyStat = output.SmartHomeModifyStat;

    }

    @Override
    public void OnOuputChange(Alarm921UICtrlOutput Output) {
        // Only the status of the current mode is watched, and an unchanged value is ignored.
        if (m_SetType == SET_TYPE_ADD) {
            if (m_SmartHomeAddStat != Output.SmartHomeAddStat) {
                m_SmartHomeAddStat = Output.SmartHomeAddStat;
                // Status 1 is the only value that shows the wait dialog; 2 sets result 0 and
                // finishes; 0, 3 and 4 only show a toast; any other value shows a connection-error
                // toast and dismisses the dialog.
                switch (m_SmartHomeAddStat) {
                    case 0:
                        ToastShow("停止添加");
                        break;
                    case 1:
                        ToastShow("正在添加");
                        break;
                    case 2:
                        ToastShow("添加成功");
                        // Result 0 is set only here on success, while both back paths set 1, so
                        // the caller can tell the two apart.
                        setResult(0);
                        finish();
                        break;
                    case 3:
                        ToastShow("添加失败");
                        break;
                    case 4:
                        ToastShow("添加超时");
                        break;
                    default:
                        ToastShow("连接异常，请重新登录或稍后再试");
                }
                if (m_SmartHomeAddStat == 1) {
                    m_WaitDialog.show();
                } else {
                    m_WaitDialog.dismiss();
                }
            }
        } else if (m_SetType == SET_TYPE_MODIFY) {
            if (m_SmartHomeModifyStat != Output.SmartHomeModifyStat) {
                m_SmartHomeModifyStat = Output.SmartHomeModifyStat;
                switch (m_SmartHomeModifyStat) {
                    case 0:
                        ToastShow("停止修改");
                        break;
                    case 1:
                        ToastShow("正在修改");
                        break;
                    case 2:
                        ToastShow("修改成功");
                        setResult(0);
                        finish();
                        break;
                    case 3:
                        ToastShow("修改失败");
                        break;
                    case 4:
                        ToastShow("修改超时");
                        break;
                    default:
                        ToastShow("连接异常，请重新登录或稍后再试");
                }
                if (m_SmartHomeModifyStat == 1) {
                    m_WaitDialog.show();
                } else {
                    m_WaitDialog.dismiss();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Registration happens on resume and is removed on pause using the returned ID, so status
        // changes are handled only while this screen is in the foreground.
        m_NotifyID = AlarmBackgroundService
                .AddAlarm921UICtrlNotify(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        AlarmBackgroundService.DeleteAlarm921UICtrlNotify(m_NotifyID);
        super.onPause();
    }

    public void ToastShow(String ShowMsg) {
        // A single Toast is reused, so a new message replaces the one on screen instead of queuing
        // behind it.
        if (m_Toast == null) {
            m_Toast = Toast.makeText(this, ShowMsg, Toast.LENGTH_SHORT);
        } else {
            m_Toast.setText(ShowMsg);
        }
        m_Toast.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // The hardware back key is consumed here and ends with result 1, the same as the on-screen
        // back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(1);
            finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Btn_Ashs_Back:
                setResult(1);
                finish();
                break;
            case R.id.Btn_Ashs_Comfirm:
                String szIndex = m_CbIndex.GetText();
                String szName = m_CbName.GetText();
                String szType = m_CbType.GetText();
                String szLocation = m_CbLocation.GetText();
                // All four fields must be non-empty; otherwise nothing is sent and a toast reports
                // that the form is incomplete.
                if (!szIndex.equals("") && !szName.equals("")
                        && !szType.equals("") && !szLocation.equals("")) {
                    // The index text is expected to be decimal, like the drop-down entries;
                    // Integer.parseInt throws NumberFormatException for anything else.
                    int Index = Integer.parseInt(szIndex);
                    System.out.println("gb2312:" + szName + "," + szType + "," + szLocation);
                    if (m_SetType == SET_TYPE_ADD) {
                        try {
                            byte[] barray = szType.getBytes("GB2312");
                            System.out.println("szName.getBytes:" + barray.length);
                            System.out.println("szName.getBytes:" + barray);
                            // Name, type and location are sent as GB2312 bytes; the call only
                            // starts the add, and its outcome arrives later through OnOuputChange.
                            Alarm921UICtrl.CommitAddSmartHome(Index, szName.getBytes("GB2312"), szType.getBytes("GB2312"), szLocation.getBytes("GB2312"));
                        } catch (UnsupportedEncodingException e) {
                            ToastShow("获取信息失败");
                            e.printStackTrace();
                        }
                    } else if (m_SetType == SET_TYPE_MODIFY) {
                        try {
                            byte[] barray = szType.getBytes("GB2312");
                            System.out.println("szName.getBytes:" + barray.length);

                            System.out.println("szName.getBytes:" + barray);
                            System.out.print("szName.getBytes:");
                            for (int i = 0; i < barray.length; i++) {
                                System.out.print(String.format("%1$#9x", barray[i]));
                            }
                            // Same encoding as in add mode; the modify result likewise arrives
                            // later through OnOuputChange as SmartHomeModifyStat.
                            Alarm921UICtrl.CommitModifySmartHome(Index, szName.getBytes("GB2312"), szType.getBytes("GB2312"), szLocation.getBytes("GB2312"));
                        } catch (UnsupportedEncodingException e) {
                            ToastShow("获取信息失败");
                            e.printStackTrace();
                        }
                    }
                } else {
                    ToastShow("信息填写不完整");
                }
                break;
            default:
                break;
        }
    }

}
