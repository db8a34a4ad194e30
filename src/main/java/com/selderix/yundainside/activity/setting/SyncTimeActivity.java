/*
 * Shows the device clock, refreshed every second, and lets the user start a time sync with the
 * server. onCreate registers for the sync event and starts an RxJava interval whose subscription
 * is kept in disposable and disposed in onDestroy. The sync button pushes the sync event with a
 * progress dialog only when the network is connected. A successful end of that event closes the
 * dialog and shows a success message. The call and back keys both go through the back button,
 * which finishes the screen.
 */
package com.selderix.yundainside.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zendalin.core.eventmanager.Event;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.YunDaEventCode;
import com.selderix.yundainside.activity.BaseActivity;
import com.selderix.yundainside.model.http.SyncTimeRequestModel;
import com.selderix.yundainside.util.Common;
import com.selderix.yundainside.util.DateUtil;
import com.selderix.yundainside.util.DeviceHelper;
import com.wp.tool.AndroidCommonUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * 同步时间
 */
@ContentView(R.layout.activity_syntime)
public class SyncTimeActivity extends BaseActivity implements View.OnClickListener {


    @ViewInject(R.id.btnSyn)
    private Button btnSyn;
    @ViewInject(R.id.btnBack)
    private Button btnBack;

    @ViewInject(R.id.tvTime)
    private TextView tvTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.SynTime,Common.loginUser.getUserName()));
        onInitEventEndListener();
        initTime();
    }

    /**
     * Holds the clock subscription from onSubscribe so onDestroy can stop the ticks; it stays null
     * until the subscription starts.
     */
    private Disposable disposable;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
    }

    private void onInitEventEndListener(){
        this.addAndManageOnEventEndListener(YunDaEventCode.Http_SyncTime,this);
    }

    public void initTime() {

        //采用interval操作符每秒刷新显示的时间
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {

                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        //保存订阅,销毁时取消
                        disposable = d;

                    }

                    @Override
                    public void onNext(Long aLong) {
                        // The tick number is ignored; each tick reads the current system time, so
                        // the display stays right even if a tick arrives late.
                        String timel = DateUtil.format(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
                        tvTime.setText(timel);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    @Override
    @OnClick({ R.id.btnBack ,R.id.btnSyn})
    public void onClick(View v) {
        if(v == btnBack){
            finish();
        }else if(v == btnSyn){
            if(DeviceHelper.isNetworkConnected()){
                // A fresh request model is sent for each press.
                pushEventWithProgess(YunDaEventCode.Http_SyncTime,R.string.SynTime_progress_tips1, new SyncTimeRequestModel());
            }else{
                AndroidCommonUtil.showMessageVoice("无网络连接！", context,false);
            }
        }
    }

    @Override
    public void onEventRunEnd(Event e) {
        if(e.isSuccess() && e.getEventCode() == YunDaEventCode.Http_SyncTime){
            dismissCommonProgressDialog();
            AndroidCommonUtil.showMessage(R.string.SynTime_toast_SynSuccess,context);
        }

        // The base class receives every event, including the sync event handled above.
        super.onEventRunEnd(e);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both keys are consumed and routed through btnBack, so they behave exactly like the back
        // button and finish the screen.
        if (keyCode == KeyEvent.KEYCODE_CALL || keyCode == KeyEvent.KEYCODE_BACK) {
            btnBack.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static void launch(Context context){
        Intent intent = new Intent(context,SyncTimeActivity.class);
        context.startActivity(intent);
    }
}
