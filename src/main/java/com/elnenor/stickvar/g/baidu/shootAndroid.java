/*
 * Hosts the Unity player as the game screen and forwards lifecycle, focus, memory, key and touch
 * events to it, pausing and resuming the Umeng and Baidu game SDKs alongside it. onCreate stacks a
 * hidden splash image and loading animation over the player and builds a WelcomeLayer. It also
 * starts a 200 ms timer that reveals the splash once that layer reports Destoryed and then cycles
 * version tips; HideSplash removes all of these overlays. A partial wake lock is taken in
 * onCreate, released in onPause and taken again in onResume.
 */
package com.elnenor.stickvar.g.baidu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commsdk.srtx.datas.appdata;
import com.umeng.commsdk.srtx.service.initsdk;
import com.umeng.commsdk.srtx.utils.Udate;
import com.unity3d.player.UnityPlayer;
import com.welvolin.tools.ChannelSdk;
import com.welvolin.tools.SdkManager;

import java.util.Timer;
import java.util.TimerTask;

public class shootAndroid extends Activity{
	public static final String TAG="shootAndroid";
	/**
	 * Both static references point to the newest instance, and they are set only after the expiry
	 * check passes.
	 */
	public static Activity td_activity = null;
	public static shootAndroid shootinstance =null;
	protected UnityPlayer mUnityPlayer;
	PowerManager powermanager;
	PowerManager.WakeLock wakeLock;
	public ViewGroup rootvg=null;
	private ImageView UnitySplashbgView=null;
	private View UnityloadingView=null;
	/**
	 * Static, so once the splash has been shown it stays true for later instances in the same
	 * process, and the timer will not reveal the splash again.
	 */
	private static boolean UnitySplashLoaded=false;
	private Animation UnityloadingAnimaion=null;
	private static Timer VersionTipTimer=null;
	/**
	 * Milliseconds since the last tip change. The timer thread adds to it and the UI thread resets
	 * it.
	 */
	private int SplashPretiptime=0;
	private int VersionTipidx=0;
	/**
	 * Splitting "0" on '#' yields one entry of length 1. That fails the length check in the tip
	 * step, so the timer cancels itself right after it first reveals the splash.
	 */
	private String[] Versiontipstr= "0".split("\\#");

	private WelcomeLayer welcomelayer=null;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		SdkManager.checkStartFromGameCenter(getApplicationContext(), getIntent());

		//create wakeLock
		powermanager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		wakeLock = powermanager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getName());
		if (wakeLock != null)
		wakeLock.acquire();

		// On expiry, onCreate returns before the static references, the content view and the timer
		// are set up.
		if (SdkManager.GameIsExpire()) return;
		td_activity = this;
		shootinstance = this;
		appdata.SetContext(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示程序的标题栏
		getWindow().setFormat(PixelFormat.RGBX_8888);
		mUnityPlayer = new UnityPlayer(td_activity);
		setContentView(mUnityPlayer);

		mUnityPlayer.requestFocus();
		// Overlays are added as children of the Unity player view, so they draw on top of the
		// game.
		rootvg=mUnityPlayer;

		//add  unity splash bg-image view
		UnitySplashbgView=new ImageView(this);
		UnitySplashbgView.setBackgroundResource(R.drawable.unity_static_splash);
		rootvg.addView(UnitySplashbgView);
		UnitySplashbgView.setVisibility(View.GONE);

		// add loadingWait view
		UnityloadingView= LayoutInflater.from(this).inflate(R.layout.ameng_loadingwait_layout, null);
		rootvg.addView(UnityloadingView);
		UnityloadingView.setVisibility(View.GONE);

		UnityloadingAnimaion= AnimationUtils.loadAnimation(this, R.anim.ameng_loadingwait_amimation);//创建Animation对象
		findViewById(R.id.ameng_loadingwait_icon).startAnimation(UnityloadingAnimaion);

		// The timer is static, so a timer left by an earlier instance is cancelled before a new
		// one starts.
		if(VersionTipTimer!=null){ VersionTipTimer.cancel();VersionTipTimer=null; }
		VersionTipTimer=new Timer();
		VersionTipTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Nothing happens until the welcome layer exists and reports Destoryed.
				if(welcomelayer==null || !welcomelayer.Destoryed) return;

				appdata.getmainActivity().runOnUiThread(new Runnable() {
					public void run() {

						if(!UnitySplashLoaded){
							SplashPretiptime=0;
							UnitySplashbgView.setVisibility(View.VISIBLE);
							UnityloadingView.setVisibility(View.VISIBLE);
							UnitySplashLoaded=true;
						}

						// The timer stops when the splash has not been shown, the tips run out, or
						// the current tip is three characters or shorter.
						if(!UnitySplashLoaded || Versiontipstr==null || Versiontipstr.length <=VersionTipidx || Versiontipstr[VersionTipidx].length()<=3){
							if(VersionTipTimer!=null){ VersionTipTimer.cancel();VersionTipTimer=null; }
							return;
						}

						// Each tick adds 200, so a new tip appears after about ten ticks pass
						// 1900, roughly every two seconds.
						if (SplashPretiptime> 1900 ){
							((TextView)findViewById(R.id.ameng_loadingwait_text)).setText(Versiontipstr[VersionTipidx]);
							SplashPretiptime=0;
							VersionTipidx++;
						}
					}
				});//mainA.runOnUiThread
				SplashPretiptime+=200;
			}//run
		}, 50, 200);//schedule

		// For language ids above 1, the welcome layer attaches to the window's content frame
		// instead of the Unity player.
		if (SdkManager.languageid >1)
		{
			rootvg = findViewById(android.R.id.content);
		}
		welcomelayer = new WelcomeLayer(td_activity, rootvg);

		InitChannelSdk();
	}


	/**
	 * Every step checks for null first. A repeated call removes nothing more and only sends the
	 * SdkManager state report again.
	 */
	public void HideSplash(){
		if(rootvg==null) return;

		if(UnitySplashbgView!=null){
			mUnityPlayer.removeView(UnitySplashbgView);
			UnitySplashbgView=null;
		}

		if(UnityloadingAnimaion!=null){
			UnityloadingAnimaion.cancel();
			UnityloadingAnimaion=null;
		}

		if(UnityloadingView!=null){
			mUnityPlayer.removeView(UnityloadingView);
			UnityloadingView=null;
		}

		if(VersionTipTimer!=null){ VersionTipTimer.cancel();VersionTipTimer=null; }

		welcomelayer = null;

		SdkManager.ReportBattleState(-1,0,4,0,0);
	}

	private void InitChannelSdk()
	{
		ChannelSdk.InitSdk(td_activity);

		// Umeng analytics
		String channelname=appdata.GameCode+"_"+appdata.BusChannelid;
		UMConfigure.init(td_activity,"YOUR_UMENG_APPKEY",channelname, UMConfigure.DEVICE_TYPE_PHONE, null);

		// Page tracking is manual, so Umeng does not record pages on its own.
		MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);

		UMConfigure.setProcessEvent(true);
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Stop Unity
	@Override protected void onStop()
	{
		super.onStop();
		mUnityPlayer.stop();
	}

	// Resume Unity
	@Override protected void onResume()
	{
		super.onResume();

		if (wakeLock != null)
		{
			// onPause releases the lock, so it is acquired again here.
			if (!wakeLock.isHeld())
				wakeLock.acquire();
		}

		SdkManager.DoMainActivityCloseFs();//清除全屏视频

		MobclickAgent.onResume(this);

			mUnityPlayer.resume();

		BDGameSDK.onResume(td_activity);
	}

	// Pause Unity
	@Override protected void onPause()
	{
		super.onPause();

		// Released on every pause; onResume takes it again only if it is not held.
		if (wakeLock != null)
		{
			wakeLock.release();
		}

		MobclickAgent.onPause(this);

			mUnityPlayer.pause();

		BDGameSDK.onPause(td_activity);
	}

	@Override protected void onRestart()
	{
		super.onRestart();
	}

	// Start Unity
	@Override protected void onStart()
	{
		super.onStart();
		mUnityPlayer.start();
	}

	// Destroy Unity
	@Override protected void onDestroy()
	{
		super.onDestroy();

		// The static timer is this instance's unless a newer one has replaced it.
		if(shootinstance==this && VersionTipTimer!=null){ VersionTipTimer.cancel();VersionTipTimer=null; }

		if (wakeLock != null && wakeLock.isHeld())
		{
			wakeLock.release();
			wakeLock = null;
		}

		Udate.BetweenTimeOfDD(appdata.CheckfinishDateno);
		mUnityPlayer.destroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		SdkManager.checkStartFromGameCenter(getApplicationContext(), intent);
	}

	// Low Memory Unity
	@Override public void onTrimMemory( int level )
	{
		super.onTrimMemory(level);
		// Only the critical running level reaches Unity as low memory; other trim levels are
		// ignored.
		if( level == TRIM_MEMORY_RUNNING_CRITICAL ) mUnityPlayer.lowMemory();
	}

	// This ensures the layout will be correct.
	@Override public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged(newConfig); mUnityPlayer.configurationChanged(newConfig);
	}

	// Notify Unity of the focus change.
	@Override public void onWindowFocusChanged( boolean hasFocus )
	{
		super.onWindowFocusChanged(hasFocus); mUnityPlayer.windowFocusChanged(hasFocus);
	}

	// Force event injection by overriding dispatchKeyEvent().
	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Multiple-key events go straight to Unity. The first back press is consumed and exits
		// through the channel SDK. Everything else takes the default path, which reaches the
		// onKeyDown and onKeyUp overrides below and so also Unity.
		if( event.getAction() == KeyEvent.ACTION_MULTIPLE ) {

			return mUnityPlayer.injectEvent(event);

		}else if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ChannelSdk.ExitGame();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	//权限申请
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// The grant results are not inspected here; only the request code is passed on to initsdk.
		initsdk.RequestPermissions(this, requestCode);
	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override public void onLowMemory()                            {   super.onLowMemory(); mUnityPlayer.lowMemory();                         }
	@Override public boolean onKeyUp(int keyCode, KeyEvent event)  {   return mUnityPlayer.injectEvent(event);                                }
	@Override public boolean onKeyDown(int keyCode, KeyEvent event){   return mUnityPlayer.injectEvent(event);                                }
	@Override public boolean onTouchEvent(MotionEvent event)       {   return mUnityPlayer.injectEvent(event);                                }
	/*API12*/ public boolean onGenericMotionEvent(MotionEvent event){   return mUnityPlayer.injectEvent(event);                                }

	/**
	 * Sends the back action to the channel SDK's exit handling, the same as the back key path in
	 * dispatchKeyEvent.
	 */
	@Override public void onBackPressed(){
		ChannelSdk.ExitGame();
	}
}
