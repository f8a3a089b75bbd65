package com.briverix.robotclient.view;

import com.briverix.lerist.mvp.view.IView;
import com.briverix.robotclient.entity.Radar;

/**
 * Obstacle callbacks per zone: right, middle and left each pass a distance and two alarm flags.
 */
public interface IRadarView extends IView {
    void onRightObstacle(long distance, boolean isAlarm, boolean isAlarmMild);

    void onMiddleObstacle(long distance, boolean isAlarm, boolean isAlarmMild);

    void onLeftObstacle(long distance, boolean isAlarm, boolean isAlarmMild);

    void onObstacle(boolean isAlarm, boolean isAlarmMild);

    void onRadarChanged(Radar radar);
}
