package com.briverix.robotclient.view;

import com.briverix.lerist.mvp.view.IView;
import com.briverix.robotclient.entity.Radar;

/**
 * Obstacle callbacks per zone: right, middle and left each pass a count plus near and far flags.
 */
public interface IRadarView extends IView {
    void onRightObstacle(long count, boolean nearExist, boolean farExist);

    void onMiddleObstacle(long count, boolean nearExist, boolean farExist);

    void onLeftObstacle(long count, boolean nearExist, boolean farExist);

    void onObstacle(boolean isFront, boolean onlyFar);

    void onRadarChanged(Radar radar);
}
