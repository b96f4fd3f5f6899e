package com.prinera.alarm921_2.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.prinera.alarm921_2.R;
import com.prinera.alarm921_2.ui.login.LoginActivity;
import com.prinera.alarm921_2.ui.login.MessageColumnActivity;
import com.prinera.alarm921_2.ui.login.ModifyPwdActivity;
import com.prinera.alarm921_2.ui.login.ResetPwdActivity;
import com.prinera.alarm921_2.ui.login.ServerSetActivity;
import com.prinera.alarm921_2.ui.login.SmsCheckActivity;
import com.prinera.alarm921_2.ui.login.SystemSetActivity;
import com.prinera.alarm921_2.ui.sykj.MainSykjActivity;
import com.prinera.alarm921_2.ui.widget.MarqueeText;
import com.prinera.alarm921_2.ui.widget.verificationCodeButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The login screen and the screens reached from it. */
public class LoginTest extends AlarmTestBase {

    @Test
    public void loginOpensMainScreenAndRemembersPassword() {
        LoginActivity l = Splash();
        Click(l, R.id.Pic_Alogin_RememberPwd);
        Login(l, USER, PWD);
        Next(l, MainSykjActivity.class);

        Restart();
        l = Splash();
        assertEquals(USER, TextOf(l, R.id.Et_Alogin_User));
        assertEquals(PWD, TextOf(l, R.id.Et_Alogin_Pwd));
    }

    @Test
    public void loginRefusals() throws Exception {
        UseData(Data("'AMDomain':'127.0.0.1','AMPort':7001"));
        LoginActivity l = Splash();
        Login(l, USER, PWD);
        assertEquals("连接超时", Toast());

        UseData(Data(OUR_SERVER));
        l = Splash();
        Login(l, USER, "wrong");
        assertEquals("密码错误", Toast());
        Login(l, "", PWD);
        assertEquals("所填写的信息格式有误(未填写或填写非法字符)", Toast());
        assertNull(shadowOf(l).getNextStartedActivity());
    }

    @Test
    public void serverSettingsAreSavedAndFoundAfterRestart() throws Exception {
        UseData(Data("'AMDomain':'','AMPort':0"));
        LoginActivity l = Splash();
        Login(l, USER, PWD);
        assertTrue(Toast().startsWith("请先设置服务器地址及端口"));

        Click(l, R.id.Btn_Alogin_SystemSet);
        SystemSetActivity s = Next(l, SystemSetActivity.class);
        Click(s, R.id.Btn_SSet_ServerHost);
        ServerSetActivity ss = Next(s, ServerSetActivity.class);
        Text(ss, R.id.Et_SSet_MasterAlarmDoamin, "127.0.0.1");
        Text(ss, R.id.Et_SSet_MasterAlarmPort, "7000");
        Click(ss, R.id.Btn_SSet_Confirm);
        assertTrue(ss.isFinishing());

        Restart();
        l = Splash();
        Click(l, R.id.Btn_Alogin_SystemSet);
        s = Next(l, SystemSetActivity.class);
        Click(s, R.id.Btn_SSet_ServerHost);
        ss = Next(s, ServerSetActivity.class);
        assertEquals("127.0.0.1", TextOf(ss, R.id.Et_SSet_MasterAlarmDoamin));
        assertEquals("7000", TextOf(ss, R.id.Et_SSet_MasterAlarmPort));
        Login(l, USER, PWD);
        Next(l, MainSykjActivity.class);
    }

    @Test
    public void changePassword() {
        LoginActivity l = Splash();
        Click(l, R.id.Btn_Alogin_SystemSet);
        SystemSetActivity s = Next(l, SystemSetActivity.class);
        Click(s, R.id.Btn_SSet_ModifyPwd);
        ModifyPwdActivity m = Next(s, ModifyPwdActivity.class);
        Text(m, R.id.Et_MPwd_User, USER);
        Text(m, R.id.Et_MPwd_OldPwd, PWD);
        Text(m, R.id.Et_MPwd_NewPwd, "new1");
        Text(m, R.id.Et_MPwd_NewPwdConfirm, "new2");
        Click(m, R.id.Btn_MPwd_Confirm);
        assertEquals("两次输入的新密码不相同", Toast());
        Text(m, R.id.Et_MPwd_NewPwdConfirm, "new1");
        Click(m, R.id.Btn_MPwd_Confirm);
        Tick(600);
        assertEquals("密码修改成功", Toast());

        Login(l, USER, PWD);
        assertEquals("密码错误", Toast());
        Login(l, USER, "new1");
        Next(l, MainSykjActivity.class);
    }

    @Test
    public void resetPasswordBySms() {
        LoginActivity l = Splash();
        Click(l, R.id.Btn_Alogin_SystemSet);
        SystemSetActivity s = Next(l, SystemSetActivity.class);
        Click(s, R.id.Btn_SSet_ModifyPwd);
        ModifyPwdActivity m = Next(s, ModifyPwdActivity.class);
        Click(m, R.id.Btn_MPwd_ResetPwd);
        ResetPwdActivity r = Next(m, ResetPwdActivity.class);
        Text(r, R.id.Et_RPwd_User, USER);
        Click(r, R.id.Btn_RPwd_RequestSms);
        String Code = TickForSms(600);
        Text(r, R.id.Et_RPwd_OldPwd, Code.equals("000000") ? "000001" : "000000");
        Click(r, R.id.Btn_RPwd_Confirm);
        assertEquals("验证码输入错误", Toast());
        Text(r, R.id.Et_RPwd_OldPwd, Code);
        Text(r, R.id.Et_RPwd_NewPwd, "sms1");
        Text(r, R.id.Et_RPwd_NewPwdConfirm, "sms1");
        Click(r, R.id.Btn_RPwd_Confirm);
        Tick(600);
        assertEquals("密码重置成功", Toast());

        Login(l, USER, "sms1");
        Next(l, MainSykjActivity.class);
    }

    @Test
    public void resetRefusedByTheFormShowsNoWaitDialog() {
        Splash();
        ResetPwdActivity r = Start(ResetPwdActivity.class, null);
        Text(r, R.id.Et_RPwd_User, USER);
        Click(r, R.id.Btn_RPwd_RequestSms);
        Text(r, R.id.Et_RPwd_OldPwd, TickForSms(600));
        Text(r, R.id.Et_RPwd_NewPwd, "sms1");
        Text(r, R.id.Et_RPwd_NewPwdConfirm, "sms2");
        Click(r, R.id.Btn_RPwd_Confirm);
        assertEquals("两次输入的新密码不相同", Toast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void serverSetKeepsModeTwoAfterAnotherModeIsViewed() {
        LoginActivity l = Splash();
        ServerSetActivity ss = Start(ServerSetActivity.class, null);
        ((Spinner) ss.findViewById(R.id.Spin_SSet_WorkMode)).setSelection(0);
        Tick(10);
        assertEquals("", TextOf(ss, R.id.Et_SSet_MasterAlarmPort));
        Click(ss, R.id.Btn_SSet_Confirm);
        Login(l, USER, PWD);
        Next(l, MainSykjActivity.class);
    }

    @Test
    public void smsCheckScreen() {
        LoginActivity l = Splash();
        Login(l, USER, PWD);
        SmsCheckActivity c = Start(SmsCheckActivity.class, null);
        Tick(61000);
        Click(c, R.id.Btn_SCheck_RequestSms);
        String Code = TickForSms(600);
        Text(c, R.id.Et_SCheck_Sms, Code.equals("000000") ? "000001" : "000000");
        Click(c, R.id.Btn_SCheck_Confirm);
        assertEquals("验证码输入错误", Toast());
        Text(c, R.id.Et_SCheck_Sms, Code);
        Click(c, R.id.Btn_SCheck_Confirm);
        Next(c, MainSykjActivity.class);
    }

    @Test
    public void loginScreenAdvertsAndMessageColumn() {
        LoginActivity l = Splash();
        assertEquals("登录公告", TextOf(l, R.id.Tv_Alogin_WordAd1));
        assertEquals("客服热线", TextOf(l, R.id.Tv_Alogin_WordAd2));
        assertEquals("滚动公告", TextOf(l, R.id.Tv_Alogin_WordAd4));
        Click(l, R.id.Btn_Alogin_Message);
        MessageColumnActivity m = Next(l, MessageColumnActivity.class);
        assertEquals("<b>维护通知</b>",
                shadowOf((android.webkit.WebView) m.findViewById(R.id.Wv_MsgCol_HtmlInfo)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void oneTouchCall() {
        LoginActivity l = Splash();
        Click(l, R.id.Btn_Alogin_OneTouchCall);
        Intent i = shadowOf(l).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("www.community-app.example", i.getData().getHost());

        PackageInfo p = new PackageInfo();
        p.packageName = "com.estate";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
        ResolveInfo r = new ResolveInfo();
        r.activityInfo = new ActivityInfo();
        r.activityInfo.packageName = "com.estate";
        r.activityInfo.name = "com.estate.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.estate"), r);
        Click(l, R.id.Btn_Alogin_OneTouchCall);
        i = shadowOf(l).getNextStartedActivity();
        assertEquals("com.estate", i.getComponent().getPackageName());
    }

    @Test
    public void aboutDialogShowsVersion() {
        LoginActivity l = Splash();
        Click(l, R.id.Btn_Alogin_SystemSet);
        SystemSetActivity s = Next(l, SystemSetActivity.class);
        Click(s, R.id.Btn_SSet_About);
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        assertEquals("软件版本:1.5.3",
                ((TextView) p.getContentView().findViewById(R.id.Tv_About_VersionName)).getText().toString());
        p.getContentView().findViewById(R.id.Btn_About_Back).performClick();
        assertTrue(!p.isShowing());
    }

    @Test
    public void verificationButtonCountsDown() {
        verificationCodeButton b = new verificationCodeButton(Splash(), Robolectric.buildAttributeSet().build());
        b.setTick(3000, 1000);
        b.startTick();
        Tick(1000);
        assertEquals("2秒", b.getText().toString());
        Tick(2000);
        assertTrue(b.isClickable());
    }

    @Test
    public void marqueeScrollsTheRowsOfItsCurrentText() throws Exception {
        UseData(Data(OUR_SERVER).replace(",ufa2r7mruOY=", ""));
        MarqueeText m = (MarqueeText) Splash().findViewById(R.id.Tv_Alogin_WordAd4);
        m.setText("1\n2\n3\n4\n5");
        m.startScroll(10);
        Tick(3000);
        assertTrue(m.getScrollY() > 0);
        m.setText("1");
        m.startScroll();
        Tick(100);
        assertTrue(m.getScrollY() < 0);
    }
}
