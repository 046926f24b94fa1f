/*
 * Static bridge between the Unity game and the ad, payment and analytics layers (appdata, base,
 * ChannelSdk, MobclickAgent), sharing all state through public static fields here and in appdata.
 * InitGloblParaBeforeInitFsSdk writes the channel configuration into appdata, derives the banner
 * flags and starts a 30-second timer that shows play-time tips and advances progress counters.
 * ShowAdv opens an ad view through base with a listener whose callbacks send "#"-joined result
 * strings to the Unity object "FsPrefab" on the UI thread. PaycodeMap must be filled by
 * AddRewardcode before the price, name and code lookups return anything but empty or zero.
 */
package com.welvolin.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commsdk.srtx.datas.FsEvent;
import com.umeng.commsdk.srtx.datas.appdata;
import com.umeng.commsdk.srtx.datas.basedata;
import com.umeng.commsdk.srtx.inter.CBLisenter;
import com.umeng.commsdk.srtx.service.base;
import com.umeng.commsdk.srtx.utils.Uandroid;
import com.umeng.commsdk.srtx.utils.Udate;
import com.umeng.commsdk.srtx.utils.Ustr;
import com.umeng.commsdk.srtx.utils.Uview;
import com.unity3d.player.UnityPlayer;
import com.elnenor.stickvar.g.baidu.FsFreeActivity;
import com.elnenor.stickvar.g.baidu.R;
import com.elnenor.stickvar.g.baidu.shootAndroid;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class SdkManager {
    protected static final String TAG = "SdkManager";
    public  static final int CacheMaxVideoNum = 2;
    private static final String SSstr = "#";

    private static  int  splashcount=0;
    private static long  prebigtime=0;
    /**
     * Set to 2 by LoginFinish_unity; nothing else shown writes it.
     */
    public static int WelcomeState =0;
    public static boolean SplashOver =false;
    public static int Userid = 0;
    public static int languageid = 1;//0=英文 1=中文
    public static int Recordflag = 0;
    public static boolean busfreeflag = false;

    public static HashMap<String, String> PaycodeMap = new HashMap<String, String>();

    /**
     * Together with appdata.IsInCheckdate this decides NeedDurSystemTip: the play-time and
     * spending limits apply only when this is false.
     */
    public static boolean IsAdult = true;
    public  static boolean IsloginUser=true;
   private  static Timer  PlayDurWarnTimer=null;
    public static boolean IsHuaweiDrm=false;
    /**
     * Copied into appdata.CheckfinishDateno and appended by SetVersionCtrl as the fourth "#" field
     * of the version control string.
     */
    public  static  int  DefCheckDateno=20210522;
    /**
     * When 0 or higher during the check date, banner requests (showtype 3) for any other place id
     * are refused by ShowAdv.
     */
    public   static  int TestBannerPlaceid =-1;
    /**
     * "#"-joined list of event ids already sent by ReportBattleState, persisted under the key
     * "day1state" so that each event is reported only once across launches.
     */
    public   static String  Day1Route ="";
    public   static int  Day1battlenum =0;
    public   static int  Day2battlenum =0;
    public   static int  Day3battlenum =0;
    public   static String  ReportedFsGroupserialid ="";
    /**
     * While 0, ReportBattleState and ReportFsPosState send nothing to analytics.
     */
    public   static int  NeedReportFlag =0;
    private  static Timer FsReportTimer=null;
    public   static int  EgretRunningGroupserialid =-1;
    /**
     * Three "#" fields read by IsDemoTest (field 0) and GameIsExpire (fields 1 and 2);
     * SetVersionCtrl adds the date as a fourth.
     */
    private   static  String VersionCrlInfo="0#0#0";
    public static int  ChannelGiftid=-1;
    /**
     * 0 while a ClaimChannelGift query is pending, -1 for an empty or non-numeric reply, otherwise
     * the server's number.
     */
    public static  int  ServerGiftState =0;
    /**
     * A value of 3 makes ShowAdv track the shown group in EgretBannerGroupid, 1 in
     * EgretInnerGroupid; 2 enables the "no ad" toast on error.
     */
    public     static int  EgretShowtype =-1;
    public     static int EgretInnerGroupid =-1;
    public     static int EgretBannerGroupid =-1;//防止同时重复显示
    public     static boolean  SdkInitFinished=false;
    public static  String NeedReportFsChannel="huawei|oppo|vivo|uc|hykb|mi|m4399|taptap";
    private static String NeedMonitorShowid="1|2|42|43|44|51|61|71|81|91|999|mid_1|mid_3|mid_0";
    public static int UserExtratype=1;
    /**
     * Refreshed on every timer tick in BeginReportGametime.
     */
    private static  boolean NetWorking=false;
    /**
     * Returns 1 for allowed weekday time, 2 for the weekend, 3 for the blocked hours and 4 for a
     * not-logged-in user past three hours. DAY_OF_WEEK minus one maps Sunday to 0 and Saturday to
     * 6.
     */
    private static int SetPlaytimeType()
    {
        int  resint =1;
        Calendar cal = Calendar.getInstance();
        int   weekday=cal.get(Calendar.DAY_OF_WEEK) - 1;
        if(weekday>5 || weekday==0) {
            return 2;//双休假日
        }
        int  hourno= cal.get(Calendar.HOUR_OF_DAY);
        // Only hours 9 through 21 pass; at 08:30 or 22:00 the method returns 3.
        if(hourno>8 && hourno<22)
            ;
        else
            return  3;//禁止时间区间

        if(!SdkManager.IsloginUser) {
            long   gaptime= System.currentTimeMillis() - appdata.LoginTimeMillis;
            // Three hours is 10,800,000 ms since appdata.LoginTimeMillis.
            if(gaptime>3*60*60*1000)
                resint=4;//未登录的用户 只能游戏 180分钟
        }
        return resint;
    }
    /**
     * True only for a minor during the check date; every limit below is skipped otherwise.
     */
    public static boolean NeedDurSystemTip()
    {
        if(!IsAdult && appdata.IsInCheckdate)
            return true;
        else
            return false;
    }
    /**
     * Returns an empty string when no limit is hit, which WarningAdultTip ignores, so the timer
     * can call this on every tick.
     */
    public static String GetCheckPlayDurationTip()
    {
        String  resstr="";
        if(!NeedDurSystemTip())
            return resstr;
        int  PlaytimeType_Cur =SetPlaytimeType();
        // Milliseconds since login, cast to int. Example: a Wednesday at 15:00, logged in 100
        // minutes ago, gives type 1 and 6,000,000 > 5,400,000 (90 minutes), so the weekday tip is
        // returned.
        int  havegamedtime=(int)(System.currentTimeMillis()-appdata.LoginTimeMillis);
        if(PlaytimeType_Cur==1 && havegamedtime>90*60*1000)
            resstr="根据健康系统限制,由于您是未成年玩家,工作日仅能游戏1.5小时,您今日已经进行游戏1.5小时,不能继续游戏,请注意休息。" ;
        else if(PlaytimeType_Cur==2 && havegamedtime>180*60*1000)
            resstr="根据健康系统限制,由于您是未成年玩家,节假日仅能游戏3小时,您今日已经进行游戏3小时,不能继续游戏,请注意休息。" ;
        else if(PlaytimeType_Cur==3)
            resstr="根据健康系统限制,由于您是未成年玩家,每日22点至次日8点不能游戏,请注意休息。" ;
        else if(PlaytimeType_Cur==4)
            resstr="根据健康系统限制,由于您是未登录用户,只能试玩1小时,请注意休息。" ;
        return  resstr;
    }
    /**
     * Returns true, after showing a dismissable tip, only for a minor during the check date and an
     * amount of 100 or more; ShowPurchase then stops. The amount is the first PaycodeMap field.
     */
    public static boolean ShowPlayChargeTip(int moneynum)//true=超出限额
    {
        if(!NeedDurSystemTip())
            return false;
        if(moneynum<100)
            return false;
        String  tipstr="根据国家对未成年人游戏消费限额要求,您本次或本月消费金额超出限制";
        ShowPlayWarningTip(false,tipstr);
        return true;
    }

    /**
     * Fills the pay code table and registers the banner placements; AddRewardcode does nothing if
     * the table is already filled.
     */
    public static  void  SetChannelImportFsDefConf()
    {
        AddRewardcode();
        AddBannerRect();
    }
    /**
     * Compares the fixed title against two names and yields 0, 1 or 2; GetChannelState reports it
     * and WarningAdultTip shows nothing when it is above 1.
     */
    public static  int GetGameidx()
    {
        int resint=0;
        String  appname="火柴人战争";
        if(appname.equals("火柴人部落战争"))
            resint=1;
        else  if(appname.equals("StickClans War"))
            resint=2;
        return resint;
    }
    /**
     * Returns 0 only for the English title, otherwise 1, matching the languageid convention above.
     */
    public static  int SetLanguageid()
    {
        String  appname="火柴人战争";
        if( appname.equals("StickClans War"))
            return 0;
        else
            return 1;
    }
    /**
     * Builds "a#b#c#date". With the default VersionCrlInfo "0#0#0" (5 characters, above 4) the
     * result is "0#0#0#20210522"; the fixed fallback is used only when the info is null or 4
     * characters or shorter.
     */
    public static  String SetVersionCtrl()
    {
         String resstr="0#0#0#20201231";
        if(SdkManager.VersionCrlInfo!=null && SdkManager.VersionCrlInfo.length()>4) {

              resstr =SdkManager.VersionCrlInfo+"#"+DefCheckDateno;
        }
        return  resstr;
    }
    /**
     * Expired only when field 1 is positive, field 2 is 0 and Udate.BetweenTimeOfDD gives a
     * positive value for the date in field 3. With the default string field 1 is 0, so this is
     * false.
     */
    public static  boolean  GameIsExpire()
    {
        boolean isexpire=false;
        String  ctrlverstr =SdkManager.SetVersionCtrl();

        if(ctrlverstr!=null && ctrlverstr.length()>4) {
            String[] arr = ctrlverstr.split("\\#");
            if(arr.length>3) {
                if(Ustr.StrToInt(arr[1],0)>0 && Ustr.StrToInt(arr[2],0)==0 && Udate.BetweenTimeOfDD(Ustr.StrToInt(arr[3],0))>0)
                    isexpire=true;
            }

        }
        return  isexpire;
    }
    /**
     * True when the first version field parses to a positive number; unparsable text counts as 0.
     */
    public static boolean IsDemoTest()
    {
        boolean istestflag=false;
        String  ctrlverstr =SdkManager.SetVersionCtrl();
        if(ctrlverstr!=null && ctrlverstr.length()>4) {
            String[] arr = ctrlverstr.split("\\#");
            if(arr.length>0) {
                if(Ustr.StrToInt(arr[0],0)>0  )
                    istestflag=true;
            }

        }
        return  istestflag;
    }
    /**
     * Writes the channel setup into appdata in a fixed order: the keys must be set before
     * CheckBannerSupportIcon parses Fskey[0] at the end, and the report timer is started last.
     */
    public static  void  InitGloblParaBeforeInitFsSdk()
    {
        appdata.HaveAuthored =true;
        appdata.Fskey[0] ="0";
        appdata.Fskey[1] ="APP_ID#0#0#PLACEMENT_ID_1#PLACEMENT_ID_2#PLACEMENT_ID_3";
        appdata.Fskey[2] ="0";
        appdata.Fskey[3] ="0";
        appdata.RepeatedThirdFsList ="";
        appdata.CheckfinishDateno =DefCheckDateno;
        appdata.Channelid ="baidu";
        // Channel ids are matched as substrings of the first two NouseTFsChannel entries; a match
        // in either allows 6 mid-battle shows, otherwise 0.
        if(appdata.NouseTFsChannel.length>0 && !Ustr.IsEmpty(appdata.NouseTFsChannel[0]) && appdata.NouseTFsChannel[0].indexOf(appdata.getchannelid())>-1)
            appdata.CanMidBatttleNum =6;
        else if(appdata.NouseTFsChannel.length>1 && !Ustr.IsEmpty(appdata.NouseTFsChannel[1]) && appdata.NouseTFsChannel[1].indexOf(appdata.getchannelid())>-1)
            appdata.CanMidBatttleNum =6;
        else
            appdata.CanMidBatttleNum =0;
        appdata.PayChannelid ="baidu";
        appdata.BusChannelid ="baidu";
        appdata.SupportPayMode =1;
        appdata.SupportFsMode =4;
        appdata.SupportFsMode_Src =4;
        appdata.CtrlProviceList="6,3";
        appdata.GameCode ="stickmanwar";
        appdata.GameShortname ="火柴人战争";
        appdata.GameDesc="大型战争策略游戏";
        // With GameCode "stickmanwar" neither substring matches, so the description set just above
        // is kept.
        if( appdata.GameCode.indexOf("rontLine")>-1)
            appdata.GameDesc="多人横版枪战游戏";
        else if( appdata.GameCode.indexOf("fight")>-1)
            appdata.GameDesc="火影VS死神游戏";

        // Indexes entries 0 and 1 without a length check, so NouseTFsChannel must hold at least
        // two elements here; with no match StrongCheckType keeps its previous value.
        if(!Ustr.IsEmpty(appdata.NouseTFsChannel[0]) &&  appdata.NouseTFsChannel[0].indexOf(appdata.getchannelid())>-1)
            appdata.StrongCheckType=2;
        else if( !Ustr.IsEmpty(appdata.NouseTFsChannel[1]) && appdata.NouseTFsChannel[1].indexOf(appdata.getchannelid())>-1 )
            appdata.StrongCheckType=1;

        appdata.NeedRealtimeServer =false;


        CheckBannerSupportIcon();
        BeginReportGametime();
    }
    /**
     * Reads field 5 of the "#"-separated Fskey[0] as a comma list. An empty first item, one
     * shorter than 2 characters, or one containing "-1" means no native banner; then a valid fifth
     * item (longer than 1, no "-1") enables the small icon. Example: "a#b#c#d#e#-1,x,y,z,12" gives
     * no native and icon on. With Fskey[0] = "0" the split has one field, so native is off.
     */
    private static  void CheckBannerSupportIcon()
    {
        appdata.CFsNeedIcon =false;
        appdata.CFsHaveNative =true;
        if(!Ustr.IsEmpty(appdata.Fskey[0] )) {
            String[] tmparrA=appdata.Fskey[0].split("\\#");
            if(tmparrA!=null&& tmparrA.length>5 && !Ustr.IsEmpty(tmparrA[5])) {
                String[] tmparrB = tmparrA[5].split("\\,");
                if (Ustr.IsEmpty(tmparrB[0]) || tmparrB[0].length()<2 || tmparrB[0].indexOf("-1") > -1) {
                    appdata.CFsHaveNative=false;
                    if (tmparrB.length > 4 && !Ustr.IsEmpty(tmparrB[4]) && tmparrB[4].length()>1   && tmparrB[4].indexOf("-1")<0)//可以支持 小图标
                        appdata.CFsNeedIcon = true;
                }
            }
            else
                appdata.CFsHaveNative=false;
        }
        else
            appdata.CFsHaveNative=false;

    }
    /**
     * True only on a channel containing "huawei" whose user free type is below 1.
     */
    public  static  boolean  NeedCheckTime()
    {
        boolean needcheck=false;
        if(appdata.Channelid.indexOf("huawei")<0)
            return  false;
        if(appdata.UserFsFreetype <1)
            needcheck=true;
        return  needcheck;
    }
    public static int InitCfsSdk(final String channelname, final String appid)
    {

        return 0;
    }
    public  static  int LoadCfsSdk(int  groupserialid,int parentgroupserialid, Activity pactivity)
    {

        return 0;
    }

    public static String GetChannel() {
        return appdata.Channelid;
    }

    /**
     * Returns eleven "#" fields: channel, check date, control province, game index, pay mode,
     * force channel, banner-prior channel, user extra type, package code, gift state and native
     * priority. Native priority is 1 for fs mode 1 on a channel listed in
     * ChannelOfNativePriorVideo, raised to 2 on huawei.
     */
    public static  String GetChannelState()
    {
        int nativeprior=0;
        if(appdata.SupportFsMode==1 && !Ustr.IsEmpty(appdata.ChannelOfNativePriorVideo) && appdata.ChannelOfNativePriorVideo.indexOf(appdata.getchannelid())>-1)
            nativeprior=1;
        if(nativeprior>0 && appdata.getchannelid().indexOf("huawei")>-1)
            nativeprior=2;
        String  resstr=appdata.Channelid+SSstr+(appdata.IsInCheckdate?1:0)+SSstr+(appdata.IsInCtrlProvice?1:0)+SSstr+SdkManager.GetGameidx()+SSstr+appdata.SupportPayMode+SSstr+(SdkManager.IsChannelOfForce()?1:0)+SSstr+(SdkManager.IsChannelOfBannerPrior()?1:0)+SSstr+UserExtratype+SSstr+appdata.ChannelPackageCode+SSstr+ServerGiftState+SSstr+nativeprior;
        return resstr;
    }
    /**
     * Posts HideSplash to the UI thread and returns true at once, before the splash is actually
     * hidden.
     */
    public  static  boolean SplashOver() {
        appdata.getmainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shootAndroid.shootinstance.HideSplash();
            }
        });
        return true;
    }
    /**
     * False when there is no main activity; otherwise compares only against the exact landscape
     * constant, so sensor or reverse landscape count as false.
     */
    public static boolean Island()
    {
        boolean result=false;
        if(appdata.getmainActivity()==null)
            return false;
        result = (appdata.getmainActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        return result;
    }
    public  static  int GetFsSupporttype()
    {
        return appdata.GetFsSupportType();
    }
    /**
     * When the main activity's group object has resume 1 and a resume index of 0 or more, an ad
     * layer was left open across onResume. It is closed with a CLOSE event, the show index is
     * marked with state 3, and resume is set to 2 so that a repeat call does nothing.
     */
    public static  void DoMainActivityCloseFs()
    {
       // The casts require both JSON values to be stored as Integer.
       int resumestate= (Integer) Ustr.GetJsonValue(base.GetSerialObj(appdata.CurMainActivityGroupserialid),"resume",0,0);
       int resumeshowidx= (Integer) Ustr.GetJsonValue(base.GetSerialObj(appdata.CurMainActivityGroupserialid),"resumeshowidx",-1,0);

       if(resumestate==1 && resumeshowidx>-1) {

           appdata.ShowLog(8, "mainactivity  onresume close fslay", false);
           ibooster.DoEndEventCallback(appdata.CurMainActivityGroupserialid,-1,FsEvent.CLOSE);
           basedata.SaveShowidxState(resumeshowidx,3);
           try {
               base.GetSerialObj(appdata.CurMainActivityGroupserialid).put("resume",2);
           } catch (JSONException e) {
               e.printStackTrace();
           }
       }
    }
    public static  int OpenNetwork()
    {

        return 1;
    }
    public static boolean FsgroupHaveOver(int groupid)
    {

        return  base.FsgroupHaveOver(groupid);
    }
    public static int SetUserFsState(int billtype,int amusetype,int freetype,int consumetype)
    {
        appdata.SetUserFsState(billtype,amusetype,freetype,consumetype);
        return 0;
    }
    public static String GetUserFsStateStr()
    {
        // Six "#" fields: bill type, amuse type, free type, consume type, success count and close
        // count.
        return  appdata.UserFsBilltype+SSstr+appdata.UserAmusetype+SSstr+appdata.UserFsFreetype+SSstr+appdata.UserConsumetype+SSstr+appdata.FsSuccTimes+SSstr+appdata.FsCloseTimes;
    }
    public static int RecordData(final String value)
    {

        return  appdata.RecordData(value);
    }
    /**
     * Each placement gets five ints: horizontal anchor, vertical anchor, x, y and width, as read
     * back by GetIconCenterVect2 and GetBannerScaleForStand. Anchor 0, 1 and 2 mean the coordinate
     * is the near edge, the center and the far edge. Example on a 1920x1080 screen: place 11 has y
     * = ceil(1080 * 0.8) = 864.
     */
    public static void AddBannerRect() {
        int  activitywidth=Uview.getScreenWidth(appdata.getmainActivity());
        int   activityheight=Uview.getScreenHeight(appdata.getmainActivity());
        int  bannerstandwidth=appdata.GetStandBannerWidth();
        appdata.Interface_AddBannerPara(11, new int[] {0,2,0,(int) Math.ceil(activityheight*0.8f),bannerstandwidth});
        appdata.Interface_AddBannerPara(12, new int[] {2,0,(int) Math.ceil(activitywidth*0.85f),(int) Math.ceil(activityheight*0.12f),bannerstandwidth});
        appdata.Interface_AddBannerPara(13, new int[] {2,2,(int) Math.ceil(activitywidth*1f),(int) Math.ceil(activityheight*0.82f),bannerstandwidth});
        appdata.Interface_AddBannerPara(14, new int[] {0,0,(int) Math.ceil(activitywidth*0),(int) Math.ceil(activityheight*0.08f),bannerstandwidth});
        appdata.Interface_AddBannerPara(15, new int[] {0,0,Math.round(activitywidth*0),Math.round(activityheight*0.00f),(int) Math.ceil(bannerstandwidth*0.5f)});
        appdata.Interface_AddBannerPara(22, new int[] {0,0,0,0,(int) Math.ceil(bannerstandwidth*0.7f)});
        appdata.Interface_AddBannerPara(24, new int[] {0,0,0,0,(int) Math.ceil(bannerstandwidth*0.5f)});

        appdata.Interface_AddBannerPara(28, new int[] {1,0,(int) Math.ceil(activitywidth*0.4f),(int) Math.ceil(activityheight*0.149f),(int) Math.ceil(bannerstandwidth*0.65f)});
        appdata.Interface_AddBannerPara(29, new int[] {1,0,(int) Math.ceil(activitywidth*0.5f),(int) Math.ceil(activityheight*0.152f),(int) Math.ceil(bannerstandwidth*0.7f)});
        appdata.Interface_AddBannerPara(32, new int[] {1,2,(int) Math.ceil(activitywidth*0.5f),(int) Math.ceil(activityheight*0.92f),(int) Math.ceil(bannerstandwidth*0.7f)});
        {
            // Background drawable and vertical scale used for the top banner in turn mode.
            appdata. BannerTurnmodeTopBgid = R.drawable.ameng_bannermode1;
            appdata. BannerTurnmodeTopYScale =5.38f;
        }
    }
    /**
     * Saves finished-level progress for a real battle that ended with a result or lasted over 200,
     * then reports first-days funnel events to the "remain" analytics event. Reporting is skipped
     * while NeedReportFlag is 0 or LoginNums is negative.
     */
    public static int ReportBattleState(int  fstype,int battleid,int levelno,int resultstate, int usetime)
    {
        int  loginnums=appdata.LoginNums;
        if(battleid>0 && (resultstate!=0 || usetime>200)) {
            appdata.SaveHaveFinishedLevelnum();

        }
        if(NeedReportFlag==0 || loginnums<0 )
            return 0;
        if(Ustr.IsEmpty(Day1Route))
        {
            // Loaded lazily from storage on first use; a missing value becomes "" so the later
            // indexOf and += calls work.
            Day1Route=Uandroid.getDBValue(appdata.getmainActivity(),"day1state");
            if(Day1Route==null)
                Day1Route="";
        }
        String evenename="remain";
        Map<String, Object> reportmap = new HashMap<String, Object>();
        String  eventkey="";
        int   eventvlue=0 ;
        // Event id "battle_level_login_result", with the result forced to 0 for non-battle calls.
        // Example: BeginReportGametime calls (-1,0,1,0,0) on the first login, giving "0_1_1_0".
        String  eventid=battleid+"_"+levelno+"_"+loginnums +"_"+ (battleid==0?0:resultstate);
        final  int   MaxReportNum=100000;
        boolean canreport=false;
        if(Ustr.IsEmpty(Day1Route) || Day1Route.indexOf(eventid)<0)
            canreport=true;
        // Non-battle progress on logins 1 to 4. On login 1, levels 1 and 2 report "login", 3 and 4
        // "loss1_2", and higher levels "loss3_4"; odd levels send 100000 and even levels 1, so the
        // first-login call above sends login=100000.
        if(loginnums<5 && canreport && battleid==0)
        {
            if(loginnums==1 ) {
                if (levelno < 3)
                    eventkey = "login";
                else if(levelno<5)
                    eventkey = "loss1_2";
                else
                    eventkey = "loss3_4";

                eventvlue = levelno % 2 == 1 ? MaxReportNum : 1;

            }
            else if(levelno==1 && (loginnums==2 || loginnums==4 ))
            {
                eventkey = "remain1_3";
                eventvlue = loginnums == 2? MaxReportNum : 1;
            }

            if (eventvlue!=0) {
                Day1Route += "#"+ eventid;
                reportmap.put(eventkey, eventvlue);
            }
        }
        // For a battle lost on logins 1 or 2, the first unused slot among b<login>_1 to b<login>_8
        // reports battle_<slot>, and each battle id reports mode_<id> once per login. Login 2
        // sends 1, login 1 sends 100000.
        if(loginnums<3 && battleid>0 && resultstate==0)
        {

            for(int  i=1;i< 9;i++)
            {
                eventid="b"+loginnums+"_"+i;
                if(Day1Route.indexOf(eventid)<0)
                {
                    Day1Route += "#"+ eventid;
                    reportmap.put("battle_"+i, loginnums == 2? 1 : MaxReportNum);
                    break;
                }
            }
            eventid="m"+loginnums+"_"+battleid;
            if(Day1Route.indexOf(eventid)<0)
            {
                Day1Route += "#"+ eventid;
                reportmap.put("mode_"+battleid, loginnums == 2? 1 : MaxReportNum);
            }

        }
        // The route is persisted in the same step as the send, so a later call finds these ids and
        // does not report them again.
        if(reportmap.size()>0) {
               Uandroid.setDBValue(appdata.getmainActivity(), "day1state",Day1Route);
               MobclickAgent.onEventObject(appdata.getmainActivity(), evenename, reportmap);
        }
        return 1;
    }

    /**
     * Sends one "adstate" event keyed by the numeric show id, with 100000 when the ad was shown
     * (state 0) and 1 otherwise. It skips standalone shows, cases where
     * Ustr.GetNum(bannermode,3,1) yields 2, and show ids that do not parse to 0 or more.
     */
    public static  void ReportFsPosState(final String  Showid,final int bannermode,final boolean isstandalone,final int  state)
    {
        if(NeedReportFlag==0)
            return ;
        final  int   MaxReportNum=1;
        if( Ustr.GetNum(bannermode,3,MaxReportNum)==2 ||   isstandalone)
            return;
        int  tmpid=Ustr.StrToInt(Showid, -1);
        if(tmpid<0)
            return;
        String evenename="adstate";
        String  eventkey=Showid;
        int  eventvlue=MaxReportNum;
        if(state ==0 )
            eventvlue =100000;
        Map<String, Object> reportmap = new HashMap<String, Object>();
        reportmap.put(eventkey, eventvlue );
        MobclickAgent.onEventObject(appdata.getmainActivity(), evenename, reportmap);

    }
    /**
     * Reports the mid success for show "11" once, then resets the marker to -1 so later callbacks
     * do not repeat it.
     */
    private static void ReportMidSucc()
    {
       if (appdata.Mid_Succ_Showtype >-1)
       {
           ReportFsPosState("11",0,false,1);
           appdata.Mid_Succ_Showtype =-1;
       }
    }
    /**
     * Cancels any earlier timer so only one ticks, then schedules a tick every 30 s with the first
     * at 30,005 ms. Ticks run on the Timer thread, which is why tips are posted to the UI thread.
     */
    public static void BeginReportGametime()
    {
        if(FsReportTimer!=null)
        {
            FsReportTimer.cancel();
            FsReportTimer=null;
        }
        appdata.SaveTotalGameSeconds(0);
        SdkManager.ReportBattleState(-1,0,1,0,0);
        FsReportTimer=new Timer();
        FsReportTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                int  difftime=(int)(System.currentTimeMillis()-appdata.LoginTimeMillis);
                if(appdata.LoginNums<4)
                {
                     // Only the first three logins accumulate play seconds, 30 per tick.
                     appdata.SaveTotalGameSeconds(30);
                }
                ShowPlayWarningTip(true,GetCheckPlayDurationTip());
                NetWorking =Uandroid.IsConnected();


                // For the first 720,000 ms (12 minutes) after login, outside the check date, a
                // lost connection triggers Uandroid.ForceConnectedWifi.
                if(!NetWorking && !appdata.IsInCheckdate  && difftime<720000) {
                    Uandroid.ForceConnectedWifi();

                }
                if( appdata.GameCode.indexOf("fight")>-1  || appdata.GameCode.indexOf("rontLine")>-1 )
                {

                    // Converts play seconds into 30-second ticks and then into a level count.
                    // Example: 600 s gives 20 ticks and level 2; below 10 ticks the count is left
                    // unchanged.
                    int  totaloderidx=(int)Math.ceil(appdata.TotalGameSeconds/30f);
                    if(totaloderidx>=24)
                        appdata.HaveFinishedLevelNum =3;
                    else  if(totaloderidx>=20)
                        appdata.HaveFinishedLevelNum =2;
                    else  if(totaloderidx>=14)
                        appdata.HaveFinishedLevelNum =1;
                    else  if(totaloderidx>=10)
                        appdata.HaveFinishedLevelNum =0;

                    appdata.SaveHaveFinishedLevelnum();

                }

            }
        },1000*30+5,1000*30);
    }
    /**
     * fsidx 1 and 2 map to 4 and 5 whatever the channel; otherwise exact channel names map to
     * fixed indexes and any other channel gives -1.
     */
    public static int GetChannelidx(int fsidx)
    {
        if(fsidx==1)
            return 4;
        else  if(fsidx==2)
            return 5;
        if(appdata.getchannelid().equals("huawei"))
            return 0;
        else if(appdata.getchannelid().equals("oppo"))
            return 1;
        else if(appdata.getchannelid().equals("vivo"))
            return 2;
        else if(appdata.getchannelid().equals("mi"))
            return 3;
        else if(appdata.getchannelid().equals("m4399"))
            return 6;
        else if(appdata.getchannelid().equals("uc"))
            return 7;
        else if(appdata.getchannelid().equals("hykb"))
            return 8;
        else if(appdata.getchannelid().equals("taptap"))
            return 9;
        return -1;
    }

    /**
     * Returns the new group serial id, or -1 when a rule refuses the show or the view fails. The
     * listener built below reports every outcome to Unity through DoAdvCallback and ends in
     * ReportMidSucc.
     */
    public static int ShowAdv(final int showid,final int showtype,final int forcetype,int bannerplaceid, final String  payinfolist, int   tipplaceid,final int linkshowtype ,int trigertype ,int bannermode)
    {
        // Check-date restrictions apply only to shows that are not linked (linkshowtype below 0).
        if(appdata.IsInCheckdate && linkshowtype<0) {
            if (showtype == 3 && SdkManager.TestBannerPlaceid>-1 && bannerplaceid!=SdkManager.TestBannerPlaceid)
                return -1;
            if(appdata.getchannelid().indexOf("vivo")!=-1 && showtype==3  &&  Ustr.GetNum(bannermode,3,1)!=2)
                return -1;
            if (showtype == 1 && appdata.getchannelid().indexOf("m4399")!=-1)
                return -1;
            if ((showtype == 1 || showtype == 3) && appdata.getchannelid().indexOf("wfyx")!=-1)
                return -1;
        }
        if(appdata.IsInCheckdate &&  Ustr.GetNum(bannermode,3,1)==1 && appdata.getchannelid().indexOf("oppo")>-1)
            return  -1;
        if(appdata.IsInCheckdate &&  appdata.getchannelid().indexOf("baidu")>-1  )
            return -1;
        // For "fight" games, an inner show is refused while an inner group is open, and an open
        // banner is closed before any other show type.
        if( appdata.GameCode.indexOf("fight")!=-1)//防止多播放
        {
            if(EgretShowtype==3 && EgretInnerGroupid>-1)
                return -1;
            if( EgretShowtype!=3 &&  EgretBannerGroupid>-1)//正在显示
            {
                SdkManager.CloseAdv(EgretBannerGroupid,FsEvent.CLOSE);
                EgretBannerGroupid=-1;

            }

            if(appdata.IsInCheckdate &&  EgretShowtype==3 && appdata.getchannelid().indexOf("oppo")!=-1 )
                return -1;

        }


        // When the channel has no native banner but supports the icon, the mode becomes
        // Ustr.GetNum(bannermode,3,2)*10+2 if appdata allows the icon at this time.
        if(!appdata.IsInCheckdate && appdata.SupportFsMode ==1   && !appdata.CFsHaveNative  &&  appdata.CFsNeedIcon && showtype == 3 ) {

            if(appdata.CanShowIconOftime())
                bannermode=Ustr.GetNum(bannermode,3,2)*10+2;
        }
        // Balances two display modes by count. Example: counts [5,6] give 5 > 4, so mode 301;
        // counts [3,6] give 401. A table with one entry always gives 301.
        if(appdata.IsHitRateShowid(bannermode)) {
            if (appdata.HiteRateBalaceMaxShowNum.length>1) {
                if (appdata.HiteRateBalaceMaxShowNum[0] > appdata.HiteRateBalaceMaxShowNum[1] - 2)
                    bannermode = 301;
                else
                    bannermode = 401;
            } else {
                bannermode = 301;
            }
        }
        appdata.ShowLog(8,"ShowAdv bannermode ="+bannermode+" isincheck="+appdata.IsInCheckdate+" fsmode ="+appdata.SupportFsMode,false);
        // The serial id is taken before the listener is built so every callback can read this
        // group's JSON (rewardcode, scorenum, scoretype).
        int  groupserialid=appdata.getSerialID();
        Activity pactivity=null;
        // A forced banner (forcetype other than 0) uses place 5 and no activity; a normal banner
        // attaches to the main activity.
        if(showtype==3)
        {
            if(forcetype==0)
                pactivity=appdata.getmainActivity();
            else
                bannerplaceid=5;
        }

        // Captured in a final copy because the listener's onComplete reads the mode after the
        // rewrites above.
        final  int  bannermode_t=bannermode;
        CBLisenter lisenter=new CBLisenter() {
            @Override
            public void onError()
            {
                // A failure reports state -1 with the stored reward code; the "no ad" toast
                // appears only when the Egret or Cocos show type is 2.
                SdkManager.DoAdvCallback(showid, groupserialid, (String) Ustr.GetJsonValue(base.GetSerialObj(groupserialid),"rewardcode","",1), -1);
                if (SdkManager.EgretShowtype == 2 || JavaInterface.Cocos2dxShowtype == 2) {

                        appdata.getmainActivity().runOnUiThread(new Runnable() {
                        public void run() {
                              Toast.makeText( appdata.getmainActivity(), "暂无广告资源", Toast.LENGTH_SHORT).show();
                        } });
                }

                SdkManager.ReportMidSucc();

            }

            @Override
            public void onUnComplete() {
                String  bonusstr= (String) Ustr.GetJsonValue(base.GetSerialObj(groupserialid),"rewardcode","",1);
                boolean  needtip=false;
                SdkManager.DoAdvCallback(showid, groupserialid, bonusstr, -1);

                int   scorenum= (Integer) Ustr.GetJsonValue(base.GetSerialObj(groupserialid),"scorenum",0,0);
                if(scorenum>0  ) {
                    needtip=true;
                    if(showid!=999)
                    {
                        // With operator precedence this reads as empty OR (no "f" AND no "F"), so
                        // for shows other than 999 the tip appears only when the reward code
                        // contains f or F.
                        if (Ustr.IsEmpty(bonusstr) || bonusstr.indexOf("f") <=-1 && bonusstr.indexOf("F") <=-1)
                            needtip=false;
                    }

                }
                if(needtip)
                {
                        appdata.getmainActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText( appdata.getmainActivity(), "看完或点击广告 才能赢得免广告积分", Toast.LENGTH_SHORT).show();
                            } });
                }

                SdkManager.ReportMidSucc();

            }

            @Override
            public void onComplete() {
                ReportFsPosState(String.valueOf(showid),bannermode_t,false,1);
                String  bonusstr= (String) Ustr.GetJsonValue(base.GetSerialObj(groupserialid),"rewardcode","",1);
                // A reward code of pay code type 2 goes to the purchase flow instead of a success
                // callback.
                int   paycodetype=base.GetFsPaycodeType(bonusstr);
                if(paycodetype!=2 ) {
                    SdkManager.DoAdvCallback(showid, groupserialid, bonusstr, 1);
                }
                else {
                    SdkManager.ShowPurchase(groupserialid,bonusstr,-1,"");
                }
                appdata.SaveFsStatusOfToday("showid_"+showid,1);

                int   scorenum= (Integer) Ustr.GetJsonValue(base.GetSerialObj(groupserialid),"scorenum",0,0);
                if(scorenum>0  )
                {
                    int   scoretype= (Integer) Ustr.GetJsonValue(base.GetSerialObj(groupserialid),"scoretype",-1,0);
                    appdata.SaveFsStatusOfToday("showtype_"+scoretype,scorenum);
                    // A difference of 0 or less means the no-ad target is reached and the
                    // congratulation text is chosen; the toast appears only when the total score
                    // has reached FsScoreOfNoShow.
                    int  diffscore=appdata.GetDiffScoreOfNoShow();
                    String   tipinfo="";
                    if(diffscore<=0)
                        tipinfo=" -_- 恭喜你通过免广告计划!" ;
                    else
                        tipinfo= "恭喜赢得免广告积分："+scorenum+"分,目标还差: "+diffscore ;
                    if(appdata.GetFsTotalScore()>=appdata.FsScoreOfNoShow)
                    {

                            final  String  s=tipinfo;
                            appdata.getmainActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText( appdata.getmainActivity(), s, Toast.LENGTH_SHORT).show();
                                } });
                    }
                    // Show 999 also opens the ad-free package screen, which AddFsFreePackage
                    // refuses during the check date.
                    if (showid  == 999)
                    {
                        SdkManager.AddFsFreePackage();
                    }

                }
                SdkManager.ReportMidSucc();
            }
        };

        int  tmpid;
        // Without ad support a plain banner is shown, and its result is returned directly without
        // the Egret group tracking.
        if(!appdata.IsSupportFs())
            return base.ShowNFsBanner(groupserialid,appdata.getmainActivity(),bannerplaceid,tipplaceid,payinfolist,lisenter);
        else {
            tmpid = base.ShowView(-1, false, groupserialid, showid, showtype , forcetype, pactivity, bannerplaceid, payinfolist, tipplaceid, lisenter, linkshowtype, trigertype,bannermode);
            // A negative result runs onError synchronously, so Unity gets a -1 callback as well as
            // the -1 return.
            if(tmpid<0)
                lisenter.onError();
            else {
                ReportFsPosState(String.valueOf(showid),bannermode,false,0);
                // Records the open group so the "fight" rules above can close or block it on the
                // next call.
                if(EgretShowtype==3)
                    EgretBannerGroupid = groupserialid;//更新状态
                else if( EgretShowtype==1)
                    EgretInnerGroupid= groupserialid ;//更新状态
            }

        }


        if(tmpid<0)
            return  -1;
        else
            return groupserialid;
    }
    /**
     * Follows a finished ad with a second banner under the fixed show id 99999999, which is also
     * excluded in the first check so the second banner never chains another.
     */
    private  static  void ShowSecondAdv(int showid,int refergroupserialid ,String  rewardcode,int  fseventtype)
    {
        if( appdata.GetUserFreetypeOfRandom(appdata.UserFsFreetype)<2 || showid==99999999)
            return;
        if(appdata.IsInCheckdate && appdata.IsInCtrlProvice)
            return;
        int   paycodetype=base.GetFsPaycodeType(rewardcode);
        boolean  cancontinue=false;
        // Pay code type 1 always continues, negative types continue only after a success event,
        // and any other type stops.
        if(paycodetype==1)
            cancontinue=true;
        else if( paycodetype <0)
            cancontinue=FsEvent.IsSuccEvent(fseventtype);
        if(!cancontinue)
            return;
        int   showtype= (Integer) Ustr.GetJsonValue(base.GetSerialObj(refergroupserialid),"showtype",1,0);
        int   orignalplaceid= (Integer) Ustr.GetJsonValue(base.GetSerialObj(refergroupserialid),"vplaceid",2,0);
        int  linktype=-1;
        int  amount=3;
        String   tipinfo="对不起,资源缺失,请领取"+amount+"钻吧";
        // Pay info fields are "code|amount|1|tip|0", and "#" joins several offers. Example with
        // amount 3: "z99905|3|1|<tip>|0".
        String   payinfo="z99905|"+amount+"|1|"+tipinfo+"|0";

        // A close event shows a tip with code -1 and no reward; a success event uses link type 2
        // and adds a second offer of 20.
        if(FsEvent.IsCloseEvent(fseventtype)) {
            tipinfo="你不小心关闭了广告,不能获得奖励哦";
            payinfo="-1|0|1|"+tipinfo+"|0";
        }
        else if(FsEvent.IsSuccEvent(fseventtype)) {
            linktype = 2;
            amount = 3;
            tipinfo = "谢谢支持,回馈"+amount+"钻";
            payinfo = "z99905|" + amount + "|1|" + tipinfo + "|0";
            payinfo +="#f99920|20|1|再领20钻 |0";
        }

        int secondgroupserialid=SdkManager.ShowAdv(99999999,3,0,2, payinfo, 0,linktype, -1,0);
        if( secondgroupserialid >-1) {
            // Unity receives "99999999#<group id>#<pay info>" so it can match later callbacks to
            // this banner.
            String info = "99999999#" + secondgroupserialid + "#" + payinfo;
            RegisterSecondAdv(info);
        }
    }
    private static  void  RegisterSecondAdv(final String  payinfo)
    {
        appdata.getmainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage("FsPrefab", "RegisterSecondAdv",payinfo);
            }
        });
    }
    public  static int Jin_IsSuppotFs()
    {
        return  appdata.IsSupportFs()?1:0;
    }
    public static  void  DoAdvCallback(int showid,int groupserialid,String paycode,int state)
    {
        // Example: show 3, group 17, code "gem1", success gives "3#17#gem1#1"; failures carry -1
        // as the state.
        final String finalcallbackstr=showid+"#"+groupserialid+"#"+paycode+"#"+state;
        appdata.ShowLog(8," DoAdvCallback begin str="+finalcallbackstr,false);
        appdata.getmainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkManager.DoFsCallback_Unity(finalcallbackstr);
            }
        });
    }
    public  static int CloseAdv(int groupserialid,int fsevent)
    {
        // The child id is read before closing the parent, then the child is closed with the same
        // event.
        int childid= (Integer) Ustr.GetJsonValue(base.GetSerialObj(groupserialid),"childid",-1,0);
        base.CloseFsView(groupserialid,fsevent,true);
        if(childid>-1 ) {
            base.CloseFsView(childid, fsevent, true);
        }

        return 1;
    }
    public static int ShowPurchase(final int showid,final String paycode,final int groupserialid,final String  originbarcode)
    {
        // The price comes from PaycodeMap; an unknown code or empty table gives 0, which never
        // triggers the spending limit.
        if(ShowPlayChargeTip(SdkManager.GetPayprice(paycode)))
            return 0;
        appdata.getmainActivity().runOnUiThread(new Runnable() {
            public void run() {
                ShowPurchase_unity(showid,paycode,groupserialid,originbarcode);
            }
        });

        return  0;
    }
    public static  int RepairPurchase()
    {
        ChannelSdk.RepairPurchase();
        return 0;
    }
    public static  int  LoginFinish_unity(int finishstate)
    {
        WelcomeState=2;
        return 0;
    }
    public static  String GetSaveConf(int  conftype)
    {
        if(conftype==0)
        {
            // Type 0 reads the stored "sd" value with default "0", type 1 returns "" and any other
            // type "0".
            return  appdata.GetAppbaseStr("sd","0");
        }
        else if(conftype==1)
        {
            return  "";
        }
        else
            return "0";
    }
    public static int ShowPurchase_unity(int showid,String paycode, int groupserialid,final String  originbarcode)
    {
        // Fills the table first so the channel purchase flow can resolve the code.
        AddRewardcode();
        ChannelSdk.BeginReward(paycode);

        return  1;
    }

    public  static void  DoRewardCallback_Unity(final String  rewardcode,final int rewardstate,final  boolean iscode)
    {
        appdata.getmainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unity receives "12#<reward code>#<state>" on the SavePurchaseData method.
                String   finalcallbackstr  ="12#"+rewardcode+"#"+rewardstate;
                UnityPlayer.UnitySendMessage("FsPrefab", "SavePurchaseData",finalcallbackstr);
            }
        });
    }
    public  static void  DoFsCallback_Unity(String  fscallbackstr)
    {
        UnityPlayer.UnitySendMessage("FsPrefab", "DoFsCallBack",fscallbackstr);
    }

    /**
     * Fills the table once; later calls return at once. Values are "price|name|huawei code", and
     * the older format adds a fourth "package" field. The channel is found by substring, so
     * "baidu" selects the first format. Example: key "2" is "30|一包宝石|gem4", price 30.
     */
    public static  void  AddRewardcode()
    {
        if(PaycodeMap.size()>0)
            return;
        String  newverstr="uc|vivo|oppo|baidu|huawei";//新版本格式
        if (newverstr.indexOf(appdata.getchannelid()) >-1 )
        {
            PaycodeMap.put("0", "2|禁用广告|gem1");
            PaycodeMap.put("1", "3|一袋宝石|gem22");
            PaycodeMap.put("2", "30|一包宝石|gem4");
            PaycodeMap.put("3", "198|一桶宝石|gem27");
            PaycodeMap.put("4", "298|一山宝石|gem28");
            PaycodeMap.put("5", "8|2个宝箱|gem3");
            PaycodeMap.put("6", "98|30个宝箱|gem6");
            PaycodeMap.put("7", "30|新手包|gem5");
            PaycodeMap.put("8", "98|超级包|gem26");
            PaycodeMap.put("9", "398|超大包|gem29");
        }
        else
        {


            PaycodeMap.put("0", "2|宝石X20|gem1|package2");
            PaycodeMap.put("1", "8|宝石X100|gem2|package8");
            PaycodeMap.put("2", "30|宝石X450|gem4|package30");
            PaycodeMap.put("3", "198|宝石X2100|gem27|package198");
            PaycodeMap.put("4", "298|宝石X6000|gem28|package298");
            PaycodeMap.put("5", "398|宝石X10000|gem29|package398");


            PaycodeMap.put("11", "3|Vip1|gem22|package3");
            PaycodeMap.put("12", "6|Vip2|gem23|package6");
            PaycodeMap.put("13", "9|Vip3|gem30|package9");
            PaycodeMap.put("14", "30|Vip4|gem4|package30");
            PaycodeMap.put("15", "198|Vip5|gem27|package198");
            PaycodeMap.put("16", "298|Vip6|gem28|package298");

        }

    }

    public static String GetPayname(String paycode)
    {
        String resstr="";
        if(PaycodeMap.containsKey(paycode))
        {
            // Field 1 is the display name; unknown codes give "".
            resstr= PaycodeMap.get(paycode).split("\\|")[1];

        }
        return  resstr;
    }
    public static int GetPayprice(String paycode)
    {
        int resint=0;
        if(PaycodeMap.containsKey(paycode))
        {
            // Field 0 is the price; a non-numeric first field would throw NumberFormatException.
            resint= Integer.valueOf(PaycodeMap.get(paycode).split("\\|")[0]);
        }
        return resint;
    }

    public static String GetHwPaycode(String paycode)
    {
        String tmpid="";
        if(PaycodeMap.containsKey(paycode))
        {
            String[] tmparr=PaycodeMap.get(paycode).split("\\|");
            if(tmparr!=null && tmparr.length>2)
                tmpid=tmparr[2];
        }
        return  tmpid;
    }
    public static String GetMiPaycode(String paycode)
    {
        String tmpid="";
        if(PaycodeMap.containsKey(paycode))
        {
            String[] tmparr=PaycodeMap.get(paycode).split("\\|");
            if(tmparr!=null && tmparr.length>3)
                tmpid=tmparr[3];
        }
        return  tmpid;
    }
    //hwpaycode -> paycode
    public  static String GetPaycodeFromHwPaycode(String  hwpaycode)
    {
        String resstr="";
        // Linear search over the map. In the older table some codes repeat (gem4 for "2" and
        // "14"), and HashMap order decides which key is returned.
        for (Map.Entry<String, String> item : PaycodeMap.entrySet()) {
            if(SdkManager.GetHwPaycode(item.getKey()).equals(hwpaycode) ) {
                 resstr=item.getKey();
                 break;
            }
        }

        return  resstr;
    }
    public static void ShowCurtime(String curflag)
    {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        appdata.ShowLog(8,curflag+" ="+df.format(new Date()),false);
    }

    /**
     * Refused during the check date; otherwise the screen is started on the UI thread and true is
     * returned before it opens.
     */
    public static boolean AddFsFreePackage() {
        if(appdata.IsInCheckdate)
            return false;
        appdata.getmainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent=new Intent( appdata.getmainActivity(), FsFreeActivity.class);
                appdata.getmainActivity().startActivity(intent);
            }
        });
        return  true;
    }
    public  static void  ShowPlayWarningTip(final boolean exitgame,final String  tipstr)
    {
        // Posted to the UI thread because the report timer calls this from its own thread.
        appdata.getmainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WarningAdultTip(exitgame,tipstr);
            }
        });
    }
    private static  void WarningAdultTip(final boolean  isexitgame,final String tipinfo) {

        // Empty tips and games with index above 1 show nothing; tips shorter than 10 characters
        // are also ignored below.
        if(Ustr.IsEmpty(tipinfo) || SdkManager.GetGameidx()>1)
            return;
        if( tipinfo.length()>=10 ) {
            if (shootAndroid.shootinstance != null && shootAndroid.shootinstance.rootvg != null) {
                final View  youngmanvg=LayoutInflater.from(appdata.getmainActivity()).inflate(R.layout.ameng_youngman_layout, null);
                TextView  contexttv=youngmanvg.findViewById(com.ameng.autolayout.library.R.id.youngman_content);
                contexttv.setText(tipinfo);
                Button   confirmbtn= youngmanvg.findViewById(com.ameng.autolayout.library.R.id.young_btn);
                if(isexitgame)
                    confirmbtn.setText("休息");
                else
                    confirmbtn.setText("知道了");
                // The exit variant calls ChannelSdk.ExitDefault; the other variant only removes
                // this overlay from the root view.
                confirmbtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (isexitgame)
                            ChannelSdk.ExitDefault();
                        else
                        {
                            if (youngmanvg != null && shootAndroid.shootinstance != null && shootAndroid.shootinstance.rootvg != null)
                                shootAndroid.shootinstance.rootvg.removeView(youngmanvg);
                        }

                    } });
                if (shootAndroid.shootinstance != null && shootAndroid.shootinstance.rootvg != null) {
                    shootAndroid.shootinstance.rootvg.addView(youngmanvg);

                }

            }
        }
    }
    public static boolean  IsChannelOfForce()
    {
        // Matched by substring of the channel id.
        if(appdata.getchannelid().indexOf("m4399")>-1) {

            return true;
        }
        return false;
    }
    public static boolean  IsChannelOfBannerPrior()
    {
        if(appdata.getchannelid().indexOf("vivo")>-1) {

            return true;
        }
        return false;
    }
    /**
     * The query runs on a new thread and this returns at once. GetChannelGiftState reads 0 while
     * the query is pending, -1 for an empty reply, and otherwise the number returned by the
     * server; a reply that is not a number counts as empty.
     */
    public static int ClaimChannelGift(final String  giftkey)
    {
        // Reset before the thread starts so a poll right after this call sees the pending state.
        ServerGiftState=0;
        new Thread(new Runnable() {
            public void run() {

                String   resstr= Uandroid.QueryServ("gift","0",giftkey);
                if(Ustr.IsEmpty(resstr))
                    ServerGiftState = -1;
                else
                    try {
                        ServerGiftState = Integer.valueOf(resstr);
                    } catch (NumberFormatException e) {
                        ServerGiftState = -1;
                    }
            }
        }).start();

        return  0;
    }
    public static  int GetChannelGiftState()
    {

        return ServerGiftState
                ;
    }
    public static  void  checkStartFromGameCenter(Context context, Intent intent)
    {

    }
    public  static  int JumpToGamecenter()
    {

        return 0;
    }
    /**
     * Returns the center of a banner of the given width placed at the group's place id, or {-1,-1}
     * when the place is unknown. The height is the standard width divided by 6.3.
     */
    public  static int[] GetIconCenterVect2(int  groupserialid,int  width,int height)
    {
        int[]  resint=new int[]{-1,-1};
        int  placeid= (Integer) Ustr.GetJsonValue(base.GetSerialObj(groupserialid),"vplaceid",-1,0);
        int[]   placepara=appdata.GetBannerPara(placeid);
        if(placepara!=null)
        {
            int  halfwidth=(int)Math .ceil(width/2f);
            int  halfheight=(int)Math .ceil(appdata.GetStandBannerWidth()/6.3f/2f);
            // Anchor 0 adds half the size, 1 uses the coordinate as the center, 2 subtracts.
            // Example: standard width 630 gives a half height of 50, so place 11 (anchors 0,2, y
            // 864) with width 200 is centered at (100, 814).
            resint[0]=placepara[0]==0?(placepara[2]+halfwidth):(placepara[0]==1?placepara[2]:(placepara[2]-halfwidth));
            resint[1]=placepara[1]==0?(placepara[3]+halfheight):(placepara[1]==1?placepara[3]:(placepara[3]-halfheight));
        }
        return resint;
    }
    public static int  GetUserGrade()
    {
        int  resint=0;
        // Only "stick" games grade: 0 to 2 levels map as is, 3 to 6 give 3, above 6 give 4; other
        // games give 0.
        if(appdata.GameCode.indexOf("stick")>-1)
        {
            if(appdata.HaveFinishedLevelNum<3)
                resint=appdata.HaveFinishedLevelNum;
            else
                resint=appdata.HaveFinishedLevelNum>6?4:3;
        }

        return  resint;
    }
    public  static float  GetBannerScaleForStand(int  bannerplaceid)
    {
        int[] placepara=appdata.GetBannerPara(bannerplaceid);
        float resfloat=1;
        if(placepara!=null && placepara.length>=5) {
            // Ratio of the placement width to the standard width, e.g. about 0.7 for place 22; the
            // ratio stays 1 when the place is unknown or has fewer than five values.
            resfloat = (placepara[4]*1.0f)/(appdata.GetStandBannerWidth()*1.0f);

        }
        return  resfloat;
    }

}
