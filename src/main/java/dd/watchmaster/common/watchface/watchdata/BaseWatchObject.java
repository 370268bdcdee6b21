/*
 * Base class for watch-face elements. It reads layout expressions (position, size, centre,
 * rotation, opacity) from either a string map or a RawWatchObject, and one of the two create
 * factories picks the concrete subclass. setWatchData must run before any drawing, because
 * getFormattedText evaluates expressions against watchData and updateBound divides by its ratio.
 * Each frame, drawProcess or draw(Canvas) does four things: it turns opacity into an alpha,
 * switches the time zone of the calendar from WatchData.getCalendar() when dual_time is set, calls
 * calculatePosition and then the subclass's drawData, and finally puts the zone back. positionRect
 * and centerPoint are reused between frames, and each DrawData receives its own copy of the
 * rectangle.
 */
package dd.watchmaster.common.watchface.watchdata;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import dd.watchmaster.common.watchface.ExpressionUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public abstract class BaseWatchObject {
	/**
	 * rotateCanvas casts the strict variants to int before use. At 13:45, hour_strict gives
	 * 360*13/12 = 390, while hour gives 390 + 360*45/60/12 = 412.5; the later % 360 turns these
	 * into 30 and 52.5.
	 */
	public enum ClockHand {
		hour_24, hour, min, week,
		hour_strict, min_strict, week_strict, sec_strict, // strict = Discrete value(only integer)
		sec
	}
	
	/**
	 * Both constructors pass every option through AmbientMode.convertModes. The deprecated ambient
	 * names become ambientModes entries, and only the other options stay in the option array.
	 */
	public enum Option {
		square, round, dual_time, tapable, 
		@Deprecated ambient_visible, @Deprecated ambient_invisible,  @Deprecated ambient_time,  @Deprecated ambient_only
	}
	
	public enum AmbientMode {
		amb_none, 
		amb_full, 
		amb_gray, 
		amb_time;
		
		private static final String[] OLD_OPTION = {"ambient_visible", "ambient_invisible", "ambient_time", "ambient_only"};
		/**
		 * The match ignores case, unlike convertModes. A null name gives false, because
		 * StringUtils.equalsIgnoreCase(null, name) is false for any non-null constant name.
		 */
		public static boolean contains(String name) {
			boolean found = false;
			for(AmbientMode mode : AmbientMode.values()) {
				if(StringUtils.equalsIgnoreCase(name, mode.name())) {
					found = true;
					break;
				}
			}
			
			return found;
		}
		
		/**
		 * Only the four deprecated option names are recognised, matched case-sensitively, and
		 * ambient_visible and ambient_time give the same set. Any other name returns null, which
		 * both callers take as an ordinary Option.
		 */
		public static AmbientMode[] convertModes(String name) {
			AmbientMode[] modes ;
			switch(name) {
			case "ambient_visible":
				modes = new AmbientMode[] {amb_none, amb_time, amb_full};
				break;
			case "ambient_invisible":
				modes = new AmbientMode[] {amb_none};
				break;
			case "ambient_time":
				modes = new AmbientMode[] {amb_none, amb_time, amb_full};
				break;
			case "ambient_only":
				modes = new AmbientMode[] {amb_full};
				break;
			default:
				modes = null;
				break;
			}
			return modes;
		}
	}
	
	public enum TextType {
		bold, uppercase, lowercase;
	}
	
	public enum Custom {
		opacity,
		color,
		font,
	}
	
	public enum Gravity {
		center, center_vertical, center_horizontal, right, left, top, bottom, baseline;
	}
	
	/**
	 * create(RawWatchObject) uses this to pick the subclass directly and skips the guessing from
	 * angle, thickness and resources.
	 */
	public enum ObjectType {
		text,
		image_text,
		image,
		image_shadow,
		arc
	}
	
	protected String path;
	/**
	 * Holds four expression strings: x and y from "position" in slots 0 and 1, and width and
	 * height from "size" in slots 2 and 3. They are evaluated only in calculatePosition.
	 */
	protected String[] position;
	protected String rotation;
	/**
	 * Zero means no multiplier. rotateCanvas skips the multiplication in that case.
	 */
	protected float clockHandMulti;
	protected String[] center;
	protected Gravity[] gravity;
	protected Custom[] custom;
	protected Option[] option;
	protected AmbientMode[] ambientModes;
	protected ClockHand hand;
	protected String opacity;
	private String timeZone;
	private String name;
	protected String functionKey;
	
	/**
	 * These fields are transient so Java serialization skips them. They are runtime state, set by
	 * setWatchData or recomputed by calculatePosition.
	 */
	protected transient float[] centerPoint;
	protected transient RectF positionRect;
	protected transient WatchData watchData;
	/**
	 * Starts as View.VISIBLE. In this class only setVisible writes it.
	 */
	protected transient int visible = View.VISIBLE;
	
	/**
	 * All fields come from parse. watchData stays null until setWatchData is called.
	 */
	public BaseWatchObject(HashMap<String, String> rawData) {
		parse(rawData);
	}
	
	/**
	 * Copies the raw configuration, and converts the gravity and custom lists into arrays when
	 * present.
	 */
	public BaseWatchObject(RawWatchObject config) {
		path = config.path;
		position = config.position;
		rotation = config.rotation;
		clockHandMulti = config.clockHandMulti;
		center = config.center;
		gravity = config.gravity == null ? null : config.gravity.toArray(new Gravity[config.gravity.size()]);
		custom = config.custom == null ? null : config.custom.toArray(new Custom[config.custom.size()]);
		hand = config.hand;
		opacity = config.opacity;
		timeZone = config.timeZone;
		name = config.name;
		functionKey = config.functionKey;
		
		// Deprecated ambient options expand into modes, each mode added once in first-seen order.
		// Other options are also de-duplicated; valueOf(option.name()) just yields the same
		// constant.
		if(config.option != null) {
			ArrayList<Option> optionList = new ArrayList<BaseWatchObject.Option>();
			ArrayList<AmbientMode> modeList = new ArrayList<BaseWatchObject.AmbientMode>();
			for(Option option : config.option) {
				AmbientMode[] modes = AmbientMode.convertModes(option.name());
				if(modes != null) {
					for(AmbientMode mode : modes) {
						if(!modeList.contains(mode)) {
							modeList.add(mode);
						}
					}
				}else {
					Option tmpOption = Option.valueOf(option.name());
					if(!optionList.contains(tmpOption)) {
							optionList.add(Option.valueOf(option.name()));
					}
				}
			}
			// Set even when empty. A config listing only ambient options ends with a zero-length
			// option array, not null, so hasOption returns false.
			this.option = optionList.toArray(new Option[optionList.size()]);
			
			if(modeList.size() > 0) {
				ambientModes = modeList.toArray(new AmbientMode[modeList.size()]);
			}
		}
		
		// Explicit ambientModes override anything derived from options. With neither, the default
		// is {amb_none, amb_full}. For example, option [ambient_only] alone gives {amb_full}.
		if(config.ambientModes != null) {
			ambientModes = config.ambientModes == null ? null : config.ambientModes.toArray(new AmbientMode[config.ambientModes.size()]);
		}else if(ambientModes == null){
			ambientModes = new AmbientMode[] {AmbientMode.amb_none, AmbientMode.amb_full};
		}
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Rules are checked in order. "angle" or "thickness" gives an arc. A single ttf/otf resource
	 * gives a text object that carries that resource. Otherwise "text" gives an image text object,
	 * "shadow_angle" a shadow image, and anything else a plain image. With no "resource" key the
	 * result is a TextWatchObject.
	 */
	public static BaseWatchObject create(HashMap<String, String> config) {
		final BaseWatchObject watchObject;
		if(config.containsKey("angle") || config.containsKey("thickness")) {
			watchObject = new ArcWatchObject(config);
		}else if(config.containsKey("resource")) {
			// The extension test below lowercases first, so "Font.TTF" counts as a font. A value
			// like "," splits into zero elements and falls to the TextWatchObject branch.
			String [] resourceArray = config.get("resource").split(",");
			if(resourceArray != null && resourceArray.length > 0) {
				if(resourceArray.length == 1 && (resourceArray[0].toLowerCase().endsWith("ttf") || resourceArray[0].toLowerCase().endsWith("otf"))) {
					watchObject = new TextWatchObject(config, resourceArray);
				}else if(config.containsKey("text")) {
					watchObject = new TextImageWatchObject(config);
				}else if(config.containsKey("shadow_angle")) {
					watchObject = new ShadowImageWatchObject(config);
				}else {
					watchObject = new ImageWatchObject(config);
				}
			}else {
				watchObject = new TextWatchObject(config);
			}
		}else {
			watchObject = new TextWatchObject(config);
		}
		
		return watchObject;
	}
	
	/**
	 * An explicit type wins. Otherwise the same order of rules as the map factory applies, reading
	 * angle, thickness, resources, text and shadowAngle from the raw object.
	 */
	public static BaseWatchObject create(RawWatchObject config) {
		final BaseWatchObject watchObject;
		
		/*****
		 * If type is defined, we should create a new object by 'type'
		 * return with 'type' value.
		 *****/
		if(config.type != null) {
			if(config.type == ObjectType.arc) {
				watchObject = new ArcWatchObject(config);
			}else if(config.type == ObjectType.image) {
				watchObject = new ImageWatchObject(config);
			}else if(config.type == ObjectType.image_shadow) {
				watchObject = new ShadowImageWatchObject(config);
			}else if(config.type == ObjectType.image_text) {
				watchObject = new TextImageWatchObject(config);
			}else if(config.type == ObjectType.text) {
				watchObject = new TextWatchObject(config);
			}else {
				watchObject = new TextWatchObject(config);
			}
		}else if(TextUtils.isEmpty(config.angle) && TextUtils.isEmpty(config.thickness)) {
			if(config.resources != null && config.resources.size() > 0) {
				// The single-resource font test looks at the first value of the resources map, not
				// its key.
				if(config.resources.size() == 1 && (((String)config.resources.values().toArray()[0]).toLowerCase().endsWith("ttf") || ((String)config.resources.values().toArray()[0]).toLowerCase().endsWith("otf"))) {
					watchObject = new TextWatchObject(config);
				}else if(!TextUtils.isEmpty(config.text)){
					watchObject = new TextImageWatchObject(config);
				}else if(!TextUtils.isEmpty(config.shadowAngle)) {
					watchObject = new ShadowImageWatchObject(config);
				}else {
					watchObject = new ImageWatchObject(config);
				}
			}else {
				watchObject = new TextWatchObject(config);
			}
		}else {
			watchObject  = new ArcWatchObject(config);
		}
		
		return watchObject;
	}
	
	/**
	 * List values are split on "|" and converted with Enum.valueOf. An unknown name throws
	 * IllegalArgumentException.
	 */
	public void parse(HashMap<String, String> config) {
		if(!TextUtils.isEmpty(config.get("gravity"))) {
			String [] gravityArray = config.get("gravity").split("\\|");
			gravity = new Gravity[gravityArray.length];
			for(int i=0;i<gravityArray.length;i++) {
				gravity[i] = Gravity.valueOf(gravityArray[i]);
			}
		}
		
		if(!TextUtils.isEmpty(config.get("custom"))) {
			String[] customArray = config.get("custom").split("\\|");
			custom = new Custom[customArray.length];
			for(int i=0;i<customArray.length;i++) {
				custom[i] = Custom.valueOf(customArray[i]);
			}
		}
		
		// Deprecated ambient names become modes, as in the other constructor. The remaining
		// options are added as given, without removing duplicates.
		if(!TextUtils.isEmpty(config.get("option"))) {
			String [] optionArray = config.get("option").split("\\|");
			ArrayList<Option> optionList = new ArrayList<BaseWatchObject.Option>();
			ArrayList<AmbientMode> modeList = new ArrayList<BaseWatchObject.AmbientMode>();
			for(int i=0;i<optionArray.length;i++) {
				AmbientMode[] modes = AmbientMode.convertModes(optionArray[i]);
				if(modes != null) {
					for(AmbientMode mode : modes) {
						if(!modeList.contains(mode)) {
							modeList.add(mode);
						}
					}
				}else {
					optionList.add(Option.valueOf(optionArray[i]));
				}
			}
			option = optionList.toArray(new Option[optionList.size()]);
			
			if(modeList.size() > 0) {
				ambientModes = modeList.toArray(new AmbientMode[modeList.size()]);
			}
		}
		
		// An explicit "ambient" list replaces any modes derived from options. The default pair is
		// used only when neither source gave any.
		if(!TextUtils.isEmpty(config.get("ambient"))) {
			String[] ambientArray = config.get("ambient").split("\\|");
			ambientModes = new AmbientMode[ambientArray.length];
			for(int i=0;i<ambientArray.length;i++) {
				ambientModes[i] = AmbientMode.valueOf(ambientArray[i]);
			}
		}else if(ambientModes == null){
			ambientModes = new AmbientMode[] {AmbientMode.amb_none, AmbientMode.amb_full};
		}
		
		// Both "size" and "position" are read without a null check and split with getDividePos.
		// For example, "120x40" divides at index 3, so width is "120" and height is "40".
		position = new String[4];
		String sizeString = config.get("size");
		int divSizePos = getDividePos(sizeString);
		position[2] = sizeString.substring(0, divSizePos);
		position[3] = sizeString.substring(divSizePos+1, sizeString.length());
		
		String posString = config.get("position");
		int divPos = getDividePos(posString);
		position[0] = posString.substring(0, divPos);
		position[1] = posString.substring(divPos+1, posString.length());
		
		name = config.get("name");

		rotation = config.get("rotation");
		opacity = config.get("opacity");
		// Uses the same "AxB" format as position. center stays null when the key is absent, which
		// turns off rotation in rotateCanvas.
		if(!TextUtils.isEmpty(config.get("center"))) {
			String centerString = config.get("center");
			int centerStringPos = getDividePos(centerString);
			center = new String[2];
			center[0] = centerString.substring(0, centerStringPos);
			center[1] = centerString.substring(centerStringPos+1, centerString.length());
		}
		
		if(!TextUtils.isEmpty(config.get("clockhand"))) {
			hand = ClockHand.valueOf(config.get("clockhand"));
		}
		
		// Parsed with Float.valueOf, so a non-numeric value throws NumberFormatException.
		if(!TextUtils.isEmpty(config.get("clockhandmulti"))) {
			clockHandMulti = Float.valueOf(config.get("clockhandmulti"));
		}
		
		if(!TextUtils.isEmpty(config.get("function"))) {
			functionKey = config.get("function");
		}
	}
	
	/**
	 * Must run before any draw call. After storing the data it asks the subclass to build its
	 * paint, then turns on anti-aliasing if a paint exists.
	 */
	public void setWatchData(WatchData watchData) {
		this.watchData = watchData;

		createPaint();
		
		if (getPaint() != null) {
			getPaint().setAntiAlias(true);
		}
	}
	
	/**
	 * Subclasses own the paint and fill the per-frame DrawData in drawData. The alpha they receive
	 * is -1 when no opacity is set.
	 */
	public abstract Paint getPaint();
	public abstract void createPaint();
	public abstract void drawData(DrawData data, int alpha);
	public void onPropertiesChanged(boolean lowBitAmbient, boolean burnInProtection) {
		
	}
	
	/**
	 * Anti-aliasing is turned off only in ambient mode on a low-bit-ambient screen. Leaving
	 * ambient turns it back on.
	 */
	public void onAmbientChanged(boolean isAmbient) {
		if (getPaint() != null) {
			if(isAmbient) {
				getPaint().setAntiAlias(InstantData.getInstance().isLowBitAmbient() ? false : true);
			}else {
				getPaint().setAntiAlias(true);
			}
		}
	}
	
	/**
	 * Linear scan that returns false when option is null.
	 */
	public boolean hasOption(Option opt) {
		boolean result = false;
		if(option != null) {
			for(int i=0;i<option.length;i++) {
				if(option[i] == opt) {
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Replays a DrawData prepared by drawProcess. save/restore keeps the rotation from carrying
	 * over to the next element drawn on the same canvas.
	 */
	public void draw(Canvas canvas, DrawData data) {
		canvas.save();
		
		drawCanvas(canvas, data);
		
		canvas.restore();
	}
	
	/**
	 * Opacity is an expression read as a percentage. For example, "50" gives (int)(255*50/100) =
	 * 127, while "0.3" gives (int)0.765 = 0, which is below 1, so null is returned and the element
	 * is skipped.
	 */
	public DrawData drawProcess() {
		int alpha = -1;
		if(StringUtils.isNotEmpty(opacity)) {
			alpha = (int) (255.0 * Double.valueOf(getFormattedText(opacity)) / 100.0);
			if(alpha < 1 ) {
				return null;
			}
		}
		
		Calendar cal = WatchData.getCalendar();
		TimeZone tz = cal.getTimeZone();
		boolean dualTime = false;
		// With dual_time and a non-empty timeZone, the calendar runs in that zone while the
		// position and subclass data are computed. The original zone is restored afterwards.
		if(hasOption(Option.dual_time)) {
			dualTime = !TextUtils.isEmpty(timeZone);
			if(dualTime) {
				cal.setTimeZone(TimeZone.getTimeZone(timeZone));
			}
		}
		
		DrawData drawData = new DrawData();
		drawData.alpha = alpha;

		// Position comes first so the subclass's drawData can read data.position and the centre.
		calculatePosition(drawData);
		drawData(drawData, alpha);
		
		if(dualTime) {
			cal.setTimeZone(tz);
		}
		
		return drawData;
	}
	
	/**
	 * Does the same steps as drawProcess, but draws straight away between save and restore instead
	 * of returning the DrawData.
	 */
	public void draw(Canvas canvas) {
		int alpha = -1;
		if(StringUtils.isNotEmpty(opacity)) {
			alpha = (int) (255.0 * Double.valueOf(getFormattedText(opacity)) / 100.0);
			if(alpha < 1 ) {
				return;
			}
		}
		
		Calendar cal = WatchData.getCalendar();
		TimeZone tz = cal.getTimeZone();
		boolean dualTime = false;
		if(hasOption(Option.dual_time)) {
			dualTime = !TextUtils.isEmpty(timeZone);
			if(dualTime) {
				cal.setTimeZone(TimeZone.getTimeZone(timeZone));
			}
		}
		
		DrawData drawData = new DrawData();

		calculatePosition(drawData);
		drawData(drawData, alpha);
		canvas.save();
		drawCanvas(canvas, drawData);
		canvas.restore();
		
		if(dualTime) {
			cal.setTimeZone(tz);
		}
	}
	
	/**
	 * Passes null through unchanged. Otherwise ExpressionUtil evaluates the text against the
	 * attached watchData.
	 */
	protected String getFormattedText(String text) {
		return text == null ? null : ExpressionUtil.parseText(watchData, text);
	}
	
	/**
	 * Does nothing and returns 0 unless center is set. centerPoint must already be filled by
	 * calculatePosition, because its values are copied into drawData here.
	 */
	public float rotateCanvas(DrawData drawData) {
		float result = 0;
		if(center != null) {
			double rot = 0.0;
			if(hand != null) {
				Calendar cal = WatchData.getCalendar();
				switch (hand) {
				case hour_24:
					// One turn per 24 hours, with minutes added smoothly. At 18:30 this gives 270
					// + 7.5 = 277.5.
					rot = 360.0 * (double)cal.get(Calendar.HOUR_OF_DAY) / 24.0;
					rot += 360.0 * (double)cal.get(Calendar.MINUTE) / 60.0 / 24.0;
					break;
				case hour_strict:
					// HOUR_OF_DAY is divided by 12, so afternoon hours exceed 360 until the % 360
					// below.
					rot = (int) (360f * (float)cal.get(Calendar.HOUR_OF_DAY) / 12f);
					break;
				
				case hour:
					rot = 360.0 * (double)cal.get(Calendar.HOUR_OF_DAY) / 12.0;
					rot += 360.0 * (double)cal.get(Calendar.MINUTE) / 60.0 / 12.0;
					break;
				case min:
					rot = 360.0 * (double)cal.get(Calendar.MINUTE) / 60.0;
					// Seconds add 0.1 degree each, which is 6 degrees spread over the minute, but
					// only on the normal screen. At 15:20:30 this gives 120 + 3 = 123.
					if(InstantData.getInstance().getCurrentScreenStatus() == InstantData.ScreenStatus.normal) {
						rot += 0.1 * (double)cal.get(Calendar.SECOND);
					}
					break;
				case min_strict:
					rot = (int) (360f * (float)cal.get(Calendar.MINUTE) / 60f);
					break;
				case week:
					// Sunday maps to 0 because Calendar.SUNDAY is 1. The calibration spreads 51
					// degrees across the day. On Tuesday at 12:00: 2 → (int)102.86 = 102, plus
					// (int)(51*0.5) = 25, total 127.
					int week = cal.get(Calendar.DAY_OF_WEEK) -1;
					int min = cal.get(Calendar.MINUTE);
					min += 60 * cal.get(Calendar.HOUR_OF_DAY);
					int callibration = (int) (51.0f * ((float) min / (60 * 24)));
					rot = (int) (360f * (float)week / 7f) + callibration;
					break;
				case week_strict:
					week = cal.get(Calendar.DAY_OF_WEEK) -1; // 0 ~ 6
					rot = (int) ((360f / 7f) * (float)week);
					break;
				case sec:
					// Six degrees per second, with milliseconds added so the hand sweeps smoothly.
					rot = 360.0 * (double)cal.get(Calendar.SECOND) / 60.0;
					rot += 360.0 * (double)cal.get(Calendar.MILLISECOND) / 60.0 / 1000.0;
					break;
				case sec_strict:
					rot = (int) (360f * (float)cal.get(Calendar.SECOND) / 60f);
					break;
				}
			}
			
			if(clockHandMulti != 0) {
				// The product is truncated to an int. For example, 412.5 with a multiplier of 2
				// gives 825.
				rot = (int)(rot * (double)clockHandMulti);
			}
			
			rot = ExpressionUtil.resultRound(rot, -1);
			// The evaluated rotation expression is added before the % 360. Java's % keeps the
			// sign, so a negative sum stays negative.
			if(TextUtils.isEmpty(rotation)) {
				result = (float) (rot % 360);
			}else {
				result = (float)((Float.valueOf(getFormattedText(rotation)) + rot) % 360);
			}
			
			drawData.rotation = result;
			drawData.centerX = centerPoint[0];
			drawData.centerY = centerPoint[1]; 
		}
		
		return result;
	}
	
	/**
	 * The base version only rotates about the centre. Both draw paths call it between save and
	 * restore.
	 */
	protected void drawCanvas(Canvas canvas, DrawData data) {
		if(data.rotation != 0) {
			canvas.rotate(data.rotation, data.centerX, data.centerY);
		}
	}
	
	/**
	 * Evaluates the position, size and center expressions and scales them by the watch ratio.
	 */
	public void calculatePosition(DrawData data) {
		// The rectangle is reused across calls, while centerPoint is reallocated on every call
		// when center is set.
		if(positionRect == null) {
			positionRect = new RectF();
		}
		
		if (center != null) {
			centerPoint = new float[2];
		}
		
		// right and bottom are left plus width and top plus height. Position "10x20" with size
		// "100x50" gives (10,20,110,70) before scaling.
		positionRect.left   = Float.valueOf(getFormattedText(position[0]));
		positionRect.top    = Float.valueOf(getFormattedText(position[1]));
		positionRect.right  = positionRect.left + Float.valueOf(getFormattedText(position[2]));
		positionRect.bottom = positionRect.top + Float.valueOf(getFormattedText(position[3]));
		
		if(centerPoint != null && center != null) {
			centerPoint[0] = Float.valueOf(getFormattedText(center[0]));
			centerPoint[1] = Float.valueOf(getFormattedText(center[1]));
		}
		
		updateBound(data);
	}
	
	public RectF getRect() {
		return positionRect;
	}
	
	private void updateBound(DrawData data) {
		// Every edge is divided by the watch ratio and truncated to int. With ratio 2, the
		// rectangle (10,20,110,70) becomes (5,10,55,35).
		positionRect.left  = (int) (positionRect.left / watchData.getRatio());
		positionRect.right = (int) (positionRect.right / watchData.getRatio());
		positionRect.top = (int) (positionRect.top/ watchData.getRatio());
		positionRect.bottom = (int) (positionRect.bottom / watchData.getRatio());
		// A copy, so the next calculatePosition leaves positions already handed out as they were.
		data.position = new RectF(positionRect);
		// The centre is scaled the same way, and the result is also written into data.
		if(centerPoint != null) {
			centerPoint[0] = (int) (centerPoint[0] / watchData.getRatio());
			centerPoint[1] = (int) (centerPoint[1] / watchData.getRatio());
			data.centerX = centerPoint[0];
			data.centerY = centerPoint[1];
		}
	}
	
	// Finds the 'x' separating the two values, skipping '{...}' expressions and "_x" names.
	private int getDividePos(String posString) {
		// Brace tracking is not nested, so the first '}' ends the expression. For example,
		// "{w}x{h}" divides at 3. If no separator is found, 0 is returned.
		boolean function = false;
		for(int i=0;i<posString.length();i++) {
			if(posString.charAt(i) == '{') {
				function = true;
			}
			
			if(posString.charAt(i) == '}') {
				function = false;
			}
			
			if(!function && posString.charAt(i) == 'x') {
				// At index 0 the character compared is the 'x' itself, so a leading 'x' is taken
				// as the divider.
				if(posString.charAt(i > 0 ? i - 1 : 0) != '_') {
					return i;
				}
			}
		}
		
		return 0;
	}
	
	/**
	 * Hit test in the scaled coordinates from the last calculatePosition. It returns false before
	 * the first one.
	 */
	public boolean contains(int x, int y) {
		if(positionRect != null) {
			return positionRect.contains(x, y);
		}else {
			return false;
		}
	}
	
	public String getFunctionKey() {
		return functionKey;
	}

	public void setVisible(int visi) {
		this.visible = visi;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public String[] getPosition() {
		return position;
	}

	public String getRotation() {
		return rotation;
	}

	public float getClockHandMulti() {
		return clockHandMulti;
	}

	public String[] getCenter() {
		return center;
	}

	public String getPath() {
		return path;
	}

	public Gravity[] getGravity() {
		return gravity;
	}
	
	public Custom[] getCustom() {
		return custom;
	}
	
	public Option[] getOption() {
		return option;
	}
	
	public ClockHand getHand() {
		return hand;
	}
	
	public String getOpacity() {
		return opacity;
	}
	
	public String getTimeZone() {
		return timeZone;
	}

	public AmbientMode[] getAmbientModes() {
		return ambientModes;
	}

	/**
	 * Separator placed between DrawData fields in toString.
	 */
	private static String divider = "|";
	/**
	 * Snapshot of one frame's drawing values, compared by drawing-related users through equals. It
	 * is an inner class, so each instance keeps a reference to its owning watch object.
	 */
	public class DrawData {
		public int thickness;
		public float angle;
		
		public RectF position; // position
		public int alpha;
		public float centerX; // center
		public float centerY;
		public float rotation; // rotate angle
		public String text;
		public float textPositionX;
		public float textPositionY;
		
		public double translateX;
		public double translateY;
		
		/**
		 * Makes the same comparisons as equals but checks every field. It logs all differing
		 * values together under the tag "DrawDiff".
		 */
		public boolean equalsTest(DrawData data) {
			boolean same = true;
			StringBuffer diff = new StringBuffer();
			
			if(data.angle != this.angle) {
				same = false;
				diff.append("angle:" + data.angle + "/" + this.angle + " | ");
			}
			
			if(data.thickness != this.thickness) {
				same = false;
				diff.append("thickness:" + data.thickness + "/" + this.thickness + " | ");
			}
			
			if(!data.position.equals(this.position)) {
				same = false;
				diff.append("position:" + data.position + "/" + this.position + " | ");
			}
			
			if(data.alpha != this.alpha) {
				same = false;
				diff.append("alpha:" + data.alpha + "/" + this.alpha + " | ");
			}
			
			if(data.centerX != this.centerX) {
				same = false;
				diff.append("centerX:" + data.centerX + "/" + this.centerX + " | ");
			}
			
			if(data.centerY != this.centerY) {
				same = false;
				diff.append("centerY:" + data.centerY + "/" + this.centerY + " | ");
			}
			
			if(data.rotation != this.rotation) {
				same = false;
				diff.append("rotation:" + data.rotation + "/" + this.rotation + " | ");
			}
			
			if(!StringUtils.equals(data.text, this.text)) {
				same = false;
				diff.append("text:" + data.text + "/" + this.text + " | ");
			}
			
			if(data.textPositionX !=  this.textPositionX) {
				same = false;
				diff.append("textPositionX:" + data.textPositionX + "/" + this.textPositionX + " | ");
			}
			
			if(data.textPositionY != this.textPositionY) {
				same = false;
				diff.append("textPositionY:" + data.textPositionY + "/" + this.textPositionY + " | ");
			}
			
			if(data.translateX != this.translateX) {
				same = false;
				diff.append("translateX:" + data.translateX + "/" + this.translateX + " | ");
			}
			
			if(data.translateY != this.translateY) {
				same = false;
				diff.append("translateY:" + data.translateY + "/" + this.translateY + " | ");
			}
			
			if(!same) {
				Log.i("DrawDiff", "Differed Value : " + diff.toString());
			}
			
			return same;
		}
		
		@Override
		public boolean equals(Object obj) {
			if(obj != null && obj instanceof DrawData) {
				DrawData data = (DrawData) obj;
				return (data.angle == this.angle && data.thickness == this.thickness && data.position.equals(this.position) && 
						data.alpha == this.alpha && data.centerX == this.centerX && data.centerY == this.centerY && 
						data.rotation == this.rotation && StringUtils.equals(data.text, this.text) && 
						data.textPositionX == this.textPositionX && data.textPositionY == this.textPositionY &&
						data.translateX == this.translateX && data.translateY == this.translateY);
			}else {
				return false;
			}
			
		}
		
		
		@Override
		public String toString() {
			StringBuffer buffer = new StringBuffer();
			buffer.append(angle).append(divider)
			.append(thickness).append(divider)
			.append(position).append(divider)
			.append(alpha).append(divider)
			.append(centerX).append(divider)
			.append(centerY).append(divider)
			.append(rotation).append(divider)
			.append(text).append(divider)
			.append(textPositionX).append(divider)
			.append(textPositionY).append(divider)
			.append(translateX).append(divider)
			.append(translateY);
			
			return buffer.toString();
		}

		@Override
		public int hashCode() {
			return new HashCodeBuilder()
				.append(angle)
				.append(thickness)
				.append(position.left)
				.append(position.top)
				.append(position.right)
				.append(position.bottom)
				.append(alpha)
				.append(centerX)
				.append(centerY)
				.append(rotation)
				.append(text)
				.append(textPositionX)
				.append(textPositionY)
				.append(translateX)
				.append(translateY)
				.toHashCode();
		}
		
	}
	
}
