/*
 * Shows a points screen with three reward buttons. Each button closes the screen and asks
 * SdkManager for an advertisement, but only after its own cooldown has passed. The layout and view
 * ids come from ResInfo. The labels show the points needed, the points already earned and each
 * button's reward, all read from appdata. The cooldown times are kept in static arrays, so they
 * carry over between openings of the screen within one process.
 */
package com.elnenor.stickvar.g.baidu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.commsdk.srtx.datas.ResInfo;
import com.umeng.commsdk.srtx.datas.appdata;
import com.welvolin.tools.SdkManager;

public class FsFreeActivity extends Activity {
    private static final String TAG = "FsFreeActivity";

    /**
     * Time of the last accepted press for each button, indexed by button number 1 to 3; slot 0 is
     * never read here. Starting at zero makes the first press pass, because the elapsed time is
     * huge.
     */
    private static long[] PreDoneTime={0,0,0,0};
    /**
     * Cooldown per button in milliseconds, using the same indexing: button 1 waits 75 s, button 2
     * waits 90 s and button 3 waits 65 s.
     */
    private static int[] IntervalTime={120000,75000,90000,65000};



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AddFsFreePackage();
    }

    private void AddFsFreePackage(){
        setContentView(ResInfo.GetFsFreeMain());
        ImageView bakimg=findViewById(ResInfo.GetFsFreeKeyid(0));
        bakimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        TextView tipstv=findViewById(ResInfo.GetFsFreeKeyid(1));
        tipstv.setText("只要"+appdata.FsScoreOfNoShow+"积分,已积"+appdata.GetFsTotalScore()+"积分");
        for(int i=1;i<4;i++){
            // Reward labels use ids 10, 20 and 30; the matching buttons use those ids plus one.
            TextView  rewardstv=findViewById(ResInfo.GetFsFreeKeyid(i*10));
            rewardstv.setText(appdata.GetAddedScore(i)+"积分");
        }

        for(int i=1;i<4;i++){
            // Buttons 1 and 3 request ad type 3 and button 2 requests type 1. The link type equals
            // the button number except for button 3, which gets -1; that also turns the following
            // ShowAdv argument from 2 into -1.
            int showtype=1;
            if(i==3||i==1){
                showtype=3;
            }
            int linkshowtype=i;
            if(i==3){
                linkshowtype=-1;
            }

            final int idx=i;
            final  int showType=showtype;
            final  int linkShowType=linkshowtype;
            final ImageView btn=findViewById(ResInfo.GetFsFreeKeyid((i)*10+1));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    long nt = System.currentTimeMillis();
                    long difftime=nt-PreDoneTime[idx];
                    // Seconds left, rounded down. Pressing button 1 30000 ms after its last use
                    // gives floor((75000-30000)/1000) = 45, so the toast asks the user to wait 45
                    // seconds.
                    final int remainss= (int) Math.floor((IntervalTime[idx]-difftime)/1000.0f);
                    if(remainss<=0){
                        // The timestamp is stored before closing, so any tap that arrives while
                        // the activity is finishing sees the new cooldown.
                        PreDoneTime[idx]=System.currentTimeMillis();

                        close();

                        SdkManager.ShowAdv(999,showType,1,  5,"",0, linkShowType, linkShowType>-1 ? 2:-1,10);
                    }else{
                        appdata.getmainActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(appdata.getmainActivity(), "请等待 " +remainss +" 秒即可使用...", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }

    }




    private void close(){
        this.finish();
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
