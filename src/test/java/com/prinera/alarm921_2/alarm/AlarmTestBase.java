package com.prinera.alarm921_2.alarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.prinera.alarm921_2.R;
import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.prinera.alarm921_2.service.Alarm921UICtrlNotify;
import com.prinera.alarm921_2.service.AlarmBackgroundService;
import com.prinera.alarm921_2.standin.ShadowAlarm921UICtrl;
import com.prinera.alarm921_2.standin.StandInData;
import com.prinera.alarm921_2.ui.login.LoginActivity;
import com.prinera.alarm921_2.ui.login.LoginBeforeActivity;
import com.prinera.alarm921_2.ui.sykj.MainSykjActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Runs the app from its splash on data of the test's own, with the app's clock advanced by hand. */
@RunWith(RobolectricTestRunner.class)
public abstract class AlarmTestBase {
    static final String USER = "13900000001";
    static final String PWD = "pw1";
    static final String PANEL = "200000000001";

    @Rule
    public TemporaryFolder m_Tmp = new TemporaryFolder();
    private final ArrayList<ActivityController<?>> m_Acts = new ArrayList<ActivityController<?>>();
    ServiceController<AlarmBackgroundService> m_Service;

    /** The test data: one account with a panel (zones), a camera and a smart-home item; mode 2 names Mode2Server. */
    static String Data(String Mode2Server) {
        return ("{'server':{'host':'127.0.0.1','port':7000},'workMode':2,"
                + "'sysParams':[{'ModeCode':0},{'ModeCode':1},{'ModeCode':2," + Mode2Server + "}],"
                + "'ads':['0,1,2,登录公告,4,客服热线,物业中心,ufa2r7mruOY=','','1,PGI+zqy7pM2o1qo8L2I+','127.0.0.1:1/a.jpg'],"
                + "'accounts':[{'user':'" + USER + "','password':'" + PWD + "','phone':'" + USER + "','devices':["
                + "{'Num':'" + PANEL + "','ID':'" + PANEL + "','Name':'Panel','Type':0,'ChannelNums':1,'User':'u','Pwd':'p',"
                + "'OutIP':'10.0.0.5','MediaPort':1,'CloudID':'','OnlineStat':1,'OnDefStat':0,'DueDate':'2031-01-01',"
                + "'zones':[{'No':2,'Wired':true,'Status':1},{'No':9,'Wired':false,'Status':32}]},"
                + "{'Num':'200000000002','ID':'200000000002','Name':'Cam','Type':5,'ChannelNums':0,'User':'u','Pwd':'p',"
                + "'OutIP':'','MediaPort':0,'CloudID':'C1','OnlineStat':2,'OnDefStat':2,'DueDate':'2031-01-01'}],"
                + "'smartHome':[{'Index':3,'Name':'Lamp','Type':'灯光','Location':'客厅'}]}],"
                + "'cameras':[]}").replace('\'', '"');
    }

    static final String OUR_SERVER = "'AMDomain':'127.0.0.1','AMPort':7000";

    @Before
    public void UseOwnData() throws Exception {
        // the service's statics outlive the screens and services of earlier tests
        Static("m_NotifyMap", new HashMap<Integer, Alarm921UICtrlNotify>());
        Static("m_IsServiceStart", false);
        Static("m_AlarmLogHandle", null);
        UseData(Data(OUR_SERVER));
    }

    static void Static(String Name, Object Value) throws Exception {
        Field f = AlarmBackgroundService.class.getDeclaredField(Name);
        f.setAccessible(true);
        f.set(null, Value);
    }

    /** Writes the data file and starts the stand-in afresh on it, as a new process would. */
    void UseData(String Json) throws Exception {
        File f = m_Tmp.newFile();
        Files.write(f.toPath(), Json.getBytes(StandardCharsets.UTF_8));
        System.setProperty(StandInData.PROPERTY, f.getPath());
        CloseAll();
        // a new install: no saved settings
        for (File Old : RuntimeEnvironment.getApplication().getFilesDir().listFiles())
            Old.delete();
        Restart();
    }

    /** Ends every screen and the service, then starts the native layer again (saved settings stay). */
    void Restart() {
        CloseAll();
        ShadowAlarm921UICtrl.reset();
        Alarm921UICtrl.Init(RuntimeEnvironment.getApplication(), R.raw.cid_tranlate);
    }

    @After
    public void CloseAll() {
        for (int i = m_Acts.size() - 1; i >= 0; i--) {
            try {
                m_Acts.get(i).close();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        m_Acts.clear();
        if (m_Service != null)
            m_Service.destroy();
        m_Service = null;
    }

    @After
    public void ForgetData() {
        System.clearProperty(StandInData.PROPERTY);
        StandInData.reload();
    }

    static void Tick(long Ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Ms));
    }

    <T extends Activity> T Start(Class<T> Cls, Intent i) {
        ActivityController<T> c = Robolectric.buildActivity(Cls, i).setup();
        m_Acts.add(c);
        return c.get();
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> ActivityController<T> Ctl(T a) {
        for (ActivityController<?> c : m_Acts) {
            if (c.get() == a)
                return (ActivityController<T>) c;
        }
        return null;
    }

    /** Opens the screen that From started, as Android would. */
    <T extends Activity> T Next(Activity From, Class<T> Cls) {
        Intent i = shadowOf(From).getNextStartedActivity();
        assertEquals(Cls.getName(), i.getComponent().getClassName());
        return Start(Cls, i);
    }

    /** The splash, with the service it starts, until it opens the login screen. */
    LoginActivity Splash() {
        LoginBeforeActivity s = Start(LoginBeforeActivity.class, null);
        if (m_Service == null)
            m_Service = Robolectric.buildService(AlarmBackgroundService.class).create();
        Tick(2100);
        return Next(s, LoginActivity.class);
    }

    static void Login(LoginActivity l, String User, String Pwd) {
        Text(l, R.id.Et_Alogin_User, User);
        Text(l, R.id.Et_Alogin_Pwd, Pwd);
        l.findViewById(R.id.Btn_Alogin_Login).performClick();
        Tick(600);
    }

    /** From the splash to the main screen with the device list loaded. */
    MainSykjActivity LoggedIn() {
        LoginActivity l = Splash();
        Login(l, USER, PWD);
        MainSykjActivity m = Next(l, MainSykjActivity.class);
        Tick(600);
        return m;
    }

    static void Text(Activity a, int Id, String s) {
        ((TextView) a.findViewById(Id)).setText(s);
    }

    static String TextOf(Activity a, int Id) {
        return ((TextView) a.findViewById(Id)).getText().toString();
    }

    static void Click(Activity a, int Id) {
        a.findViewById(Id).performClick();
    }

    static String Toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Advances the clock and returns the SMS code the gateway printed meanwhile. */
    static String TickForSms(long Ms) {
        PrintStream Old = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        System.setOut(new PrintStream(b, true));
        try {
            Tick(Ms);
        } finally {
            System.setOut(Old);
        }
        Matcher m = Pattern.compile("verification code (\\d{6})").matcher(b.toString());
        return m.find() ? m.group(1) : null;
    }
}
