package com.prinera.alarm921_2.alarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.widget.Adapter;
import android.widget.ListView;

import com.prinera.alarm921_2.R;
import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.prinera.alarm921_2.service.AlarmBackgroundService;
import com.prinera.alarm921_2.ui.sykj.AlarmLogInfo;
import com.prinera.alarm921_2.ui.sykj.devstatus.StatusActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

/** The rules the alarm jobs rest on: log texts and types, alarm hints, status packets. */
public class AlarmRulesTest extends AlarmTestBase {

    static AlarmLogInfo Log(int Type, String Cid, int Module, int Area, String Str) {
        AlarmLogInfo a = new AlarmLogInfo();
        a.InfoType = Type;
        a.CIDCode = Cid;
        a.ModuleNo = Module;
        a.DefenceAreaNo = Area;
        a.StrInfo = Str;
        a.Date = "D ";
        a.Name = "N";
        a.DevID = "X";
        return a;
    }

    @Test
    public void alarmLogTypes() {
        assertEquals(AlarmLogInfo.ALARM_TYPE_SOS_ALARM, Log(0, "1101", 0, 0, "").getAlarmType());
        assertEquals(AlarmLogInfo.ALARM_TYPE_SOS_ALARM, Log(0, "3384", 0, 0, "").getAlarmType());
        assertEquals(AlarmLogInfo.ALARM_TYPE_DEFENCE_ON, Log(0, "3401", 4, 0, "").getAlarmType());
        assertEquals(AlarmLogInfo.ALARM_TYPE_DEFENCE_OFF, Log(0, "1407", 4, 0, "").getAlarmType());
        assertEquals(AlarmLogInfo.ALARM_TYPE_UNKNOW, Log(0, "6401", 4, 0, "").getAlarmType());
        assertEquals(AlarmLogInfo.ALARM_TYPE_NORMAL_INFO, Log(0, "1600", 0, 0, "").getAlarmType());
        assertEquals(AlarmLogInfo.ALARM_TYPE_UNKNOW, Log(1, "1570", 0, 0, "").getAlarmType());
        String Request = "0123456789012345678901234567,#13900000001,Li#@";
        assertEquals(AlarmLogInfo.ALARM_TYPE_SOS_ALARM, Log(2, "4", 0, 0, Request).getAlarmType());
        assertEquals(AlarmLogInfo.ALARM_TYPE_NORMAL_INFO, Log(2, "2", 0, 0, Request).getAlarmType());
    }

    @Test
    public void alarmLogTexts() {
        assertEquals("D <N> 远程布防成功,系统进入警戒状态!", Log(0, "3401", 4, 0, "").toString());
        assertEquals("D <N> 2号遥控器撤防成功,系统退出警戒状态!", Log(0, "1402", 1, 2, "").toString());
        assertEquals("D <N> 主机医疗报警 请注意", Log(0, "1101", 0, 0, "").toString());
        assertEquals("D <N> 1模块5防区火警报警 请注意", Log(0, "1110", 1, 5, "").toString());
        assertEquals("D <N> 主机交流电恢复  请放心", Log(0, "3301", 0, 0, "").toString());
        assertEquals("D <N> 7号门已打开!", Log(0, "1422", 0, 7, "").toString());
        Alarm921UICtrl.CIDMap.put("987", "测试事件");
        assertEquals("D <N> 测试事件(事件恢复)", Log(0, "3987", 0, 0, "").toString());
        assertEquals("D <N> 未知时间,CID代码为:1986", Log(0, "1986", 0, 0, "").toString());
        assertEquals("门被打开", Log(1, "1130", 0, 0, "门被打开*1130*").toString());
        assertEquals("", Log(1, "", 0, 0, "*1130*").toString());
        String Request = "0123456789012345678901234567,#13900000001,Li#@";
        assertEquals("D 帐号13900000001(Li)请求紧急求救设备X", Log(2, "4", 0, 0, Request).toString());
        assertEquals("", Log(2, "9", 0, 0, Request).toString());
        assertEquals("", Log(2, "1", 0, 0, "short").toString());
    }

    @Test
    public void alarmCidChoosesHint() throws Exception {
        ShadowSoundPool s = MainScreenTest.Sounds();
        Object[][] Cases = {{"1110", R.raw.alarm}, {"3123", R.raw.alarm}, {"1101", R.raw.help},
                {"1301", R.raw.ddd1}, {"3302", R.raw.d1}, {"3401", R.raw.d}, {"1407", R.raw.dd},
                {"1422", R.raw.dingdong}};
        for (Object[] c : Cases) {
            s.clearPlayed();
            AlarmBackgroundService.HandleAlarmCID((String) c[0]);
            assertTrue((String) c[0], s.wasResourcePlayed((Integer) c[1]));
        }
        for (String Cid : new String[]{"6401", "1600", "113", null}) {
            s.clearPlayed();
            AlarmBackgroundService.HandleAlarmCID(Cid);
            for (int Res : new int[]{R.raw.alarm, R.raw.help, R.raw.d, R.raw.dd, R.raw.d1, R.raw.ddd1, R.raw.dingdong})
                assertFalse(Cid, s.wasResourcePlayed(Res));
        }
    }

    @Test
    public void statusPacketParsing() {
        StatusActivity a = Start(StatusActivity.class, null);
        a.InfalateData("xxSTAS*01810000" + "48#@", "yyWIRE*090000,100010,110020,120040,130080,140033;#@");
        assertEquals("撤防", TextOf(a, R.id.HostStatus));
        Adapter Wired = ((ListView) a.findViewById(R.id.WiredLv)).getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Wired.getCount(); i++) {
            StatusActivity.DsBean b = (StatusActivity.DsBean) Wired.getItem(i);
            sb.append(b.name).append(b.staus).append(' ');
        }
        assertEquals("防区01故障 防区02正常 防区03正常 防区04正常 防区05正常 防区06正常 防区07正常 防区08故障 ", sb.toString());
        Adapter Wireless = ((ListView) a.findViewById(R.id.WirelessLv)).getAdapter();
        sb.setLength(0);
        for (int i = 0; i < Wireless.getCount(); i++) {
            StatusActivity.DsBean b = (StatusActivity.DsBean) Wireless.getItem(i);
            sb.append(b.name).append(b.staus).append(' ');
        }
        assertEquals("防区09正常 防区10欠压 防区11报警 防区12开门 防区13离线 防区14未知 ", sb.toString());

        a.InfalateData("STAS*0100000001#@", "WIRE*010000;#@");
        assertEquals("布防", TextOf(a, R.id.HostStatus));
        assertArrayEquals(new byte[]{1, 0, 0, 0, 0, 0, 1, 1}, StatusActivity.GetBooleanArray((byte) 0x83));
    }

    @Test
    public void serviceTickEndsWithTheService() throws Exception {
        Field f = AlarmBackgroundService.class.getDeclaredField("m_Handler");
        f.setAccessible(true);
        Handler Tick = (Handler) f.get(null);
        m_Service = Robolectric.buildService(AlarmBackgroundService.class).create();
        assertTrue(Tick.hasMessages(0));
        m_Service.destroy();
        m_Service = null;
        assertFalse(Tick.hasMessages(0));
    }
}
