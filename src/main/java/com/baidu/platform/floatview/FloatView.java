/*
 * Shows a draggable floating icon in its own window above the host activity, plus a second window
 * holding a close target along the bottom. A drag moves the icon window through the shared
 * layoutParams; on release the icon snaps to the left or right side, then timed steps fade it,
 * slide it partly out of view and collapse it into a narrow strip, optionally with an unread
 * badge. Dropping it on the close target removes both windows until a shake rebuilds them. An
 * announcement popup is loaded asynchronously, shown beside the icon and dismissed after five
 * seconds. Timed runnables go into pendingTasks and started ObjectAnimators go into animators, so
 * cancelScheduled and cancelAnimations can stop every step of that chain before a new gesture or
 * refresh begins.
 */
package com.baidu.platform.floatview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.internal.LoginHelper;
import com.baidu.platform.PlatformManager;
import com.baidu.platform.ResultDispatcher;
import com.baidu.platform.data.DataBuilder;
import com.baidu.platform.model.FloatConfig;
import com.baidu.platform.storage.LocalPrefs;
import com.baidu.platform.ui.BDContainerActivity;
import com.baidu.platform.ui.announce.AnnounceManager;
import com.baidu.platform.util.ContextUtils;
import com.baidu.platform.util.SdkConfig;
import com.baidu.platform.widget.floating.BubblePopup;
import com.baidu.platform.widget.floating.FloatWindowBase;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.LoginManager;
import com.baidu.platformsdk.resource.ResourceUtils;
import com.baidu.platformsdk.stat.StatReporter;
import com.baidu.platformsdk.utils.DisplayUtils;
import com.baidu.platformsdk.utils.ImmersiveUtils;
import com.baidu.platformsdk.utils.Logger;
import com.baidu.platformsdk.utils.StatisticsLogger;
import com.baidu.platformsdk.utils.ToastUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The context passed in must be an Activity: the constructor, updateViewLayout and showWebPage
 * cast it. The icon and the close target live in separate windows, and iconView and floatLayout
 * are replaced by new instances at many steps, so any reference to them is only valid until the
 * next rebuild.
 */
@SuppressLint({"NewApi"})
public class FloatView extends FloatWindowBase
    {
        private static final String TAG = FloatView.class.getSimpleName();
        private ObjectAnimator animator;
        private RelativeLayout closeView;
        private WindowManager windowManager = null;
        private WindowManager closeWindowManager = null;
        private WindowManager.LayoutParams layoutParams;
        private WindowManager.LayoutParams closeLayoutParams;
        private RelativeLayout floatLayout = null;
        private LayoutInflater inflater;
        private ViewGroup.LayoutParams iconLayoutParams;
        private TextView tipView;
        private RelativeLayout.LayoutParams tipLayoutParams;
        private BubblePopup bigBubbleDialog; // 大气泡
        private View bigBubbleView = null; //大泡弹框
        private TextView bubbleContent;
        private TextView bubbleCloseView;
        private TextView bubbleGoView;
        // Offset of the finger inside the touched view at press time; subtracting it from the raw
        // X keeps the icon at the same spot under the finger while dragging.
        private int touchDownX, touchDownY;
        // Used as the upper drag limit so the icon can't be pushed over the status bar; falls back
        // to 50 when the height can't be read.
        private int statusBarHeight;
        // Set by loadLoginInfo: 0 for a guest, otherwise 1 to 3 by user type. Click handling only
        // separates 0 from the rest.
        private int loginType;
        private String bubbleType;
        private String bubbleText;
        private String bubbleButtonText;
        private String actionType;
        private String actionUrl;
        private String actionAnnoType;
        private String targetPackage;
        // Kept so the bubble's close and action listeners can remove the pending five-second
        // auto-dismiss.
        private BubbleDismissRunnable dismissTask;

        private ImageView closeIcon;
        // When both this and allowSnap hold, snapping to the left also moves y to a third of the
        // display height above or below centre.
        private boolean immersive;
        // Copied from config by loadLoginInfo; when above 0 the collapse steps add a badge view.
        private int unreadCount = 0;
        private int tipCount = 0;
        private ActionReceiver receiver;
        private Context context = null;
        private Display display = null;
        // Raw position at which the last move was applied; the 10 px jitter threshold and the
        // release checks are measured from it, not from the press point.
        private float lastX = 0F;
        private float lastY = 0F;
        // Raw press position; a release within 10 px of it on both axes is treated as a tap.
        private float rawDownX;
        private float rawDownY;
        private boolean visible = true;
        private boolean hasUnread = false;
        private boolean leftSide = true;
        // Returned from onTouch and checked by clickListener, which ignores clicks while it is
        // true.
        private boolean dragged = false;
        private String profileUrl = "https://games.example/static/profile.html";
        // Static, so it is shared by every instance; destroy clears it for all of them.
        public static FloatConfig config;
        // True from press to release; fadeOut, EdgeSnapRunnable and the slide-out steps stop early
        // while it is set so they don't fight the finger.
        private boolean touching = false;
        // Copy-on-write lists: loops in cancelScheduled and cancelAnimations run over a snapshot,
        // so callbacks that add entries during a loop don't break it.
        private List<ObjectAnimator> animators = new CopyOnWriteArrayList<>();
        // Holds only runnables posted by scheduleHide, scheduleFadeNow and fadeOut; intro, bubble
        // and close-hide runnables are not tracked here.
        private List<Runnable> pendingTasks = new CopyOnWriteArrayList<>();
        // Default size until IntroRunnable reads the real icon size; it sets how far the slide
        // animations move the icon.
        private int bubbleWidth = 140;
        private int bubbleHeight = 140;
        // 吸附边缘：1 左，2 上，3 右，4 下
        private int edge = 1;

        // Set when a release is handled as a tap; it keeps that release from scheduling a fade or
        // hide and is cleared afterwards.
        private boolean suppressClick = false;
        // Message 1 shows the icon layout and message 2 hides it with GONE; other codes and a null
        // layout are ignored.
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 1:
                    if (floatLayout != null) {
                        floatLayout.setVisibility(View.VISIBLE);
                    }
                    
                    break;
                case 2:
                    if (floatLayout != null) {
                        floatLayout.setVisibility(View.GONE);
                    }
                    
                    break;
                }
            }
        };

        // The snap animator on release; it is a ValueAnimator, not in animators, so
        // cancelAnimations cancels it separately.
        private ValueAnimator moveAnimator = null;
        // Set when the icon is dropped on the close target; the receiver and refreshIcon do
        // nothing while it is set, and a shake rebuilds the windows and clears it.
        private boolean closed = false;
        // Sampled on each press from iconView's width and height; the click handler uses it to
        // choose between opening the profile page and only scheduling a hide.
        private boolean isSquare = false;
        // Recomputed in the constructor: true only for full screen with SdkConfig.orientation
        // equal to 1.
        private boolean allowSnap = true;
        private ShakeDetector shakeDetector;
        // Passed to AnnounceManager.load and called once the announcement values are stored in
        // LocalPrefs.
        public static interface ReadyListener {
            public void onReady();
        }

        // Handles the whole gesture: press stops timers and expands the icon, move drags the
        // window, release closes it, snaps it to a side or treats it as a tap. Its return value
        // decides whether the event counts as consumed.
        private View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent event) 
            {
                try 
                {
                    // The view's own handling runs first so click and long-click still get the
                    // event; its result is returned only for actions not listed below.
                    boolean bResult = view.onTouchEvent(event);
                    switch (event.getAction()) 
                    {
                        case MotionEvent.ACTION_DOWN: {
                        dragged = false;
                        touching = true;
                        touchDownX = (int) event.getX();
                        touchDownY = (int) event.getY();
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        rawDownX = event.getRawX();
                        rawDownY = event.getRawY();
                        if (iconView != null)
                            isSquare = iconView.getWidth() == iconView.getHeight();
                        // Stops any pending fade, snap or collapse and running animations so they
                        // can't move the icon while the finger is down.
                        taskHandler.removeCallbacks(delayedTask);
                        cancelScheduled();
                        cancelAnimations();
                        //恢复悬浮图标样式
                        resetLayout();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: 
                    {
                        // 更新浮动窗口位置参数
                        int rawX = (int) event.getRawX();
                        int rawY = (int) event.getRawY();
                        if (floatLayout == null) 
                            return false;
                        int[] mLayoutLocation = new int[2];
                        floatLayout.getLocationOnScreen(mLayoutLocation);
                        int layoutLocationY = mLayoutLocation[1];
                        // Moves of 10 px or less from the last applied point are ignored; for
                        // example lastX 300 and rawX 308 leave the window where it is.
                        if (Math.abs(rawX - lastX) > 10 || Math.abs(rawY - lastY) > 10)
                        {
                            // Keeps the finger at its press offset inside the icon: rawX 400 with
                            // touchDownX 20 gives x 380.
                            layoutParams.x = rawX - touchDownX;
                            if (layoutLocationY < statusBarHeight + 10 && rawY - lastY < 0)// 到达顶部边沿后不能移动到任务栏
                            {
                                // At the top limit an upward move leaves y unchanged.
                                layoutParams.y = layoutParams.y + 0;
                            } else if (layoutLocationY == display.getHeight() - view.getHeight()){
                                if (rawY - lastY > 0) {
                                    layoutParams.y = layoutParams.y + 0;
                                } else {
                                    layoutParams.y = (int) (layoutParams.y + (rawY
                                            - lastY));
                                }
                            } else {
                                layoutParams.y = (int) (layoutParams.y + (rawY
                                        - lastY));
                            }
                            // Pushes the new position into the icon window.
                            if ( windowManager != null) {
                                updateLayout(view);
                                Logger.debug(TAG, "------- x :" + layoutParams.x + "---y:"+layoutParams.y);
                            }
                            // The close target becomes visible only once a real drag has started.
                            if (closeView != null) {
                                closeView.setVisibility(View.VISIBLE);
                            }
                            int[] loc = new int[2];
                            // Hit-tests the finger against the close icon's screen bounds and
                            // swaps its drawable to show that a drop there will close.
                            if (closeIcon != null) {
                                closeIcon.getLocationOnScreen(loc);
                                if (rawX > loc[0]
                                        && rawX < loc[0] + closeIcon.getWidth()
                                        && rawY > loc[1]
                                        && rawY < loc[1]
                                                + closeIcon.getHeight()) {
                                    closeIcon
                                            .setImageResource(ResourceUtils
                                                    .getDrawableId(context,
                                                            "bd_suspension_close_move"));

                                } else {
                                    closeIcon
                                            .setImageResource(ResourceUtils
                                                    .getDrawableId(context,
                                                            "bd_suspension_close_normal"));
                                }
                            }
                            // Updated only after a move is applied, so the next threshold check is
                            // measured from the last applied position.
                            lastX = rawX;
                            lastY = rawY;
                            dragged = true;
                        } else {
                            dragged = false;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: 
                    {
                        // Logged on every release or cancel, taps included.
                        StatisticsLogger.getInstance(context).logEvent("floatview_drag");
                        int rawXEnd = (int) event.getRawX();
                        int rawYEnd = (int) event.getRawY();
                        int[] loc1 = new int[2];
                        if (closeIcon != null) {
                            closeIcon.getLocationOnScreen(loc1);
                            // Dropping inside the close icon's bounds removes both windows and
                            // marks the view closed; true is returned so nothing else handles the
                            // release.
                            if (rawXEnd > loc1[0]
                                    && rawXEnd < loc1[0] + closeIcon.getWidth()
                                    && rawYEnd > loc1[1]
                                    && rawYEnd < loc1[1]
                                            + closeIcon.getHeight()) {
                                touching = false;
                                cancelScheduled();
                                cancelAnimations();
                                try {
                                    closeWindowManager.removeView(closeView);
                                    floatLayout.removeAllViews();
                                    windowManager.removeView(floatLayout);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                closed = true;
                                StatisticsLogger.getInstance(context).logEvent(
                                        "floatview_close");
                                return true;
                            } else {
                                if (closeView != null)
                                    closeView.setVisibility(View.GONE);
                            }
                        }
                        // Normal release: the finger is up, so fade and snap steps may run again.
                        touching = false;
                        // 更新浮动窗口位置参数
                        rawXEnd = (int) event.getRawX();
                        rawYEnd = (int) event.getRawY();
                        int[] mLayoutLocation = new int[2];
                        if ( floatLayout == null)
                            return true;
                        // Replaces the pressed image set on touch down.
                        setNormalImage();
                        floatLayout.getLocationOnScreen(mLayoutLocation);
                        int x = mLayoutLocation[0];
                        int y = mLayoutLocation[1];
                        // If the final event lands half a display width or more from the last
                        // applied move point, no snap animation runs: the left half pins x to 0,
                        // the right half only records the side.
                        if (Math.abs(rawXEnd - lastX) >= display.getWidth() / 2) 
                        {
                            if (x < display.getWidth() / 2) // 移动到了左边
                            {
                                layoutParams.x = 0;
                                leftSide = true;
                            } else {
                                leftSide = false;
                            }
                            updateLayout(view);
                            return false;

                        }
                        // 调整悬浮球到边缘相应位置
                        rawXEnd = (int) event.getRawX();
                        rawYEnd = (int) event.getRawY();

                        // Start values for the snap animations, taken before the target is written
                        // into layoutParams.
                        int oldY = layoutParams.y;
                        int oldX = layoutParams.x;
                        // The side is chosen by where the finger lifts: with width 1080, rawXEnd
                        // 500 is below 540 so x becomes 0 and edge 1; rawXEnd 700 sets x to 1080
                        // and edge 3.
                        if (rawXEnd < display.getWidth() / 2) {
                            layoutParams.x = 0;
                            edge = 1;
                            if (immersive && allowSnap) {
                                // Keeps the sign of y, an offset from the vertical centre: with
                                // height 1920, y of -100 becomes -640 and y of 250 becomes 640.
                                if (layoutParams.y < 0) {
                                    layoutParams.y = -display
                                            .getHeight() / 3;
                                } else {
                                    layoutParams.y = display
                                            .getHeight() / 3;
                                }
                            }

                        } else {
                            layoutParams.x = display.getWidth();
                            edge = 3;
                        }
                        // Movement is measured from the press point; a short tap calls the click
                        // listener directly and sets suppressClick so the release doesn't also
                        // schedule a hide.
                        if (Math.abs(rawXEnd - rawDownX) >= 10
                                || Math.abs(rawYEnd - rawDownY) >= 10) {
                            dragged = true;
                        } else {
                            dragged = false;
                            clickListener.onClick(floatLayout);
                            suppressClick = true;
                        }
                        switch (edge) {
                        case 1:
                            if (immersive && allowSnap) {
                                // In the immersive left case x and y are animated together for 200
                                // ms, and each frame pushes layoutParams to the window.
                                moveAnimator = ValueAnimator.ofInt(oldX, layoutParams.x).setDuration(200);
                                moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        int value = (Integer) animation.getAnimatedValue();
                                        layoutParams.x = value;
                                        attachToWindow();
                                    }
                                });
                                
                                ValueAnimator animator = ValueAnimator
                                        .ofInt(oldY, layoutParams.y).setDuration(200);
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        int value = (Integer) animation.getAnimatedValue();
                                        layoutParams.y = value;
                                        attachToWindow();
                                    }
                                    
                                });
                                AnimatorSet as = new AnimatorSet();
                                as.playTogether(moveAnimator, animator);
                                as.start();
                            } else {
                                // Otherwise only x is animated to the side.
                                moveAnimator = ValueAnimator
                                        .ofInt(oldX, layoutParams.x)
                                        .setDuration(200);
                                moveAnimator.start();
                                moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        int value = (Integer) animation.getAnimatedValue();
                                        layoutParams.x = value;
                                        attachToWindow();
                                    }
                                    
                                });
                            }
                            break;
                        case 3:
                            moveAnimator = ValueAnimator
                                    .ofInt(oldX, layoutParams.x).setDuration(200);
                            moveAnimator.start();
                            moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    int value = (Integer) animation.getAnimatedValue();
                                    layoutParams.x = value;
                                    attachToWindow();
                                }
                                
                            });
                            break;
                        case 2:
                            // Adds 0 down to -y to the starting y, so the window rises by its
                            // current distance from the screen top.
                            moveAnimator = ValueAnimator
                            .ofInt(0, -y).setDuration(200);
                            moveAnimator.start();
                            moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    int value = (Integer) animation.getAnimatedValue();
                                    layoutParams.y = oldY + value;
                                    attachToWindow();
                                }
                                
                            });
                            break;
                        case 4:
                            // Moves down by the gap between the window's bottom and the display's
                            // bottom.
                            moveAnimator = ValueAnimator
                            .ofInt(0, display.getHeight() - y-view.getHeight())
                                    .setDuration(200);
                            moveAnimator.start();
                            moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    int value = (Integer) animation.getAnimatedValue();
                                    layoutParams.y = oldY + value;
                                    attachToWindow();
                                }
                                
                            });
                            break;
                        }
                        // Uses the screen position taken before the snap: within 20 px of the left
                        // or right side, or near the bottom, the icon fades at once; elsewhere it
                        // waits for the normal 4-second hide. A tap does neither.
                        if ((x < 20 || x > display.getWidth()
                                - view.getWidth() - 20 || y > display.getHeight()
                                - view.getHeight() - 20 )
                                && !suppressClick) {
                            scheduleFadeNow();
                            Logger.debug(TAG, "吸附：mLayoutLocationX:"+x + "---mLayoutLocationY:"+y);
                            touching = false;

                        } else {
                            iconResId = getIconResId();
                            if (!suppressClick)
                                scheduleHide();
                            suppressClick = false;
                            touching = false;
                        }
                        // A drag returns true and consumes the event; a tap returns false.
                        return dragged;
                    }
                    default: {
                        touching = false;
                        return bResult;
                    }
                    }
                    // Every exception in the gesture is printed and the last drag state is
                    // returned.
                    return dragged;
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                return dragged;
            }
        };

        private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        };

        // Taps are routed here by touchListener as well as by the view, so the dragged check keeps
        // the end of a drag from counting as a click.
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dragged)
                    return;
                StatisticsLogger.getInstance(context).logEvent("floatview_click");
                // Without a login it either switches account through the game service or, without
                // one, dispatches an error result with code 2005.
                if (!BDGameSDK.isLogined()) {
                    if (BDGameSDK.mIService != null) {
                        BDGameSDK.changeAccount();
                    } else {
                        ResultDispatcher.dispatch(DataBuilder.getInstance()
                                .buildError(
                                        2005,
                                        null, null, null));
                    }
                    return;
                }
                // Guests go through the login flow; logged-in users open the profile page only
                // when the icon was square at press time, otherwise the icon just schedules a
                // hide.
                if (loginType == 0) {
                    onIconClick();
                } else if (isSquare) {
                    showWebPage(profileUrl);
                } else {
                    scheduleHide();
                }
            }
        };
        

        // Posted by scheduleBigBubble after its delay.
        class BubbleShowRunnable implements Runnable {
            @Override
            public void run() {
                showBigBubble();
            }
        }
        
        // Posted five seconds after the bubble appears; the bubble's listeners remove it when they
        // dismiss the bubble themselves.
        class BubbleDismissRunnable implements Runnable
        {
            @Override
            public void run() {
                dismissBigBubble();
            }
        }

        // Shows the announcement popup only for bubble type 1 or 2, with non-empty text and button
        // text, and when no popup is already showing.
        private void showBigBubble() 
        {
            if (TextUtils.isEmpty(bubbleType))
                return;
            // 如果不是类型1/2，大泡不出现
            if (!"1".equals(bubbleType) && !"2".equals(bubbleType)) {
                return;
            }
            //视图有一个为空，大泡不出现
            if (TextUtils.isEmpty(bubbleText) || TextUtils.isEmpty(bubbleButtonText)) {
                return;
            }
            if (bigBubbleDialog != null && bigBubbleDialog.isShowing()) {
                return;
            }
            bubbleShowing = true;
            // A new popup is built each time around bigBubbleView, which initViews inflates only
            // once.
            bigBubbleDialog = new BubblePopup(context, bigBubbleView); // 创建弹框
            bigBubbleDialog.setWidth(DisplayUtils.dpToPx(context, 224.0F));
            bigBubbleDialog.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            bigBubbleDialog.setAnimationStyle(ResourceUtils.getStyleId(context, "bd_floatbigbubble"));
            bigBubbleDialog.setOutsideTouchable(true);
            // 初始化视图
            bindBubbleViews();
            // 显示弹框
            bigBubbleDialog.showAtLocation(iconView, Gravity.LEFT,
                    DisplayUtils.dpToPx(context, 65.0F), DisplayUtils.dpToPx(context, 10.0F));
            
            StatReporter.getInstance().report("69");
            StatReporter.getInstance()
                    .reportEvent(context,
                            "cp_bigbubble_show");
            // Stored in a field so the close and action listeners can cancel this auto-dismiss.
            dismissTask = new BubbleDismissRunnable();
            taskHandler.postDelayed(dismissTask, 5000); // 5秒后消失
        }

        // Acts only while the popup is showing and drops it, so the next show builds a fresh
        // popup.
        private void dismissBigBubble() {
            if (bigBubbleDialog != null && bigBubbleDialog.isShowing()) {
                bigBubbleDialog.dismiss();
                bigBubbleDialog = null;
                bubbleShowing = false;
            }
        }
        
        // Posted one second after the intro ends: starts the normal hide countdown and hides the
        // close target.
        class CloseHideRunnable implements Runnable {
            @Override
            public void run() {
                scheduleHide();
                if(closeView != null)
                    closeView.setVisibility(View.GONE);
            }
        }
        
        // Posted 800 ms after the icon window is added. It reveals the icon, records its real size
        // for later slides, slides it in from off the left side with overshoot, then starts a
        // frame animation and queues the hide. The AnimationDrawable cast assumes both drawables
        // are frame animations.
        class IntroRunnable implements Runnable
        {
            @Override
            public void run()
            {
                if (iconView != null)
                {
                    iconView.setVisibility(View.VISIBLE);
                    bubbleWidth = iconView.getWidth();
                    bubbleHeight = iconView.getHeight();
                    animateProperty(iconView, "x", -bubbleWidth, 0, 250,
                            new OvershootInterpolator(), new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    if (iconView == null)
                                        return;
                                    if (!hasUnread) {
                                        iconView.setImageResource(ResourceUtils.getDrawableId(context, "bd_float_frameanimation_nomal"));
                                    } else {
                                        iconView.setImageResource(ResourceUtils.getDrawableId(context, "bd_float_frameanimation_nomal_hint"));
                                    }
                                    AnimationDrawable animationDrawable = (AnimationDrawable) iconView.getDrawable();
                                    animationDrawable.start();

                                    CloseHideRunnable closeHideTask = new CloseHideRunnable();
                                    taskHandler.postDelayed(closeHideTask, 1000);
                                }
                            });
                }
            }
        }

        // Refreshes loginType, the stored announcement action type, the status bar height and the
        // unread state. It returns before any of them is read when there is no user or no user
        // type, so older values stay.
        private void loadLoginInfo() {
            BDPlatformUser user = BDGameSDK.getLoginUser(PlatformManager
                    .getInstance().getContext());
            if (user == null)
                return;
            BDPlatformUser.UserType type = user
                    .getUserType();
            if (type == null)
                return;

            // The first user type gives 3, or 0 for a logged-in guest; the other two listed types
            // give 2 and 1.
            if (type == BDPlatformUser.UserType.Baidu) {
                loginType = 3;
                if (BDGameSDK.isLogined()) {
                    if (user.isGuest()) {
                        loginType = 0;
                    }
                }
            } else if (type.equals(BDPlatformUser.UserType._91)) {
                loginType = 2;
            } else if (type.equals(BDPlatformUser.UserType.Duoku)) {
                loginType = 1;
            }

            // 读取actionanno参数
            LocalPrefs appdata = LocalPrefs.getInstance(context);
            actionAnnoType = appdata.getString("bdp_actionanno_actiontype");

            // 加入statusbar高度记录,用来修正边沿
            statusBarHeight = DisplayUtils.getStatusBarHeight(context);
            if (statusBarHeight == -1) {
                statusBarHeight = 50;
            }
            // Without config the unread state is reset to none.
            if (config != null) {
                this.profileUrl = config.getProfileUrl();
                this.unreadCount = config.getUnreadCount();
                if (unreadCount <= 0) {
                    hasUnread = false;
                } else {
                    hasUnread = true;
                }
            }else{
                this.unreadCount = 0;
                this.hasUnread = false;
            }
            
        }

        // immersive and allowSnap must be set before initWindow, which reads them for the starting
        // y. The shake listener only rebuilds the windows after the icon has been dropped on the
        // close target.
        public FloatView(Context context) {
            super(context);
            this.context = context;
            if (PlatformManager.getInstance().isFullScreen()
                    && SdkConfig.orientation == 1) {
                allowSnap = true;
            } else {
                allowSnap = false;
            }
            Activity currentActivity = (Activity)context;
            this.immersive = ImmersiveUtils.getInstance().isImmersive(currentActivity.getWindow());
            initWindow();
            shakeDetector = new ShakeDetector(context,
                    new OnShakeListener() {

	                    @Override
	                    public void onShake() {
	                        if (closed)
	                            recreateWindow();
	                    }
                    });
        	ContextUtils.init(context);
        }
        
        // Registers the receiver, sets up the icon window's parameters, adds the close window and
        // then the icon window. It ends by creating an invisible badge view, so tipView is
        // non-null before collapseToRight or collapseToBottom read its size.
        private void initWindow()
        {
            registerReceiver();
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            display = windowManager.getDefaultDisplay();

            layoutParams = new WindowManager.LayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            layoutParams.format = PixelFormat.TRANSLUCENT;

            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            if(immersive && allowSnap)
                layoutParams.y = -display.getHeight()/3;
            layoutParams.flags = 168;


            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            initCloseView();
            initViews();
            addTipView(0, 0, 0, 0, 2,
                    ResourceUtils.getDrawableId(context, "bd_suspension_left_window_tvbg"));
            tipView.setVisibility(View.INVISIBLE);
        }
        
        // Adds the full-width close target at the bottom centre, hidden until a drag starts.
        // Exceptions are swallowed, so closeView may stay null; its users check for that.
        private void initCloseView()
        {
            try
            {
                closeWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                closeLayoutParams = new WindowManager.LayoutParams();
                closeLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                closeLayoutParams.format = PixelFormat.TRANSLUCENT;
                closeLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                closeLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                closeLayoutParams.flags = 168;
                closeLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                closeView = (RelativeLayout)inflater.inflate(ResourceUtils.getLayoutId(context, "bd_floatview_close"), null);
                closeIcon = closeView.findViewById(ResourceUtils.getViewId(context, "bd_iv_icon"));
                closeView.setVisibility(View.GONE);
                closeWindowManager.addView(closeView, closeLayoutParams);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        // loadLoginInfo runs first because loginType and hasUnread choose the starting image.
        // taskHandler is created here, before startIntroAnimation posts to it. The icon starts
        // invisible and the intro reveals it.
        private void initViews() {
            loadLoginInfo();
            floatLayout = new RelativeLayout(context);
            taskHandler = new Handler();
            iconView = new ImageView(context);
            iconLayoutParams = new ViewGroup.LayoutParams(DisplayUtils.dpToPx(context, 52.0F), DisplayUtils.dpToPx(context, 52.0F));
            bigBubbleView = inflater.inflate(ResourceUtils.getLayoutId(context, "bd_dialog_float_big_bubble"), null);

            if (loginType == 0)
                iconView.setImageResource(ResourceUtils.getDrawableId(context, "bd_suspension_window_visitor_hint"));
            if (hasUnread) {
                iconView.setImageResource(ResourceUtils.getDrawableId(context, "bd_suspension_start_normal_01"));
            } else {
                iconView.setImageResource(ResourceUtils.getDrawableId(context, "bd_suspension_start_normal_01"));
            }
            floatLayout.setOnTouchListener(touchListener);
            floatLayout.setOnLongClickListener(longClickListener);
            iconResId = getIconResId();
            iconView.setVisibility(View.INVISIBLE);
            floatLayout.addView(iconView, iconLayoutParams);
            windowManager.addView(floatLayout, layoutParams);
            startIntroAnimation(floatLayout);
            // Runs asynchronously: once announcement values are stored, it copies six of them into
            // fields and schedules the bubble.
            AnnounceManager.getInstance().load(context, new ReadyListener() {
                @Override
                public void onReady() {
                    LocalPrefs announce = LocalPrefs.getInstance(context);
                    bubbleType = announce.getString("bdp_actionanno_bubbletype");
                    bubbleText = announce.getString("bdp_actionanno_content");
                    bubbleButtonText = announce.getString("bdp_actionanno_buttontext");
                    actionType = announce.getString("bdp_actionanno_actiontype");
                    actionUrl = announce.getString("bdp_actionanno_url");
                    targetPackage = announce.getString("bdp_actionanno_package");
                    scheduleBigBubble();
                }
            });
        }

        private void scheduleBigBubble() {
            // No stored action type delays the bubble by 3500 ms; a stored one shows it at once.
            int showTime = TextUtils.isEmpty(actionAnnoType) ? 3500: 0;
            BubbleShowRunnable showRunnable = new BubbleShowRunnable();
            taskHandler.postDelayed(showRunnable, showTime); // 大泡延迟出现
        }
        
        // Brings the icon back to full 52 dp size from its current edge. It stops all pending
        // steps, builds a new icon and slides it in from the edge's direction, then schedules the
        // hide. If the window update fails, no icon is added.
        private void slideIn() {
            cancelScheduled();
            cancelAnimations();
            if(floatLayout == null)
                return;
            floatLayout.removeAllViews();
            layoutParams.width = DisplayUtils.dpToPx(context, 52.0F);
            layoutParams.height = DisplayUtils.dpToPx(context, 52.0F);
            if(attachToWindow())
            {
                iconView = new ImageView(context);
                setNormalImage();
                floatLayout.addView(iconView, iconLayoutParams);

                AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        scheduleHide();
                    }
                };

                switch (edge) {
                case 1:
                    animateProperty(iconView, "x", -bubbleWidth, 0, 250,
                            new OvershootInterpolator(), listener);
                    break;
                case 2:
                    animateProperty(iconView, "y", -bubbleHeight, 0, 250,
                            new AccelerateDecelerateInterpolator(), listener);
                    break;
                case 3:
                    animateProperty(iconView, "x", bubbleWidth, 0, 250,
                            new AccelerateDecelerateInterpolator(), listener);
                    break;
                case 4:
                    animateProperty(iconView, "y", bubbleHeight, 0, 250,
                            new AccelerateDecelerateInterpolator(), listener);
                    break;
                }
            }

        }
        
        // Starts the change-account login flow; result code 0 runs the login success hook and
        // refreshes the icon for the new user.
        private void checkLogin()
        {
            ICallback loginCallback = new ICallback() {
                @SuppressWarnings("rawtypes")
                @Override
                public void onCallback(int resultCode, String resultMsg,
                        Object value) {
                    handleResult(resultCode, resultMsg,
                            (Void) value);
                }
                public void handleResult(int resultCode, String resultMsg,
                        Void value) {
                    if (resultCode == 0) {
                        LoginHelper.onLoginSuccess(context);
                        refreshIcon();
                    }
                }
            };

            LoginManager.getInstance().login(
                    PlatformManager.getInstance().getContext(),
                    loginCallback,
                    LoginManager.MODE_CHANGE_ACCOUNT);
        }
        
        // Fades after 4 s and passes 4000 on, so the edge snap waits another 4 s after the 200 ms
        // fade.
        private void scheduleHide() {
            DelayedFadeRunnable runnable = new DelayedFadeRunnable(4000);
            pendingTasks.add(runnable);
            taskHandler.postDelayed(runnable, 4000);
        }
        
        // Fades at once, and the snap follows the fade with no delay.
        private void scheduleFadeNow()
        {
            DelayedFadeRunnable runnable = new DelayedFadeRunnable(0);
            pendingTasks.add(runnable);
            taskHandler.postDelayed(runnable, 0);
        }

        // Returns 0 for an edge value outside 1 to 4.
        private int getIconResId() {
            int id = 0;
            switch (edge) {
            case 1:
                id = ResourceUtils.getDrawableId(context, "bd_suspension_btn_left_selector");
                break;
            case 2:
                id = ResourceUtils.getDrawableId(context, "bd_suspension_btn_top_selector");
                break;
            case 3:
                id = ResourceUtils.getDrawableId(context, "bd_suspension_btn_right_selector");
                break;
            case 4:
                id = ResourceUtils.getDrawableId(context, "bd_suspension_btn_bottom_selector");
                break;
            }
            return id;
        }
        
        // Registers at most once while receiver is null; failures are ignored and leave it unset.
        private void registerReceiver()
        {
            try
            {
                if (receiver == null) {
                    receiver = new ActionReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.baidu.ACTION_GIFT_REFRESH");
                    filter.addAction("com.baidu.ACTION_MESSAGE_REFRESH");
                    filter.addAction("com.baidu.ACTION_VISITOR_UPDATE");
                    filter.addAction("com.baidu.ACTION_UI_REFRESH");
                    filter.addAction("com.baidu.platform.ACTION_H5_CLOSE");
                    filter.addAction("com.baidu.platform.ACTION_JUMP_HOTGAME");
                    context.registerReceiver(receiver, filter);
                }
                
            }
            catch(Exception e)
            {

            }
        }
        
        // The receiver field is not cleared, so a later registerReceiver call won't register
        // again.
        private void unregisterReceiver()
        {
            try
            {
                if (receiver != null) {
                    context.unregisterReceiver(receiver);
                    
                }
            }
            catch(Exception e)
            {

            }
        }
        
        // Called on every press. It stops all pending work, restores both the view and the window
        // to 52 dp, and installs a new icon with the pressed image, undoing any collapsed strip.
        private void resetLayout()
        {
            if(floatLayout == null)
                return;
            taskHandler.removeCallbacks(delayedTask);
            cancelScheduled();
            cancelAnimations();
            floatLayout.removeAllViews();
            // The view's own params and the window's params are both reset, because the collapse
            // steps shrink one or the other.
            ViewGroup.LayoutParams viewlp = floatLayout.getLayoutParams();
            viewlp.width = DisplayUtils.dpToPx(context, 52.0F);
            viewlp.height = DisplayUtils.dpToPx(context, 52.0F);
            floatLayout.setLayoutParams(viewlp);
            layoutParams.width = DisplayUtils.dpToPx(context, 52.0F);
            layoutParams.height = DisplayUtils.dpToPx(context, 52.0F);
            if(attachToWindow())
            {
                iconView = new ImageView(context);
                setPressedImage();
                floatLayout.addView(iconView, iconLayoutParams);
            }
            
        }
        // Rebuilds the closed icon on the left side with fresh window parameters, a new close
        // window and a new layout with both listeners, then replays the intro. The receiver
        // registered by the constructor is reused.
        private void recreateWindow() {
            StatisticsLogger.getInstance(context).logEvent(
                    "floatview_shake");
            edge = 1;
            windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            display = windowManager.getDefaultDisplay();

            layoutParams = new WindowManager.LayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            layoutParams.format = PixelFormat.TRANSLUCENT;

            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            if (immersive && allowSnap)
                layoutParams.y = -display.getHeight() / 3;

            layoutParams.flags = 168;

            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            initCloseView();
            cancelScheduled();
            cancelAnimations();
            closed = false;
            floatLayout = new RelativeLayout(context);

            iconView = new ImageView(context);
            floatLayout.setOnTouchListener(touchListener);
            floatLayout.setOnLongClickListener(longClickListener);
            setNormalImage();
            iconView.setVisibility(View.INVISIBLE);
            floatLayout.addView(iconView, iconLayoutParams);
            windowManager.addView(floatLayout, layoutParams);
            startIntroAnimation(floatLayout);
        }
        
        // Picks the pressed drawable that matches the unread state.
        private void setPressedImage() {
            if(iconView != null)
            {
                if (!hasUnread) {
                    iconView.setImageResource(ResourceUtils.getDrawableId(context,
                            "bd_suspension_window_normal_press"));
                } else {
                    iconView.setImageResource(ResourceUtils.getDrawableId(context,
                            "bd_suspension_window_normal_hint_press"));
                }
            }
        }
        
        // Picks the resting drawable that matches the unread state.
        private void setNormalImage() {
            if (iconView != null) {
                if (!hasUnread) {
                    iconView.setImageResource(ResourceUtils.getDrawableId(context,
                            "bd_suspension_window_normal"));
                } else {
                    iconView.setImageResource(ResourceUtils.getDrawableId(context,
                            "bd_suspension_window_normal_hint"));
                }
            }
        }
        
        // Removes every child, badge included, and installs a new icon with the selector for the
        // current edge.
        private void resetIcon()
        {
            if(floatLayout == null)
                return;
            floatLayout.removeAllViews();
            iconView = new ImageView(context);
            iconView.setImageResource(getIconResId());
            floatLayout.addView(iconView, iconLayoutParams);
        }
        
        // Removes only the runnables tracked in pendingTasks; others posted to taskHandler keep
        // running.
        private void cancelScheduled()
        {
            for(Runnable runnable:pendingTasks)
                taskHandler.removeCallbacks(runnable);
            pendingTasks.clear();
        }
        
        // Cancels every tracked ObjectAnimator and the snap animator; exceptions are ignored so
        // cleanup always goes on.
        private void cancelAnimations()
        {
            try
            {
                for(ObjectAnimator animator:animators)
                {
                    animator.cancel();
                }
                animators.clear();
                if(moveAnimator != null)
                    moveAnimator.cancel();
            }
            catch(Exception e)
            {
                
            }
        }

        // The delay is passed to fadeOut as the wait between the fade and the edge snap.
        class DelayedFadeRunnable implements Runnable
        {
            private long delay;
            DelayedFadeRunnable(long delay)
            {
                this.delay = delay;
            }
            @Override
            public void run()
            {
                fadeOut(delay);
            }
        }
        // Dims the icon from full to half opacity over 200 ms, then queues EdgeSnapRunnable after
        // the delay. It does nothing while the icon is hidden, touched or missing, and checks
        // visibility and touch again once the fade ends.
        private void fadeOut(long delay) {
            if(!isVisibleNow())
                return;
            if(touching)
                return;
            if (iconView == null)
                return;
            animateProperty(iconView, "alpha", 1, 0.5f, 200,
                    new LinearInterpolator(), new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if(!isVisibleNow())
                                return;
                            if (!touching) {
                                EdgeSnapRunnable runnable = new EdgeSnapRunnable();
                                pendingTasks.add(runnable);
                                taskHandler.postDelayed(runnable, delay);
                            }
                        }
                    });
        }
        
        // Starts a float property animation only on API levels above HONEYCOMB; below that nothing
        // runs and the listener is never called. Each animator is tracked so cancelAnimations can
        // stop it. The debug line reads iconView's size.
        @SuppressLint("NewApi")
        private void animateProperty(Object target, String propName,
                float fromVal, float toVal, long duration,
                TimeInterpolator interpolator,
                AnimatorListenerAdapter listener) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                animator = ObjectAnimator.ofFloat(target, propName, fromVal,
                        toVal);
                animator.setDuration(duration).setInterpolator(interpolator);
                if (listener != null)
                    animator.addListener(listener);
                animators.add(animator);
                animator.start();
                Logger.debug(TAG, "animator:"+fromVal+":"+toVal+":"+iconView.getWidth()+":"+iconView.getHeight());

            }
        }

        // Last step of the left collapse: the layout view shrinks to a 15x52 dp strip with a
        // dimmed end-state image, and a badge is added when there are unread items.
        private void collapseToLeft() {
            if(floatLayout == null)
                return;
            try{
                ViewGroup.LayoutParams viewlp = floatLayout.getLayoutParams();
                floatLayout.removeView(iconView);
                viewlp.width = DisplayUtils.dpToPx(context, 15.0F);
                viewlp.height = DisplayUtils.dpToPx(context, 52.0F);
                floatLayout.setLayoutParams(viewlp);
                iconView = new ImageView(context);
                iconView.setImageResource(ResourceUtils.getDrawableId(context, "bd_suspension_left_window_normal_last"));
                iconView.setAlpha(0.6f);
                floatLayout.addView(iconView, iconLayoutParams);
                if (this.attachToWindow())
                {
                    if (unreadCount > 0) {
                        addTipView(
                                0,
                                0,
                                0,
                                0,
                                unreadCount,
                                ResourceUtils.getDrawableId(context,
                                        "bd_suspension_right_window_tvbg"));
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            
        }

        // Slides the icon from fully hidden to partly shown: with bubbleWidth 140 it moves from
        // -140 to -110, leaving 30 px in view, then collapses.
        private void slideOutLeft() {
            if(touching)
                return;
            resetIcon();
            if(iconView==null)
                return;
            iconView.setAlpha(0.6f);
            animateProperty(iconView, "x", -bubbleWidth, -bubbleWidth * 11 / 14f,
                    250, new OvershootInterpolator(),
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            collapseToLeft();
                        }
                    });

        }

        // Integer division sets the end point: bubbleHeight 140 gives -140 + 46 = -94. The badge
        // is added when the slide ends.
        private void slideOutTop() {
            if(touching)
                return;
            resetIcon();
            float newTop = -bubbleHeight + bubbleHeight / 3;
            animateProperty(iconView, "y", -bubbleHeight, newTop, 250,
                    new OvershootInterpolator(),
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (unreadCount > 0) {
                                addTipView(0, 0, 0, 0, unreadCount,
                                        ResourceUtils.getDrawableId(context, "bd_suspension_left_window_normal_last"));
                            }
                        }

                    });
        }

        // Replaces the window itself with a new 15x52 dp layout. The listeners must be attached
        // again because the layout is a new object.
        private void collapseToRight() {
            if(floatLayout == null)
                return;
            try{
                windowManager.removeView(floatLayout);
                floatLayout = new RelativeLayout(context);
                iconView = new ImageView(context);
                iconView.setImageResource(ResourceUtils.getDrawableId(context, "bd_suspension_right_window_normal_last"));
                iconView.setAlpha(0.6f);
                floatLayout.setOnTouchListener(touchListener);
                floatLayout.setOnLongClickListener(longClickListener);
                floatLayout.addView(iconView, iconLayoutParams);
                layoutParams.width = DisplayUtils.dpToPx(context, 15.0F);
                layoutParams.height = DisplayUtils.dpToPx(context, 52.0F);
                windowManager.addView(floatLayout, layoutParams);
                if (this.attachToWindow())
                {
                    if (unreadCount > 0) {
                        // The left margin of the strip width minus the current badge width puts
                        // the badge against the strip's right side.
                        addTipView(DisplayUtils.dpToPx(context, 15.0F) - tipView.getWidth(), 0, 0, 0, unreadCount,
                                ResourceUtils.getDrawableId(context, "bd_suspension_left_window_tvbg"));
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        // With bubbleWidth 140 the icon moves from 140 to 110, then collapses.
        private void slideOutRight() {
            if(touching)
                return;
            resetIcon();
            iconView.setAlpha(0.6f);
            animateProperty(iconView, "x", bubbleWidth, bubbleWidth * 11 / 14f, 250,
                    new OvershootInterpolator(),
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            collapseToRight();
                        }
                    });
        }

        // Replaces the window with a 52x15 dp strip and moves it down by half the icon height: y
        // 200 with bubbleHeight 140 becomes 270, which attachToWindow then applies.
        private void collapseToBottom() {
            if(floatLayout == null)
                return;
            try{
                windowManager.removeView(floatLayout);
                floatLayout = new RelativeLayout(context);
                iconView = new ImageView(context);
                iconView.setImageResource(ResourceUtils.getDrawableId(context, "bd_suspension_window_normal_press_last"));
                iconView.setAlpha(0.6f);
                floatLayout.setOnTouchListener(touchListener);
                floatLayout.setOnLongClickListener(longClickListener);
                floatLayout.addView(iconView, iconLayoutParams);
                layoutParams.width = DisplayUtils.dpToPx(context, 52.0F);
                layoutParams.height = DisplayUtils.dpToPx(context, 15.0F);
                windowManager.addView(floatLayout, layoutParams);
                layoutParams.y = (int) (layoutParams.y + bubbleHeight / 2f);
                if (this.attachToWindow())
                {
                    if (unreadCount > 0) {
                        addTipView(bubbleWidth - tipView.getWidth(), DisplayUtils.dpToPx(context, 15.0F)-tipView.getHeight(), 0, 0, unreadCount,
                                ResourceUtils.getDrawableId(context, "bd_suspension_right_window_tvbg"));
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            
        }

        // Same pattern as the right side on the vertical axis: 140 to 110, then collapse.
        private void slideOutBottom() {
            if(touching)
                return;
            resetIcon();
            iconView.setAlpha(0.6f);
            animateProperty(iconView, "y", bubbleHeight, bubbleHeight * 11 / 14f,
                    250, new OvershootInterpolator(),
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            collapseToBottom();
                        }
                    });
        }

        // Posts IntroRunnable 800 ms later when an icon exists.
        private void startIntroAnimation(View floatLayout) {
            if (iconView != null) {
            	IntroRunnable introtask = new IntroRunnable();
                taskHandler.postDelayed(introtask, 800);                                
            }
        }

        // Animates the icon from where it is to fully past the edge by one icon size, then calls
        // the matching slide-out step, which brings it partly back and collapses it. It checks the
        // same visibility, touch and icon guards as fadeOut.
        class EdgeSnapRunnable implements Runnable {
            @Override
            public void run() {
                if(!isVisibleNow())
                    return;
                if(touching)
                    return;
                if (iconView == null)
                    return;
                switch (edge) {
                case 1:
                    animateProperty(iconView, "x", iconView.getX(),
                            -bubbleWidth, 250,
                            new AccelerateInterpolator(),
                            new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    slideOutLeft();
                                }
                            });
                    break;
                case 2:
                    animateProperty(iconView, "y", iconView.getY(),
                            -bubbleHeight, 250,
                            new AccelerateDecelerateInterpolator(),
                            new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    slideOutTop();
                                }
                            });
                    break;
                case 3:
                    animateProperty(iconView, "x", iconView.getX(),
                            bubbleWidth, 250,
                            new AccelerateDecelerateInterpolator(),
                            new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    slideOutRight();
                                }
                            });
                    break;
                case 4:
                    animateProperty(iconView, "y", iconView.getY(),
                            bubbleHeight, 250,
                            new AccelerateDecelerateInterpolator(),
                            new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    slideOutBottom();
                                }
                            });
                    break;
                }
            }
        }
        // Each call adds a new 12x14 dp badge at the given margins with the given background,
        // dimmed to 0.6; the old tipView reference is replaced.
        private void addTipView(int left, int top, int right, int bottom,
                int num, int bg) {
            if(floatLayout == null)
                return;
            tipView = new TextView(context);
            tipView.setText("");
            tipView.setTextSize(6);
            tipView.setTextColor(Color.parseColor("#ffffff"));
            tipView.setBackgroundResource(bg);
            tipView.setAlpha(0.6f);
            tipLayoutParams = new RelativeLayout.LayoutParams(
                    DisplayUtils.dpToPx(context, 12.0F), DisplayUtils.dpToPx(context, 14.0F));

            tipView.setGravity(Gravity.CENTER);
            tipLayoutParams.setMargins(left, top, right, bottom);
            floatLayout.addView(tipView, tipLayoutParams);
        }

        // Cancels the auto-dismiss, closes the popup if it is showing and reports the close.
        View.OnClickListener bigBubbleCloseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) 
            {
                taskHandler.removeCallbacks(dismissTask);
                if (bigBubbleDialog != null && bigBubbleDialog.isShowing()) {
                    bigBubbleDialog.dismiss();
                    bigBubbleDialog = null;
                    
                    bubbleShowing = false;
                    StatReporter.getInstance().report("71");
                    StatReporter.getInstance()
                            .reportEvent(context,
                                    "cp_bigbubble_close_click");
                }
            }
        };
        
        // Action type 2 opens the URL, type 3 launches the target package, and other types only
        // close. In every case the auto-dismiss is cancelled, the popup closed and the click
        // reported.
        View.OnClickListener bigBubbleClickListener = new View.OnClickListener() {
            // 启动目标应用
            private void launchTargetApp() {
                // Starts the installed package's launch intent. If the package isn't found or has
                // no launch intent, a message is shown in landscape only.
                if (TextUtils.isEmpty(targetPackage))
                    return;
                try {
                    if (context.getPackageManager().getPackageInfo(
                            targetPackage, 0) != null) {
                        Intent appIntent = context
                                .getPackageManager()
                                .getLaunchIntentForPackage(targetPackage);
                        if (context != null && appIntent != null) {
                            context.startActivity(appIntent);
                            return;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if(SdkConfig.isLandscape)
                    ToastUtils.showMessage(
                            context,
                            "已添加到下载管理器");
            }

            @Override
            public void onClick(View v) {
                taskHandler.removeCallbacks(dismissTask);
                if("2".equals(actionType))
                {
                    showWebPage(actionUrl);
                }
                else if("3".equals(actionType))
                {
                    launchTargetApp();
                }
                dismissBigBubble();
                StatReporter.getInstance().report("70");
                StatReporter.getInstance().reportEvent(context, "cp_bigbubble_click");
            }
        };
        /** 接收刷新悬浮窗状态的广播*/
        private class ActionReceiver extends BroadcastReceiver
        {
            @Override
            public void onReceive(Context content,Intent intent)
            {
                if(closed)
                    return;
                String action = intent.getAction();
                if ("com.baidu.ACTION_MESSAGE_REFRESH" == action
                        || "com.baidu.ACTION_MESSAGE_REFRESH"
                                .equals(action)) {
                        // A missing extra reads as 0; negative counts are dropped.
                        int count = intent.getIntExtra("unreadCount", 0);
                        if (count >= 0) {
                            updateUnread(count); // 重新绑定最新数据

                        }
                    } else if ("com.baidu.ACTION_GIFT_REFRESH" == action
                        || "com.baidu.ACTION_GIFT_REFRESH"
                                .equals(action)) {
                    refresh();
                } else if ("com.baidu.ACTION_VISITOR_UPDATE" == action
                        || "com.baidu.ACTION_VISITOR_UPDATE"
                                .equals(action)) {
                    refreshIcon();
                }
                else if ("com.baidu.ACTION_UI_REFRESH".equals(action))
                {
                    hideCloseView();
                }
                else if ("com.baidu.platform.ACTION_H5_CLOSE" == action
                        || "com.baidu.platform.ACTION_H5_CLOSE".equals(action)) {
                    // After a web page closes, the close target is hidden and the icon slides back
                    // in 100 ms later.
                    if(closeView != null)
                    {
                        closeView.setVisibility(View.GONE);
                    }
                    taskHandler.postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            if(closeView != null)
                            {
                                closeView.setVisibility(View.INVISIBLE);
                            }
                            slideIn();
                        }
                    }, 100);
                    
                }

            }
        }
        
        // Hides the close target 50 ms later; this runnable is not tracked in pendingTasks.
        private void hideCloseView()
        {
            Runnable closeAnim = new Runnable() {
                
                @Override
                public void run() {
                    if(closeView != null)
                    {
                        closeView.setVisibility(View.INVISIBLE);
                    }                    
                }
            };
            taskHandler.postDelayed(closeAnim, 50);
        }

        public void refresh() {
            refreshIcon();
        }

        public void updateUnread(int count) {
            if (config != null && config.getUnreadCount() != count) {
                // config must be updated before refreshIcon, because loadLoginInfo reads the
                // unread count back from it. An equal count or a missing config changes nothing.
                config.setUnreadCount(count);
                refreshIcon();
            }

        }

        // 有游戏服务时用其悬浮页面打开，否则用本地页面打开
        private void showWebPage(String url) {
            // Stops current animations and steps, then starts a fresh hide so the icon fades while
            // the page is open. Mode 1 is used in landscape, otherwise 2.
            cancelAnimations();
            cancelScheduled();
            scheduleHide();
            if (BDGameSDK.mIService != null) {
                Log.i("GameService", "start showFloatView:" + url);
                try {
                    int mode = SdkConfig.isLandscape ? 1 : 2;
                    Log.i("Changer", "start url:" + url + "start buildH5Data:" + DataBuilder.getInstance().buildH5Data());
                    BDGameSDK.showFloatView((Activity) context, mode, url, DataBuilder.getInstance().buildH5Data());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.i("GameService", "showFloatView  native");
                openUrl(url);
            }
        }

        // Opens the container activity in profile mode; the URL extra is only added when it is
        // non-empty.
        public void openUrl(String url) {
                Intent intent = new Intent(context, BDContainerActivity.class);
                intent.putExtra(
                        "function_code",
                        BDContainerActivity.FUNCTION_PROFILE);
                if (!TextUtils.isEmpty(url)) {
                    intent.putExtra("bdp_operate_url", url);
                }
                PlatformManager.getInstance().getLauncher()
                        .startActivity(context, intent,
                                null);
        }

        boolean updateLayout(View v) {
            return updateViewLayout(v, layoutParams);
        }

        // Returns false when the activity is finishing or the window manager throws, for example
        // if the view isn't attached; callers only add a new icon when it returns true.
        boolean updateViewLayout(View v, WindowManager.LayoutParams lp) {
            if (!((Activity) context).isFinishing()) {
                try {
                    windowManager.updateViewLayout(v, lp);
                } catch (Exception e) {
                    return false;
                }
                return true;
            } else {
                return false;
            }

        }
        
        // For type 1 the close button is hidden and the action button only closes; for type 2 the
        // close button closes, while the action button and the container run the action. It always
        // returns true.
        public boolean bindBubbleViews() {
            bubbleContent = bigBubbleView.findViewById(ResourceUtils.getViewId(
                    context, "tv_float_big_bubble_content"));
            bubbleCloseView = bigBubbleView.findViewById(ResourceUtils.getViewId(
                    context, "tv_float_big_bubble_close"));
            bubbleGoView = bigBubbleView.findViewById(ResourceUtils.getViewId(
                    context, "tv_float_big_bubble_go"));
            View contain = bigBubbleView.findViewById(ResourceUtils.getViewId(
                    context, "ll_float_big_bubble_contain"));
            if ("1".equals(bubbleType)) {
                bubbleCloseView.setVisibility(View.INVISIBLE);
                bubbleGoView.setOnClickListener(bigBubbleCloseListener);
                bubbleContent.setText(bubbleText);
                bubbleGoView.setText(bubbleButtonText);
            } else if ("2".equals(bubbleType)) {
                bubbleContent.setText(bubbleText);
                bubbleGoView.setText(bubbleButtonText);
                bubbleCloseView.setOnClickListener(bigBubbleCloseListener);
                bubbleGoView.setOnClickListener(bigBubbleClickListener);
                contain.setOnClickListener(bigBubbleClickListener);
            }
            return true;
        }
        
        // Only pushes layoutParams to floatLayout's existing window; it never adds the view.
        boolean attachToWindow()
        {
            return updateViewLayout(floatLayout, layoutParams);
        }

        // Ignored with no layout or after closing; otherwise reloads login and unread state and
        // slides the icon back in.
        public void refreshIcon() {
            if(floatLayout == null || closed)
                return;
            loadLoginInfo();
            slideIn();
        }

        // Starts the login flow, drops any announcement popup and queues the normal hide.
        public void onIconClick() {
            checkLogin();
            if (bigBubbleDialog != null) {
                bigBubbleDialog.dismiss();
                bigBubbleDialog = null;
                
                bubbleShowing = false;
            }
            scheduleHide();
        }

        // Refreshes and returns the visible flag: true only when the icon layout exists and is
        // VISIBLE.
        public boolean isVisibleNow() {
            if(floatLayout != null && floatLayout.getVisibility() == View.VISIBLE)
                visible = true;
            else
                visible = false;
            return visible;
        }

        // Stops animations and timers before removing views so callbacks don't touch removed
        // windows; removeCallbacksAndMessages(null) also drops intro and bubble runnables. Window
        // removal failures are ignored, and clearing the static config affects every instance.
        public void destroy() {
            cancelAnimations();
            cancelScheduled();
            taskHandler.removeCallbacksAndMessages(null);
            if (iconView != null) {
                iconView.setImageResource(0);
                iconView = null;
            }
            if (bigBubbleDialog != null) {
				bigBubbleDialog.dismiss();
				bigBubbleDialog = null;
            }
            if(floatLayout != null)
	            try{
	            	floatLayout.removeAllViews();
	                windowManager.removeView(floatLayout);
	                floatLayout = null;
	                windowManager = null;
	            }catch(Exception e){}    
            if(closeView != null)
            {
	            try{
	            	closeView.removeAllViews();
	                closeWindowManager.removeView(closeView);
	                closeIcon = null;
	                closeView = null;
	                closeWindowManager = null;
	                
	            }catch(Exception e){}            	
            }
            unregisterReceiver();
            if(shakeDetector != null)
            {
                shakeDetector.stop();
                shakeDetector = null;
            }
            config = null;
        }

        // Opens the message page only when config holds a message URL; the icon is refreshed in
        // every case.
        public void openProfile() {
            if (config != null && !TextUtils.isEmpty(config.getMessageUrl())) {
                Intent intent = new Intent(context, BDContainerActivity.class);
                intent.putExtra(
                        "function_code",
                        BDContainerActivity.FUNCTION_MESSAGE);
                PlatformManager.getInstance().getLauncher()
                        .startActivity(context, intent,
                                null);
            }
            refreshIcon();
        }
    }
