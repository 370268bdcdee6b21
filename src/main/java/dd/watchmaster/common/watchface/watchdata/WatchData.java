/*
 * Holds one watch face: its layout in serializable fields (rawObjects, customs, functions,
 * options, size), a transient list of drawable objects built from them, and the caches used to
 * render them. convertWatchObject must run before draw or tap handling, because Gson and Parcel
 * skip the transient objects list; convertRawObject and convertRawObjectForGray convert in the
 * other direction. updateBoundIfNecessary sets the scale and image densities that getImage decodes
 * with. setContext must come before getFont and before any function that starts an activity. draw
 * renders visible objects into an offscreen bitmap, skips repainting when the combined hash of
 * their draw data is unchanged, and copies the result to the target canvas, clipped round on round
 * screens.
 */
package dd.watchmaster.common.watchface.watchdata;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.graphics.BitmapCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.google.gson.annotations.SerializedName;

import java.lang.ref.SoftReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.parceler.Parcel;
import org.parceler.ParcelProperty;

@Parcel
public class WatchData {
	/**
	 * Set only through setContext; getFont reads assets through it and startActivity launches
	 * through it.
	 */
	private transient Context context;
	/**
	 * Gson and the parcel code both store these constants by name, so renaming one makes stored
	 * faces that use it fail to load.
	 */
	@Parcel
	public enum Option { fastforward, update_realtime , only_ambient}

	public transient long timeScreenOn;
	public transient int timeScreenOnCount = 0;
	public transient int eventCount = 0;
	public transient long eventTime;
	public transient int eventX;
	public transient int eventY;
	public transient int tapCount = 0;
	/**
	 * While true, the next draw repaints regardless of the hash. drawCacheInit sets it, and the
	 * end of every draw clears it.
	 */
	private transient boolean forceDraw = true;
	public String customColor;
	public String customFont;
	/**
	 * Hash of the draw list from the previous draw; drawCacheInit resets it to 0.
	 */
	private transient int oldDatasHashCode;

	private static final transient String STAT_PHONE_BATTERY = "battery_phone";
	private static final transient String STAT_WEATHER_CURRENT = "current_weather";
	private static final transient String STAT_WEATHER_FORECAST = "forecast_weather";
	/**
	 * convertWatchObject only ever sets these three flags to true and never clears them, so they
	 * stay set across later conversions.
	 */
	private transient boolean needBattery = false;
	private transient boolean needWeatherCur = false;
	private transient boolean needWeatherFore = false;

	/**
	 * Model width divided by view width. It starts at 0, so the first updateBoundIfNecessary with
	 * a non-zero model width rebuilds the caches.
	 */
	private transient float ratio;
	private transient int inDensity;
	private transient int inTargetDensity;
	public int width;
	public int height;
	/**
	 * getVersion returns this initializer value from a fresh instance, not the value held by this
	 * object.
	 */
	int version = 3;

	String type = "clock";

	/**
	 * Source of truth for saving and loading, stored under the JSON key objects; the transient
	 * objects list below is derived from it.
	 */
	@SerializedName("objects")
	public ArrayList<RawWatchObject> rawObjects = new ArrayList<>();
	public transient ArrayList<BaseWatchObject> objects = new ArrayList<>();

	public String statusBarGravity;
	public ArrayList<Custom> customs = new ArrayList<>();
	public String hotwordGravity;
	public String viewProtection;
	public String title;
	public ArrayList<Function> functions = new ArrayList<>();
	public ArrayList<Option> option;
	public float customOpacity = 1.0f;

	/**
	 * Font cache keyed by file name and filled by getFont.
	 */
	public transient HashMap<String, Object> resources = new HashMap<>();
	public transient HashMap<String, SimpleDateFormat> dateFormatHashMap = new HashMap<>();

	/**
	 * Directory that image and font names are resolved against, parceled under the name path.
	 */
	@ParcelProperty("path") transient String widgetPath;

	/**
	 * Offscreen buffer sized to the first canvas passed to draw, and rebuilt after drawCacheInit
	 * drops it.
	 */
	transient Canvas localCanvas;
	transient Bitmap localBitmap;
	transient Paint localPaint;

	//Bitmap Caching
	private transient Set<SoftReference<Bitmap>> mReusableBitmaps = Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
	/**
	 * Pixel snapshots keyed by draw-list hash, limited to a tenth of the maximum heap counted in
	 * KB. For example, a 256 MB heap gives 26214 KB, and a 400x400 ARGB_8888 frame of 640000 bytes
	 * counts 625 KB, so about 41 frames fit.
	 */
	private transient LruCache<Integer, Buffer> frameBufferCache =  new LruCache<Integer, Buffer>(
			(int)(Runtime.getRuntime().maxMemory() / 1024 * 0.1)) {
		@TargetApi(Build.VERSION_CODES.KITKAT)
		@Override
		protected int sizeOf(Integer key, Buffer value) {
			return value.capacity() / 1024;
		}

		@Override
		protected void entryRemoved(boolean evicted, Integer key, Buffer oldValue, Buffer newValue) {
			super.entryRemoved(evicted, key, oldValue, newValue);
			// Buffer.clear only resets position and limit; it leaves the contents in place.
			oldValue.clear();
		}
	};

	/**
	 * Decoded images limited to a fifth of the heap; evicted bitmaps go to mReusableBitmaps so
	 * later decodes can draw into their memory.
	 */
	private transient LruCache<String, Bitmap> mMemoryCache =  new LruCache<String, Bitmap>(
			(int)(Runtime.getRuntime().maxMemory() / 1024 * 0.2)){
		@Override
		protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
			super.entryRemoved(evicted, key, oldValue, newValue);
			mReusableBitmaps .add(new SoftReference<>(oldValue));
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			int bitmapSize = BitmapCompat.getAllocationByteCount(value) / 1024;
			// Entries under 1 KB still count as 1, so every entry uses part of the budget.
			return bitmapSize < 1 ? 1 : bitmapSize;
		}
	};
	int viewWidth = 0;

	/**
	 * Rebuilds objects from rawObjects in the same order. It also scans five expression fields of
	 * each raw object for the battery and weather keys; StringUtils.contains returns false for
	 * null fields.
	 */
	public void convertWatchObject() {
		objects.clear();
		for (RawWatchObject object : rawObjects) {
			BaseWatchObject base = object.convert();
			objects.add(base);
			if( StringUtils.contains(object.rotation,STAT_PHONE_BATTERY)  ||
				StringUtils.contains(object.text,STAT_PHONE_BATTERY) ||
				StringUtils.contains(object.color,STAT_PHONE_BATTERY) ||
				StringUtils.contains(object.angle,STAT_PHONE_BATTERY) ||
				StringUtils.contains(object.opacity,STAT_PHONE_BATTERY)) {
				needBattery = true;
			}
			if( StringUtils.contains(object.rotation,STAT_WEATHER_CURRENT) ||
				StringUtils.contains(object.text,STAT_WEATHER_CURRENT) ||
				StringUtils.contains(object.color,STAT_WEATHER_CURRENT) ||
				StringUtils.contains(object.angle,STAT_WEATHER_CURRENT) ||
				StringUtils.contains(object.opacity,STAT_WEATHER_CURRENT)) {
				needWeatherCur = true;
			}
			if( StringUtils.contains(object.rotation,STAT_WEATHER_FORECAST) ||
				StringUtils.contains(object.text,STAT_WEATHER_FORECAST) ||
				StringUtils.contains(object.color,STAT_WEATHER_FORECAST) ||
				StringUtils.contains(object.angle,STAT_WEATHER_FORECAST) ||
				StringUtils.contains(object.opacity,STAT_WEATHER_FORECAST)) {
				needWeatherFore = true;
			}
		}
	}

	/**
	 * Rebuilds rawObjects from the current objects, so changes made to drawable objects can be
	 * serialized.
	 */
	public void convertRawObject() {
		rawObjects.clear();
		for (BaseWatchObject object : objects) {
			RawWatchObject raw = RawWatchObject.convert(object);
			rawObjects.add(raw);
		}
	}

	/**
	 * Replaces rawObjects with copies of only those objects that amb_gray.contain accepts. Each
	 * copy gets every AmbientMode so it shows in all modes, and a min hand becomes min_strict;
	 * objects itself is left as it was.
	 */
	public void convertRawObjectForGray() {
		rawObjects.clear();
		for (BaseWatchObject object : objects) {
			if(InstantData.ScreenStatus.amb_gray.contain(object.ambientModes)){
				RawWatchObject raw = RawWatchObject.convert(object);
				for(BaseWatchObject.AmbientMode mode : BaseWatchObject.AmbientMode.values()){
					if(!raw.ambientModes.contains(mode)) {
						raw.ambientModes.add(mode);
					}
				}
				if(raw.hand == BaseWatchObject.ClockHand.min) {
					raw.hand = BaseWatchObject.ClockHand.min_strict;
				}
				rawObjects.add(raw);
			}
		}
	}

	/**
	 * Keeps the customs whose path starts some raw object's path. It should run after
	 * convertRawObjectForGray, so that only customs used by the gray set remain. It returns null
	 * when customs is null.
	 */
	public ArrayList<Custom> convertGrayCustoms() {
		ArrayList<Custom> tmpCustoms = null;
		if(customs == null){
			return null;
		}
		tmpCustoms = new ArrayList<>();
		for(Custom custom : customs){
			boolean isContaindPath = false;
			for(RawWatchObject object : rawObjects) {
				if (StringUtils.startsWith(object.path, custom.path)) {
					isContaindPath = true;
					break;
				}
			}
			if(isContaindPath){
				tmpCustoms.add(custom);
			}
		}
		return tmpCustoms;
	}

	public int getVersion() {
		WatchData data = new WatchData();
		return data.version;
	}

	/**
	 * With default fields this gives the lines type=clock and min_widget_version=3 under the
	 * header.
	 */
	public String getInfoIni() {
		return "# Widget file Info\n"
				+ "type=" +type +"\n"
				+ "min_widget_version=" + version;
	}

	/**
	 * Synchronized with draw, so the bitmap is never recycled while a draw is using it. The next
	 * draw allocates a new bitmap at the canvas's size and repaints everything.
	 */
	public synchronized void drawCacheInit(){
		forceDraw = true;
		oldDatasHashCode = 0;
		if(localBitmap != null) {
			localBitmap.recycle();
			localBitmap = null;
		}
		localCanvas = null;
	}

	/**
	 * Replaced at the start of each draw; getCalendar prefers tempCalendar over it.
	 */
	public static transient Calendar calendar;
	/**
	 * Rendering runs in three stages: collect the visible objects' draw data and hash it, repaint
	 * the offscreen bitmap when needed, then copy that bitmap to the canvas. respectShape alone
	 * forces a repaint and a copy.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public synchronized void draw(Canvas canvas, boolean respectShape) {

		calendar = Calendar.getInstance();

		if(localCanvas == null) {
			localBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
			localCanvas = new Canvas(localBitmap);
			localPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
			localPaint.setDither(false);

		}

		long startTime = System.currentTimeMillis();

		ArrayList<Pair<BaseWatchObject, BaseWatchObject.DrawData>> drawList = new ArrayList<>();
		HashCodeBuilder hcb = new HashCodeBuilder();

		for (BaseWatchObject object : getObjectList()) {
			if ( InstantData.getInstance().isScreenVisibility(object) &&
					InstantData.getInstance().isShapeVisibility (object) &&
					object.visible == View.VISIBLE ) {
				BaseWatchObject.DrawData data = object.drawProcess();
				if(data != null) {
					drawList.add(new Pair<BaseWatchObject, BaseWatchObject.DrawData>(object, data));
					hcb.append(data.hashCode());
				}
			}
			// The separator is appended for every object, hidden ones included, so position
			// affects the hash. For example, hidden then D hashes as | D |, while D then hidden
			// hashes as D | |.
			hcb.append('|');
		}

		long drawListTime =  System.currentTimeMillis() - startTime;

		boolean draw = false;
		int curDataHashCode = hcb.toHashCode();
		if(oldDatasHashCode != curDataHashCode ||
				!InstantData.getInstance().useBitmapCache
				) {
			draw = true;
		}

		startTime = System.currentTimeMillis();
		oldDatasHashCode = curDataHashCode;
		if(forceDraw || draw ||  respectShape){
			if(InstantData.getInstance().useBitmapCache){
				// pixels rendered earlier for the same draw data are reused from the cache
				Buffer drawBytBuffer = frameBufferCache.get(curDataHashCode);
				if(drawBytBuffer == null) {
					// This path fills with opaque black, so the stored snapshot holds the
					// background too; the uncached path clears to transparent instead.
					localCanvas.drawColor(Color.BLACK);
					for (int i = 0; i < drawList.size(); i++) {
						localCanvas.save();
						drawList.get(i).first.drawCanvas(localCanvas, drawList.get(i).second);
						localCanvas.restore();
					}
					// copyPixelsToBuffer leaves the position at the end, which is why the reuse
					// branch rewinds to 0 before copying back.
					drawBytBuffer = ByteBuffer.allocate(BitmapCompat.getAllocationByteCount(localBitmap));
					localBitmap.copyPixelsToBuffer(drawBytBuffer);
					frameBufferCache.put(curDataHashCode, drawBytBuffer);
				}else{
					 drawBytBuffer.position(0);
					 localBitmap.copyPixelsFromBuffer(drawBytBuffer);
				}
			}else{
				localCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
				for (int i = 0; i < drawList.size(); i++) {
					localCanvas.save();
					drawList.get(i).first.drawCanvas(localCanvas, drawList.get(i).second);
					localCanvas.restore();
				}
			}
		}

		long drawTime = System.currentTimeMillis() - startTime;

		startTime = System.currentTimeMillis();

		if(respectShape && InstantData.getInstance().isCurrentRound()){
			if( forceDraw || draw || respectShape) {
				BitmapShader shader;
				shader = new BitmapShader(localBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setShader(shader);

				RectF rect = new RectF(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight());
				// rect contains the bounds of the shape
				// radius is the radius in pixels of the rounded corners
				// paint contains the shader that will texture the shape
				if(forceDraw || !respectShape){
					canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
				}
				// Radii of half the width and height inscribe an ellipse in the canvas; a 320x320
				// canvas gets radius 160, which is a circle.
				canvas.drawRoundRect(rect, canvas.getWidth()/2,canvas.getHeight()/2, paint);
			}
		}else {
			if( forceDraw || draw || respectShape) {
				if(forceDraw || !respectShape){
					canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
				}
				canvas.drawBitmap(localBitmap, 0, 0, localPaint);
			}
		}

		long shapeTime = System.currentTimeMillis() - startTime;
		// Clearing it here means only the first draw after drawCacheInit is forced.
		forceDraw = false;
	}

	public void updateBoundIfNecessary(Rect bounds) {

		// The ratio maps view pixels to model units; executeObjectFunction also uses it to convert
		// tap coordinates.
		float checkRatio = (float) getWidth() / (float) bounds.width();
		// Caches and densities are rebuilt only when the scale changes. Images and frames held at
		// the old scale are dropped.
		if (checkRatio != ratio ) {
			viewWidth = bounds.width();
			ratio = checkRatio;
			drawCacheInit();
			mMemoryCache.evictAll();
			frameBufferCache.evictAll();

			// Decoded images scale by inTargetDensity / inDensity, which is 1 / ratio. For example,
			// width 400 and bounds 320 give ratio 1.25, inDensity 342 and target 273, so the scale
			// is about 0.8.
			inDensity = (int)(getWidth() * 0.85626f);
            inTargetDensity = (int)(inDensity / ratio);
		}
	}


	public float getRatio() {
		return ratio;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() { return height; }

	public ArrayList<BaseWatchObject> getObjectList() { return objects; }

	public void add(BaseWatchObject ch) {
		objects.add(ch);
	}

	public void setWidgetPath(String path) {
		widgetPath = path;
	}

	public String getWidgetPath() {
		return widgetPath;
	}

	public void setContext(Context context){
		this.context = context;
	}

	/**
	 * Tries the asset font/<name> first, then a file under widgetPath. A null context throws
	 * inside the first try and falls through to the file. Whatever results, null included, is
	 * stored, and a null entry is loaded again on the next call.
	 */
	public Typeface getFont(String name) {
		Typeface font = (Typeface)resources.get(name);
		if (font == null) {
			try {
				font = Typeface.createFromAsset(context.getAssets(), "font/" + name);
			} catch (Exception e1) {
				try {
					font = Typeface.createFromFile(getWidgetPath() + "/" + name);
				} catch (Exception e2) {
					e1.printStackTrace();
					e2.printStackTrace();
				}
			}
			resources.put(name, font);
		}

		return font;
	}

	/**
	 * ShadowImageWatchObject images are cached under a separate key that holds an alpha-only copy,
	 * so the plain and shadow forms of one path do not overwrite each other.
	 */
	public Bitmap getImage(BaseWatchObject obj, String path) {
		boolean isShadow = false;
		if(obj instanceof ShadowImageWatchObject){
			isShadow = true;
		}
		return getBitmap(path, isShadow);
	}

	/**
	 * Images are decoded with the densities from updateBoundIfNecessary. A failed decode is logged
	 * and not cached, so it is tried again on every call.
	 */
	private Bitmap getBitmap(String path, boolean isShadow) {
		String key = path;
		if (isShadow) {
			key += ":shadow";
		}

		Bitmap bitmap = mMemoryCache.get(key);
		if (bitmap == null) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			opt.inDither = false;
			opt.inDensity = inDensity;
			opt.inTargetDensity = inTargetDensity;
			// The size is read first, so a reused bitmap can be checked against it.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(this.getWidgetPath() + "/" + path, opt);
			opt.inJustDecodeBounds = false;
			addInBitmapOptions(opt);
			bitmap = BitmapFactory.decodeFile(this.getWidgetPath() + "/" + path, opt);
			if (bitmap != null) {
				if (isShadow) {
					bitmap = bitmap.extractAlpha();
				}
				mMemoryCache.put(key, bitmap);
			}else{
				Log.e("WatchMaster", "[WD] Bitmap is Null : "+  path );
			}
		}

		return bitmap;
	}


	/**
	 * Decoding into a reused bitmap requires inMutable; without a fitting candidate, the decode
	 * allocates a new bitmap.
	 */
	private void addInBitmapOptions(BitmapFactory.Options options) {
		options.inMutable = true;
		Bitmap inBitmap = getBitmapFromReusableSet(options);
		if (inBitmap != null) {
			options.inBitmap = inBitmap;
		}
	}

	/**
	 * Iterating a synchronized set needs the explicit lock. Cleared or immutable entries are
	 * dropped along the way, and the chosen bitmap is removed so two decodes never share it.
	 */
	protected Bitmap getBitmapFromReusableSet(BitmapFactory.Options options) {
		Bitmap bitmap = null;
		if (mReusableBitmaps != null && !mReusableBitmaps.isEmpty()) {
			synchronized (mReusableBitmaps) {
				final Iterator<SoftReference<Bitmap>> iterator = mReusableBitmaps.iterator();
				Bitmap item;
				while (iterator.hasNext()) {
					item = iterator.next().get();
					if ( item == null || !item.isMutable()) {
						iterator.remove();
					} else if (canUseForInBitmap(item, options)) {
						bitmap = item;
						iterator.remove();
						break;
					}
				}
			}
		}
		return bitmap;
	}

	/**
	 * Before KitKat, reuse needs the same width and height and no subsampling. From KitKat on, the
	 * new image's byte count only has to fit the candidate's allocation; for example, 200x100 at 4
	 * bytes per pixel is 80000 bytes and fits a 90000-byte candidate.
	 */
	private static boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options targetOptions) {
		boolean canuse = true;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			if (candidate.getWidth() != targetOptions.outWidth || candidate.getHeight() != targetOptions.outHeight || targetOptions.inSampleSize != 1) {
				canuse = false;
			}
		}else{
			// From Android 4.4 (KitKat) onward we can re-use if the byte size of the new bitmap
			// is smaller than the reusable bitmap candidate allocation byte count.
			int width = targetOptions.outWidth;
			int height = targetOptions.outHeight;
			int byteCount = width * height * getBytesPerPixel(candidate.getConfig());
			if(byteCount > candidate.getAllocationByteCount()){
				canuse = false;
			}
		}
		return canuse;
	}

	/**
	 * Configs not listed here, and a null config, count as 1 byte per pixel.
	 */
	private static int getBytesPerPixel(Bitmap.Config config) {
		int bytes = 1;
		if (config == Bitmap.Config.ARGB_8888) {
			bytes = 4;
		} else if (config == Bitmap.Config.RGB_565) {
			bytes = 2;
		} else if (config == Bitmap.Config.ARGB_4444) {
			bytes = 2;
		} else if (config == Bitmap.Config.ALPHA_8) {
			bytes = 1;
		}
		return bytes;
	}

	/**
	 * Collects the file names from every raw object's resources map; duplicates are kept.
	 */
	public ArrayList<String> getAllResourceFileList() {
		ArrayList<String> resources = new ArrayList<>();

		for (RawWatchObject object : rawObjects) {
			if(object.resources != null) {
				for (String key : object.resources.values()) {
					resources.add(key);
				}
			}
		}
		return resources;
	}


	/**
	 * Static, so setCalendar on any instance overrides the time seen by all of them until it is
	 * set back to null.
	 */
	public transient static Calendar tempCalendar;
	public static Calendar getCalendar(){
		return tempCalendar != null ? tempCalendar : calendar != null ? calendar : Calendar.getInstance();
	}

	public String getTitle() {
		return title;
	}

	/**
	 * StringUtils.equals is null-safe, so a null key matches a function whose key is null.
	 */
	public boolean hasFunction(String key) {
		for (Function f : functions) {
			if (StringUtils.equals(f.getKey(),key)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Marks the face active globally, records screen-on time and count, forces a full repaint, and
	 * tells each object that ambient mode is the opposite of active.
	 */
	public void setActive(boolean active) {
		InstantData.getInstance().globalActive = active ? 1 : 0;
		if (active) {
			timeScreenOn = System.currentTimeMillis();
			timeScreenOnCount++;
		}

		drawCacheInit();
		onAmbientChanged(!active);
	}

	public void onPropertiesChanged(boolean isLowBitAmbient, boolean burnInProtection) {
		for (BaseWatchObject object : getObjectList()) {
			object.onPropertiesChanged(isLowBitAmbient,burnInProtection);
		}
	}

	public void onAmbientChanged(boolean amb) {
		for (BaseWatchObject object : getObjectList()) {
			object.onAmbientChanged(amb);
		}
	}

	public void setCalendar(Calendar cal) {
		tempCalendar = cal;
	}

	/**
	 * option has no initializer and stays null when absent, which counts as having no options.
	 */
	public boolean hasOption(Option option) {

		if (this.option != null) {
			for (Option opt : this.option) {
				if (opt.equals(option)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Collects the visible, tapable objects under the point and fires only the last one. draw
	 * walks the same list in the same order, so that object is the one painted on top.
	 */
	public void onSingleTap(int x, int y, long tapTime) {
		tapCount++;
		ArrayList<BaseWatchObject> tmpObjects = new ArrayList<>();

		for(BaseWatchObject object : getObjectList()){
			if(	InstantData.getInstance().isScreenVisibility(object) &&
				InstantData.getInstance().isShapeVisibility(object) &&
				object.visible == View.VISIBLE ){
				if(object.hasOption(BaseWatchObject.Option.tapable) && object.contains(x, y)) {
					tmpObjects.add(object);
				}
			}
		}

		if(tmpObjects.size() > 0){
			executeObjectFunction(tmpObjects.get(tmpObjects.size() - 1), x, y);
		}
	}

	/**
	 * Applies only the custom-visibility change; it records no event and starts no activity.
	 */
	private void executeObjectFunction(String functionKey) {
		for (Function function : functions) {
			if (TextUtils.equals(functionKey,function.getKey())) {
				if(!TextUtils.isEmpty(function.getChangeCustom())) {
					String currentFunctionCustom = function.getChangeCustom();
					Custom.updateCustomVisibility(this, null, currentFunctionCustom);
				}
			}
		}
	}

	/**
	 * Every function whose key matches is run, not only the first. Event coordinates are scaled
	 * into model units: a tap at (160,100) with ratio 1.25 records (200,125). The explicit class
	 * launch runs before the action launch.
	 */
	private void executeObjectFunction(BaseWatchObject object, int x, int y) {
		for (Function function : functions) {
			if (TextUtils.equals(object.functionKey,function.getKey())) {

				if (!TextUtils.isEmpty(function.getChangeCustom())) {
					String currentFunctionCustom = function.getChangeCustom();
					eventTime = System.currentTimeMillis();
					eventX = (int) (x*ratio);
					eventY = (int) (y*ratio);
					eventCount ++;
					Custom.updateCustomVisibility(this, null, currentFunctionCustom);
				}

				if (!TextUtils.isEmpty(function.getClassName())) {
					Intent intent = new Intent();
					intent.setClassName(function.getPackageName(), function.getClassName());
					startActivity(intent);
				}

				if (!TextUtils.isEmpty(function.getAction())) {
					startActivity(new Intent(function.getAction()));
				}
			}
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity. Only
	 * ActivityNotFoundException is caught and shown as a toast.
	 */
	private void startActivity(Intent intent) {
		if (intent != null) {
			try {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(context, "Not Found Activity !!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public Bitmap getLocalBitmap() {
        return localBitmap;
    }

	/**
	 * Reports whether any raw object referred to the phone battery key when convertWatchObject
	 * last ran.
	 */
	public boolean needBattery() {
		return needBattery;
	}
	public boolean needForecastWeather() {
		return needWeatherFore;
	}

	public boolean needCurrentWeather() {
		return needWeatherCur;
	}
}
