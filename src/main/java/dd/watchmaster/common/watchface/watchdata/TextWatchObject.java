/*
 * Draws a single text string with a Paint inside the object's rectangle. It is set up through
 * parse or a RawWatchObject. createPaint fixes colour, typeface and fake bold, taking the object's
 * own settings, watchData's custom colour and font, and any .ttf/.otf resource into account.
 * drawData formats the text, sets opacity and text size, and works out where the baseline starts,
 * storing text and position in the DrawData. drawCanvas then draws that text at that point.
 * createPaint must come first, since the other steps use paint.
 */
package dd.watchmaster.common.watchface.watchdata;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import dd.watchmaster.common.Cons;

import java.util.HashMap;

public class TextWatchObject extends BaseWatchObject {

	private String text;

	/**
	 * Zero means the size is fitted to the rectangle. Any other value is divided by
	 * watchData.getRatio().
	 */
	private int textSize;

	private TextType[] textType;

	private String font;
	private String color;
	
	/**
	 * Parsed the same way as in the image-text class. Here it is used only to find a default font
	 * file.
	 */
	private HashMap<String, String> resources;
	
	protected transient Paint paint;

	public TextWatchObject(HashMap<String, String> map, String[] resourceNames) {
		super(map);
	}

	public TextWatchObject(RawWatchObject rawData) {
		super(rawData);
		this.textType=rawData.textType == null ? null : rawData.textType.toArray(new TextType[rawData.textType.size()]);
		this.text = rawData.text;
		this.textSize = rawData.textSize;
		this.font=rawData.font;
		this.color=rawData.color;
		this.resources=rawData.resources;
	}

	public TextWatchObject(HashMap<String, String> data) {
		super(data);
	}

	@Override
	public void parse(HashMap<String, String> data) {
		super.parse(data);
		this.text = data.get("text");
		// Integer.valueOf throws NumberFormatException if textsize is not a whole number.
		if(data.containsKey("textsize"))
		this.textSize =Integer.valueOf(data.get("textsize")) ;
		if(data.containsKey("color"))
			this.color=data.get("color");
		if (!TextUtils.isEmpty(data.get("texttype"))) {
			String[] textTypeNames = data.get("texttype").split("\\|");
			this.textType = new TextType[textTypeNames.length];
			for (int i = 0; i < textTypeNames.length; i++) {
				this.textType[i] = TextType.valueOf(textTypeNames[i]);
			}
		}
		
		if (data.containsKey("resource")) {
			resources = new HashMap<>();
			Cons.log("ressss " + data.get("resource"));
			String[] ress = data.get("resource").split(",");
			Cons.log("ressss " + ress.length);
			for (String res : ress) {
				String[] fileData = res.split("=");
				Cons.log("fileData " + fileData.length + " " + fileData[0]);
				if (fileData.length > 1) {
					resources.put(fileData[0], fileData[1]);
				} else {
					resources.put(fileData[0], fileData[0]);
				}
			}
		}
	}

	@Override
	public void createPaint() {
		paint = new Paint();
		// The object's own colour or white; a color custom below overrides it.
		if(!TextUtils.isEmpty(this.color)){
			paint.setColor(Color.parseColor(this.color));
		}else{
			paint.setColor(Color.WHITE);
		}
		if (this.custom != null) {
			for (Custom cus : super.custom) {
				// With the color custom but no custom colour, the object's own colour is used, and
				// black if it has none.
				if (cus.equals(Custom.color)) {
					if (!TextUtils.isEmpty(this.watchData.customColor)) {
						paint.setColor(Color.parseColor(this.watchData.customColor));
					} else if(!TextUtils.isEmpty(this.color)){
						paint.setColor(Color.parseColor(this.color));
					}else{
						paint.setColor(Color.BLACK);
					}
				} else if (cus.equals(Custom.font)) {
					if (!TextUtils.isEmpty(this.watchData.customFont)) {
						paint.setTypeface(this.watchData.getFont(this.watchData.customFont));
					} else {
						String fontName=getDefaultFontName();
						if(!TextUtils.isEmpty(fontName)){
							paint.setTypeface(this.watchData.getFont(getDefaultFontName()));
						}else{
							paint.setTypeface(null);
						}
					}
				}
			}
		}
		// This also covers the case where a color custom is present but no font custom left a
		// typeface.
		if (paint.getTypeface() == null) {
			String fontName=getDefaultFontName();
			if(!TextUtils.isEmpty(fontName)){
				paint.setTypeface(this.watchData.getFont(getDefaultFontName()));
			}else{
				paint.setTypeface(null);
			}
		}
		if (textType != null) {
			// Reset first, so a paint made again without bold loses it.
			paint.setFakeBoldText(false);
			for (TextType t : textType) {
				switch (t) {
				case bold:
					paint.setFakeBoldText(true);
					break;
				}
			}
		}
	}

	public Paint getPaint() {
		return paint;
	}

	@Override
	public void drawData(DrawData data, int alpha) {

		String formattedText = getFormattedText(this.text);
		data.text = formattedText;

		if (super.custom != null) {
			for (Custom cus : super.custom) {
				if (cus.equals(Custom.opacity)) {
					paint.setAlpha((int) (this.watchData.customOpacity * 255));
				}
			}
		}
		// The size must be set before getTextPosition, which measures the text with the current
		// paint.
		if (this.textSize == 0) {
			paint.setTextSize(getTextSizeForWidth(formattedText, getRect().width(), getRect().height()));
		} else {
			paint.setTextSize((float) this.textSize / this.watchData.getRatio());
		}

		float[] xy = getTextPosition(formattedText);
		data.textPositionX = xy[0];
		data.textPositionY = xy[1];

		rotateCanvas(data);
		// A positive alpha argument wins over the custom opacity set earlier.
		if (alpha > 0) {
			paint.setAlpha(alpha);
		}
	};

	protected void drawCanvas(Canvas canvas,DrawData data) {
		super.drawCanvas(canvas, data);
		canvas.drawText(data.text, data.textPositionX, data.textPositionY, paint);
	}
	
	protected String getFormattedText(String text) {
		text=super.getFormattedText(text);
		if (this.textType != null) {
			for (TextType type : this.textType) {
				switch (type) {
				case lowercase:
					text = text.toLowerCase();
					break;

				case uppercase:
					text = text.toUpperCase();
					break;
				}
			}
		}
		return text;
	}

	/**
	 * Returns the first .ttf or .otf value in HashMap iteration order, so with several font files
	 * the choice is not fixed. Returns null when there are no resources or no font file.
	 */
	private String getDefaultFontName() {
		String result = null;
		if(this.resources==null){
			return result;
		}
		for (String c : this.resources.values()) {
			if (c.endsWith(".ttf") || c.endsWith(".otf")) {
				if (this.resources.containsValue(c)) {
					result = c;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Measures the text at size 48 and scales linearly, taking the smaller fit. Example: bounds
	 * 96×30 in a 48×60 box give 24 by width and 96 by height, so the size is 24.
	 */
	float getTextSizeForWidth(String text, float desiredWidth, float desiredHeight) {
		final float testTextSize = 48f;
		paint.setTextSize(testTextSize);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);

		float desiredTextSizeByWidth = testTextSize * desiredWidth / bounds.width();
		float desiredTextSizeByHeight = testTextSize * desiredHeight / bounds.height();

		return Math.min(desiredTextSizeByWidth, desiredTextSizeByHeight);
	}

	/**
	 * Returns the drawText origin, which is the left point of the baseline. getTextBounds measures
	 * relative to that origin, so r.top is negative and r.left is the left bearing. Example for
	 * centring: centerY 100, r.top -30, height 30 gives 100 + 30 - 15 = 115, so the glyphs span 85
	 * to 115. r.height() / 2 is integer division.
	 */
	float[] getTextPosition(String text) {
		Rect r = new Rect();
		paint.getTextBounds(text, 0, text.length(), r);

		float textX = getRect().left;
		float textY = getRect().top;

		boolean ySet = false;
		boolean xSet = false;
		if (this.gravity != null) {
			for (int i = 0; i < this.gravity.length; i++) {
				switch (this.gravity[i]) {
				case center:
					xSet = true;
					ySet = true;
					textX = ((getRect().left + (getRect().width() - r.width()) / 2f) - r.left);
					textY = (getRect().centerY() - (r.top) - r.height() / 2);
					break;
				case center_vertical:
					ySet = true;
					textY = (getRect().centerY() - (r.top) - r.height() / 2);
					break;
				case center_horizontal:
					xSet = true;
					textX = ((getRect().left + (getRect().width() - r.width()) / 2f) - r.left);
					break;
				case right:
					xSet = true;
					textX = ((getRect().left + (getRect().width() - r.width())) - r.left);
					break;
				case left:
					xSet = true;
					textX = getRect().left - r.left;
					break;
				case top:
					ySet = true;
					textY = (getRect().top - r.top);
					break;
				case bottom:
					ySet = true;
					textY = (getRect().bottom - r.height() - r.top);
					break;
				case baseline:
					ySet = true;
					// Baseline gravity puts the baseline on the rectangle's bottom edge, so
					// descenders can go below it.
					textY = getRect().bottom;
					break;
				}
			}
		}
		// Unlike the image version, these flags are local, so an axis without gravity is centred
		// each time.
		if (!ySet) {
			textY = (getRect().centerY() - (r.top) - r.height() / 2);
		}
		if (!xSet) {
			textX = ((getRect().left + (getRect().width() - r.width()) / 2f) - r.left);
		}

		return new float[] { textX, textY };
	}
	
	public HashMap<String, String> getResources() {
		return resources;
	}

	public String getText() {
		return text;
	}

	public TextType[] getTextType() {
		return textType;
	}

	public int getTextSize() {
		return textSize;
	}

	public String getFont() {
		return font;
	}

	public String getColor() {
		return color;
	}

}
