// Stand-in for com.bradsbrain.simpleastronomy.MoonPhaseFinder (simpleastronomy, not served by any
// registry): only the member this project calls, handing the astronomy to commons-suncalc.
package com.bradsbrain.simpleastronomy;

import org.shredzone.commons.suncalc.MoonIllumination;

import java.util.Calendar;

public class MoonPhaseFinder {

    /**
     * The moon's phase angle at the calendar's instant, in degrees from 0 (new moon) through 180
     * (full moon) to 360.
     */
    public static double getMoonAngle(Calendar cal) {
        MoonIllumination illumination = MoonIllumination.compute().on(cal.getTime()).execute();
        // suncalc's phase runs from -180 (new) through 0 (full) to 180 (new).
        return illumination.getPhase() + 180.0;
    }
}
