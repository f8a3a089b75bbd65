/*
 * Stand-in for Carbon's ImageView (carbon.widget), a widget library no registry serves: a plain
 * framework ImageView whose setTint colours the image.
 */
package carbon.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

public class ImageView extends android.widget.ImageView {

    public ImageView(Context context) {
        super(context);
    }

    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Paints the image's opaque pixels in the given color value.
     */
    public void setTint(int color) {
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
