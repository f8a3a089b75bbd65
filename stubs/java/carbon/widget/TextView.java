/*
 * Stand-in for Carbon's TextView (carbon.widget), a widget library no registry serves: a plain
 * framework TextView, so layouts and view bindings can hold it.
 */
package carbon.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TextView extends android.widget.TextView {

    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
