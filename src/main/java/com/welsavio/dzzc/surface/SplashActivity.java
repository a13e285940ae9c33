/*
 * Shows the splash screen, records the screen size, starts the push SDK and creates log folders,
 * then moves on with a delayed handler message. A first boot goes to IntroduceActivity after 1000
 * ms. Later boots first start a token request and go to MainActivity after 3000 ms. Each path
 * finishes the splash, so back does not return to it.
 */
package com.welsavio.dzzc.surface;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Window;

import com.welsavio.common.base.BaseFragmentActivity;
import com.welsavio.common.config.Preferences;
import com.welsavio.common.model.transport.TokenHelper;
import com.welsavio.common.util.Constant;
import com.welsavio.common.util.FileUtil;
import com.welsavio.common.util.LogUtil;
import com.welsavio.common.util.Utils;
import com.welsavio.dzzc.R;
import com.igexin.sdk.PushManager;

/**
 * @ClassName: SplashActivity
 * @Description: 闪屏页
 */
public class SplashActivity extends BaseFragmentActivity {

    private static final int MSG_IN_MAIN = 0x01; // 进入主界面消息
    private static final int MSG_IN_INTRODUCE = 0x02; // 进入引导图消息

    /**
     * Both waits are in milliseconds: 0x0BB8 is 3000 and 0x3E8 is 1000.
     */
    private static final int TIME_LEAST_MAIN = 0x0BB8; // 进入主界面等待时间
    private static final int TIME_LEAST_INTRODUCE = 0x3E8; // 进入引导图等待时间
    /**
     * 延时跳转界面的消息处理句柄
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each case clears any further queued copies of its own message before navigating, so
            // a repeated message cannot open the next screen twice.
            switch (msg.what) {
            case MSG_IN_MAIN:    //进入主界面
                this.removeMessages(MSG_IN_MAIN);
                enterMain();
                break;
            case MSG_IN_INTRODUCE:  //进入引导界面
                this.removeMessages(MSG_IN_INTRODUCE);
                enterIntroduce();
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.splash_activity);
        DisplayMetrics theMetrics = Utils.getDisplayPixels(this);
        if(null != theMetrics) {
            // Stored as width*height in pixels, for example "1080*1920" for a 1080 by 1920
            // display; it is left unchanged when no metrics are returned.
            Constant.SCREEN_PIXELS = new StringBuilder().append(theMetrics.widthPixels).append("*").append(theMetrics.heightPixels).toString();
        }
        //个推推送初始化
        PushManager.getInstance().initialize(getApplicationContext());
        //新建日志目录
        this.createLogDirs();
        if (Preferences.getInstance().isFirstBoot()) {
            mHandler.sendEmptyMessageDelayed(MSG_IN_INTRODUCE, TIME_LEAST_INTRODUCE);
        } else {
            // Only returning users start the token request here; a first boot goes to the
            // introduction without it.
            TokenHelper.startTokenRequest(null, false);
            mHandler.sendEmptyMessageDelayed(MSG_IN_MAIN, TIME_LEAST_MAIN);
        }
    }

    @Override
    protected void onDestroy() {
        // A splash left before its delay ends opens no screen.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    /**
     * 跳转到主界面
     */
    private void enterMain() {
        this.startActivity(new Intent(SplashActivity.this, MainActivity.class));
        this.finish();
    }
    /**
     * 跳转到引导界面
     */
    private void enterIntroduce() {
        this.startActivity(new Intent(SplashActivity.this, IntroduceActivity.class));
        this.finish();
    }
    /**
     * 新建日志目录
     */
    private void createLogDirs() {
        // Each folder path is the SD card root followed by a Constant directory suffix; the debug
        // log folder is made only in debug mode.
        FileUtil.mkDir(new StringBuilder().append(Utils.getSDCardPath()).append(Constant.NET_LOG_DIR).toString());
        FileUtil.mkDir(new StringBuilder().append(Utils.getSDCardPath()).append(Constant.TRACE_LOG_DIR).toString());
        if (LogUtil.isDebugMode()) {
            FileUtil.mkDir(new StringBuilder().append(Utils.getSDCardPath()).append(Constant.DEBUG_LOG_DIR).toString());
        }
    }
}
