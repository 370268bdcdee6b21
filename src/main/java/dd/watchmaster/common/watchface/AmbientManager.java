/*
 * Chooses and draws the ambient-mode screen of a watch face. The mode is set by name or by
 * constant, and draw lazily builds an AmbientScreen for that mode, passing on the stored burn-in,
 * low-bit and round flags. Changing the mode or calling reset drops the built screen, so the next
 * draw rebuilds it. The flag setters update both the stored value and any existing screen.
 */
package dd.watchmaster.common.watchface;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import dd.watchmaster.common.Cons;
import dd.watchmaster.common.watchface.ambient.AmbientScreen;
import dd.watchmaster.common.watchface.ambient.AmbientSimpleAnalog;
import dd.watchmaster.common.watchface.ambient.AmbientSimpleDigital;

public class AmbientManager {
	public enum Ambient {
		normal,gray,normal_hour_min,
		simple_digital,
		simple_analog,
		simple_digital_24
	}

	private Ambient ambientMode;
	private final Context context;
	private AmbientScreen screen;
	private boolean lowBitAmbient;
	private boolean burnInProtection;
	/**
	 * Starts as true until setRound is called.
	 */
	private boolean round = true;

	public AmbientManager(Context context) {
		this.context = context;
	}

	public boolean isLowBitAmbient() {
		return lowBitAmbient;
	}

	/**
	 * The name must match a constant exactly (case-sensitive); an unknown or null name falls back
	 * to defaultValue.
	 */
	public void setAmbientMode(String ambientModeName, Ambient defaultValue){
		Ambient ambientMode;
		Cons.log("setAmbientMode1  " + ambientModeName);
		try {
			ambientMode = Ambient.valueOf(ambientModeName);
		}catch(IllegalArgumentException | NullPointerException e){
			ambientMode = defaultValue;
		}
		Cons.log("setAmbientMode2  " + ambientMode.name());
		setAmbientMode(ambientMode);
	}
	public void setAmbientMode(Ambient ambientMode){
		this.ambientMode = ambientMode;
		screen = null;
	}
	public boolean isRound() {
		return round;
	}

	public void reset() {
		ambientMode = Ambient.normal;
		screen = null;
	}

	/**
	 * A null mode is treated as normal and stored as such.
	 */
	public Ambient getAmbient() {
		if(ambientMode ==null)
			ambientMode = Ambient.normal;
		return ambientMode;
	}

	public  void setBurnInProtection(boolean burnInProtection){
		if(screen != null){
			screen.setBurnInProtection(burnInProtection);
		}
		this.burnInProtection = burnInProtection;
	}

	public void setLowBitAmbient(boolean lowBitAmbient){
		if(screen != null){
			screen.setLowBitAmbient(lowBitAmbient);
		}
		this.lowBitAmbient = lowBitAmbient;
	}



	public void draw(Canvas canvas) {
		// Only the three simple_* modes have a case; ClockWidgetPainter sends normal, gray and
		// normal_hour_min down other paths.
		if(screen==null){
			switch (getAmbient()){
				case simple_digital:
					screen = new AmbientSimpleDigital(context);
					// Both digital modes share AmbientSimpleDigital, and setType passes the mode
					// so it can tell simple_digital from simple_digital_24.
					screen.setType(getAmbient());
					break;
				case simple_analog:
					screen = new AmbientSimpleAnalog(context);
					break;
				case simple_digital_24:
					screen = new AmbientSimpleDigital(context);
					screen.setType(getAmbient());
					break;
			}
			// The flags may have been set before this screen existed, so these calls bring the new
			// screen up to date.
			screen.setBurnInProtection(burnInProtection);
			screen.setLowBitAmbient(lowBitAmbient);
			screen.setRound(round);
		}
		// Paints an opaque black base under whatever the screen draws.
		canvas.drawColor(Color.BLACK, PorterDuff.Mode.SRC_OVER);
		screen.onDraw(canvas);
	}

	public void setRound(boolean round) {
		this.round = round;
		if(screen!=null)
			screen.setRound(round);
	}
}
