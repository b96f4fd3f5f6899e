/*
 * Drives the logged-in main screen through each of its jobs and checks what the screen shows, the
 * toasts, and the core's state read through Alarm921UICtrl.GetOutput. Each test starts from
 * LoggedIn(), and device jobs first pick a row of the device list, because the lock button only
 * toasts while no device is chosen. The helpers wrap the repeated steps: choosing a row, switching
 * tabs, and pressing a button of the latest dialog. They also read SoundHint's sound pool and the
 * background service's listener map by reflection. Tests that edit the account's JSON arrays then
 * refresh or open a screen, so the change is read.
 */
package com.prinera.alarm921_2.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.prinera.alarm921_2.R;
import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.prinera.alarm921_2.jni.Alarm921UICtrlOutput;
import com.prinera.alarm921_2.service.AlarmBackgroundService;
import com.prinera.alarm921_2.standin.StandInData;
import com.prinera.alarm921_2.ui.sykj.MainSykjActivity;
import com.prinera.alarm921_2.ui.sykj.SmartHomeSetActivity;
import com.prinera.alarm921_2.ui.sykj.devstatus.StatusActivity;
import com.prinera.alarm921_2.utils.SoundHint;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.Map;

/** The main screen's tabs and the device, alarm, smart-home, settings and status jobs. */
public class MainScreenTest extends AlarmTestBase {

    /**
     * Reads SoundHint's private static soundPool by reflection, so the field must already hold a
     * pool when this is called. The shadow records which raw resources were played.
     */
    static ShadowSoundPool Sounds() throws Exception {
        Field f = SoundHint.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        return shadowOf((SoundPool) f.get(null));
    }

    /**
     * Fills a new output object from the core on every call, so each assertion sees the state at
     * that moment rather than an earlier snapshot.
     */
    static Alarm921UICtrlOutput Output() {
        Alarm921UICtrlOutput o = new Alarm921UICtrlOutput();
        Alarm921UICtrl.GetOutput(o);
        return o;
    }

    /**
     * Position is the row as the adapter shows it. The 600 ms tick lets the selection's follow-up
     * work run before the caller checks the title or the current ID.
     */
    static void ChooseDevice(MainSykjActivity m, int Position) {
        shadowOf((ListView) m.findViewById(R.id.Lv_Mdl_DevList)).performItemClick(Position);
        Tick(600);
    }

    static void Tab(MainSykjActivity m, int Id) {
        Click(m, Id);
        Tick(100);
    }

    /**
     * Button is a DialogInterface constant such as BUTTON_POSITIVE or BUTTON_NEUTRAL. Only the
     * most recently shown dialog is pressed, so the step that opens the dialog must come directly
     * before this call.
     */
    static void Confirm(int Button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(Button).performClick();
        Tick(10);
    }

    /**
     * Tab 4 shows page index 3 with the smart-home control button and hides Refresh, while tab 2
     * shows page 1 and brings Refresh back. Back opens an exit dialog whose neutral button sends
     * the app home and whose positive button ends the session.
     */
    @Test
    public void tabsExitAndBackgroundDialog() {
        MainSykjActivity m = LoggedIn();
        ChooseDevice(m, 0);
        Tab(m, R.id.Btn_Main2_Tab4);
        assertEquals(3, ((ViewPager) m.findViewById(R.id.Vp_Main2)).getCurrentItem());
        assertEquals(View.VISIBLE, m.findViewById(R.id.Btn_Main2_SmartHomeCtrl).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.Refresh).getVisibility());
        Tab(m, R.id.Btn_Main2_Tab2);
        assertEquals(1, ((ViewPager) m.findViewById(R.id.Vp_Main2)).getCurrentItem());
        assertEquals(View.VISIBLE, m.findViewById(R.id.Refresh).getVisibility());

        m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Confirm(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(shadowOf(m).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // Pausing and stopping the screen marks the app as in the background and drops
        // VideoConnStat to 0. Restarting and resuming, followed by a 600 ms tick, returns it to 2.
        Ctl(m).pause().stop();
        assertTrue(MainSykjActivity.IsBackground());
        assertEquals(0, Output().VideoConnStat);
        Ctl(m).restart().resume();
        Tick(600);
        assertFalse(MainSykjActivity.IsBackground());
        assertEquals(2, Output().VideoConnStat);

        m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The positive button finishes the screen and leaves LoginStat at 0.
        Confirm(DialogInterface.BUTTON_POSITIVE);
        assertTrue(m.isFinishing());
        assertEquals(0, Output().LoginStat);
    }

    /**
     * Logging in refreshes the device list without a click and leaves two rows. Choosing row 0
     * makes the panel current, sets the title, and toasts the connection type.
     */
    @Test
    public void deviceListRefreshAndChoice() {
        MainSykjActivity m = LoggedIn();
        assertEquals("刷新列表成功", Toast());
        ListView lv = m.findViewById(R.id.Lv_Mdl_DevList);
        assertEquals(2, lv.getAdapter().getCount());
        ChooseDevice(m, 0);
        assertEquals("Panel", TextOf(m, R.id.Tilte));
        assertEquals(PANEL, Alarm921UICtrl.GetCurUsingID());
        assertEquals("当前连接为内网直连", Toast());
        ChooseDevice(m, 1);
        assertEquals(View.VISIBLE, m.findViewById(R.id.Iv_Main2_Pic2).getVisibility());

        // RefreshDevListStat is read only 20 ms after the click, before the success toast appears.
        // The later 600 ms tick lets the refresh finish.
        Click(m, R.id.Refresh);
        Tick(20);
        assertEquals(1, Output().RefreshDevListStat);
        Tick(600);
        assertEquals("刷新列表成功", Toast());
    }

    /**
     * Lock with no device chosen only toasts, so that case is checked before the panel is picked.
     * Each command is then checked by its newest log line and its sound, and medical and SOS first
     * ask for confirmation.
     */
    @Test
    public void armDisarmMedicalAndSosWithLogBlinkAndSound() throws Exception {
        MainSykjActivity m = LoggedIn();
        Tab(m, R.id.Btn_Main2_Tab3);
        Click(m, R.id.Btn_Mac_Lock);
        assertEquals("未选中设备", Toast());
        Tab(m, R.id.Btn_Main2_Tab1);
        ChooseDevice(m, 0);
        Tab(m, R.id.Btn_Main2_Tab3);
        // Cleared so that the checks below see only the sounds played by these commands.
        Sounds().clearPlayed();

        Click(m, R.id.Btn_Mac_Lock);
        Tick(600);
        assertTrue(NewestLog(m).endsWith("<Panel> 远程布防成功,系统进入警戒状态!"));
        assertTrue(Sounds().wasResourcePlayed(R.raw.d));
        Click(m, R.id.Btn_Mac_Unlock);
        Tick(600);
        assertTrue(NewestLog(m).endsWith("<Panel> 远程撤防成功,系统退出警戒状态!"));
        assertTrue(Sounds().wasResourcePlayed(R.raw.dd));

        Click(m, R.id.Btn_Mac_Medical);
        Confirm(AlertDialog.BUTTON_POSITIVE);
        Tick(600);
        assertTrue(NewestLog(m).endsWith("<Panel> 主机医疗报警 请注意"));
        assertTrue(Sounds().wasResourcePlayed(R.raw.help));
        View Log = m.findViewById(R.id.Sv_Main2_AlarmInfo);
        // A result of 3 means both red and the normal background were seen within 600 ms, so the
        // log is blinking.
        assertEquals("red, then not", 3, BlinkStates(Log));

        Click(m, R.id.Btn_Mac_Sos);
        Confirm(AlertDialog.BUTTON_POSITIVE);
        Tick(600);
        assertTrue(NewestLog(m).endsWith("<Panel> 主机紧急报警 请注意"));
        assertTrue(Sounds().wasResourcePlayed(R.raw.alarm));

        // A touch on the log stops the blink, so the next 600 ms show only the normal background,
        // which gives 2.
        Log.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Tick(300);
        assertEquals("not red", 2, BlinkStates(Log));
    }

    /**
     * Removing the panel from the account's device array and refreshing makes the camera row 0.
     * Adding the panel back at the end of the array makes it row 1 after the next refresh.
     */
    @Test
    public void deviceListShrinksAndGrowsAgain() {
        MainSykjActivity m = LoggedIn();
        ChooseDevice(m, 0);
        com.google.gson.JsonArray Devs = Account().getAsJsonArray("devices");
        com.google.gson.JsonElement Panel = Devs.remove(0);
        Click(m, R.id.Refresh);
        Tick(600);
        // the camera now sits in the row the panel was chosen in
        ChooseDevice(m, 0);
        assertEquals("Cam", TextOf(m, R.id.Tilte));
        assertEquals("200000000002", Alarm921UICtrl.GetCurUsingID());
        Devs.add(Panel);
        Click(m, R.id.Refresh);
        Tick(600);
        ListView lv = m.findViewById(R.id.Lv_Mdl_DevList);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Panel", ((android.widget.TextView) lv.getAdapter().getView(1, null, lv)
                .findViewById(R.id.Tv_Dlvi_DevName)).getText().toString());
    }

    /**
     * The first account object in StandInData's root. Tests edit its arrays in place to change
     * what the next refresh or screen reads.
     */
    static JsonObject Account() {
        return StandInData.root().getAsJsonArray("accounts").get(0).getAsJsonObject();
    }

    /**
     * Takes the first line of the alarm log text, which the assertions treat as the newest entry.
     */
    static String NewestLog(MainSykjActivity m) {
        return TextOf(m, R.id.Tv_Main2_AlarmInfo).split("\n")[0];
    }

    /** Over 600 ms: 1 if the log turned red, 2 if it showed its normal background, 3 for both. */
    static int BlinkStates(View v) {
        int Red = RuntimeEnvironment.getApplication().getColor(R.color.red);
        int Seen = 0;
        // Twelve 50 ms steps cover 600 ms. Each sample ORs in 1 for a red ColorDrawable and 2 for
        // any other background, including null, so seeing red and then normal gives 1|2 = 3.
        for (int i = 0; i < 12; i++) {
            Tick(50);
            Drawable d = v.getBackground();
            Seen |= d instanceof ColorDrawable && ((ColorDrawable) d).getColor() == Red ? 1 : 2;
        }
        return Seen;
    }

    /**
     * Adds a fan, renames it, switches it on and off, and deletes the other row. The set screen is
     * started by hand from the intent the main screen asked for, and its result is fed back with
     * receiveResult so the list reloads.
     */
    @Test
    public void smartHomeAddModifyDeleteOpenAndClose() {
        MainSykjActivity m = LoggedIn();
        ListView lv = SmartHomeList(m);
        assertEquals(1, lv.getAdapter().getCount());

        Menu(m, R.id.Btn_Shcl_Add);
        ShadowActivity.IntentForResult Add = shadowOf(m).getNextStartedActivityForResult();
        SmartHomeSetActivity s = Start(SmartHomeSetActivity.class, Add.intent);
        Click(s, R.id.IBtn_Ashs_Index);
        // Row 0 of the index combo box fills the index field with "1".
        shadowOf((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.Lv_Combobox)).performItemClick(0);
        assertEquals("1", TextOf(s, R.id.Et_Ashs_Index));
        Text(s, R.id.Et_Ashs_Name, "Fan");
        Text(s, R.id.Et_Ashs_Type, "风扇");
        Text(s, R.id.Et_Ashs_Location, "卧室");
        Click(s, R.id.Btn_Ashs_Comfirm);
        Tick(600);
        assertTrue(s.isFinishing());
        // Sends result code 0 with no data. The count rising to 2 after this shows that the list
        // is reread when the result arrives.
        shadowOf(m).receiveResult(Add.intent, 0, null);
        Tick(600);
        assertEquals(2, lv.getAdapter().getCount());

        // The new fan is at row 0. Its Open and Close buttons change the entry whose Index is 1.
        shadowOf(lv).performItemClick(0);
        Menu(m, R.id.Btn_Shcl_Modify);
        Intent Modify = shadowOf(m).getNextStartedActivityForResult().intent;
        s = Start(SmartHomeSetActivity.class, Modify);
        assertEquals("Fan", TextOf(s, R.id.Et_Ashs_Name));
        Text(s, R.id.Et_Ashs_Name, "吊扇");
        Click(s, R.id.Btn_Ashs_Comfirm);
        Tick(600);
        assertEquals("修改成功", Toast());
        shadowOf(m).receiveResult(Modify, 0, null);
        Tick(600);
        assertEquals("吊扇", ((android.widget.TextView) lv.getChildAt(0).findViewById(R.id.Tv_Mshlvi_Name)).getText().toString());

        lv.getChildAt(0).findViewById(R.id.Tv_Mshlvi_Open).performClick();
        Tick(600);
        assertEquals(1, Item(1).get("On").getAsInt());
        lv.getChildAt(0).findViewById(R.id.Tv_Mshlvi_Close).performClick();
        Tick(600);
        assertEquals(0, Item(1).get("On").getAsInt());

        // Row 1 is the entry that existed before the add. Item(3) returning null afterwards shows
        // that the account no longer has an entry with Index 3.
        shadowOf(lv).performItemClick(1);
        Menu(m, R.id.Btn_Shcl_Delete);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.Btn_Shdh_Comfirm).performClick();
        Tick(600);
        assertEquals("删除成功", Toast());
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(null, Item(3));
    }

    /**
     * A row is selected, and then the refresh empties the list. Delete must then report that
     * nothing is selected, instead of acting on the stale row.
     */
    @Test
    public void smartHomeDeleteAfterTheListEmptied() {
        MainSykjActivity m = LoggedIn();
        ListView lv = SmartHomeList(m);
        shadowOf(lv).performItemClick(0);
        Account().getAsJsonArray("smartHome").remove(0);
        Menu(m, R.id.Btn_Shcl_Refresh);
        Tick(600);
        assertEquals(0, lv.getAdapter().getCount());
        Menu(m, R.id.Btn_Shcl_Delete);
        assertEquals("未选中想要删除的设备", Toast());
    }

    /** The first device's smart-home tab, its list refreshed. */
    static ListView SmartHomeList(MainSykjActivity m) {
        ChooseDevice(m, 0);
        Tab(m, R.id.Btn_Main2_Tab4);
        Menu(m, R.id.Btn_Shcl_Refresh);
        Tick(600);
        return m.findViewById(R.id.Lv_Mshl_List);
    }

    /**
     * Opens the menu dialog from the control button and clicks the item with the given view id.
     * Callers tick afterwards when the action is asynchronous.
     */
    static void Menu(MainSykjActivity m, int Id) {
        Click(m, R.id.Btn_Main2_SmartHomeCtrl);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(Id).performClick();
    }

    /**
     * Matches on the "Index" field, not on the position in the array. It returns null when no
     * entry has that index.
     */
    static JsonObject Item(int Index) {
        for (com.google.gson.JsonElement e : Account().getAsJsonArray("smartHome")) {
            if (e.getAsJsonObject().get("Index").getAsInt() == Index)
                return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Each mode or flip button answers with a toast after a 600 ms tick. On the second device, the
     * video mode button toasts at once that the operation is not supported.
     */
    @Test
    public void settingsTabModeAndFlipButtons() throws Exception {
        MainSykjActivity m = LoggedIn();
        ChooseDevice(m, 0);
        Tab(m, R.id.Btn_Main2_Tab5);
        Click(m, R.id.Btn_Ms_VideoMode);
        Tick(600);
        assertEquals("图像模式改变为语音图像模式", Toast());
        Click(m, R.id.Btn_Ms_TurnPicUp);
        Tick(600);
        assertEquals("图像反转模式改变,现在为翻转模式", Toast());
        Click(m, R.id.Btn_Ms_TurnPicDown);
        Tick(600);
        assertEquals("图像反转模式改变,现在为正常模式", Toast());
        // a pause and resume leaves as many listeners of the output as before
        Field f = AlarmBackgroundService.class.getDeclaredField("m_NotifyMap");
        f.setAccessible(true);
        // The map's size is the number of registered listeners. Equal counts before and after
        // pause and resume show that resuming does not add a second listener.
        int Listeners = ((Map<?, ?>) f.get(null)).size();
        Ctl(m).pause().resume();
        assertEquals(Listeners, ((Map<?, ?>) f.get(null)).size());
        Click(m, R.id.Btn_Ms_AudioMode);
        // The text in the picture area changes straight after the click, but the toast only
        // appears after the tick.
        assertEquals("纯语音模式，无图像显示", TextOf(m, R.id.Tv_Main2_PicWord));
        Tick(600);
        assertEquals("图像模式改变为纯语音模式", Toast());

        Tab(m, R.id.Btn_Main2_Tab1);
        ChooseDevice(m, 1);
        Tab(m, R.id.Btn_Main2_Tab5);
        Click(m, R.id.Btn_Ms_VideoMode);
        assertEquals("当前设备不支持此操作", Toast());
    }

    /**
     * The status screen fills in asynchronously, so the loop runs up to 200 rounds of a 20 ms tick
     * plus a 5 ms real sleep until the Data view is visible. The real sleep also gives other
     * threads time to run.
     */
    @Test
    public void deviceStatusScreen() throws Exception {
        LoggedIn();
        StatusActivity s = Start(StatusActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StatusActivity.class).putExtra("DevID", PANEL));
        for (int i = 0; i < 200 && s.findViewById(R.id.Data).getVisibility() != View.VISIBLE; i++) {
            Tick(20);
            Thread.sleep(5);
        }
        assertEquals("撤防", TextOf(s, R.id.HostStatus));
        ListView Wired = s.findViewById(R.id.WiredLv);
        assertEquals(8, Wired.getAdapter().getCount());
        assertEquals("故障", ((StatusActivity.DsBean) Wired.getAdapter().getItem(1)).staus);
        assertEquals("正常", ((StatusActivity.DsBean) Wired.getAdapter().getItem(0)).staus);
        StatusActivity.DsBean w = (StatusActivity.DsBean) ((ListView) s.findViewById(R.id.WirelessLv)).getAdapter().getItem(0);
        assertEquals("防区09 报警", w.name + " " + w.staus);
    }

    /**
     * Removing the second entry of the panel's zones array still leaves eight wired rows, and the
     * wireless list is empty.
     */
    @Test
    public void deviceStatusWithoutWirelessZones() throws Exception {
        LoggedIn();
        Account().getAsJsonArray("devices").get(0).getAsJsonObject().getAsJsonArray("zones").remove(1);
        StatusActivity s = Start(StatusActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StatusActivity.class).putExtra("DevID", PANEL));
        for (int i = 0; i < 200 && s.findViewById(R.id.Data).getVisibility() != View.VISIBLE; i++) {
            Tick(20);
            Thread.sleep(5);
        }
        assertEquals(8, ((ListView) s.findViewById(R.id.WiredLv)).getAdapter().getCount());
        assertEquals(0, ((ListView) s.findViewById(R.id.WirelessLv)).getAdapter().getCount());
    }
}
