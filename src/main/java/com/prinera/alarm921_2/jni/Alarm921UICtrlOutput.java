package com.prinera.alarm921_2.jni;

//注意该类的成员将被C++代码访问，在修改其成员时需要注意更新对应的C++源文件
public class Alarm921UICtrlOutput {

    //登录部分
    public int  LoginStat;						//00登录无状态 01正在登录 03登录成功 04登录失败 05需要重新登录 06需要短信校验 07短信校验失败 08一键布撤防密码
    /**
     * Fields are read and written by name from native code, so renaming, retyping or removing one
     * breaks the native side at runtime.
     */
    public int  IsRememberPwd;				//提示是否需要记住密码：0：不需要；1：需要
    public int  IsNeedSmsCheck;				//是否需要短信校验：0:不需要；1:需要
    public int  IsPrivateProtect;			//是否需要隐私保护：0:不需要；1:需要
    public String   GWebPayData;							//Web支付台入口参数
    public String   GWebForwardServiceData;	   //Web服务入口参数
    public int  RefreshDevListStat;			//刷新设备列表结果
    public String   UserID;										//用户名
    public String   Passwd;										//密码

    //忘记密码
    public int ModifyPwdStat; //00：没有动作 01：请求个验证码中 02获取验证码成功 03：获取验证吗失败 ，04:请求提交中 05：提交成功 06：提交失败
    public int ResetPwdStat;  //00：没有动作 01：请求个验证码中 02获取验证码成功 03：获取验证吗失败 ，04:请求提交中 05：提交成功 06：提交失败

    //设备列表部分
    public int  DevListChangedCnt;	//设备状态更新次数
    public int  SystemSetChangedCnt;//用户设置更新次数
    public int  AlarmLogChangedCnt;	//报警日志更新次数
    public int  SmartHomeListChangedCnt; //一键布撤防状态列表更新次数

    //当前在线设备部分
    public int  CurUseDevIndex; //前正在使用的设备索引 （正在使用中的设备)
    //视频部分
    public String   CurViewDevID;	//当前视频ID,如果该值不为空，外部应该自动连接至此视频
    public int  VideoMode;			//01720 0 低清 1高清 2黄金 3钻石 0x0e{单路}
    public int  VideoConnOKAddrCode;//视频连接最后的表地址，在连接成功的时刻，连接的设备地址类别 0：内网 1：公网
    public int  VideoConnStat;		//视频连接状态 00先连接 01正在连接 02连接成功 03连接失败
    public int  PicFlipMode;		//显示模式（垂直镜像）：0：正常显示 1:镜像显示（云会用到）
    //一键布撤防
    public int  SmartHomeRefreshStat;	//一键布撤防列表状态: 00 刷新中 01 刷新失败 02刷新成功 03:无最新状态
    public int  SmartHomeModifyStat;	//修改申请状态: 00 申请中 01申请失败 02申请成功
    public int  SmartHomeDeleteStat;	//删除申请状态: 00 申请中 01申请失败 02申请成功 03无删除申请
    public int  SmartHomeAddStat;			//添加申请状态: 00 申请中 01申请失败 02申请成功 03无增加申请

    //部分公共状态
    public int  AudioStat;	//实时刷新	根据设备反馈的状态实时变动, 那边会检测状态并改变,  0x01：关闭  0x02：开启
    /**
     * Polled by DevStatus: 0 failed, 1 requesting, 2 succeeded, 3 timed out; any other value is
     * reported as an error.
     */
    public int GetHostDevStatusStat;
}
