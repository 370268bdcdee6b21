/*
 * Holds the display state an ambient watch face draws with: burn-in protection, low-bit ambient,
 * round screen and the ambient type. Each value is set and read through plain accessors.
 * Subclasses override onDraw to paint the screen and may override the setters so their paints
 * follow a flag when it changes.
 */
package dd.watchmaster.common.watchface.ambient;

import android.graphics.Canvas;
import android.graphics.Typeface;

import dd.watchmaster.common.watchface.AmbientManager;

public class AmbientScreen {

    private boolean burnInProtection;
    private boolean lowBitAmbient;
    private boolean round;

    private static final Typeface BOLD_TYPEFACE = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    private static final Typeface NORMAL_TYPEFACE =
            Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);

    public void setBurnInProtection(boolean bp) {
        this.burnInProtection = bp;
    }

    public boolean isBurnInProtection() {
        return burnInProtection;
    }

    /**
     * Draws nothing here; subclasses supply the drawing.
     */
    public void onDraw(Canvas c){

    }

    /** Sets whether lowbit ambient is enabled. */
    public void setLowBitAmbient(boolean lowBitAmbient) {
        this.lowBitAmbient = lowBitAmbient;
    }
    public boolean isLowBitAmbient() {
        return lowBitAmbient;
    }

    /** Sets whether the screen is round. */
    public void setRound(boolean round) {
        this.round = round;
    }

    public boolean isRound() {
        return round;
    }

    private AmbientManager.Ambient type;

    public void setType(AmbientManager.Ambient type) {
        this.type = type;
    }


    public AmbientManager.Ambient getType() {
        return this.type;
    }

}
