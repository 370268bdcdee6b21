/*
 * Stand-in for the Wear support library's CircledImageView (android.support.wearable.view), which
 * no registry serves: an ImageView, with only what the watch settings screens use.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircledImageView extends ImageView {

    public CircledImageView(Context context) {
        super(context);
    }

    public CircledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
