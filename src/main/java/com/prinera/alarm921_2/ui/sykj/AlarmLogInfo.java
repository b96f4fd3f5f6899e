/*
 * Holds one alarm record and turns it into a category and a display line. Both getAlarmType and
 * toString take the event code from the second to fourth digits of CIDCode and use its first digit
 * as a state flag, '3' for arming and '1' for disarming. InfoType 2 records with StrInfo longer
 * than 30 characters are remote requests instead, whose CIDCode is parsed whole as a code from 1
 * to 4.
 */
package com.prinera.alarm921_2.ui.sykj;

import com.prinera.alarm921_2.jni.Alarm921UICtrl;

public class AlarmLogInfo {
	//报警的另种定义
	public static final int ALARM_TYPE_UNKNOW = -1;
	public static final int ALARM_TYPE_SOS_ALARM = 0;
	public static final int ALARM_TYPE_NORMAL_INFO = 1;
	public static final int ALARM_TYPE_DEFENCE_ON = 2;
	public static final int ALARM_TYPE_DEFENCE_OFF = 3;
	public String StrInfo="";
	public String Date="";
	public String DevID="";
	public int ModuleNo;
	public int DefenceAreaNo;
	public int ErrorStatus;
	public int HomeStatus;
	public int InfoType;
	public String Name ="";
	public String CIDCode = "";
	
	
	public int getAlarmType()
	{
		// Remote-request codes 1 and 2 count as normal info and 3 and 4 as SOS; any other code
		// falls through to the digit parse below.
		if(InfoType == 2&&StrInfo.length()>30)
		{
			int Cid  = Integer.parseInt(CIDCode);
			switch(Cid)
			{
			//安防
			case 1:
			case 2:
				return ALARM_TYPE_NORMAL_INFO;
				//报警
			case 3:
			case 4:
				return ALARM_TYPE_SOS_ALARM;
			}
		}
		String CID = CIDCode ;
		// For example "1131" gives 1*100+3*10+1 = 131, which is classed as SOS.
		int alarm = (CID.charAt(1) -48)*100 +(CID.charAt(2) -48)*10 +(CID.charAt(3) -48)*1 ;
		switch(alarm)
		{
			case 101:
			case 131:
			case 132:
			case 110:
			case 121:
			case 116:
			case 301:
			case 302:
			case 384:
			case 137:
			case 123:
			case 134:
				return ALARM_TYPE_SOS_ALARM;
			 case 407:
			 case 401:
			 case 402:
			 case 403:
			 {
				 if(CID.charAt(0) == '3')
					 return ALARM_TYPE_DEFENCE_ON;
				 else if(CID.charAt(0) == '1')
					 return ALARM_TYPE_DEFENCE_OFF;
				 // Arming codes with a first digit other than '3' or '1' leave the switch and
				 // return ALARM_TYPE_UNKNOW.
				 break ;
			 }
			case 600:
				return ALARM_TYPE_NORMAL_INFO;
			default :
				break ;
		}
		return ALARM_TYPE_UNKNOW;
	}
	/**
	 * 转换为字符串
	 */
	@Override
	public String toString() {
		String szRet ="";
        //正常记录
		if(InfoType==ALARM_TYPE_NORMAL_INFO)
		{
			int Len = StrInfo.length();
			// Drops the last six characters, so a 20-character StrInfo keeps its first 14, and
			// text of six characters or fewer gives an empty string.
			if(Len>(4+1+1))
			{
				szRet = StrInfo.substring(0, Len-1-5);
			}
		}
		else if(InfoType ==2)
		{
			if(StrInfo.length()>30)
			{
				// Keeps the text from index 28 up to two characters before the end and splits it
				// on commas; at least three fields are needed, with field 1 shown without its
				// first character and field 2 in parentheses.
				String []Strs= StrInfo.substring(28,StrInfo.length()-2).split(",");
				int Cid  = Integer.parseInt(CIDCode);
				String AlarmEvent ;
				switch(Cid)
				{
				case 1:
					AlarmEvent = "请求远程布防";
					break ;
				case 2:
					AlarmEvent = "请求远程撤防";
					break ;
				case 3:
					AlarmEvent = "请求医疗求救";
					break ;
				case 4:
					AlarmEvent = "请求紧急求救";
					break ;
			   default:
				   // An unknown request code gives an empty line.
				   return "";
				}
				if(Strs.length>=3)
					szRet = String.format("%s帐号%s(%s)%s设备%s", Date,Strs[1].substring(1),Strs[2],AlarmEvent,DevID);
				else
					return "";
			}
			else
				return "";
		}
		else
		{
			String szModAndDef
			= ModuleNo+"模块"+DefenceAreaNo+"防区";
			// Module 0 with zone 0 is named as the host itself instead of a module and zone.
			if(ModuleNo==0&&DefenceAreaNo ==0)
				szModAndDef = "主机";
			szRet = Date +"<"+Name+"> ";
			String CID = CIDCode ;
			System.out.println("CID:"+CID);
			int alarm = (CID.charAt(1) -48)*100 +(CID.charAt(2) -48)*10 +(CID.charAt(3) -48)*1 ;
			switch(alarm)
			{
			case 101:
				szRet += szModAndDef+"医疗报警 请注意";
				break ;
			case 110:
				szRet += szModAndDef+"火警报警 请注意";
				break ;
			case 116:
				szRet += szModAndDef+"煤气泄漏 请注意";
				break ;
			case 121://胁持
				szRet += szModAndDef+"挟持报警 请注意";
				break ;
			case 123:
				szRet += szModAndDef+"紧急报警 请注意";
				break ;
			case 131:
				szRet +=szModAndDef+"周边防区报警 请注意";
				break ;
			case 132:
				szRet +=szModAndDef+"内部防区报警 请注意";
				break ;
			case 134://入口延时
				szRet +=szModAndDef+"出入防区报警 请注意";
				break ;
			case 137:
				szRet +=szModAndDef+"防拆防区报警 请注意";
				break ;
			case 301:
				if(CID.charAt(0) == '1')
					szRet+=szModAndDef+"交流电故障  请注意";
				else
					szRet+=szModAndDef+"交流电恢复  请放心";
				break ;
			case 302:
				if(CID.charAt(0) == '1')
					szRet+=szModAndDef+"蓄电池故障  请注意";
				else
					szRet+=szModAndDef+"蓄电池恢复  请放心";
				break ;
			case 384:
				szRet+=szModAndDef+"无线欠压";
				break ;
			 case 407:
			 case 401:
			 case 402:
			 case 403:
			 {
				 // Module 4 marks a remote action, and module 1 a remote control whose number is
				 // the zone number.
				 if(ModuleNo==4)
				 {
					 szRet +="远程";
				 }
				 else if(ModuleNo ==1)
				 {
					 szRet +=DefenceAreaNo+"号遥控器" ;
				 }
				 if(CID.charAt(0) == '3')
					 szRet+="布防成功,系统进入警戒状态!";
				 else if(CID.charAt(0) == '1')
					 szRet+="撤防成功,系统退出警戒状态!";
				 break ;
			 }
			 case 408:
				 szRet+=DefenceAreaNo+"防区,孩子平安到家,请放心!";
				 break ;
			 case 422:
				 szRet+=DefenceAreaNo+"号门已打开!";
				 break ;
			 case 600:
			 {
				 szRet+="主机重新上电";
			 }
			 break ;
			default:
				// Other codes are looked up in CIDMap by their three-digit string; a first digit
				// of '1' is labelled as occurrence and any other digit as recovery.
				String tStr =Alarm921UICtrl.CIDMap.get(alarm+"");
				if(tStr!=null)
				   szRet +=tStr+((CID.charAt(0) == '1')?"(事件发生)":"(事件恢复)") ;
				else
					szRet +="未知时间,CID代码为:"+ CID;
				break ;
			}
		}
		return szRet;
	}
	
}
