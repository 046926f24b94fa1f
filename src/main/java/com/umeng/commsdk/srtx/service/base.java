/*
 * Keeps a static registry of ad display requests, each stored under a serial id as a JSONObject of
 * parameters, and hands registered requests to refutils for rendering and closing. ShowView is the
 * main path: it runs a chain of appdata checks, picks the display type and an optional linked
 * follow-up request, fills the registry entry and then calls refutils.ShowView. When a link
 * exists, wrapper listeners close the first request and start the linked one through
 * ShowViewOfLink. ShowNFsBanner builds its own strip of tip texts and buttons from a parsed bill
 * code, marked with gtype 1 so that CloseFsView removes it locally. A Timer periodically
 * pre-caches videos through DoCacheVideo, rate-limited by CanCacheVideo, and most view work is
 * posted to the main activity's UI thread.
 */
package com.umeng.commsdk.srtx.service;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.commsdk.srtx.datas.FsEvent;
import com.umeng.commsdk.srtx.datas.ResInfo;
import com.umeng.commsdk.srtx.datas.appdata;
import com.umeng.commsdk.srtx.datas.cbddatas;
import com.umeng.commsdk.srtx.inter.CBLisenter;
import com.umeng.commsdk.srtx.utils.Ustr;
import com.umeng.commsdk.srtx.utils.Uview;
import com.umeng.commsdk.srtx.utils.refutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class base {
    protected static final String TAG = "base";
	/**
	 * Serial id to request parameters, read through GetSerialObj; in this class entries are
	 * removed only in the gtype>0 branch of CloseFsView.
	 */
	public static HashMap<Integer, JSONObject> SerialParaMap = new HashMap<Integer, JSONObject>();// 序列id  对应参数信息
	public static List<JSONObject> CacheList = new ArrayList<JSONObject>(); //缓存页面序列id
	
	/**
	 * Millisecond timestamps keyed by flag*100+20, compared against VideoInterval in
	 * CanCacheVideo.
	 */
	public static HashMap<Integer, Long> VedeioLoadtimeMap=new HashMap<Integer, Long>(); //插屏视频最近一次缓存时间 key==>time
	/**
	 * Replaced by BeginCacheVideo with a value of at least 10000, so 5000 holds only until the
	 * first call.
	 */
	public static int CacheInterval=5000; 
	/**
	 * Minimum gap in milliseconds between video cache loads for the same key.
	 */
	public static int VideoInterval=90000; //视频加载间隔 90秒
	
	/**
	 * The single cache timer: each BeginCacheVideo call replaces it, and StopCacheVideo or the
	 * timer's own task cancels it.
	 */
	private static Timer cachetimer=null;
	
	/**
	 * Allocates a new serial id and registers a bare entry holding the activity, parent view
	 * group, layout params and the no-op listener, then returns that id.
	 */
	public static int AddSimpleGroupInfo(Activity activity, ViewGroup vg, RelativeLayout.LayoutParams rlpara){
		int groupserialid=appdata.getSerialID(); // 场景id
		if(SerialParaMap==null)
			SerialParaMap=new HashMap<Integer, JSONObject>();
		JSONObject jsonpara=new JSONObject();
		// The entry is put in the map before it is filled; the map holds the same object, so the
		// puts below still land in the registered entry.
		SerialParaMap.put(groupserialid, jsonpara);
		try {
			jsonpara.put("groupserialid", groupserialid);
			jsonpara.put("activity", activity);
			jsonpara.put("fathervg", vg);
			jsonpara.put("rlpara", rlpara);
			jsonpara.put("userlistener", cbddatas.NullCBLisenter);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return groupserialid;
	}

	/**
	 * Width and left offset are fractions of the parent width, rounded down, and the height is the
	 * full parent height; e.g. parentwidth 600, left 0.171 and width 0.328 give a margin of 102
	 * and a width of 196.
	 */
	private static void AddTipText(Activity activity, RelativeLayout parentview, int parentwidth, int parentheight, float left,float width, String tipinfo){
		if(parentview==null)
			return;
		TextView tv=new TextView(activity);
		tv.setBackgroundResource(ResInfo.GetFslaylayoutRid(1705));
		tv.setGravity(Gravity.CENTER);
		tv.setText(tipinfo);
		int btnleft=(int) Math.floor(parentwidth*left);
		int btnwidth=(int) Math.floor(parentwidth*width);
		RelativeLayout.LayoutParams rlpara= new RelativeLayout.LayoutParams(btnwidth,parentheight);
		rlpara.setMargins(btnleft, 0, 0, 0);	
		parentview.addView(tv,rlpara);
	}
	
	/**
	 * Adds a clickable button laid out the same way as AddTipText, with its background chosen by
	 * 1801+paycodetype.
	 */
	private static void AddVideobtn(final int groupserialid, final CBLisenter userlisenter,RelativeLayout parentview, int parentwidth, int parentheight, float left,float width, final String paycode,final int paycodetype,final int interval){		
		if(parentview==null)
			return;
		Button btn=new Button(appdata.getmainActivity());
		btn.setBackgroundResource(ResInfo.GetFslaylayoutRid(1801+paycodetype));
		int btnleft=(int) Math.floor(parentwidth*left);
		int btnwidth=(int) Math.floor(parentwidth*width);
		RelativeLayout.LayoutParams rlpara= new RelativeLayout.LayoutParams(btnwidth,parentheight);
		rlpara.setMargins(btnleft, 0, 0, 0);	
		
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// On click, the group's rewardcode is swapped to this button's code before the
				// listener hears onComplete; the group is then closed for every code type except
				// 2.
				appdata.getmainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							GetSerialObj(groupserialid).put("rewardcode", paycode); //更换cpcode信息
							userlisenter.onComplete();
							if(paycodetype!=2 )
								CloseFsView(groupserialid,FsEvent.CLOSE,true);
						} catch (JSONException e) {
							e.printStackTrace();
						}								
					}
				});				
			}
		});
		parentview.addView(btn,rlpara);
	}
	
	/**
	 * Clamps the period to at least 10000 ms (e.g. 5000 becomes 10000) and cancels any running
	 * timer first, so only one cache timer exists at a time.
	 */
	public static int BeginCacheVideo(int interval,int delayms){		
		if(interval<10000)interval=10000;
		CacheInterval=interval;
		if(cachetimer!=null){
			cachetimer.cancel();
			cachetimer=null;	
		}
		cachetimer=new Timer();
		cachetimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread; mode 1 caches preshow type 0 and mode 5 type 1, other
				// modes do nothing, and losing support or authorization makes the task cancel its
				// own timer.
				if(appdata.IsSupportFs() && appdata.HaveAuthored){
					if(appdata.SupportFsMode==1){
						DoCacheVideo(0);
					}else if(appdata.SupportFsMode==5){
						DoCacheVideo(1);
					}						
				}else {
					if(cachetimer!=null){
						cachetimer.cancel();
						cachetimer=null;						
					}
				}
			}
		}, delayms, CacheInterval);

		// Always returns 0.
		return 0;
	}
	
	
	/**
	 * Returns false while the last load for this flag is under VideoInterval old: flag 0 checks
	 * key 20 and flag 1 key 120.
	 */
	public static boolean CanCacheVideo(int flag, int fathervalue){		
		int key=flag*100+20;
		if(VedeioLoadtimeMap.containsKey(key)){
			long nowtime=System.currentTimeMillis();
			long last_time=VedeioLoadtimeMap.get(key).longValue();
			if(nowtime-last_time<VideoInterval){
				// Reached from the timer task through DoCacheVideo, so it cancels the running
				// timer and restarts it with a 10 s delay and a 10 s period.
				BeginCacheVideo(10000,10000);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * gtype is read before posting: entries made by ShowNFsBanner carry gtype 1 and are cleared
	 * here, while entries without gtype default to -1 and go to refutils.CloseFsView.
	 */
	public static void CloseFsView(final int groupserialid, final int fsevent,final boolean docallbackeven){
		final int gtype=(Integer) Ustr.GetJsonValue(GetSerialObj(groupserialid), "gtype", -1, 0);
		appdata.getmainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(gtype>0){
					try {
						// Removes the children of the stored container; the container itself stays
						// in its parent, and the registry entry is dropped.
						ViewGroup fathervg=(ViewGroup) GetSerialObj(groupserialid).get("fathervg");
						if(fathervg!=null)
							fathervg.removeAllViews();
						SerialParaMap.remove(groupserialid);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					refutils.CloseFsView(groupserialid, fsevent, docallbackeven);
				}					
			}
		});

	}

	/**
	 * Returns -1 when rate-limited; otherwise it returns the new serial id before the posted
	 * ShowView has run, so a non-negative result does not mean the cache request was accepted.
	 */
	public static int DoCacheVideo(final int preshowtype){		
		if(!CanCacheVideo(preshowtype,-1))
			return -1;
		
		final int realid=appdata.getSerialID();
		
		appdata.getmainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// isonlycache true with type 2 marks the entry as a video pre-cache; the preshow
				// type is passed as the show id.
				ShowView(-1, true, realid, preshowtype, 2, 0, null, -1,"", -1, cbddatas.NullCBLisenter, -1, -1, 10);
			}
		});
		return realid;
	}
	

	/**
	 * Waits 1.5 s on the main looper, then, if the group's nextstate is still below 2, restores
	 * the original reward code and reports a close event as onUnComplete or an error event as
	 * onError.
	 */
	private static void EndFirstFs(final int groupserialid,final int fsevent, final String orgindefcode,final  CBLisenter userlisenter){
		appdata.getmainActivity().runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							int realnextstate=(Integer) Ustr.GetJsonValue(GetSerialObj(groupserialid), "nextstate", 0, 0);
							if(realnextstate<2){
								GetSerialObj(groupserialid).put("rewardcode", orgindefcode);
								if(FsEvent.IsCloseEvent(fsevent)){
									userlisenter.onUnComplete(); // 原样返回给上层 用户取消关闭操作
									return;
								}else if(FsEvent.IsErrEvent(fsevent))
									userlisenter.onError();  // 原样返回给上层 发生错误
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}								
					}
				}, 1500);				
			}
		});	
	}
	
	/**
	 * A missing group counts as finished. Otherwise the group is finished when its own fsstate is
	 * 3 and, where it has a linked child, the child's fsstate is 3 too.
	 */
	public static boolean FsgroupHaveOver(int groupid){	
		if(GetSerialObj(groupid)==null){
			return true;
		}
		// A missing fsstate reads as -1, so such a group counts as not finished.
		int gstate=(Integer) Ustr.GetJsonValue(GetSerialObj(groupid), "fsstate", -1, 0);
		if(gstate!=3){
			return false;
		}
		int childid=(Integer) Ustr.GetJsonValue(GetSerialObj(groupid), "childid", -1, 0);
		if(childid<0){
			return true;
		}
		int cstate=(Integer) Ustr.GetJsonValue(GetSerialObj(childid), "fsstate", -1, 0);
		return (cstate==3);
	}
	
	/**
	 * Returns {main type, link type}; -1 in either slot means unusable.
	 */
	private static int[] GetCanShowShowtype( int thistype, int showid, int procedureshowtype, int canaddchild){
		int showtype[]={-1, -1};
		if(!HaveShowidxForShowtype(thistype,showid,"")){
			// Type 1 falls back to type 3 when type 3 has a usable index for show id 0.
			if(thistype==1 && HaveShowidxForShowtype(3,0,"")){
				thistype=3;
			}else {
				thistype=-1;
			}
		}
		
		// The link type is checked only when the main type is unusable; e.g. main 2 unusable, link
		// 3 usable and canaddchild 1 give {3,3}, while canaddchild 0 gives {-1,3}.
		if(thistype<0 && procedureshowtype>=0){
			boolean ret=HaveShowidxForShowtype(procedureshowtype,0,"");
			if(!ret){
				procedureshowtype=-1;
			}else {
				if(canaddchild>0)
					thistype=procedureshowtype;
			}
		}
		showtype[0]=thistype;
		showtype[1]=procedureshowtype;
		return showtype;
	}

	/**
	 * Builds a '#'-joined list of index tokens that HaveShowidxForShowtype matches by substring;
	 * for type 3 and above the order list is picked by thistype plus the banner type.
	 */
	public static String GetExcludeShowidxlist(int thistype, int showid){
		String excludelist="";
		int gromorfsstatus=appdata.GetHitRateNativeIdx(showid);
		int bannertype=appdata.GetBannerType(thistype,showid);
		int idx=thistype;
		if(thistype>=3){
			idx=thistype+bannertype;
		}
		
		if(idx<0 || idx>=appdata.FsShowidxOrder.length || appdata.FsShowidxOrder[idx] ==null || appdata.FsShowidxOrder[idx].size()<=0){
			return excludelist; //异常 无需排除
		}
		
		if(thistype == 3){
			if(appdata.IsInCheckdate){
				if(bannertype==2)
					return excludelist;
				
				excludelist="043#143#243#040#140#240#042#142#242";
				// Adds more tokens only in mode 1 when the channel id contains the fixed
				// substring.
				if(appdata.SupportFsMode==1 && appdata.getchannelid().indexOf("qqgame")>=0){
					excludelist+="#041#141#241";
				}				
			}else{
				// A non-negative hit-rate index selects one of three fixed lists: 0, 1, or
				// anything else.
				if(gromorfsstatus>=0){
					if(gromorfsstatus==0){
						excludelist="041#141#042#142#043#143#243";
					}else if(gromorfsstatus==1){
						excludelist="040#140#041#141#043#143#243";
					}else {
						excludelist="040#140#042#142#043#143#243";
					}					
				}else if(bannertype==0){
					String tmpstr=appdata.RateOfNativeBanner;
					// The rate string must be exactly ten characters, read as five two-digit
					// values; e.g. "0501030200" gives 01 and 00 below 2, so it yields
					// "#041#141#241#", because slot 4 adds an empty group here; a pair that does
					// not parse counts as 0.
					if(tmpstr.length()==10){
						for(int i=0;i<5;i++){
							int val=Ustr.StrToInt(tmpstr.substring(i*2, (i+1)*2),0);
							if(val<2){
								String addex="";
								if(i==0) 
									addex="040#140#240";
								else if(i==1) 
									addex="041#141#241";
								else if(i==2) 
									addex="042#142#242";
								else if(i==3) 
									addex="043#143#243";

								excludelist+="#"+addex;
							}
						}						
					}					
				}
			}
		}else if(thistype == 1){  //强插屏
			if(appdata.IsInCheckdate){
				excludelist="041#141#241#000#100#200";			
			}else{
				String tmpstr=appdata.RateOfNativeInner;
				// Same reading as the banner case, except that slot 4 adds its own group of
				// tokens.
				if(tmpstr.length()==10){
					for(int i=0;i<5;i++){
						int val=Ustr.StrToInt(tmpstr.substring(i*2, (i+1)*2),0);
						if(val<2){
							String addex="";
							if(i==0) addex="040#140#240"; 
							else if(i==1) addex="041#141#241";
							else if(i==2) addex="042#142#242";
							else if(i==3) addex="043#143#243";
							else addex="000#100#200";
							
							excludelist+="#"+addex;
						}
					}						
				}
			}			
		}
		return excludelist;
	}
	
	
	 /**
	  * Looks only at the first character, ignoring case: "F" gives 1, "Z" gives 0, anything else
	  * 2, and an empty code -1; e.g. "z12" gives 0.
	  */
	 public static int GetFsPaycodeType(String paycode) {
		 if(Ustr.IsEmpty(paycode)){
			 return -1;
		 }
		 String prestr=paycode.substring(0,1).toUpperCase();
		 int paytype;
		 if(prestr.equals("F"))
			 paytype=1;
		 else if(prestr.equals("Z"))
			paytype=0;
		 else 
			 paytype=2;
		 return paytype;
	 }

	 /**
	  * Returns null when the id is not registered, and every caller that chains put on the result
	  * depends on the entry existing.
	  */
	 public static JSONObject GetSerialObj(int realid){
		if(SerialParaMap.containsKey(realid)){
			return SerialParaMap.get(realid);
		}
		return null;
	}
	
	/**
	 * Returns 1.0 unless this is a type 3 banner, outside the check date, with placeid below 20, a
	 * banner type of 0 or below, and control grade 1.
	 */
	private static float GetZoomedRateOfBanner(int thistype,int placeid, int bannermode,int linktype){
		if(thistype!=3){
			return (float)1;
		}
		
		if(appdata.IsInCheckdate)
			return (float) 1.0;
		
		if(placeid>=20)
			return (float) 1.0;
		
		int newindex=appdata.GetBannerType(3,bannermode);
		if(newindex>0) //信息流banner 不进行缩放处理
			return (float) 1.0;
		
		float zoomrate=1.0f;
		
		if(appdata.IsCtrlGrade(1)) {
			if(appdata.IsCtrlGrade(2) || appdata.IsCtrlGrade(3)){
				// randval spans 0 to 100, with 0 only when random returns exactly 0; values up to
				// 15 give 0.75, up to 35 give 0.85, and the rest 0.9, so about 15%, 20% and 65%.
				int randval= (int) Math.ceil(Math.random()*100);	
				if(randval<=15)
					zoomrate=0.75f;
				else if(randval<=35)
					zoomrate=0.85f;
				else 
					zoomrate=0.9f;
			}else {
				// Values below 20 give 0.8, about 19% of draws, and the rest 0.9.
				int randval= (int) Math.ceil(Math.random()*100);		
				if(randval<20)
					zoomrate=(float)0.8;				
				else 
					zoomrate=(float)0.9;
			}
		}	
		return zoomrate;
	}
	

	/**
	 * True when at least one order entry parses to an index with a non-negative free type and
	 * appears in neither the filter string nor the exclusion list; both checks are substring
	 * matches.
	 */
	private static boolean HaveShowidxForShowtype(int thistype,int showid, String newfiltertype){
		int bannertype=appdata.GetBannerType(thistype,showid);
		int idx=thistype;
		if(thistype>=3){
			idx=thistype+bannertype;
		}
		if(idx<0 || idx>=appdata.FsShowidxOrder.length || appdata.FsShowidxOrder[idx] ==null || appdata.FsShowidxOrder[idx].size()<=0){
			return false;
		}
		
		boolean haveshowid=false;
		String excludelist =GetExcludeShowidxlist(thistype,showid);
		
		for(int i=0;i<appdata.FsShowidxOrder[idx].size();i++){
			String idxstr=appdata.FsShowidxOrder[idx].get(i);
			int realidx=Ustr.StrToInt(idxstr, -1);
			int freetype=appdata.GetFsType(realidx);
			if(!Ustr.IsEmpty(idxstr) && freetype>=0 &&
					(Ustr.IsEmpty(newfiltertype) || newfiltertype.indexOf(idxstr)<0)){
				if(Ustr.IsEmpty(excludelist) || excludelist.indexOf(idxstr)<0)
					haveshowid=true;
			}
		}		
		return haveshowid;
	}
	

	/**
	 * Types 0 and 2 always need their own activity, while types 1 and 3 need one only when orgnc
	 * is non-zero; ShowView passes the orientation here, so ShowInner (orientation 1) needs one
	 * and ShowBanner (orientation 0) does not.
	 */
	private static boolean IsneedNewActivity(int thistype, int orgnc){
		if(thistype==0 || thistype==2 || (thistype==3 && orgnc!=0) || (thistype==1 && orgnc!=0)){
			return true;
		}
		return false;
	}

	/**
	 * Reads at most the first two '#' groups of the form code|?|kind|tip|interval; video requests
	 * skip kind 2, others skip kind 1, a missing kind counts as 0, and an unparsable one as 1.
	 */
	private static JSONObject ParsePaycodeInfo(String billcode,boolean isvideo) {
		JSONObject paycodeobj=new JSONObject();		
		int havefree=0;
		int payinfonum=0;
		int addnum=0;
		int billcodescount=2;
		
		try {
			if(Ustr.IsEmpty(billcode))
				billcode="";
			String[] billcodes=billcode.split("\\#");  //取前两组CPCODE
			// E.g. non-video "Zab|0|0|hi|30#Fcd|0|1|x" keeps only the first group: paycode0 "Zab",
			// type 0, interval 0 because it is not video, num 1, havefree 1, defpaycode "Zab".
			for(int socodeindex=0;socodeindex<Math.min(billcodes.length, billcodescount);socodeindex++){
				if(!Ustr.IsEmpty(billcodes[socodeindex])){
					String[] code_type=billcodes[socodeindex].split("\\|");
					int type4info=0;
					if(code_type.length>=3 && !Ustr.IsEmpty(code_type[2]))
						type4info=Ustr.StrToInt(code_type[2].trim(), 1);
					if(isvideo && type4info==2)
						continue;
					if(!isvideo && type4info==1)
						continue;
					
					// 键序号按已接收的组计数
					String billcodekindex=addnum+"";
					String paycode="";
					// A code of "-1" is stored as empty, so the "-1|0|0||0" built by
					// ShowViewOfLink yields no code, type -1 and num 0.
					if(code_type.length>0 && !Ustr.IsEmpty(code_type[0]) && !code_type[0].equals("-1"))
						paycode=code_type[0];
					paycodeobj.put("paycode"+billcodekindex, paycode);
					int paycodetype=GetFsPaycodeType(paycode);
					paycodeobj.put("paycodetype"+billcodekindex, paycodetype);
					
					String tipinfo="";
					if(code_type.length>=4 && !Ustr.IsEmpty(code_type[3]))
						tipinfo=code_type[3];
					paycodeobj.put("tipinfo"+billcodekindex, tipinfo);
					
					int interval=0;
					if(code_type.length>=5 && !Ustr.IsEmpty(code_type[4]))
						interval=Ustr.StrToInt(code_type[4].trim(), 0);// 间隔播放配置 
					// An interval only survives when it is at least 10, the request is video and
					// the code is Z-type.
					if(interval<10)
						interval=0;
					if(!isvideo || paycodetype!=0) //仅视频广告 且 Z类型才生效
						interval=0;
					
					paycodeobj.put("interval"+billcodekindex, interval);
						
					if(!Ustr.IsEmpty(paycode) && paycodetype<2){
						// defpaycode is the first accepted F or Z code; later ones never replace
						// it.
						if(!paycodeobj.has("defpaycode")){
							paycodeobj.put("defpaycode", paycode);
							paycodeobj.put("deftipinfo", tipinfo);						
						}								
					}
					addnum++;
					// num counts only accepted groups with a non-empty code, while the key
					// suffixes count every accepted group.
					if(paycodetype>=0)
						payinfonum++;
					if(paycodetype==0)
						havefree=1;
				}		 				
			} //for
			paycodeobj.put("havefree",havefree>0?1:0);
			paycodeobj.put("num", payinfonum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return paycodeobj;
	}	

	/**
	 * A null father reports onError and returns -1; otherwise it is a type 3 request with
	 * orientation 0 at placeid, using click value 110.
	 */
	public static int ShowBanner(int showid, Activity father,int placeid, int size, int sizetype, CBLisenter userlisener,boolean waitimmediately){
		if(father==null){
			if(userlisener!=null){
				userlisener.onError();
			}
			return -1;
		}
		int realid=appdata.getSerialID();
		return ShowView(-1, false, realid, showid, 3, 0, father, placeid, "", -1, userlisener, -1, -1, 110);
	}

	public static int ShowInner(int showid, Activity father,int placeid,CBLisenter userlistener,boolean waitimmediately){
		return ShowView(-1, false, appdata.getSerialID(), showid, 1, 1, father, -1, "", -1, userlistener, -1, -1, 100);
	}

	/**
	 * Parses the bill code as non-video; no usable code or no banner parameters for the place
	 * report onError and return -1 at once, and the view is then built on the UI thread.
	 */
	public static int ShowNFsBanner(final int groupserialid, final Activity activity,final  int bannerplaceid, final int splaceid, final String billcode, final CBLisenter userlisenter){
		final JSONObject codejobj=ParsePaycodeInfo(billcode,false);
		final int codenum=(Integer) Ustr.GetJsonValue(codejobj, "num", 0, 0);
		if(codenum==0){
			userlisenter.onError();
			return -1;
		}
		
		if(appdata.GetBannerPara(bannerplaceid)==null){
			appdata.ShowLog(4, "ShowNFsBanner  bannerpara not exist", false);
			userlisenter.onError();
			return -1;		
		}
		appdata.getmainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ViewGroup decorView = activity.findViewById(android.R.id.content);
				
				int resourse_rid=ResInfo.GetNofsBannerLayout();
				final RelativeLayout rl_layout = (RelativeLayout) LayoutInflater.from(activity).inflate(resourse_rid, null);

				// Position and size come from the place's banner parameters, then are left-aligned
				// by GetLeftAlignParams.
				RelativeLayout.LayoutParams rlpara=Uview.RectToLayoutParas(Uview.GetViewRect(appdata.GetBannerPara(bannerplaceid),1,(float)6.7));	
				
				int autosize=Uview.getViewpix(activity, 30);
				rlpara=Uview.GetLeftAlignParams(autosize, rlpara, splaceid==0, 10);				

				decorView.addView(rl_layout,rlpara);	
				rl_layout.getBackground().setAlpha(0);
				
				JSONObject jsonpara=new JSONObject();
				// Replaces any earlier entry under this id, e.g. one from AddSimpleGroupInfo, with
				// one holding only gtype 1 and the container that CloseFsView clears.
				SerialParaMap.put(groupserialid, jsonpara);
				try {
					GetSerialObj(groupserialid).put("gtype", 1); // 标识是 非全屏广告
					GetSerialObj(groupserialid).put("fathervg", rl_layout); // view指针 关闭原广告
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				boolean havefreecode=false;
				String codestr0=(String) Ustr.GetJsonValue(codejobj, "paycode0","",1);
				String infostr0=(String) Ustr.GetJsonValue(codejobj, "tipinfo0","",1);
				int codetype0=(Integer) Ustr.GetJsonValue(codejobj, "paycodetype0",-1,0);
				int interval0=(Integer) Ustr.GetJsonValue(codejobj, "interval0",0,0);
				
				// With one code: a lone tip across the full width, or a tip over 0–0.83 with a
				// button over 0.831–1.0.
				if(codenum==1){
					if(Ustr.IsEmpty(codestr0)){  // 无cp 码
						AddTipText(appdata.getmainActivity(), rl_layout, rlpara.width,rlpara.height, 0, 1, infostr0);
					}else {
						if(codetype0<2)
							havefreecode=true; // 仅需点击
						AddTipText(appdata.getmainActivity(), rl_layout,rlpara.width,rlpara.height,0,(float)0.83,infostr0);
						AddVideobtn(groupserialid, userlisenter, rl_layout, rlpara.width, rlpara.height, (float)0.831, (float)0.169, codestr0, codetype0,interval0);
					}
				}else {
					if(Ustr.IsEmpty(codestr0)){
						AddTipText(appdata.getmainActivity(), rl_layout, rlpara.width,rlpara.height, 0, (float)0.49, infostr0);	
					}else {
						if(codetype0<2)
							havefreecode=true; // 仅需点击
						AddVideobtn(groupserialid, userlisenter, rl_layout, rlpara.width, rlpara.height, 0, (float)0.169, codestr0, codetype0,interval0);
						AddTipText(appdata.getmainActivity(), rl_layout, rlpara.width,rlpara.height, (float)0.171, (float)0.328, infostr0);
					}
					
					String codestr1=(String) Ustr.GetJsonValue(codejobj, "paycode1","",1);
					String infostr1=(String) Ustr.GetJsonValue(codejobj, "tipinfo1","",1);
					int codetype1=(Integer) Ustr.GetJsonValue(codejobj, "paycodetype1",-1,0);
					int interval1=(Integer) Ustr.GetJsonValue(codejobj, "interval1",0,0);
					if(Ustr.IsEmpty(codestr1)){
						AddTipText(appdata.getmainActivity(), rl_layout, rlpara.width,rlpara.height, (float)0.51, (float)0.49, infostr1);	
					}else {
						if(codetype1<2 && !havefreecode)
							havefreecode=true;
						AddTipText(appdata.getmainActivity(), rl_layout, rlpara.width,rlpara.height, (float)0.510, (float)0.328, infostr1);
						AddVideobtn(groupserialid, userlisenter, rl_layout, rlpara.width, rlpara.height, (float)0.831, (float)0.169, codestr1, codetype1,interval1);
					}
				}
				
				// When no F or Z button exists, the timer closes the banner after 50 ms and then
				// ends.
				if(!havefreecode){
					final Timer mTimerAfterClose=new Timer();
					mTimerAfterClose.schedule(new TimerTask() {
						@Override
						public void run() {
							CloseFsView(groupserialid,FsEvent.CLOSE,true);
							mTimerAfterClose.cancel();
						}
					}, 50);					
				}			
			}
		});
		return groupserialid;
	}

	public static int ShowSplash(int showid, int showtime, CBLisenter userlisenter,boolean waitimmediately, int orientation){
		return ShowView(-1, false, appdata.getSerialID(), showid, 0, 1, null, -1,"", -1, userlisenter, -1, -1, 110);
	}

	public static int ShowVideo(int showid, int orientation, CBLisenter userlisenter,boolean waitimmediately){
		return ShowView(-1, false, appdata.getSerialID(), showid, 2, 1, null, -1, "", -1, userlisenter, -1, -1, 0);
	}

	/**
	 * Every rejection below returns -1, and all except the score check call onError on a non-null
	 * listener; on acceptance the registry entry is filled and the id is returned.
	 */
	public static int ShowView(final int fatherid, final boolean isonlycache, final int realid,final int id, int thistype, int orientation, 
			Activity activity, int paraid,String paycodeinfo, int size, final CBLisenter initlistener,
			int linktype, 
			int trigertype
,int origianlclickvalue){
		if(appdata.getmainActivity()==null || !appdata.IsSupportFs() || !appdata.HaveAuthored){
			if(initlistener!=null){
				initlistener.onError();
			}
			appdata.ShowLog(8, " ShowView cancle  activity_null|IsSupportFs_false ", false);
			return -1;
		}
		
		if(appdata.FsNeedHideForTest(id,origianlclickvalue) ){
			if(initlistener!=null){
				initlistener.onError();
			}
			appdata.ShowLog(8, " ShowView_NoShow_Showid_NeedHide_Test", false);
			return -1;
		}
		
		if(appdata.FsNeedHideForChecktime(origianlclickvalue)){
			if(initlistener!=null){
				initlistener.onError();
			}
			appdata.ShowLog(8, " ShowView_NoShow_Showid_NeedHide_Checktime", false);
			return -1;
		}
		
		if(appdata.FsNeedHideForHitrate(origianlclickvalue)){ 
			if(initlistener!=null){
				initlistener.onError();
			}
			appdata.ShowLog(8, " ShowView_NoShow_Showid_NeedHide_hitrate", false);
			return -1;
		}
		
		if(appdata.FsNeedHideIcon(thistype,linktype,origianlclickvalue)){
			if(initlistener!=null){
				initlistener.onError();
			}
			appdata.ShowLog(8, " ShowView_NoShow_Showid_NeedHide_Icon", false);
			return -1;
		}
		
		// Refreshes the user's free type before UserFsBilltype is read below.
		appdata.CheckUserFsFreetype(); //检查一下用户是否免死	
		if(activity==null)
			activity=appdata.getmainActivity();
		 
		JSONObject payinfoobj=ParsePaycodeInfo(paycodeinfo,true);
		String defcode=(String) Ustr.GetJsonValue(payinfoobj, "defpaycode", "", 1); 
		// Bill type 2 or higher always rejects, and bill type 1 rejects only when the request
		// carries no F or Z code.
		if(appdata.UserFsBilltype>1 || (appdata.UserFsBilltype>0 && Ustr.IsEmpty(defcode))) {
			if(initlistener!=null){
				initlistener.onError();
			}
			appdata.ShowLog(8, " ShowView cancle  User is billed  ="+appdata.UserFsBilltype, false);
			return -1;
		}
		
		// Returns without any callback once the no-reward score target has been reached.
		if(appdata.IsFsOfNoReward(id, defcode, origianlclickvalue, isonlycache,thistype) && appdata.GetDiffScoreOfNoShow()<=0){ 
			appdata.ShowLog(8, " ShowView SCORE_FINISHED_RETURN ", false);
			return -1; // 达到目标积分后  不再显示
		}
			
		int fsfreetype=appdata.GetUserFreetypeOfRandom(appdata.UserFsFreetype);
		// With the mid mechanism off, a triggered link is promoted to the main request as a top
		// banner-style placement (place 5, orientation 1), and then the link is cleared.
		if(!appdata.CanUseMidFs()){ //不启用过程机制 则将回流配置 去除
			if(trigertype>0 && linktype>=0){
				thistype=linktype;
				paraid=5;
				orientation=1;
			}
			trigertype=-1;
			linktype=-1;
		}
		
		int[] showtypes=GetCanShowShowtype(thistype ,origianlclickvalue, linktype, trigertype);
		if(showtypes[0]>=0 || showtypes[1]>=0){
			// Main type unusable but link usable: splash and video requests become a top banner,
			// and the other types keep theirs.
			if(showtypes[0]<0){ // 当前不存在 可用输出类型
				if(thistype==0 || thistype==2){ // 主流程  为  开屏 视频场景则转换到 banner上展示
					thistype=3;
					orientation=1;
					paraid=5; // 顶部
				}
			}else if(showtypes[0]!=thistype)  {// 选择的是回流输出
				thistype=showtypes[0]; 						
				orientation=1;
				if(thistype==3){
					paraid=5; //默认顶部位置
				}						
			}						
			linktype=showtypes[1];
			
			if(thistype==3){
				if(appdata.GetBannerPara(paraid)==null){
					appdata.ShowLog(4, "ShowView  bannerpara not exist", false);
					if(initlistener!=null){
						initlistener.onError();
					}
					return -1;
				}						
			}
			
			// The zoom rate is applied to the place's banner size before the interval check, so it
			// is applied even when that check rejects.
			float zoomrate=GetZoomedRateOfBanner(thistype,paraid,origianlclickvalue,linktype);
			appdata.ModifyBannerSize(paraid, zoomrate);					
			
			if(appdata.FsNeedHideForInterval(id,thistype, linktype,isonlycache,origianlclickvalue)){
				if(initlistener!=null){
					initlistener.onError();
				}
				appdata.ShowLog(8, " ShowView cancle  Innertime_NotEngouh", false);
				return -1;
			}else{
				// The interstitial time is recorded when the request is accepted, before anything
				// is shown.
				if(thistype==1)
					appdata.InnerPreShowTime=System.currentTimeMillis();
			}

			// A request that needs its own activity drops the caller's activity; otherwise a
			// missing one falls back to the main activity.
			boolean needactivity=IsneedNewActivity( thistype,orientation);
			if(needactivity && activity!=null)
				activity=null;
			if(!needactivity && activity==null)
				activity=appdata.getmainActivity();		
			
			int isvideopre=0;
			if(thistype==2 && isonlycache){
				isvideopre=1;
			}
			
			try {
				if(SerialParaMap==null)
					SerialParaMap=new HashMap<Integer, JSONObject>();
				JSONObject jsonpara=new JSONObject();
				// Overwrites any entry with the same id, and records this id as the parent's
				// childid so that FsgroupHaveOver can follow it.
				SerialParaMap.put(realid, jsonpara);
				jsonpara.put("realid", realid);	
				jsonpara.put("fatherid", fatherid);
				if(fatherid>=0 && SerialParaMap.containsKey(fatherid) && SerialParaMap.get(fatherid)!=null){
					SerialParaMap.get(fatherid).put("childid", realid);
				}
				jsonpara.put("childid", -1);
				jsonpara.put("cache", isvideopre); //  激励视频行间拉取
				
				// A negative trigger type is stored as 0, so the link wrappers treat it as
				// untriggered.
				if(trigertype<0)trigertype=0;						
				
				CBLisenter tmplistener=initlistener;
				final String onlycode=defcode;

				if(linktype>=0){ //存在回流广告 
					final int tmpshowtype=thistype;
					final int tmptrigertype=trigertype;
					final int tmplinktype=linktype;
					final CBLisenter lastlisenter=initlistener;
					// The child id is allocated now so both entries know it before the linked
					// request starts.
					final int childid=appdata.getSerialID();
					// Wraps the original listener for the linked request: it closes the child
					// without a callback, then forwards the same event.
					final CBLisenter tmplistenerobj=new CBLisenter() { //二级回流
						@Override
						public void onComplete() {
							CloseFsView(childid, FsEvent.CLOSE, false); //不回调 
							lastlisenter.onComplete();
						}
						@Override
						public void onError() {
							CloseFsView(childid, FsEvent.ERR, false);
							lastlisenter.onError();
						}
						@Override
						public void onUnComplete() {
							CloseFsView(childid, FsEvent.CLOSE, false); //不回调 
							lastlisenter.onUnComplete();
						}
					};	
					
					jsonpara.put("childid", childid);
					// The linked request's show id is offset, e.g. 7 becomes 100007.
					final int nextshowid=100000+id;
						
					tmplistener=new CBLisenter() {
						@Override
						public void onComplete() {
							// On completion, the first request closes with SUCC, records a mid
							// success when no link button was clicked, and always starts the link.
							int linkbtnclick=(Integer) Ustr.GetJsonValue(GetSerialObj(realid), "linkbtnclick", 0, 0);
							CloseFsView(realid, FsEvent.SUCC, false);
							if(tmplinktype>=0 && linkbtnclick==0){
								appdata.SaveFsStatusOfToday("showid_mid_"+tmpshowtype, 1);
								appdata.Mid_Succ_Showtype=tmpshowtype;
							}
							ShowViewOfLink(nextshowid, realid, childid, tmplinktype, onlycode, tmplistenerobj);
						}
						//请求失败后
						@Override
						public void onError() {
							CloseFsView(realid, FsEvent.ERR, false);
							// Error and un-complete start the link only when the request was
							// triggered; otherwise the original listener hears the event.
							if(tmptrigertype>0){
								ShowViewOfLink(nextshowid, realid, childid, tmplinktype, onlycode, tmplistenerobj);
							}else 
								initlistener.onError();
						}
						
						//视频播放未完成
						@Override
						public void onUnComplete() {
							CloseFsView(realid, FsEvent.CLOSE, false);
							if(tmptrigertype>0){
								ShowViewOfLink(nextshowid, realid, childid, tmplinktype, onlycode, tmplistenerobj);
							}else 
								initlistener.onUnComplete();
						}
					};
				} //linktype	
				
				jsonpara.put("groupserialid", realid);
				jsonpara.put("realid", realid);
				jsonpara.put("serialid", -1);
				jsonpara.put("showid", id);
				jsonpara.put("showtype", thistype);
				jsonpara.put("realshowtype", showtypes[0]); //配置的输出类型
				jsonpara.put("bannermode", origianlclickvalue);
				jsonpara.put("activity", activity);
				jsonpara.put("nc", needactivity?1:0);						
				jsonpara.put("vplaceid",paraid);	
				jsonpara.put("initlistener", initlistener!=null?initlistener:cbddatas.NullCBLisenter);
				jsonpara.put("userlistener", tmplistener!=null?tmplistener:cbddatas.NullCBLisenter);
				jsonpara.put("extrastr","");										 
				jsonpara.put("linktype", linktype);
				jsonpara.put("trigertype",trigertype);
				// Every caller in this class passes size -1, so this stores 1.
				jsonpara.put("splaceid", (size==0)?0:1);
				jsonpara.put("payinfo", payinfoobj);
				jsonpara.put("nextstate",0);										
				jsonpara.put("fsfreetype", fsfreetype);
				jsonpara.put("rewardcode", onlycode);
				jsonpara.put("linkbtnclick", 0);
				jsonpara.put("scorenum", 0); // 默认无 积分
				jsonpara.put("scoretype", -1); 

				// The score type is the link type when linked, else the main type; for no-reward
				// requests outside the check date, tipinfo0 is replaced by a prompt naming the
				// action and the score, left empty for an orientation-0 banner.
				int initscoretype=linktype>=0?linktype:thistype;
				if(!appdata.IsInCheckdate && appdata.IsFsOfNoReward(id, onlycode, 0, isonlycache,initscoretype)){
					jsonpara.put("scoretype", initscoretype); 
					int scorenum=appdata.GetAddedScore(initscoretype);
					jsonpara.put("scorenum", scorenum);	
					String tmpstr;
					if(thistype==3 && orientation==0) {
						tmpstr="";
					}else
						tmpstr=(linktype==2?"看完视频":"点击广告")+",获得免广告积分:"+scorenum;
					payinfoobj.put("tipinfo0", tmpstr);								
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}	
			// Called only after the entry is fully filled, since the renderer is given just the
			// id.
			refutils.ShowView(realid, isvideopre);	
			return realid;
		}else {
			if(initlistener!=null){
				initlistener.onError();
			}
			appdata.ShowLog(8, " ShowView cancle  showtype unuse srcshowtype="+thistype+" linshowtype="+linktype, false);
			return -1;
		}												
	}
	
	/**
	 * nextstate moves from 0 to 1 here, so a second call for the same parent logs and returns and
	 * the link starts once.
	 */
	private static void ShowViewOfLink(int showid, int fathserialid, int linkshowid,int linktype, 
			String rewardcode, CBLisenter initlistener){
		try {
			// 下一节点的执行参数
			GetSerialObj(fathserialid).put("rewardcode", rewardcode);
			if((Integer) Ustr.GetJsonValue(GetSerialObj(fathserialid), "nextstate", 0, 0)>0){
				appdata.ShowLog(8, "ShowViewOfLink_err_repeated", false);
				return ;
			}
			GetSerialObj(fathserialid).put("nextstate", 1);			
				
			int childthistype=linktype;						//子级类型
			int childorientation=1;
			int childplaceid=-1;							//子级初始化 banner位置
			
			// Parses to an empty code, so the linked request carries no F or Z code.
			String nextcode="-1|0|0|"+"|0";
			
			if(childthistype==3){ //回流到 banner上展示
				childplaceid=5;
			}
			
			// The child reuses the preallocated id and names the parent as fatherid; link and
			// trigger -1 stop further chaining.
			ShowView(fathserialid, false, linkshowid, showid, childthistype, childorientation, null, 
					childplaceid
					,nextcode,-1,
					initlistener,
					-1, -1, 10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when no timer is running; always returns 0.
	 */
	public static int StopCacheVideo(){
		if(cachetimer!=null){
			cachetimer.cancel();
			cachetimer=null;	
		}
		return 0;
	}

}
