/*
 * Polls a robot server for radar readings about once a second and turns them into obstacle alerts
 * on an IRadarView. START messages on requestHandler form the loop: each one sends a request, then
 * requeues itself 1000 ms later. The isRequsting flag keeps at most one request open at a time.
 * Each parsed reading is shifted by fixed offsets, clamped at zero and compared with two
 * thresholds on the UI thread.
 */
package com.briverix.robotclient.presenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.briverix.lerist.mvp.presenter.LPresenter;
import com.briverix.lerist.mvp.view.IView;
import com.briverix.robotclient.entity.Radar;
import com.briverix.robotclient.robot.RobotServer;
import com.briverix.robotclient.view.IRadarView;
import com.socks.library.KLog;

public class RadarPresenter extends LPresenter {
    private static final int START = 1;
    private static final int STOP = 2;
    private boolean isRequsting;
    private long lastRequestTime;
    /**
     * Passed to every RobotServer.request call.
     */
    private final boolean isLocal;

    Handler requestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        switch (msg.what) {
            case START:
                // A request left unanswered for more than 10_000 ms stops blocking the loop.
                // Example: a request at t=0 gets no reply, the ticks up to t=10000 skip, and the
                // next tick after that sends a new request.
                if (System.currentTimeMillis() - lastRequestTime > 10_000){
                    isRequsting = false;
                }
                requestRadar();
                // Clearing first keeps only one START pending.
                removeMessages(START);
                sendEmptyMessageDelayed(START, 1000);
                break;
            case STOP:
                removeMessages(START);
                removeMessages(STOP);
                break;
        }
        }
    };

    public RadarPresenter(IView view, boolean isLocal) {
        super(view);
        this.isLocal = isLocal;
    }

    @Override
    public void init() {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onCreated() {
        requestHandler.sendEmptyMessage(START);
    }

    private void requestRadar() {
        if (isRequsting){
            return;
        }
        lastRequestTime = System.currentTimeMillis();
        isRequsting = true;
        RobotServer.request("csb", isLocal, new RobotServer.OnResponseListener() {
            @Override
            public void onResponse(String response) {
                isRequsting = false;
                KLog.e(response);
                // An empty response is ignored; any other response is parsed as JSON into a Radar.
                if (!TextUtils.isEmpty(response)) {
                    Radar radar = JSON.parseObject(response, Radar.class);
                    updateRadar(radar);
                }
            }
        });
    }

    private void updateRadar(final Radar radar) {
        // Readings are dropped when the view is not an IRadarView.
        if (radar == null || !(mView instanceof IRadarView)){
            return;
        }
        final int carWidth = 100;
        final int carMidWidth = carWidth + 160;
        final int dangerousRadarValue = 500;
        final int warningRadarValue = 1300;
        final IRadarView radarView = (IRadarView) mView;
        mView.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                radarView.onRadarChanged(radar);
                // Side readings lose 100 and the middle reading loses 260, and results below zero
                // become 0. Example: left 450 gives 350, under both 500 and 1300, so danger and
                // warning; middle 1500 gives 1240, warning only; right 80 gives 0, no alarm.
                long left = radar.getLeft() - carWidth;
                long middle = radar.getMiddle() - carMidWidth;
                long right = radar.getRight() - carWidth;
                if (left < 0) left = 0;
                if (middle < 0) middle = 0;
                if (right < 0) right = 0;
                // A value of 0 never raises an alarm, since each test needs it above 0. Every
                // danger value is also a warning value, because 500 is below 1300.
                boolean isAlarmMild = (left < warningRadarValue && left > 0) ||
                        (middle < warningRadarValue && middle > 0)||
                        (right < warningRadarValue && right > 0);
                boolean isAlarm = (left < dangerousRadarValue && left > 0) ||
                        (middle < dangerousRadarValue && middle > 0)||
                        (right < dangerousRadarValue && right > 0);
                radarView.onObstacle(isAlarm, isAlarmMild);
                radarView.onLeftObstacle(left, left < dangerousRadarValue && left > 0,
                        left < warningRadarValue && left > 0);
                radarView.onMiddleObstacle(middle, middle < dangerousRadarValue && middle > 0,
                        middle < warningRadarValue && middle > 0);
                radarView.onRightObstacle(right, right < dangerousRadarValue && right > 0,
                        right < warningRadarValue && right > 0);
            }
        });
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // STOP removes any pending START, ending the loop.
        requestHandler.sendEmptyMessage(STOP);
    }
}
