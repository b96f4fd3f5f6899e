/*
 * Stand-in for the native alarm-channel library AlarmChannelCtl-jni (the client of the alarm
 * servers), as a Robolectric shadow of Alarm921UICtrl's static native methods. It answers from
 * its own state and from the stand-in data file (StandInData): the accounts with their devices,
 * zones and smart-home items, the advert strings, the three server sets, the work mode, the
 * address at which the stand-in's alarm server answers and the forward-service entry that a
 * successful login hands over as GWebForwardServiceData. No network is used: a server set that
 * does not name that address behaves as an unreachable server.
 *
 * A request returns at once and completes on the first OnTime tick DELAY ms (of the int tick
 * passed to OnTime) later; after a tick that changed the output, the stand-in reports through
 * BackgroundService.OnOutputChanged(), as the native side does.
 *
 * Zones in the data file: {"No", "Name", "Wired", "Status"}; a wired zone (No 1..8) is faulty when
 * Status is not 0; a wireless zone's Status is its packet code (0 normal, 16 low battery,
 * 32 alarm, 64 open, 128 offline). A device's OnDefStat is 0 disarmed, 1 armed.
 */
package com.prinera.alarm921_2.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.prinera.alarm921_2.jni.Alarm921UICtrlOutput;
import com.prinera.alarm921_2.media.AudioInput;
import com.prinera.alarm921_2.media.AudioOutput;
import com.prinera.alarm921_2.media.VideoOutput;
import com.prinera.alarm921_2.service.BackgroundService;
import com.prinera.alarm921_2.ui.login.SystemParam;
import com.prinera.alarm921_2.ui.sykj.AlarmLogInfo;
import com.prinera.alarm921_2.ui.sykj.DevListItemContent;
import com.prinera.alarm921_2.ui.sykj.SmartHomeItem;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(value = Alarm921UICtrl.class, isInAndroidSdk = false)
public class ShadowAlarm921UICtrl {
    /** Time from a request to its answer, in ms of the OnTime tick. */
    static final int DELAY = 500;
    static final String PARAM_FILE = "alarm921_param.json";
    /** Smart-home items use indexes 1..SMART_HOME_SLOTS. */
    static final int SMART_HOME_SLOTS = 16;
    private static final Charset GB2312 = Charset.forName("GB2312");
    private static final Pattern USER = Pattern.compile("[A-Za-z0-9_.@-]{1,32}");
    private static final Pattern PWD = Pattern.compile("[\\x21-\\x7e]{1,32}");
    private static final Pattern PUSH_CID = Pattern.compile("\\*(\\d{4})\\*$");
    private static final Pattern LAN = Pattern.compile(
            "(127|10)\\..*|192\\.168\\..*|172\\.(1[6-9]|2\\d|3[01])\\..*|localhost");

    private static final class Pending {
        final String Tag;
        final int Due;
        final Runnable Run;

        Pending(String tag, int due, Runnable run) {
            Tag = tag;
            Due = due;
            Run = run;
        }
    }

    private static boolean s_Inited;
    private static String s_Path;
    private static AudioInput s_AudioIn;
    private static AudioOutput s_AudioOut;
    private static int s_Now;
    private static String s_Date = "";
    private static boolean s_Changed;
    private static final ArrayList<Pending> s_Pending = new ArrayList<Pending>();
    private static final SystemParam[] s_Params = new SystemParam[3];
    private static int s_WorkMode;
    private static Alarm921UICtrlOutput s_Out = new Alarm921UICtrlOutput();
    private static JsonObject s_Account;
    private static JsonObject s_Device;
    private static boolean s_Background;
    private static boolean s_ResumeVideo;
    private static boolean s_AudioOpen;
    private static String s_SmsCode;
    private static String s_SmsPhone;
    private static String s_StatusID;
    private static int s_SmartHomeSelected = -1;
    private static final ArrayList<AlarmLogInfo> s_Log = new ArrayList<AlarmLogInfo>();
    private static int s_LogRead;
    private static long s_NextHandle = 1;
    private static final Set<Long> s_Handles = new HashSet<Long>();

    @Resetter
    public static synchronized void reset() {
        s_Inited = false;
        s_Path = null;
        s_AudioIn = null;
        s_AudioOut = null;
        s_Now = 0;
        s_Date = "";
        s_Changed = false;
        s_Pending.clear();
        s_Params[0] = s_Params[1] = s_Params[2] = null;
        s_WorkMode = 0;
        s_Out = new Alarm921UICtrlOutput();
        s_Account = null;
        s_Device = null;
        s_Background = false;
        s_ResumeVideo = false;
        s_AudioOpen = false;
        s_SmsCode = null;
        s_SmsPhone = null;
        s_StatusID = null;
        s_SmartHomeSelected = -1;
        s_Log.clear();
        s_LogRead = 0;
        s_NextHandle = 1;
        s_Handles.clear();
        StandInData.reload();
    }

    // ---------------------------------------------------------------- start, clock, output

    @Implementation
    protected static synchronized void Init(int Time, AudioInput AI, AudioOutput AO, VideoOutput VO,
            String UUID, String Path, int Ver) {
        s_Now = Time;
        s_AudioIn = AI;
        s_AudioOut = AO;
        s_Path = Path;
        if (!s_Inited) {
            LoadParams();
            s_Inited = true;
        }
    }

    @Implementation
    protected static void OnTime(int Time) {
        boolean Notify;
        synchronized (ShadowAlarm921UICtrl.class) {
            s_Now = Time;
            ArrayList<Pending> Due = new ArrayList<Pending>();
            for (Iterator<Pending> it = s_Pending.iterator(); it.hasNext(); ) {
                Pending p = it.next();
                if (Time - p.Due >= 0) {
                    Due.add(p);
                    it.remove();
                }
            }
            for (Pending p : Due)
                p.Run.run();
            Notify = s_Changed;
            s_Changed = false;
        }
        if (Notify)
            BackgroundService.OnOutputChanged();
    }

    @Implementation
    protected static synchronized int GetOutput(Alarm921UICtrlOutput Out) {
        if (!s_Inited)
            return -1;
        try {
            for (Field f : Alarm921UICtrlOutput.class.getFields())
                f.set(Out, f.get(s_Out));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return 0;
    }

    @Implementation
    protected static synchronized void SetDate(String DateTime) {
        s_Date = DateTime;
    }

    @Implementation
    protected static synchronized void GotoBackground() {
        s_Background = true;
        s_ResumeVideo = s_Out.VideoConnStat == 1 || s_Out.VideoConnStat == 2;
        CloseVideo();
    }

    @Implementation
    protected static synchronized void ResumeFromBackground() {
        if (!s_Background)
            return;
        s_Background = false;
        if (s_ResumeVideo && s_Device != null)
            ConnectVideo();
        s_ResumeVideo = false;
    }

    @Implementation
    protected static synchronized String GetAD(int Lang) {
        JsonArray Ads = StandInData.root().getAsJsonArray("ads");
        if (Ads == null || Lang < 0 || Lang >= Ads.size())
            return "";
        return Ads.get(Lang).getAsString();
    }

    // ---------------------------------------------------------------- server settings

    @Implementation
    protected static synchronized int GetCurWorkmode() {
        return s_WorkMode;
    }

    @Implementation
    protected static synchronized void GetSysParamSet(ArrayList<SystemParam> Out) {
        Out.clear();
        for (SystemParam p : s_Params)
            Out.add(Copy(p, p.ModeCode));
    }

    @Implementation
    protected static synchronized void SetSysParam(SystemParam p) {
        if (p.ModeCode < 0 || p.ModeCode >= s_Params.length)
            return;
        s_Params[p.ModeCode] = Copy(p, p.ModeCode);
        s_WorkMode = p.ModeCode;
        s_Out.SystemSetChangedCnt++;
        Changed();
    }

    @Implementation
    protected static synchronized void SaveParam() {
        if (s_Path == null)
            return;
        JsonObject o = new JsonObject();
        o.add("sysParams", new Gson().toJsonTree(s_Params));
        o.addProperty("workMode", s_WorkMode);
        o.addProperty("user", s_Out.UserID);
        o.addProperty("rememberPwd", s_Out.IsRememberPwd);
        o.addProperty("password", s_Out.IsRememberPwd == 1 ? s_Out.Passwd : "");
        try {
            Files.write(new File(s_Path, PARAM_FILE).toPath(), o.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            System.out.println("SaveParam failed: " + e);
        }
    }

    private static void LoadParams() {
        JsonObject Root = StandInData.root();
        JsonArray Sets = Root.getAsJsonArray("sysParams");
        s_WorkMode = Root.has("workMode") ? Root.get("workMode").getAsInt() : 0;
        s_Out.UserID = "";
        s_Out.Passwd = "";
        File f = s_Path == null ? null : new File(s_Path, PARAM_FILE);
        if (f != null && f.exists()) {
            try {
                JsonObject Saved = JsonParser.parseString(
                        new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                Sets = Saved.getAsJsonArray("sysParams");
                s_WorkMode = Saved.get("workMode").getAsInt();
                s_Out.UserID = Saved.get("user").getAsString();
                s_Out.IsRememberPwd = Saved.get("rememberPwd").getAsInt();
                s_Out.Passwd = Saved.get("password").getAsString();
            } catch (Exception e) {
                System.out.println("saved parameters not readable: " + e);
            }
        }
        for (int i = 0; i < s_Params.length; i++) {
            SystemParam p = null;
            if (Sets != null && i < Sets.size())
                p = new Gson().fromJson(Sets.get(i), SystemParam.class);
            s_Params[i] = Copy(p, i);
        }
    }

    private static SystemParam Copy(SystemParam p, int Mode) {
        SystemParam c = new SystemParam(Mode);
        if (p != null) {
            c.AMDomain = Str(p.AMDomain);
            c.AMPort = p.AMPort;
            c.ASDomain = Str(p.ASDomain);
            c.ASPort = p.ASPort;
            c.MMDomain = Str(p.MMDomain);
            c.MMPort = p.MMPort;
            c.MSDomain = Str(p.MSDomain);
            c.MSPort = p.MSPort;
        }
        return c;
    }

    /** Whether the current mode's alarm master or slave is the stand-in's server. */
    private static boolean ServerReachable() {
        JsonObject Server = StandInData.root().getAsJsonObject("server");
        String Host = Server.get("host").getAsString();
        int Port = Server.get("port").getAsInt();
        SystemParam p = s_Params[s_WorkMode];
        return (Host.equals(p.AMDomain) && Port == p.AMPort) || (Host.equals(p.ASDomain) && Port == p.ASPort);
    }

    // ---------------------------------------------------------------- login and passwords

    @Implementation
    protected static synchronized int Login(final String UserID, final String Passwd, boolean IsRememberPwd) {
        if (!Valid(USER, UserID) || !Valid(PWD, Passwd))
            return 1;
        EndSession();
        s_Out.UserID = UserID;
        s_Out.Passwd = Passwd;
        s_Out.IsRememberPwd = IsRememberPwd ? 1 : 0;
        s_Out.LoginStat = 1;
        Changed();
        Schedule("login", new Runnable() {
            public void run() {
                JsonObject a = FindAccount(UserID);
                if (!ServerReachable())
                    s_Out.LoginStat = 4;
                else if (a == null || !a.get("password").getAsString().equals(Passwd))
                    s_Out.LoginStat = 3;
                else {
                    s_Account = a;
                    s_Out.LoginStat = 2;
                    JsonElement Forward = StandInData.root().get("forwardService");
                    s_Out.GWebForwardServiceData = Forward == null ? null : Forward.getAsString();
                }
                Changed();
            }
        });
        return 0;
    }

    @Implementation
    protected static synchronized int Logout() {
        Cancel("login");
        EndSession();
        s_Out.LoginStat = 0;
        Changed();
        return 0;
    }

    @Implementation
    protected static synchronized int RequestSms() {
        if (!LoggedIn())
            return 1;
        SendSms(s_Account.get("phone").getAsString());
        return 0;
    }

    @Implementation
    protected static synchronized int RequestSms(String PhoneNO) {
        if (!ServerReachable())
            return -1;
        if (PhoneNO == null || FindAccountByPhone(PhoneNO) == null)
            return 1;
        SendSms(PhoneNO);
        return 0;
    }

    @Implementation
    protected static synchronized int LoginSmsCheck(String Code) {
        return s_SmsCode != null && s_SmsCode.equals(Code) ? 0 : 1;
    }

    /** Called by the reset screen as (user, SMS code, new password, new password again). */
    @Implementation
    protected static synchronized int CommitPwdReset(final String UserName, String Code, final String NewPwd,
            String NewPwdConfirm) {
        if (!Valid(USER, UserName) || !Valid(PWD, NewPwd))
            return 1;
        if (!NewPwd.equals(NewPwdConfirm))
            return 2;
        if (s_SmsCode == null || !s_SmsCode.equals(Code))
            return 10;
        if (!ServerReachable())
            return -1;
        final String Phone = s_SmsPhone;
        s_SmsCode = null;
        s_Out.ResetPwdStat = 1;
        Changed();
        Schedule("reset", new Runnable() {
            public void run() {
                JsonObject a = FindAccount(UserName);
                if (a != null && a.get("phone").getAsString().equals(Phone)) {
                    SetPassword(a, NewPwd);
                    s_Out.ResetPwdStat = 2;
                } else
                    s_Out.ResetPwdStat = 3;
                Changed();
            }
        });
        return 0;
    }

    @Implementation
    protected static synchronized void CancelPwdReset() {
        Cancel("reset");
        s_Out.ResetPwdStat = 0;
        Changed();
    }

    /** Called by the modify screen as (user, old password, new password, new password again). */
    @Implementation
    protected static synchronized int CommitPwdModify(final String UserID, final String OldPwd, final String NewPwd,
            String NewPwdConfirm) {
        if (!Valid(USER, UserID) || !Valid(PWD, OldPwd) || !Valid(PWD, NewPwd))
            return 1;
        if (!NewPwd.equals(NewPwdConfirm))
            return 2;
        SystemParam p = s_Params[s_WorkMode];
        if ((p.AMDomain.isEmpty() || p.AMPort == 0) && (p.ASDomain.isEmpty() || p.ASPort == 0))
            return -1;
        s_Out.ModifyPwdStat = 1;
        Changed();
        Schedule("modify", new Runnable() {
            public void run() {
                JsonObject a = FindAccount(UserID);
                if (!ServerReachable())
                    s_Out.ModifyPwdStat = 4;
                else if (a == null || !a.get("password").getAsString().equals(OldPwd))
                    s_Out.ModifyPwdStat = 3;
                else {
                    SetPassword(a, NewPwd);
                    s_Out.ModifyPwdStat = 2;
                }
                Changed();
            }
        });
        return 0;
    }

    @Implementation
    protected static synchronized void CancelPwdModify() {
        Cancel("modify");
        s_Out.ModifyPwdStat = 0;
        Changed();
    }

    private static void SendSms(final String Phone) {
        final String Code = String.format("%06d", new SecureRandom().nextInt(1000000));
        s_SmsCode = Code;
        s_SmsPhone = Phone;
        // the SMS gateway's part: the message arrives a moment later, on standard output
        Schedule("sms", new Runnable() {
            public void run() {
                System.out.println("SMS to " + Phone + ": verification code " + Code);
            }
        });
    }

    private static void SetPassword(JsonObject Account, String Pwd) {
        Account.addProperty("password", Pwd);
        if (Account.get("user").getAsString().equals(s_Out.UserID))
            s_Out.Passwd = Pwd;
    }

    // ---------------------------------------------------------------- devices

    @Implementation
    protected static synchronized int RefreshDevList() {
        if (!LoggedIn())
            return 1;
        s_Out.RefreshDevListStat = 1;
        Changed();
        Schedule("s:devlist", new Runnable() {
            public void run() {
                s_Out.RefreshDevListStat = 2;
                s_Out.DevListChangedCnt++;
                Changed();
            }
        });
        return 0;
    }

    @Implementation
    protected static synchronized int GetDevList(ArrayList<DevListItemContent> Out) {
        if (!LoggedIn())
            return 1;
        Gson g = new Gson();
        for (JsonElement d : Devices())
            Out.add(g.fromJson(d, DevListItemContent.class));
        return 0;
    }

    @Implementation
    protected static synchronized String GetCurUsingID() {
        return s_Device == null ? "" : s_Device.get("Num").getAsString();
    }

    @Implementation
    protected static synchronized int OnDevListItemClick(String ItemDevID) {
        if (!LoggedIn())
            return 1;
        JsonArray List = Devices();
        for (int i = 0; i < List.size(); i++) {
            JsonObject d = List.get(i).getAsJsonObject();
            if (d.get("Num").getAsString().equals(ItemDevID)) {
                CloseVideo();
                s_Device = d;
                s_Out.CurUseDevIndex = i;
                if (d.get("Type").getAsInt() == 0 && d.get("ChannelNums").getAsInt() > 0)
                    ConnectVideo();
                Changed();
                return 0;
            }
        }
        return 2;
    }

    @Implementation
    protected static synchronized int requestHostStatus(final String id) {
        if (!LoggedIn()) {
            s_Out.GetHostDevStatusStat = 0;
            return 1;
        }
        s_StatusID = id;
        s_Out.GetHostDevStatusStat = 1;
        Changed();
        Schedule("s:status", new Runnable() {
            public void run() {
                s_Out.GetHostDevStatusStat = FindDevice(id) != null ? 2 : 0;
                Changed();
            }
        });
        return 0;
    }

    /** Type 1: the host packet "STAS*..."; type 2: the wireless zone packet "WIRE*...". */
    @Implementation
    protected static synchronized String GetHostStatusPkt(String id, int type) {
        JsonObject d = FindDevice(id);
        if (d == null || s_Out.GetHostDevStatusStat != 2 || !id.equals(s_StatusID))
            return "";
        JsonArray Zones = d.has("zones") ? d.getAsJsonArray("zones") : new JsonArray();
        StringBuilder sb = new StringBuilder();
        if (type == 1) {
            int Faults = 0;
            for (JsonElement e : Zones) {
                JsonObject z = e.getAsJsonObject();
                int No = z.get("No").getAsInt();
                if (z.get("Wired").getAsBoolean() && No >= 1 && No <= 8 && z.get("Status").getAsInt() != 0)
                    Faults |= 0x80 >> (No - 1);
            }
            int Def = d.get("OnDefStat").getAsInt();
            // host type, wired zone faults (zone 1 = high bit), reserved, arm state ("48" disarmed)
            sb.append("STAS*01").append(String.format("%02X", Faults)).append("0000")
                    .append(Def == 0 ? "48" : String.format("%02X", Def)).append("#@");
        } else if (type == 2) {
            sb.append("WIRE*");
            boolean First = true;
            for (JsonElement e : Zones) {
                JsonObject z = e.getAsJsonObject();
                if (z.get("Wired").getAsBoolean())
                    continue;
                if (!First)
                    sb.append(',');
                First = false;
                sb.append(String.format("%02d%04X", z.get("No").getAsInt(), z.get("Status").getAsInt()));
            }
            sb.append(";#@");
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- alarm control and log

    @Implementation
    protected static synchronized int AlarmCtrl(int cmd) {
        if (!LoggedIn())
            return 1;
        if (s_Device == null)
            return 2;
        final String Cid;
        final int Module;
        final int Def;
        switch (cmd) {
        case 1:
            Cid = "3401";
            Module = 4;
            Def = 1;
            break;
        case 2:
            Cid = "1401";
            Module = 4;
            Def = 0;
            break;
        case 3:
            Cid = "1101";
            Module = 0;
            Def = -1;
            break;
        case 4:
            Cid = "1123";
            Module = 0;
            Def = -1;
            break;
        default:
            return 3;
        }
        final JsonObject d = s_Device;
        // each command gets its own answer, so no earlier one is replaced
        s_Pending.add(new Pending("s:alarm", s_Now + DELAY, new Runnable() {
            public void run() {
                if (Def >= 0 && d.get("OnDefStat").getAsInt() != Def) {
                    d.addProperty("OnDefStat", Def);
                    s_Out.DevListChangedCnt++;
                }
                AlarmLogInfo a = new AlarmLogInfo();
                a.InfoType = 0;
                a.Date = s_Date;
                a.DevID = d.get("Num").getAsString();
                a.Name = d.get("Name").getAsString();
                a.ModuleNo = Module;
                a.DefenceAreaNo = 0;
                a.HomeStatus = d.get("OnDefStat").getAsInt();
                a.CIDCode = Cid;
                AddLog(a);
            }
        }));
        return 0;
    }

    @Implementation
    protected static synchronized int GetAlarmLog(ArrayList<AlarmLogInfo> AlarmLogs, int ForceUpdate) {
        int From = ForceUpdate == 0 ? 0 : s_LogRead;
        for (int i = From; i < s_Log.size(); i++)
            AlarmLogs.add(s_Log.get(i));
        if (ForceUpdate != 0)
            s_LogRead = s_Log.size();
        return 0;
    }

    @Implementation
    protected static synchronized void HandleExternAlarmInfoStr(String InfoStr) {
        AlarmLogInfo a = new AlarmLogInfo();
        a.InfoType = 1;
        a.Date = s_Date;
        a.StrInfo = InfoStr;
        Matcher m = PUSH_CID.matcher(InfoStr);
        if (m.find())
            a.CIDCode = m.group(1);
        AddLog(a);
    }

    private static void AddLog(AlarmLogInfo a) {
        s_Log.add(a);
        s_Out.AlarmLogChangedCnt++;
        Changed();
    }

    // ---------------------------------------------------------------- smart home

    @Implementation
    protected static synchronized void RefreshSmartHomeList() {
        if (!LoggedIn()) {
            s_Out.SmartHomeRefreshStat = 3;
            Changed();
            return;
        }
        s_Out.SmartHomeRefreshStat = 1;
        Changed();
        Schedule("s:shrefresh", new Runnable() {
            public void run() {
                s_Out.SmartHomeRefreshStat = 2;
                s_Out.SmartHomeListChangedCnt++;
                Changed();
            }
        });
    }

    @Implementation
    protected static synchronized int GetSmartHomeList(ArrayList<SmartHomeItem> Out) {
        if (!LoggedIn())
            return 1;
        for (JsonElement e : SmartHome()) {
            JsonObject o = e.getAsJsonObject();
            SmartHomeItem s = new SmartHomeItem();
            s.Index = o.get("Index").getAsInt();
            s.Name = o.get("Name").getAsString();
            s.Type = o.get("Type").getAsString();
            s.Location = o.get("Location").getAsString();
            Out.add(s);
        }
        return 0;
    }

    @Implementation
    protected static synchronized void GetUnusedSmartHomeList(ArrayList<SmartHomeItem> Out) {
        if (!LoggedIn())
            return;
        for (int i = 1; i <= SMART_HOME_SLOTS; i++) {
            if (FindSmartHome(i) == null) {
                SmartHomeItem s = new SmartHomeItem();
                s.Index = i;
                Out.add(s);
            }
        }
    }

    /** Called as (index, name, type, location), the texts as GB2312 bytes. */
    @Implementation
    protected static synchronized void CommitAddSmartHome(final int Index, byte[] Buf, byte[] Password, byte[] IDCode) {
        final String Name = new String(Buf, GB2312), Type = new String(Password, GB2312),
                Location = new String(IDCode, GB2312);
        SmartHomeRequest("s:shadd", new Runnable() {
            public void run() {
                if (Index < 1 || Index > SMART_HOME_SLOTS || FindSmartHome(Index) != null) {
                    s_Out.SmartHomeAddStat = 3;
                } else {
                    JsonObject o = new JsonObject();
                    o.addProperty("Index", Index);
                    SmartHome().add(o);
                    SetSmartHome(o, Name, Type, Location);
                    s_Out.SmartHomeAddStat = 2;
                }
                Changed();
            }
        }, 0);
    }

    /** Called as (index, name, type, location), the texts as GB2312 bytes. */
    @Implementation
    protected static synchronized void CommitModifySmartHome(final int Index, byte[] Buf, byte[] Password,
            byte[] IDCode) {
        final String Name = new String(Buf, GB2312), Type = new String(Password, GB2312),
                Location = new String(IDCode, GB2312);
        SmartHomeRequest("s:shmodify", new Runnable() {
            public void run() {
                JsonObject o = FindSmartHome(Index);
                if (o == null) {
                    s_Out.SmartHomeModifyStat = 3;
                } else {
                    SetSmartHome(o, Name, Type, Location);
                    s_Out.SmartHomeModifyStat = 2;
                }
                Changed();
            }
        }, 1);
    }

    @Implementation
    protected static synchronized void DeleteSmarHomeDev(final int Index) {
        SmartHomeRequest("s:shdelete", new Runnable() {
            public void run() {
                JsonObject o = FindSmartHome(Index);
                if (o == null) {
                    s_Out.SmartHomeDeleteStat = 3;
                } else {
                    SmartHome().remove(o);
                    if (s_SmartHomeSelected == Index)
                        s_SmartHomeSelected = -1;
                    s_Out.SmartHomeListChangedCnt++;
                    s_Out.SmartHomeDeleteStat = 2;
                }
                Changed();
            }
        }, 2);
    }

    /** Switches a smart-home item on (1) or off (0); the item keeps it as "On". */
    @Implementation
    protected static synchronized void SmartHomeOnClick(final int Index, final int IsDefenceUnDefence) {
        if (!LoggedIn() || FindSmartHome(Index) == null)
            return;
        Schedule("s:shswitch" + Index, new Runnable() {
            public void run() {
                JsonObject o = FindSmartHome(Index);
                if (o != null)
                    o.addProperty("On", IsDefenceUnDefence);
            }
        });
    }

    @Implementation
    protected static synchronized int OnSmartHomeListItemClick(int Index) {
        if (!LoggedIn() || FindSmartHome(Index) == null)
            return 1;
        s_SmartHomeSelected = Index;
        return 0;
    }

    /** Kind 0 add, 1 modify, 2 delete: sets that Stat to 1 (3 when not logged in) and schedules. */
    private static void SmartHomeRequest(String Tag, Runnable Done, int Kind) {
        boolean In = LoggedIn();
        int Stat = In ? 1 : 3;
        if (Kind == 0)
            s_Out.SmartHomeAddStat = Stat;
        else if (Kind == 1)
            s_Out.SmartHomeModifyStat = Stat;
        else
            s_Out.SmartHomeDeleteStat = Stat;
        Changed();
        if (In)
            Schedule(Tag, Done);
    }

    private static void SetSmartHome(JsonObject o, String Name, String Type, String Location) {
        o.addProperty("Name", Name);
        o.addProperty("Type", Type);
        o.addProperty("Location", Location);
        s_Out.SmartHomeListChangedCnt++;
    }

    private static JsonArray SmartHome() {
        if (!s_Account.has("smartHome"))
            s_Account.add("smartHome", new JsonArray());
        return s_Account.getAsJsonArray("smartHome");
    }

    private static JsonObject FindSmartHome(int Index) {
        for (JsonElement e : SmartHome()) {
            if (e.getAsJsonObject().get("Index").getAsInt() == Index)
                return e.getAsJsonObject();
        }
        return null;
    }

    // ---------------------------------------------------------------- video and audio

    @Implementation
    protected static synchronized void VideoModeChange(final int Mode) {
        Schedule("vmode", new Runnable() {
            public void run() {
                s_Out.VideoMode = Mode;
                Changed();
            }
        });
    }

    @Implementation
    protected static synchronized void PicFlapMode(final int Direct) {
        Schedule("flip", new Runnable() {
            public void run() {
                s_Out.PicFlipMode = Direct;
                Changed();
            }
        });
    }

    @Implementation
    protected static synchronized int OnPTZCtrl(int ActionType, int StartOrStop) {
        return s_Out.VideoConnStat == 2 && ActionType >= 0 && ActionType <= 3 ? 0 : 1;
    }

    @Implementation
    protected static synchronized int OnPTZPresetCtrl(int PTZPreset) {
        return s_Out.VideoConnStat == 2 && PTZPreset >= 0 ? 0 : 1;
    }

    @Implementation
    protected static synchronized int AudioOpen(final boolean IsAudioOpen) {
        if (s_Out.VideoConnStat != 2)
            return 1;
        s_AudioOpen = IsAudioOpen;
        if (IsAudioOpen) {
            s_AudioOut.Start();
        } else {
            s_AudioOut.Stop();
            s_AudioIn.Stop();
        }
        Schedule("s:audio", new Runnable() {
            public void run() {
                s_Out.AudioStat = IsAudioOpen ? 1 : 0;
                Changed();
            }
        });
        return 0;
    }

    /** 0 starts the talk-back recording, 1 stops it; only while listening is open. */
    @Implementation
    protected static synchronized int AudioSpeekCtrl(int cmd) {
        if (!s_AudioOpen)
            return 1;
        if (cmd == 0)
            s_AudioIn.Start();
        else
            s_AudioIn.Stop();
        return 0;
    }

    private static void ConnectVideo() {
        final JsonObject d = s_Device;
        s_Out.VideoConnStat = 1;
        s_Out.VideoConnOKAddrCode = 0;
        s_Out.CurViewDevID = d.get("ID").getAsString();
        Changed();
        Schedule("s:video", new Runnable() {
            public void run() {
                if (d.get("OnlineStat").getAsInt() != 1) {
                    s_Out.VideoConnStat = 3;
                } else {
                    String Ip = d.get("OutIP").getAsString();
                    s_Out.VideoConnStat = 2;
                    // 1 LAN direct, 2 WAN direct, 3 through the media server
                    s_Out.VideoConnOKAddrCode = Ip.isEmpty() ? 3 : LAN.matcher(Ip).matches() ? 1 : 2;
                }
                Changed();
            }
        });
    }

    private static void CloseVideo() {
        Cancel("s:video");
        Cancel("s:audio");
        if (s_AudioOpen) {
            s_AudioOpen = false;
            s_AudioOut.Stop();
            s_AudioIn.Stop();
        }
        if (s_Out.VideoConnStat != 0 || s_Out.AudioStat != 0) {
            s_Out.VideoConnStat = 0;
            s_Out.AudioStat = 0;
            Changed();
        }
        s_Out.CurViewDevID = "";
    }

    // ---------------------------------------------------------------- local relay

    @Implementation
    protected static synchronized long RepeaterLocal_New(String HomeURL, int IsNeedGetHomePage) {
        long h = s_NextHandle++;
        s_Handles.add(h);
        return h;
    }

    @Implementation
    protected static synchronized int RepeaterLocal_CreatPort1(long pInput, String Url, int port, int virport,
            int Model) {
        if (!s_Handles.contains(pInput))
            return -1;
        int Local;
        try (ServerSocket s = new ServerSocket(0)) {
            Local = s.getLocalPort();
        } catch (Exception e) {
            return -1;
        }
        StandInData.RELAY_PORTS.put(Local, Url);
        return Local;
    }

    @Implementation
    protected static synchronized int RepeaterLocal_RelesePort(long pInput, int LocalPort) {
        return s_Handles.contains(pInput) && StandInData.RELAY_PORTS.remove(LocalPort) != null ? 0 : -1;
    }

    // ---------------------------------------------------------------- helpers

    private static void Changed() {
        s_Changed = true;
    }

    private static void Schedule(String Tag, Runnable Run) {
        Cancel(Tag);
        s_Pending.add(new Pending(Tag, s_Now + DELAY, Run));
    }

    private static void Cancel(String Tag) {
        for (Iterator<Pending> it = s_Pending.iterator(); it.hasNext(); ) {
            if (it.next().Tag.equals(Tag))
                it.remove();
        }
    }

    /** Ends the logged-in session: its pending answers, the device in use, video and log. */
    private static void EndSession() {
        for (Iterator<Pending> it = s_Pending.iterator(); it.hasNext(); ) {
            if (it.next().Tag.startsWith("s:"))
                it.remove();
        }
        CloseVideo();
        s_Account = null;
        s_Device = null;
        s_Out.GWebForwardServiceData = null;
        s_Out.CurUseDevIndex = 0;
        s_Out.RefreshDevListStat = 0;
        s_Out.SmartHomeRefreshStat = 0;
        s_Out.SmartHomeAddStat = 0;
        s_Out.SmartHomeModifyStat = 0;
        s_Out.SmartHomeDeleteStat = 0;
        s_Out.GetHostDevStatusStat = 0;
        s_SmartHomeSelected = -1;
        s_StatusID = null;
        s_Log.clear();
        s_LogRead = 0;
    }

    private static boolean LoggedIn() {
        return s_Account != null && s_Out.LoginStat == 2;
    }

    private static JsonArray Devices() {
        return s_Account.has("devices") ? s_Account.getAsJsonArray("devices") : new JsonArray();
    }

    private static JsonObject FindDevice(String id) {
        if (!LoggedIn() || id == null)
            return null;
        for (JsonElement e : Devices()) {
            JsonObject d = e.getAsJsonObject();
            if (id.equals(d.get("Num").getAsString()) || id.equals(d.get("ID").getAsString()))
                return d;
        }
        return null;
    }

    private static JsonObject FindAccount(String User) {
        for (JsonElement e : StandInData.root().getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().get("user").getAsString().equals(User))
                return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject FindAccountByPhone(String Phone) {
        for (JsonElement e : StandInData.root().getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().get("phone").getAsString().equals(Phone))
                return e.getAsJsonObject();
        }
        return null;
    }

    private static boolean Valid(Pattern p, String s) {
        return s != null && p.matcher(s).matches();
    }

    private static String Str(String s) {
        return s == null ? "" : s;
    }
}
