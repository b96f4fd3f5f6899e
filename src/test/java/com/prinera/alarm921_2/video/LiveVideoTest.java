/*
 * Checks live playback from the main screen against a device list. The list is written to a
 * temporary JSON file before each test and is found through the StandInData property. Each test
 * logs in through Alarm921UICtrl with the background service running, opens the main screen and
 * taps a device row. It then reads toasts, the frame image and the PlayerCore reached by
 * reflection in DevListPager's shared output. Several statics, such as the play handle, the
 * attempt count and the vendor, are shared by the screens, the service and the tests, so setup and
 * teardown reset them. Worker threads are awaited in real time with waitFor, while tick advances
 * only looper time.
 */
package com.prinera.alarm921_2.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.Player.Core.PlayerCore;
import com.google.gson.Gson;
import com.prinera.alarm921_2.R;
import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.prinera.alarm921_2.media.CloudVideoOutput;
import com.prinera.alarm921_2.media.Constants;
import com.prinera.alarm921_2.service.AlarmBackgroundService;
import com.prinera.alarm921_2.service.Apps;
import com.prinera.alarm921_2.standin.ShadowAlarm921UICtrl;
import com.prinera.alarm921_2.standin.StandInData;
import com.prinera.alarm921_2.ui.login.ServerSetActivity;
import com.prinera.alarm921_2.ui.sykj.DevListItemContent;
import com.prinera.alarm921_2.ui.sykj.DevListPager;
import com.prinera.alarm921_2.ui.sykj.HistoryVideo.HistoryVideoSearchActivity;
import com.prinera.alarm921_2.ui.sykj.MainSykjActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;


/**
 * Live video from the main screen's device list, after a stand-in login: one channel, a channel
 * from the list, none (the advert pager turns), wrong password and unknown camera, PTZ and audio,
 * and the relay path, set in the server settings or handed over at login.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveVideoTest {
    /**
     * The one account in the data file; Login must succeed with these values.
     */
    private static final String USER = "13900000009";
    private static final String PWD = "pw9";
    /**
     * Row positions in the device list, in the order of the devices array written in setup.
     */
    private static final int DOOR = 0, FOUR = 1, BAD_PWD = 2, UNKNOWN = 3, PANEL = 4;

    @Rule
    public TemporaryFolder m_Tmp = new TemporaryFolder();
    /**
     * Every screen started through start, closed in reverse order after each test.
     */
    private final List<ActivityController<?>> m_Acts = new ArrayList<ActivityController<?>>();
    /**
     * Created by loggedIn and destroyed in closeAll; the null check covers a test that ends before
     * logging in.
     */
    private ServiceController<AlarmBackgroundService> m_Service;

    /**
     * Num doubles as ID and the name is D plus the number; type, channel count, password and
     * cloudId are what the rows vary.
     */
    private static String dev(String num, int type, int chs, String pwd, String cloudId) {
        return "{'Num':'" + num + "','ID':'" + num + "','Name':'D" + num + "','Type':" + type + ",'ChannelNums':" + chs
                + ",'User':'admin','Pwd':'" + pwd + "','OutIP':'','MediaPort':0,'CloudID':'" + cloudId
                + "','OnlineStat':1,'OnDefStat':0,'DueDate':'2031-01-01','zones':[]}";
    }

    @Before
    public void useOwnData() throws Exception {
        // Five devices in row order: a one-channel camera, a four-channel camera, a row pointing
        // at the first camera with a password it does not use, a row whose CloudID has no camera
        // entry, and a device with no channels and no CloudID. Only the fourth ads entry holds
        // images, two of them, so the advert pager has two pages.
        String json = ("{'server':{'host':'127.0.0.1','port':7000},'workMode':2,'forwardService':'0,127.0.0.1,7100',"
                + "'sysParams':[{'ModeCode':0},{'ModeCode':1},{'ModeCode':2,'AMDomain':'127.0.0.1','AMPort':7000}],"
                + "'ads':['','','','http://127.0.0.1:1/a.jpg,http://127.0.0.1:1/b.jpg'],"
                + "'accounts':[{'user':'" + USER + "','password':'" + PWD + "','phone':'" + USER + "','devices':["
                + dev("300000000001", 5, 1, "cam123", "CAM0001") + "," + dev("300000000004", 6, 4, "cam456", "CAM0004") + ","
                + dev("300000000005", 7, 1, "bad", "CAM0001") + "," + dev("300000000006", 5, 1, "cam123", "CAM9999") + ","
                + dev("300000000007", 0, 0, "p", "") + "],'smartHome':[]}],"
                + "'cameras':[{'CloudID':'CAM0001','OutIP':'','MediaPort':0,'User':'admin','Pwd':'cam123','ChannelNums':1},"
                + "{'CloudID':'CAM0004','OutIP':'','MediaPort':0,'User':'admin','Pwd':'cam456','ChannelNums':4}]}").replace('\'', '"');
        // The single quotes above all become double quotes before the JSON is written as UTF-8 and
        // its path is published through the property ahead of Init.
        File f = m_Tmp.newFile();
        Files.write(f.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty(StandInData.PROPERTY, f.getPath());
        // Puts statics an earlier test may have changed back to known values; curVendor starts at
        // -1 so playsThroughRelay can see it change to 999.
        ShadowAlarm921UICtrl.reset();
        Alarm921UICtrl.Init(RuntimeEnvironment.getApplication(), R.raw.cid_tranlate);
        Apps.mPlayHandle = 0;
        Apps.isInitPlaying = false;
        DevListPager.mPlayCout = 0;
        Constants.curVendor = -1;
    }

    @After
    public void closeAll() {
        // Closes screens newest first, then the service. It then clears the property and reloads
        // so later tests stop reading this file.
        for (int i = m_Acts.size() - 1; i >= 0; i--)
            m_Acts.get(i).pause().stop().destroy();
        if (m_Service != null)
            m_Service.destroy();
        System.clearProperty(StandInData.PROPERTY);
        StandInData.reload();
        Apps.mPlayHandle = 0;
        Apps.isInitPlaying = false;
    }

    private <T extends Activity> T start(Class<T> cls) {
        // setup runs create, start and resume; the controller is kept so closeAll can tear the
        // screen down.
        ActivityController<T> c = Robolectric.buildActivity(cls).setup();
        m_Acts.add(c);
        return c.get();
    }

    private MainSykjActivity loggedIn() {
        // The service is created before Login, which must return 0. 600 ms of looper time lets
        // queued login work run before the main screen starts, and again before it is used.
        m_Service = Robolectric.buildService(AlarmBackgroundService.class).create();
        assertEquals(0, Alarm921UICtrl.Login(USER, PWD, false));
        tick(600);
        MainSykjActivity m = start(MainSykjActivity.class);
        tick(600);
        return m;
    }

    static void tick(long ms) {
        // Moves only the main looper's clock and runs what falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets worker threads run in real time while the main looper keeps up. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 polls 10 ms apart, about 5 s of real time, running the main looper each time;
        // the assertion below fails the test if the condition never holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void choose(MainSykjActivity m, int row) {
        ListView lv = (ListView) m.findViewById(R.id.Lv_Mdl_DevList);
        // Clicks with a null view and id 0, so the list's click handling must work from the
        // position alone.
        lv.performItemClick(null, row, 0);
    }

    static PlayerCore player() throws Exception {
        // Reads the private m_pc field of the output shared as DevListPager.g_CloudVideoOutput;
        // this throws while that static is still null.
        Field f = CloudVideoOutput.class.getDeclaredField("m_pc");
        f.setAccessible(true);
        return (PlayerCore) f.get(DevListPager.g_CloudVideoOutput);
    }

    private static String shown(Activity a, int state) {
        // Toasts are compared with the output's own description of a state, so the expected text
        // comes from the code under test.
        return DevListPager.g_CloudVideoOutput.GetDescription(a, state);
    }

    private static int framePixel(Activity a) {
        // Colour of the frame's top-left pixel; this throws if the image holds no BitmapDrawable
        // yet.
        ImageView iv = (ImageView) a.findViewById(R.id.Iv_Main2_Pic);
        return ((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void chosenCameraPlaysWithItsStateShownAndOffersItsHistory() throws Exception {
        MainSykjActivity m = loggedIn();
        choose(m, DOOR);
        tick(1000);
        // The state-4 description shows after one second and the state-1 description after two,
        // and the frame shown is FRAME_COLORS[0] for the only channel.
        assertEquals(shown(m, 4), ShadowToast.getTextOfLatestToast());
        tick(1000);
        assertEquals(shown(m, 1), ShadowToast.getTextOfLatestToast());
        assertEquals(PlayerCore.FRAME_COLORS[0], framePixel(m));
        assertEquals(View.VISIBLE, m.findViewById(R.id.Iv_Main2_Pic).getVisibility());

        m.findViewById(R.id.GoHositry).performClick();
        // The history button hands the chosen device on as Gson JSON, password included, which the
        // search screen passes to the camera query.
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(HistoryVideoSearchActivity.class.getName(), i.getComponent().getClassName());
        DevListItemContent d = new Gson().fromJson(i.getStringExtra("Dev"), DevListItemContent.class);
        assertEquals("CAM0001", d.ID);
        assertEquals("cam123", d.Pwd);
    }

    @Test
    public void severalChannelsPlayTheOneChosenFromTheList() throws Exception {
        MainSykjActivity m = loggedIn();
        choose(m, FOUR);
        // A four-channel device opens a list dialog instead of playing at once; picking position 2
        // plays that channel, whose frame colour is FRAME_COLORS[2].
        ListView channels = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(4, channels.getAdapter().getCount());
        assertEquals("第3通道", channels.getAdapter().getItem(2));
        channels.performItemClick(null, 2, 0);
        tick(2000);
        assertEquals(1, player().GetPlayerState());
        assertEquals(PlayerCore.FRAME_COLORS[2], framePixel(m));
    }

    @Test
    public void deviceWithoutVideoTurnsTheAdvertPagerUntilACameraIsChosen() {
        MainSykjActivity m = loggedIn();
        AutoScrollViewPager ads = (AutoScrollViewPager) m.findViewById(R.id.Iv_Main2_Pic2);
        choose(m, PANEL);
        // A device with no video gives a toast, shows the advert pager and hides the frame image.
        assertEquals("此设备无视频可查看", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals(View.INVISIBLE, m.findViewById(R.id.Iv_Main2_Pic).getVisibility());
        assertEquals(0, ads.getCurrentItem());
        // The extra 100 ms puts the first turn inside the idled span; with two pages, the next
        // interval wraps back to page 0.
        tick(AutoScrollViewPager.DEFAULT_INTERVAL + 100);
        assertEquals(1, ads.getCurrentItem());
        tick(AutoScrollViewPager.DEFAULT_INTERVAL);
        assertEquals(0, ads.getCurrentItem());

        choose(m, DOOR);
        // Choosing a camera hides the pager again, and after two more intervals it is on page 0.
        assertEquals(View.INVISIBLE, ads.getVisibility());
        tick(AutoScrollViewPager.DEFAULT_INTERVAL * 2);
        assertEquals(0, ads.getCurrentItem());
    }

    @Test
    public void unknownCameraIsRetriedFourTimesAndAWrongPasswordIsShown() throws Exception {
        MainSykjActivity m = loggedIn();
        choose(m, UNKNOWN);
        tick(2000);
        // A CloudID with no camera entry shows the state-3 description; 20 s later
        // DevListPager.mPlayCout is 4 and the player is still in state 3.
        assertEquals(shown(m, 3), ShadowToast.getTextOfLatestToast());
        tick(20000);
        assertEquals(4, DevListPager.mPlayCout);
        assertEquals(3, player().GetPlayerState());

        choose(m, BAD_PWD);
        tick(3000);
        // A known camera with the wrong password ends in the state -1 description.
        assertEquals(shown(m, -1), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ptzPresetsListenAndTalkReachTheOpenVideo() throws Exception {
        MainSykjActivity m = loggedIn();
        choose(m, DOOR);
        tick(2000);
        PlayerCore pc = player();
        View up = m.findViewById(R.id.Btn_Mvc_Right);
        long t = SystemClock.uptimeMillis();
        up.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Pressing Btn_Mvc_Right sends PTZ command 12 with parameter 4 while it is held; lifting
        // it sends command 0.
        assertEquals(12, pc.m_PtzCommand);
        assertEquals(4, pc.m_PtzParam);
        up.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(0, pc.m_PtzCommand);
        m.findViewById(R.id.Btn_Mvc_Three).performClick();
        // Btn_Mvc_Three acts on a click and sends 39 with parameter 3.
        assertEquals(39, pc.m_PtzCommand);
        assertEquals(3, pc.m_PtzParam);

        m.findViewById(R.id.Btn_Mvc_AudioOpen).performClick();
        // Opening audio turns listening on without push-to-talk mode.
        assertTrue(pc.m_AudioOpen);
        assertFalse(pc.m_PPTMode);
        View talk = m.findViewById(R.id.Btn_Mvc_AudioTalk);
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tick(300);
        // Talking switches on and off away from the main thread, so each change is awaited with
        // waitFor after the looper has run.
        waitFor(() -> pc.m_PPTTalking);
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 1, 1, 0));
        tick(1100);
        waitFor(() -> !pc.m_PPTTalking);
        m.findViewById(R.id.Btn_Mvc_AudioOpen).performClick();
        // A second click on the same button closes audio.
        assertFalse(pc.m_AudioOpen);
    }

    @Test
    public void talkButtonPollingEndsWhenTheMainScreenCloses() throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        loggedIn();
        List<Thread> timers = new ArrayList<Thread>();
        // java.util.Timer names its threads Timer-N; those not present in the snapshot were
        // started by the login or the main screen.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().startsWith("Timer-") && !before.contains(t))
                timers.add(t);
        assertFalse(timers.isEmpty());
        // The main screen is the only started activity, so it is index 0; removing it keeps
        // closeAll from closing it twice. Each new timer thread must then end within 2 s.
        m_Acts.remove(0).pause().stop().destroy();
        for (Thread t : timers) {
            t.join(2000);
            assertFalse(t.isAlive());
        }
    }

    @Test
    public void relayPortSetInTheServerSettingsLeadsToTheChosenDevice() throws Exception {
        ServerSetActivity s = start(ServerSetActivity.class);
        ((Switch) s.findViewById(R.id.videoV6switch)).setChecked(false);
        ((EditText) s.findViewById(R.id.etVideoAddress)).setText("2001:db8::9");
        ((EditText) s.findViewById(R.id.etVideoPort)).setText("9700");
        // videoV6switch is turned off and a relay address and port are typed in by hand before
        // confirming.
        s.findViewById(R.id.Btn_SSet_Confirm).performClick();
        playsThroughRelay();
    }

    @Test
    public void automaticMappingPlaysThroughTheRelayThatTheLoginHandsOver() throws Exception {
        ServerSetActivity s = start(ServerSetActivity.class);
        // videoV6switch starts on and is left on, so confirming keeps the relay that login hands
        // over.
        assertTrue(((Switch) s.findViewById(R.id.videoV6switch)).isChecked());
        s.findViewById(R.id.Btn_SSet_Confirm).performClick();
        playsThroughRelay();
    }

    @Test
    public void devicePasswordStaysOutOfTheLog() throws Exception {
        start(ServerSetActivity.class).findViewById(R.id.Btn_SSet_Confirm).performClick();
        playsThroughRelay();
        // After a full relay playback, no captured log message may contain the camera's password;
        // the message itself becomes the failure text.
        for (ShadowLog.LogItem l : ShadowLog.getLogs())
            assertFalse(l.msg, l.msg.contains("cam123"));
    }

    private void playsThroughRelay() throws Exception {
        MainSykjActivity m = loggedIn();
        // Login sets Apps.mPlayHandle on a worker thread; the device is chosen only once it is
        // set.
        waitFor(() -> Apps.mPlayHandle != 0);
        choose(m, DOOR);
        waitFor(() -> DevListPager.mPlayCout == 1);
        // One play attempt sets the relay: vendor 999, the loopback address, and a port that the
        // data maps to the door camera's number.
        assertEquals(999, Constants.curVendor);
        assertEquals("127.0.0.1", Constants.ipAddr);
        assertEquals("300000000001", StandInData.RELAY_PORTS.get(Constants.ipPort));
        tick(2000);
        // Two more seconds bring state 1 and its description.
        assertEquals(1, player().GetPlayerState());
        assertEquals(shown(m, 1), ShadowToast.getTextOfLatestToast());
    }
}
