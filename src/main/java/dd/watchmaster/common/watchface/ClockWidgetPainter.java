/*
 * Renders a WatchData face into a reusable bitmap, using either the full face or an AmbientManager
 * screen. The constructor makes sure WatchData has its object list, links each object back to it,
 * and wires a WearSensorManager to the same data. Callers push time, battery, weather and ambient
 * state through setters; most of these write to the InstantData singleton and so reach every
 * painter sharing it. getWidgetImage then updates bounds and sensors, records the screen status in
 * InstantData and draws.
 */
package dd.watchmaster.common.watchface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import dd.watchmaster.common.watchface.watchdata.BaseWatchObject;
import dd.watchmaster.common.watchface.watchdata.InstantData;
import dd.watchmaster.common.watchface.watchdata.WatchData;
import dd.watchmaster.common.weather.WeatherInfo;

import java.util.Calendar;
import java.util.List;

public class ClockWidgetPainter {
	public Paint debugPaint;
	public Paint debugText;

	/**
	 * Only adds a border when true, and debugPaint is transparent, so the border does not show.
	 */
	private transient boolean debug = false;

	private Canvas canvas;
	private Bitmap bmp;


	private WatchData widgetData;
	private boolean inAmbientMode;
	/**
	 * The rect the current bitmap was sized for; it is compared with each new rect.
	 */
	private Rect oldRect = null;
	private final AmbientManager ambientManager;
	private final WearSensorManager sensorManager;

	public ClockWidgetPainter(Context context, WatchData widgetData) {
		this.widgetData = widgetData;

		objectInit();
		this.debugPaint = new Paint();
		this.debugPaint.setStrokeWidth(3);
		this.debugPaint.setStyle(Paint.Style.STROKE);
		this.debugPaint.setColor(Color.TRANSPARENT);
		this.debugText = new Paint();
		this.debugText.setTextSize(15);
		this.debugText.setAntiAlias(true);
		this.debugText.setColor(Color.WHITE);

		ambientManager = new AmbientManager(context);
		sensorManager = new WearSensorManager(context);
		sensorManager.setWatchData(widgetData);
		widgetData.setContext(context);
	}


	private void objectInit(){
		// Converts raw data into objects only when the list is null or empty, so a populated list
		// is kept as it is.
		if(widgetData.getObjectList() == null || widgetData.getObjectList().size() <1){
			widgetData.convertWatchObject();
		}
		for(BaseWatchObject obj : widgetData.getObjectList()){
			obj.setWatchData(widgetData);
		}
	}
	public WatchData getWidgetData(){ return  widgetData;}

	public Bitmap getWidgetImage(Rect rect) throws Exception {
		widgetData.updateBoundIfNecessary(rect);
		sensorManager.updateRealtime();

		// The bitmap is reused while the rect is unchanged; a new size, such as 320x320 to
		// 360x360, allocates a new ARGB_8888 bitmap and canvas. Later calls return the same
		// instance and draw over what an earlier caller received.
		if (bmp == null || !rect.equals(oldRect)) {
			bmp = Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bmp);
			oldRect = rect;
		}

		AmbientManager.Ambient ambientMode = ambientManager.getAmbient();
		// Ambient screens apply only in ambient mode with a mode other than normal; isVisible is
		// always true here.
		if(isInAmbientMode() && isVisible() && !ambientMode.equals(AmbientManager.Ambient.normal)){
			switch (ambientMode){
				case normal_hour_min:
					// normal_hour_min and gray both draw the WatchData face and differ only in the
					// ScreenStatus recorded beforehand.
					InstantData.getInstance().setCurrentScreenStatus(InstantData.ScreenStatus.time_only);
					widgetData.draw(canvas,false);
					break;
				case gray:
					InstantData.getInstance().setCurrentScreenStatus(InstantData.ScreenStatus.amb_gray);
					widgetData.draw(canvas,false);
					break;
				default:
					// CLEAR resets old pixels to transparent, then AmbientManager paints black and
					// its own screen.
					canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
					ambientManager.draw(canvas);
			}
		} else{
			// Covers interactive mode and ambient mode set to normal; the latter draws the full
			// face with status amb_full.
			InstantData.ScreenStatus currentStatus = isInAmbientMode()? InstantData.ScreenStatus.amb_full: InstantData.ScreenStatus.normal;
			InstantData.getInstance().setCurrentScreenStatus(currentStatus);
			widgetData.draw(canvas,false);
		}


		if (this.debug) {
			canvas.drawRect(new Rect(0, 0, canvas.getWidth() - 1, canvas.getHeight() - 1), this.debugPaint);
		}
		return bmp;
	}



	public void setCalendar(Calendar cal) {
		// Stores the calendar by reference in the field WatchData exposes.
		widgetData.tempCalendar = cal;
	}

	public void setBatteryLevel(int watchBatteryLevel, int phoneBatteryLevel) {
		InstantData.getInstance().setBattery(watchBatteryLevel,phoneBatteryLevel);
	}
	public void setBatteryStatus(int status) {
		// The same status is passed for both watch and phone.
		InstantData.getInstance().setBatteryStatus(status,status);
	}
	public void setWeatherCurrent(WeatherInfo weatherInfo){
		InstantData.getInstance().setWeatherCurrent(weatherInfo);
	}
	public void setWeatherForecast(List<WeatherInfo> weatherInfos){
		InstantData.getInstance().setWeatherForecast(weatherInfos);
	}

	/**
	 * Besides the flag, toggles WatchData's active state, notifies the sensor manager and writes
	 * the screen status directly; the next getWidgetImage may overwrite that status.
	 */
	public void setAmbientMode(boolean ambientMode) {
		this.inAmbientMode = ambientMode;

		sensorManager.onAmbientModeChanged(ambientMode);
		widgetData.setActive(!ambientMode);
		if(ambientMode){
			InstantData.getInstance().currentScreenStatus = InstantData.ScreenStatus.amb_full;
		} else
			InstantData.getInstance().currentScreenStatus = InstantData.ScreenStatus.normal;
	}
	public boolean isInAmbientMode() {
		return this.inAmbientMode;
	}

	public boolean isVisible() {
		return true;
	}

	public AmbientManager getAmbientManager() {
		return  ambientManager;
	}
}
