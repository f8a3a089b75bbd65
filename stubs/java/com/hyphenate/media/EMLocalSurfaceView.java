/* Stand-in for the Hyphenate SDK's EMLocalSurfaceView: the plain view that would show this phone's camera preview (in-process, no network). */
package com.hyphenate.media;

import android.content.Context;
import android.util.AttributeSet;

import com.superrtc.sdk.VideoView;

public class EMLocalSurfaceView extends VideoView {
    public EMLocalSurfaceView(Context context) {
        super(context);
    }

    public EMLocalSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The stand-in draws no video, so the stacking order of the preview is not kept.
     */
    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
    }

    public void setZOrderOnTop(boolean onTop) {
    }
}
