/* Stand-in for the Hyphenate SDK's renderer view com.superrtc.sdk.VideoView: a plain view that keeps its scale mode and draws no video (in-process, no network). */
package com.superrtc.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VideoView extends View {
    public enum EMCallViewScaleMode {
        EMCallViewScaleModeAspectFill
    }

    /**
     * The stand-in renders nothing, so there is nothing to dispose.
     */
    public static class Renderer {
        public void dispose() {
        }
    }

    private final Renderer renderer = new Renderer();
    private EMCallViewScaleMode scaleMode;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleMode(EMCallViewScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    /**
     * Holds no video resources, so this does nothing.
     */
    public void release() {
    }
}
